package tika.words;

import java.util.ArrayList;
import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;

final class RunText {

    RunText(RunCollection collection, SaveLayoutState layout) {
        this(collectRunsFrom(collection, layout));
    }

    RunText(FieldRange range, SaveLayoutState layout) {
        this(collectRuns(range, layout));
    }

    RunText(String[] strings) {
        this(CollectionUtil.toList(strings));
    }

    private RunText(ArrayList<String> strings) {
        for (int i = 0; i < strings.size(); i++) {
            if (strings.get(i).length() == 0)
                strings.set(i, "\u0000");
        }
        this.strings = strings;
        ends = new int[this.strings.size()];
        recomputeEnds();
    }

    final int getLength() {
        return length;
    }

    final int paragraphCount() {
        return strings.size();
    }

    final char charAt5(int index) {
        return charAtIndex(index);
    }

    final int findIndex(int startAt) {
        int index;
        if ((index = ArrayUtil.binarySearch(ends, 0, ends.length, startAt)) >= 0)
            return index;
        return -(index + 1);
    }

    final String getString(int index) {
        String value = strings.get(index);
        if ("\u0000".equals(value))
            return "";
        return value;
    }

    final void setStrings(String text, int[] tags) {
        int start = 0;
        int i;
        for (i = 0; i < strings.size() - 1; i++) {
            if (tags[i] == 0) {
                if (strings.size() == 2) {
                    strings.set(1, "\u0000");
                    break;
                }
                strings.set(i, "\u0000");
            } else {
                String part = text.substring(start, (start) + (tags[i] - start));
                strings.set(i, part);
                start = tags[i];
            }
        }
        String part = text.substring(start);
        strings.set(i, part);

        recomputeEnds();
    }

    private char charAtIndex(int position) {
        strings.size();

        int limit = length;
        int index = findIndex(position);
        String part = strings.get(index);

        int start = 0;
        if (index > 0)
            start = ends[index - 1] + 1;
        return part.charAt(position - start);
    }

    private void recomputeEnds() {
        int limit = 0;
        for (int i = 0; i < strings.size(); i++) {
            limit += strings.get(i).length();
            ends[i] = limit - 1;
        }
        length = limit;
    }

    private static ArrayList<String> collectRuns(Iterable<Node> runs, SaveLayoutState layout) {
        Run join = null;
        ArrayList<String> result = new ArrayList<>();

        CompositeNode parent = null;
        for (Node brd : runs) {
            if (parent == null)
                parent = brd.getParentNode();
            if (!(brd.getNodeType() == 21 && brd.getParentNode() == parent))
                continue;

            Run left = join;
            Run right = (Run) brd;
            CollectionUtil.add(result, joinRuns(right, left, layout));
            join = right;
        }
        return result;
    }

    private static ArrayList<String> collectRunsFrom(RunCollection runs, SaveLayoutState layout) {
        Run join = null;
        ArrayList<String> result = new ArrayList<>();

        for (Run run : runs) {
            if (join != null) {
                run.getParentParagraph();
                join.getParentParagraph();
            }

            Run left = join;
            Run right = run;
            CollectionUtil.add(result, joinRuns(right, left, layout));
            join = right;
        }
        return result;
    }

    // Prefixes a zero-width non-joiner when two adjoining runs of the same character class differ in format or parent.
    private static String joinRuns(Run right, Run left, SaveLayoutState layout) {
        String text = right.getText();
        if (left == null || "".equals(left.getText()) || "".equals(text))
            return text;

        char a = left.getText().charAt(left.getText().length() - 1);
        char b = text.charAt(0);
        if (CharClasses.getCharClass(a) != 1098015074 || CharClasses.getCharClass(b) != 1098015074)
            return text;

        if (!sameFormat(left, right, layout) || differentParent(right, left))
            return "\u200C" + right.getText();
        return text;
    }

    private static boolean sameFormat(Run left, Run right, SaveLayoutState layout) {
        PropertyCollection2 rr = PropertyResolver.resolve(left, layout);
        PropertyCollection2 ra = PropertyResolver.resolve(right, layout);

        boolean same;
        same = rr.getFormatId() == ra.getFormatId() &&
                CollectionUtil.areEqual(rr.get(270), ra.get(270)) &&
                rr.getFormatFlags() == ra.getFormatFlags() &&
                rr.getFormatStyle() == ra.getFormatStyle() &&
                rr.getFormatKind() == ra.getFormatKind();
        return same;
    }

    private static boolean differentParent(Run a, Run b) {
        return isInTable(a) != isInTable(b);
    }

    private static boolean isInTable(Run run) {
        return run.getParentNode().getNodeType() == 28;
    }

    private int length;
    private ArrayList<String> strings;
    private int[] ends;
}
