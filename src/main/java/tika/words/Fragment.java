/*
 * Models one run of identical delimiter characters as an inclusive span [start, end] of the full
 * text. It also holds tree links, an index whose Integer.MIN_VALUE marks the fragment unset, and
 * an optional partner in linked. overlapWith pairs two fragments and trims the longer one to equal
 * length, normalize then splits a linked pair into getSplitLength-sized layers, and unlink
 * dissolves a pair. Subclasses supply priority, length limits, break status and the element built.
 */
package tika.words;

/**
 * Represents a run of identical delimiter characters during inline parsing.
 * Supports overlap resolution by linking two fragments that can be merged.
 */
abstract class Fragment implements TreeNode, Cloneable {

    protected Fragment() {
    }

    /** 구간 [start, end] 설정, 나머지 필드 초기화 */
    protected final void init(MarkdownInline inline, int runStart) {
        // start is an offset into the full text, not into the segment. With a delimiter end of 10
        // and a runStart of 3, start is 13, and a run of 2 gives the inclusive end 14.
        start = inline.getDelimiterEnd() + runStart;
        end = start + countRun(inline, runStart) - 1;
        text = inline.getText();
        flags = MarkdownUtils.flankingType(charBefore(), charAfter());
        index = Integer.MIN_VALUE;
    }

    abstract Element3 buildElement();

    /** 두 프래그먼트가 겹침 해소 시 동일 종류로 병합 가능한지 */
    abstract boolean accepts(Fragment other);

    /** 트리 뒤지면서 현재 확장 노드 기준으로 겹치는 프래그먼트 찾기 */
    Fragment findOverlap() {
        // Walks the child chain. A linked rightmost node whose priority is at least this one's
        // makes the walk jump to its partner and continue with that partner's child. The first
        // unlinked node that accepts this is returned, otherwise null, which includes every case
        // where this fragment is unset.
        for (var nd = (Fragment) child; nd != null; nd = (Fragment) nd.getChild()) {
            if (!isUnset()) {
                if (nd.isLinked()) {
                    if (nd.isRightmost() && getPriority() <= nd.getPriority())
                        nd = nd.linked;
                } else if (nd.accepts(this)) {
                    return nd;
                }
            }
        }
        return null;
    }

    /** 이 프래그먼트에서 시작해 닫는 짝 break 프래그먼트 찾기 */
    final Fragment findLinkedEnd() {
        if (isBreak()) {
            return this;
        }
        for (var nd = (Fragment) next; nd != null; nd = (Fragment) nd.next) {
            if (nd.isBreak()) {
                return nd;
            }
        }
        return null;
    }

    /** 이 프래그먼트와 other 를 서로 링크하고, 길이를 맞추며 잘려 나온 프래그먼트 리턴 */
    final Fragment overlapWith(Fragment other) {
        // Both sides are linked first because splitAt relies on isLeftmost, which asserts a
        // partner. Lengths 3 and 2 give e = 2, so the longer side is cut and its extra character
        // comes back as a new fragment; equal lengths return null.
        var e = Math.min(this.getLength(), other.getLength());
        this.linked = other;
        other.linked = this;
        Fragment overlapped;
        if ((overlapped = this.splitAt(e)) != null)
            return overlapped;
        if ((overlapped = other.splitAt(e)) != null)
            return overlapped;
        return null;
    }

    final void unlink() {
        assert isLinked();
        // isLeftmost needs the link to still be present, so the partners are sorted into a (left)
        // and b (right) before the links are cleared at the end.
        var a = (isLeftmost()) ? this : linked;
        var b = (isLeftmost()) ? linked : this;

        if (a.child != null)
            a.mergeWith((Fragment) a.child);
        if (b.next != null)
            b.mergeWith((Fragment) b.next);

        a.linked = null;
        b.linked = null;
    }

    /** this 가 other 앞에서 끝나는지 */
    final boolean endsBefore(Fragment other) {
        return this.end < other.start;
    }

    /** linked 파트너와 경계 맞추기 */
    final void normalize(NodeCursor3 cursor) {
        if (!isLinked()) {
            return;
        }
        var left = (isLeftmost()) ? this : linked;
        var right = (isLeftmost()) ? linked : this;

        // Each pass cuts both partners so that the still-linked inner pieces keep getSplitLength
        // characters. It then links the cut outer pieces if they accept each other, or merges them
        // into touching neighbours, and continues with the outer left piece. Lengths of 3 with a
        // split length of 2 give inner pieces of 2 and outer pieces of 1, and the next pass stops.
        while (left.isLinked()) {
            if (left.getLength() <= getSplitLength()) {
                break;
            }
            cursor.moveToNode(left);
            left = left.splitAt(getSplitLength());
            cursor.insertBefore(left);

            cursor.moveToNode(right);
            right = right.splitAt(getSplitLength());
            cursor.insertAfter(right);

            if (left.accepts(right)) {
                left.overlapWith(right);
            } else {
                if (left.child != null)
                    left.mergeWith((Fragment) left.child);
                if (right.next != null)
                    right.mergeWith((Fragment) right.next);
            }

            cursor.moveToNode(right);
        }
    }

