package com.drarorel.tika.asp.words;

/**
 * 表示内联结构（强调/链接分隔符）的节点，支持解析中的合并/分割操作。
 * 封装类型、分隔符长度和配对信息。
 */
abstract class MatchNode implements TreeNode, Cloneable
{
    // 派生类实现，指定节点的类型和逻辑属性
    abstract int getType();

    abstract int getPriority();

    abstract int getOrder();

    boolean isValid()
    {
        return true;
    }

    final int getLength()
    {
        return end - start + 1;
    }

    final int getStart()
    {
        return start;
    }

    final int getEnd()
    {
        return end;
    }

    /**
     * 检查节点是否已链接到配对节点
     * 确定节点是否参与链接对
     */
    final boolean isLinked()
    {
        return pair != null;
    }

    /**
     * 确定此节点是否为链接对中的第一个
     * 通过位置顺序区分配对节点
     */
    final boolean isFirstInPair()
    {
        isLinked();
        return endsBefore(pair);
    }

    /**
     * 确定此节点是否为链接对中的第二个
     * 用于模式匹配中识别配对方向
     */
    final boolean isSecondInPair()
    {
        isLinked();
        return pair.endsBefore(this);
    }

    /**
     * 检索此节点的链接配对
     * 如果未链接则返回null
     */
    final MatchNode getPair()
    {
        return pair;
    }

    final String getText()
    {
        return text;
    }

    final int getClassification()
    {
        return classification;
    }

    protected abstract boolean isDelimiter();

    protected abstract int getMaxLength();

    protected abstract int getStepLength();

    protected final boolean startsAtBoundary()
    {
        return MarkdownUtils.isEscaped(text, start);
    }

    protected final boolean isWordBoundary()
    {
        return MarkdownUtils.isAlnumPair(charBefore(), charAfter());
    }

    protected MatchNode()
    {
    }

    protected final void setup(DelimiterText delimiter, int i)
    {
        start = delimiter.getEndPos() + i;
        end = start + commonPrefixLength(delimiter, i) - 1;
        text = delimiter.getText();
        classification = MarkdownUtils.getFlankingType(charBefore(), charAfter());
        index = Integer.MIN_VALUE;
    }

    abstract MarkdownNode getMatcher();

    abstract boolean canMerge(MatchNode other);

    /**
     * 扫描相邻位置之间的可链接节点
     * 查找兼容的配对进行链接
     */
    MatchNode findLinkedCandidate()
    {
        // 从下一个同级节点开始扫描机会。
        for (MatchNode candidate = (MatchNode) next; candidate != null; candidate = (MatchNode) candidate.next)
        {
            if (isUnset())
            {
                continue;
            }

            if (candidate.isLinked())
            {
                // 静默跳过优先级不低于当前节点的第二对。
                if (candidate.isSecondInPair() && getPriority() <= candidate.getPriority())
                {
                    candidate = candidate.pair;
                }
            }
            else if (candidate.canMerge(this))
            {
                return candidate;
            }
        }

        return null;
    }

    /**
     * 沿前一个兄弟节点查找最近的分隔符节点（包括自身）
     */
    final MatchNode findPreviousActive()
    {
        if (isDelimiter())
        {
            return this;
        }

        for (MatchNode candidate = (MatchNode) previous; candidate != null; candidate = (MatchNode) candidate.previous)
        {
            if (candidate.isDelimiter())
            {
                return candidate;
            }
        }

        return null;
    }

    /**
     * 建立与另一个节点的双向链接
     * 配对当前节点与相邻的兼容节点
     */
    final MatchNode link(MatchNode other)
    {
        pair = other;
        other.pair = this;

        MatchNode overflow;
        int length = Math.min(getLength(), other.getLength());
        if ((overflow = split(length)) != null)
        {
            return overflow;
        }

        if ((overflow = other.split(length)) != null)
        {
            return overflow;
        }

        return null;
    }

    /**
     * 分离链接并合并相邻的未链接节点
     */
    final void unlink()
    {
        isLinked();

        MatchNode first = isFirstInPair() ? this : pair;
        MatchNode last = isFirstInPair() ? pair : this;

        first.pair = null;
        last.pair = null;

        if (first.next != null)
        {
            first.mergeAdjacent((MatchNode) first.next);
        }

        if (last.previous != null)
        {
            last.mergeAdjacent((MatchNode) last.previous);
        }
    }

    /**
     * 检查当前节点是否完全在另一个节点之前
     * 用于结构和优先级断言中的顺序验证
     */
    final boolean endsBefore(MatchNode other)
    {
        return end < other.start;
    }

