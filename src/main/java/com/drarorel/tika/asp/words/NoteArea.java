/*
 * Lays out a note area as a node with content children plus two separator parts. The first part
 * always comes from a template; the second comes from a template or is a plain LineNode. Both
 * parts are built lazily on first request and then follow the node's container and flags. Height
 * comes from the bottom offset and is cached in the node's height, with Integer.MIN_VALUE meaning
 * unset; the offsets add the leading offset and the parts height on top of it. Appended children
 * take their first and last place by document position through precedes.
 */
package com.drarorel.tika.asp.words;


/** 布局节点：包含首部分和可选的次部分
 * */
abstract class NoteArea extends SpanNavigator {
    /**
     * Null until getSecondPart runs; from then on it holds either a template's first child or a
     * new LineNode.
     */
    private DocumentPart secondPart;
    /**
     * Null until getFirstPart runs, so setContainer forwards the container only to parts that
     * already exist.
     */
    private SpanNavigator firstPart;

    /**
     * Both parts always follow the node's container.
     */
    @Override
    final void setContainer(ContainerNode container) {
        super.setContainer(container);

        if (firstPart != null)
            firstPart.setContainer(container);

        if (secondPart != null)
            secondPart.setContainer(container);
    }

    /** 删除当前节点
     * */
    @Override
    final void remove() throws Exception {
        // Must run before setContainer(null), because the layout-node slot is looked up through
        // the current container.
        if (null != getContainer()) {
            ((NoteStoryBase) getOwner())
                    .setLayoutNode((ContainerEntity) getContainer(), (NoteArea) null);
            setContainer(null);
        }

        // The owner drops the node even when it had no container.
        if (null != getOwner())
            getOwner().removeChild(this);
    }

    // ================================================================
    // section about Height.

    /** 节点高度<br/>
     * 未设置高度时用 getContentHeight() 初始化
     *
     * @return 节点高度
     * */
    @Override
    final int getHeight() throws Exception {
        // Integer.MIN_VALUE marks an unset height. It is filled from getContentHeight once and
        // then kept.
        if (super.getHeight() == Integer.MIN_VALUE)
            super.setHeight(getBottomOffset());
        // The cached value stays until setNoteIndex(Integer.MIN_VALUE) clears it, so later changes
        // to the bottom offset do not show here before that.
        return super.getHeight();
    }

    /**
     * Content height plus parts height. For example, content 200 and parts 30 give 230.
     * getTrailingOffset adds the leading offset to this.
     */
    final int getEndOffset() throws Exception {
        return getBottomOffset() + getPartsHeight();
    }

    /**
     * Leading offset plus content plus parts; for example leading 10, content 200 and parts 30
     * give 240.
     */
    final int getTrailingOffset() throws Exception {
        return getLeadingOffset() + getEndOffset();
    }

    @Override
    final int getTop() throws Exception {
        // Only the first part is counted, so leading 10 and a first part of height 20 place the
        // content at 30 whatever the second part's height.
        return getLeadingOffset() + getFirstPart().getHeight();
    }

    @Override
    final int getLeft() {
        return 0;
    }

    @Override
    final int getFlags() {
        return super.getFlags();
    }

    /**
     * The value is set on the node, then on the first part, then on the second part if there
     * is one.
     */
    @Override
    final void setFlags(int slide) throws Exception {
        super.setFlags(slide);

        // Forces the first part to be built from its template, so the flag reaches it even if
        // nothing has measured the node yet.
        getFirstPart();
        getFirstPart().getFlags();
        getFirstPart().setFlags(slide);

        if (getSecondPart() != null) {
            getSecondPart().getFlags();
            getSecondPart().setFlags(slide);
        }
    }

    /**
     * The page layout this node belongs to; it holds the templates of the note separator parts.
     */
    final DocumentLayout getLayout() {
        return getOwnerDocument();
    }

    /**
     * Layout settings of the document being laid out; compat (strict) mode makes the second
     * part count only when it is shown.
     */
    final DocumentLayoutSettings getLayoutOptions() {
        return getOwnerDocument().getStyleSheetRef();
    }

    /**
     * Space above the first part; getTop and getTrailingOffset both start from it.
     */
    abstract int getLeadingOffset() throws Exception;

    protected abstract boolean usesAltLayout() throws Exception;

    /**
     * Template type codes looked up in getLayout().getTemplates(); subclasses pick them, and
     * getFirstPart chooses between the first and the alternative type.
     */
    protected abstract int getFirstPartType();

    protected abstract int getAltPartType();

    protected abstract int getSecondPartType();

    /**
     * Created lazily from a template. The alternative type is used when usesAltLayout holds and
     * either strict mode is off or the alternative type is 16. Width and container are copied from
     * the node.
     */
    final SpanNavigator getFirstPart() throws Exception {
        if (firstPart == null) {
            int type = getFirstPartType();
            // For example, with usesAltLayout true and compat mode on, an alternative type of 16
            // is used, while any other alternative type leaves the first type in place.
            if (usesAltLayout() && (!getLayoutOptions().getCompatMode()
                    || getAltPartType() == 16)) {
                type = getAltPartType();
            }

            HeaderFooterStory docPart;
            (docPart = getLayout().getTemplates().getTemplate(type)).getFirstChild();
            firstPart = (SpanNavigator) docPart.getFirstChild();

            // Width is copied only here, when the part is created.
            firstPart.setWidth(getWidth());
            firstPart.setContainer(getContainer());
        }
        return firstPart;
    }