    /** n 글자만 남기고 나머지는 새 프래그먼트로 분리 */
    private Fragment splitAt(int n) {
        // The part nearest the partner keeps n characters and the copy takes the outer rest. A
        // leftmost [5,7] cut at 2 becomes [6,7] with the copy [5,5]; a rightmost [5,7] becomes
        // [5,6] with the copy [7,7]. A partner is required, since isLeftmost asserts one.
        if (n >= getLength()) {
            return null;
        }
        var fr = this.linked;
        var fl = copy();
        if (isLeftmost()) {
            fl.end -= n;
            start = (fl.end + 1);
        } else {
            fl.start += n;
            end = (fl.start - 1);
        }
        return fl;
    }

    /** 인접 구간이면 하나로 병합 */
    private void mergeWith(Fragment other) {
        // Linked fragments are never merged. When spans touch, as [3,4] and [5,6] do, this grows
        // to [3,6] and other is marked unset.
        if (this.isLinked() || other.isLinked()) {
            return;
        }
        if ((this.end + 1) == other.start) {
            this.end = other.end;
            other.index = Integer.MIN_VALUE;
        }
        if ((this.start - 1) == other.end) {
            this.start = other.start;
            other.index = Integer.MIN_VALUE;
        }
    }

    private Fragment copy() {
        var fr = (Fragment) this.memberwiseClone();
        fr.linked = null;
        fr.index = Integer.MIN_VALUE;
        return fr;
    }

    /** 같은 문자가 연속으로 몇 개 이어지는지 */
    private int countRun(MarkdownInline inline, int n) {
        var c = inline.getSegment().charAt(n);
        // Counting stops at the end of the segment or at getMaxLength, whichever is smaller. n
        // must index a character of the segment.
        var max = Math.min(inline.getSegment().length() - n, getMaxLength());
        int i = 0;
        while (i < max && inline.getSegment().charAt(n + i) == c) {
            ++i;
        }
        return i;
    }

    @Override
    public final TreeNode getNext() {
        return next;
    }

    @Override
    public final void setNext(TreeNode x) {
        next = x;
    }

    @Override
    public final TreeNode getChild() {
        return child;
    }

    @Override
    public final void setChild(TreeNode x) {
        child = x;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final void setIndex(int n) {
        index = n;
    }

    @Override
    public final int getDepth() {
        return depth;
    }

    @Override
    public final void setDepth(int n) {
        depth = n;
    }

    @Override
    public final boolean isUnset() {
        return index == Integer.MIN_VALUE;
    }

    @Override
    public final void reset() {
        index = Integer.MIN_VALUE;
    }

    abstract int getType();

    abstract int getPriority();

    abstract int getTypeId();

    boolean isValid() {
        return true;
    }

    final int getLength() {
        return end - start + 1;
    }

    final int getStart() {
        return start;
    }

    final int getEnd() {
        return end;
    }

    final boolean isLinked() {
        return linked != null;
    }

    final boolean isLeftmost() {
        assert isLinked();
        return this.endsBefore(linked);
    }

    final boolean isRightmost() {
        assert isLinked();
        return linked.endsBefore(this);
    }

    final Fragment getLinked() {
        return linked;
    }

    final String getText() {
        return text;
    }

    final int getFlags() {
        return flags;
    }

    protected abstract boolean isBreak();

    protected abstract int getMaxLength();

    protected abstract int getSplitLength();

    protected final boolean startsWithBreak() {
        return MarkdownUtils.isEscaped(this.text, this.start);
    }

    protected final boolean isBoundary() {
        return MarkdownUtils.bothLetterOrDigit(charBefore(), charAfter());
    }

    private char charBefore() {
        // Character code 11 is returned at either edge of the text instead of reading outside it.
        return (this.start > 0) ? this.text.charAt(this.start - 1) : (char) 11;
    }

    private char charAfter() {
        return ((this.end + 1) < this.text.length()) ? this.text.charAt(this.end + 1) : (char) 11;
    }

    private TreeNode next;

    private TreeNode child;

    private int index;

    private int depth;

    private Fragment linked;

    private int flags;

    private int start;

    private int end;

    private String text;

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
