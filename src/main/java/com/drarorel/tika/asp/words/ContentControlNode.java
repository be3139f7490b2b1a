/*
 * Adapts a content control, reached through a FormFieldValueEntity source, to the form-field run
 * queries of AbstractFormFieldRun. Each kind-dependent query first asks computeValue for the
 * control kind. Kind 0 yields the tag's text. Kind 2 yields the list items and the selected index.
 * Kind 1 takes a square size from the run that follows the role-2 node. Width is measured between
 * the paired role-2 and role-3 nodes of the element, and getSpacing puts that packed width into
 * the base rectangle. Help text and maximum length are fixed at empty and zero.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StreamUtil;

import java.util.ArrayList;

/**
 * 表示一个内容控件。
 */

final class ContentControlNode extends AbstractFormFieldRun {

    /**
     * 初始化内容控件的新实例。
     *
     * @param startMark 源对象。
     */

    ContentControlNode(DocumentPart startMark) throws Exception {
        super(startMark);
        // Only a FormFieldValueEntity source gets this call, and its return value is not kept.
        if (startMark instanceof FormFieldValueEntity)
            ((FormFieldValueEntity) startMark).hasKnownType();
    }

    /**
     * The source must be a FormFieldValueEntity; the cast throws otherwise.
     */
    private StructuredDocumentTag getTag() {
        return ((FormFieldValueEntity) source).getTag();
    }

    /**
     * 获取内容控件中内容的类型。
     *
     * @return 内容控件中内容的类型。
     */

    @Override
    final int getFieldType() throws Exception {
        // The kind is recomputed on every call and nothing caches it, so each method below asks
        // for it again.
        return ((FormFieldValueEntity) source).computeValue();
    }

    /**
     * 获取一个值，指示内容控件的内容是否可编辑。
     *
     * @return 如果内容控件的内容未锁定，则为 true；否则为 false。
     */

    @Override
    final boolean isEnabled() {
        // The contents are editable exactly when the tag's contents are not locked.
        if (!getTag().getLockContents())
            return true;
        return false;
    }

    /**
     * 当前内容控件显示的文本。
     *
     * @return 当前内容控件显示的文本。
     */

    @Override
    final String getFieldResult() throws Exception {
        // Only kind 0 has displayed text. Every other kind returns an empty string rather than
        // null.
        if (getFieldType() == 0)
            return getTag().getText();
        return "";
    }

    /**
     * 获取内容控件的工具提示内上下文帮助文字，总是为空字符串。
     *
     * @return 空字符串。
     */

    @Override
    final String getHelpText() {
        return "";
    }

    /**
     * 获取内容控件内文本框的最大字符数，总是为 0。
     *
     * @return 0。
     */

    @Override
    final int getMaxLength() {
        return 0;
    }

    /**
     * 在内容控件的下拉框中最初选择的选项。
     *
     * @return 在内容控件的下拉框中最初选择的选项。
     */

    @Override
    final int getDropDownIndex() throws Exception {
        // Any kind other than 2 reports 0, which is also a valid list index, so callers cannot
        // tell "no list" from "first item" by this value alone.
        if (getFieldType() == 2)
            return getTag().getListItems().getSelectedIndex();
        return 0;
    }

    /**
     * 获取表示当前内容控件内下拉框或组合框中文本项目的字符串集合列表。
     *
     * @return 表示当前内容控件内下拉框或组合框中文本项目的字符串集合列表。
     */

    @Override
    final ArrayList<String> getDropDownItems2() throws Exception {
        // Kinds other than 2 return null, not an empty list, so callers must check for it. For
        // kind 2 the display texts are copied in list order, so three items give a three-element
        // list.
        if (getFieldType() != 2)
            return null;
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < getTag().getListItems().getCount(); i++)
            NodeUtils.add(items, getTag().getListItems().get(i).getDisplayText());
        return items;
    }

    /**
     * 获取内容控件的唯一整数标识符。
     *
     * @return 内容控件的唯一整数标识符。
     */

    @Override
    final String getName() {
        // The name is the tag's integer id in decimal, so id 42 gives "42".
        return Integer.toString(getTag().getId());
    }

    /**
     * 获取内容控件的宽度。
     *
     * @return 内容控件的宽度。
     */

    @Override
    final long getFieldWidth() throws Exception {
        long size = 0;
        int width;
        switch (getFieldType()) {
            case 0:
            case 2:
                DocumentNode startNode = getElement();
                LineNode endCell = (LineNode) startNode.getContainer();
                // The element may be either end of the pair. Role 2 makes it the start and role 3
                // makes it the end, and getPairedNode supplies the other end.
                DocumentNode startPart = getElement().getRole() == 2 ? getElement() : getElement().getPairedNode();
                DocumentNode endPart = getElement().getRole() == 3 ? getElement() : getElement().getPairedNode();
                LineNode startCell = (LineNode) endPart.getContainer();
                // If the two ends sit in different line containers, the width runs from the start
                // to the right edge of the start's line, so line width 500 and start left 120 give
                // 380. Otherwise the width is end right minus start left. In both cases the height
                // comes from the element's own container.
                if (startCell != (LineNode) startPart.getContainer()) {
                    width = ((LineNode) startPart.getContainer()).getWidth() - startPart.getLeft();
                    size = StreamUtil.toSizeF(StreamUtil.packSize(width, endCell.getBoundHeight()));
                } else {
                    width = endPart.getRight() - startPart.getLeft();
                    size = StreamUtil.toSizeF(StreamUtil.packSize(width, endCell.getBoundHeight()));
                }
                break;
            case 1:
                // Kind 1 is square: the sibling after the role-2 node gives one size, used as both
                // width and height.
                startNode = getElement().getRole() == 2 ? getElement() : getElement().getPairedNode();
                DocumentNode nextNode = (DocumentNode) startNode.getNextSibling();
                startNode.getPairedNode();
                int itemSize = nextNode.getContext().getSize();
                size = StreamUtil.toSizeF(StreamUtil.packSize(itemSize, itemSize));
                break;
            default:
                // Any kind other than 0, 1 or 2 fails here, and so does getSpacing for such a
                // control.
                throw new IllegalStateException("Unknown control type.");
        }
        return size;
    }

    /**
     * 获取内容控件的大小。
     *
     * @return 内容控件的大小。
     */

    @Override
    final RectF getSpacing() throws Exception {
        // The long width is narrowed to int and its bits are read as a float, so only the low 32
        // bits carry the width. x, y and height are taken from the base rectangle.
        return new RectF(super.getSpacing().getX(), super.getSpacing().getY(), Float.intBitsToFloat((int) this.getFieldWidth()), super.getSpacing().getHeight());
    }
}