    /**
     * Uses the template for the second part type when one exists, otherwise a LineNode. The
     * stored part is returned through com.drarorel.tika.asp.words.internal.NodeUtils.as with SpanNavigator, and callers check the result
     * for null.
     */
    final SpanNavigator getSecondPart() throws Exception {
        if (secondPart == null) {
            HeaderFooterStory docPart;
            if ((docPart = getLayout().getTemplates().getTemplate(getSecondPartType()))
                    != null) {
                docPart.getFirstChild();
                secondPart = (SpanNavigator) docPart.getFirstChild();
                secondPart.setWidth(getWidth());
            } else
                secondPart = new LineNode();

            secondPart.setContainer(getContainer());
        }

        return com.drarorel.tika.asp.words.internal.NodeUtils.as(secondPart, SpanNavigator.class);
    }

    /**
     * The first part always counts. In strict mode the second part counts only when visible. For
     * example, first 20 plus a hidden second 15 gives 20.
     */
    final int getPartsHeight() throws Exception {
        int h = 0;
        // Outside compat mode a hidden second part still counts, so first 20 plus a hidden second
        // 15 gives 35.
        h += getFirstPart().getHeight();

        if (getSecondPart() != null)
            if (!getLayoutOptions().getCompatMode()
                    || !getSecondPart().isHidden())
                h += getSecondPart().getHeight();

        return h;
    }

    /** The vertical space the part takes: its leading offset, content and parts. */
    final int getSpace() throws Exception {
        return getTrailingOffset();
    }

    /** The space above the part's first child: its leading offset and first part. */
    final int getSpacing() throws Exception {
        return getTop();
    }

    /** Moves the part's children down by delta (up for a negative delta). */
    final void offsetBy(int delta) throws Exception {
        // Each child moves by the same delta; for example a child at top 100 with delta -20 ends
        // at 80.
        for (DocumentPart child = getFirstChild(); child != null; child = child.getNextSibling())
            child.setTop(child.getTop() + delta);
    }

    /**
     * Sets the part's height; Integer.MIN_VALUE marks it as not measured, so the next getHeight
     * measures it again.
     */
    final void setNoteIndex(int value) throws Exception {
        setHeight(value);
    }
    // end section about Height.
    // ================================================================

    // hierachy
    // ================================================================
    /** 添加子部分，并按文档顺序更新首、尾子部分
     * */
    @Override
    final void appendChild(DocumentPart part) throws Exception {
        part.getContainer();
        part.process(1);

        process(3);
        // The container must be set before the precedes checks below, because precedes compares
        // and walks the part's container.
        part.setContainer(this);

        // First and last child are chosen by precedes rather than by append order.
        if (null == getLastChild() || precedes(getLastChild(), part)) {
            setLastChild(part);
        }

        // The first appended part becomes both first and last child; a later part that falls
        // between them changes neither.
        if (null == getFirstChild() || precedes(part, getFirstChild())) {
            setFirstChild(part);
        }
    }

    /**
     * With the same parent, siblings are scanned, and it throws IllegalStateException if neither
     * part is met. Otherwise the level-2 NoteLayoutStory ancestors are compared. If they are equal, the
     * level-40 LayoutTreeNode ancestors are compared, lifting the type-8 one to its parent when the
     * types differ. It returns true when ln2 is reached walking back from ln1.
     */
    private static boolean precedes(DocumentPart before, DocumentPart after) {
        // For children A then B of one container, precedes(A, B) returns true at A and precedes(B,
        // A) returns false at A.
        if (before.getContainer() == after.getContainer()) {
            // 当在同级节点
            for (DocumentPart n = before.getContainer().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n == before) return true;
                if (n == after) return false;
            }

            // Reached only when neither part is found among the shared container's children.
            throw new IllegalStateException();
        }

        NoteLayoutStory f1 = (NoteLayoutStory) before.getContainer()
                .getAncestor(2);
        NoteLayoutStory f2 = (NoteLayoutStory) after.getContainer()
                .getAncestor(2);

        // 祖先相同：比较布局实体的先后
        if (f1 == f2) {
            LayoutTreeNode ln1 = before.getContainer().getAncestor(40);
            LayoutTreeNode ln2 = after.getContainer().getAncestor(40);

            // When only one ancestor has type 8, that one is replaced by its owner so that the
            // walk below compares nodes of matching level.
            if (ln1.getType() != ln2.getType()) {
                if (ln1.getType() == 8) {
                    ln1 = ln1.getOwner();
                } else {
                    ln2 = ln2.getOwner();
                }
            }

            // Walks back through getPrev from ln1, so false means ln2 was not met before the chain
            // ended.
            for (LayoutTreeNode ln = ln1; ln != null; ln = ln.getPrev()) {
                if (ln == ln2) {
                    return true;
                }
            }
            return false;
        }

        // 祖先不同：沿前驱链查找
        for (NoteLayoutStory fld = (NoteLayoutStory) f1.getPrev(); fld != null; fld = (NoteLayoutStory) fld.getPrev()) {
            if (fld == f2) return true;
        }
        return false;
    }
}