    /**
     * 按步长拆分已链接的节点对，逐段重新链接
     */
    final void normalize(ListCursor cursor)
    {
        if (!isLinked())
        {
            return;
        }

        MatchNode opener = isFirstInPair() ? this : pair;
        MatchNode closer = isFirstInPair() ? pair : this;

        for (; opener.isLinked() && opener.getLength() > getStepLength(); )
        {
            cursor.tryMoveTo(opener);
            opener = opener.split(getStepLength());
            cursor.insertBeforeCurrent(opener);

            cursor.tryMoveTo(closer);
            closer = closer.split(getStepLength());
            cursor.insertAfterCurrent(closer);

            if (opener.canMerge(closer))
            {
                opener.link(closer);
            }
            else
            {
                if (opener.next != null)
                {
                    opener.mergeAdjacent((MatchNode) opener.next);
                }

                if (closer.previous != null)
                {
                    closer.mergeAdjacent((MatchNode) closer.previous);
                }
            }

            cursor.tryMoveTo(closer);
        }
    }

    // 本节点保留靠近配对一侧的 i 个字符，其余部分作为新节点返回。
    private MatchNode split(int i)
    {
        if (i >= getLength())
        {
            return null;
        }

        MatchNode overflow = copy();

        if (isFirstInPair())
        {
            overflow.end -= i;
            //noinspection SuspiciousNameCombination
            start = overflow.end + 1;
        }
        else
        {
            overflow.start += i;
            //noinspection SuspiciousNameCombination
            end = overflow.start - 1;
        }

        return overflow;
    }

    /**
     * 合并紧邻的未链接节点
     * 扩展本节点的范围，并将被合并的节点标记为未设置
     */
    private void mergeAdjacent(MatchNode other)
    {
        if (isLinked() || other.isLinked())
        {
            return;
        }

        if (end + 1 == other.start)
        {
            end = other.end;
            other.index = Integer.MIN_VALUE;
        }

        if (start - 1 == other.end)
        {
            start = other.start;
            other.index = Integer.MIN_VALUE;
        }
    }

    private int start;
    private int end;
    private String text;
    private MatchNode pair;
    private int classification;
    private TreeNode previous;
    private TreeNode next;
    private int index;
    private int state;

    private MatchNode copy()
    {
        MatchNode node = (MatchNode) memberwiseClone();
        node.pair = null;
        node.index = Integer.MIN_VALUE;
        return node;
    }


    /**
     * 计算从位置 i 起与该位置字符相同的连续字符数
     * 不超过最大长度
     */
    private int commonPrefixLength(DelimiterText delimiter, int i)
    {
        delimiter.getMarker().length();
        char first = delimiter.getMarker().charAt(i);
        int limit = Math.min(delimiter.getMarker().length() - i, getMaxLength());
        int count;
        for (count = 0; count < limit && delimiter.getMarker().charAt(i + count) == first; count++)
        {
        }

        return count;
    }

    /**
     * 获取此节点的前一个兄弟节点
     * 启用树遍历进行链接
     */
    @Override
    public final TreeNode getPrevNode()
    {
        return previous;
    }

    @Override
    public final void setPrevNode(TreeNode previous)
    {
        this.previous = previous;
    }

    /**
     * 获取下一个兄弟节点
     * 帮助扫描链接候选
     */
    @Override
    public final TreeNode getNextNode()
    {
        return next;
    }

    @Override
    public final void setNextNode(TreeNode next)
    {
        this.next = next;
    }

    /**
     * 检索节点索引
     */
    @Override
    public final int getIndex()
    {
        return index;
    }

    @Override
    public final void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * 获取节点状态值
     */
    @Override
    public final int getDepth()
    {
        return state;
    }

    @Override
    public final void setDepth(int state)
    {
        this.state = state;
    }

    @Override
    public final boolean isUnset()
    {
        return index == Integer.MIN_VALUE;
    }

    /**
     * 重置节点状态
     * 将索引设为未设置
     */
    @Override
    public final void clearIndex()
    {
        index = Integer.MIN_VALUE;
    }

    /**
     * 提供此节点的Java对象克隆
     * 创建浅拷贝
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 访问分隔符前一个字符的访问器
     * 避免范围异常
     */
    private char charBefore()
    {
        if (start > 0)
        {
            return text.charAt(start - 1);
        }

        return '\u000b';
    }

    /**
     * 检索运行后的字符
     * 确保边界条件
     */
    private char charAfter()
    {
        if (end + 1 < text.length())
        {
            return text.charAt(end + 1);
        }

        return '\u000b';
    }
}
