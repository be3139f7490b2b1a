/*
 * Turns a paragraph's or a style's attribute collection into one ODF style:paragraph-properties
 * element, with optional tab-stop and drop-cap children. writeParagraph rebuilds the shared props
 * field by walking the attributes through a chain of apply handlers, then runs post-passes for
 * page numbering, alignment and automatic spacing. props.propertyCount decides whether the element
 * must be opened. A handler that declines to emit a value it was counted for decrements the count
 * again. The element may be opened by writeProperties, writeTabStop or writeDropCap, and it is
 * closed once at the end. The inHeader and inFooter flags must be set through their setters before
 * writeParagraph runs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.Ref;

/// <summary>
/// 写入段落属性 (style:paragraph-properties).
/// </summary>
final class ParagraphPropertiesWriter {
    /**
     * Entry point. Later steps read only props and the context, so property collection must finish
     * before anything is written.
     */
    final void writeParagraph(ParaAttrSource source, AttrCollection attributes, boolean defaultStyle) {
        OdfXmlWriter writer = context.getXmlWriter();

        // A fresh ParagraphProps per call; every helper below reads and writes this field rather
        // than passing values around.
        props = new ParagraphProps();
        collectProperties(source, attributes, defaultStyle);
        // Revision attributes are layered onto the same props object in a second collection pass,
        // so their values overwrite the first pass's. The second pass runs the post-passes again.
        if (props.getRevisionInfo() != null) {
            collectProperties(source, props.getRevisionInfo().getRevisionProps(), defaultStyle);
        }

        boolean isDefaultStyle = isDefaultStyle(source);
        // The element is forced even with no counted properties in some cases, for example inside
        // a header or footer, where writeBreakBefore always has a value to write.
        boolean isParaPropsWritten = hasProperties(defaultStyle, isDefaultStyle);

        if (isParaPropsWritten) {
            writeProperties(source, defaultStyle, writer, isDefaultStyle);
        }

        // writeTabStops 写入 style:tab-stops.
        // 如果段落属性写之前没有写出, 则必须写一个 style:paragraph-properties 标记.
        isParaPropsWritten = writeTabStops(source, isParaPropsWritten) || isParaPropsWritten;
        // Tab stops get the updated flag, so if they opened the element, the drop cap does not
        // open it again. Both may open it lazily when nothing else did.
        isParaPropsWritten = writeDropCap(source, isParaPropsWritten);

        // A single close covers the element however it was opened: by writeProperties, by the
        // first tab stop, or by the drop cap.
        if (isParaPropsWritten) {
            writer.closeElementNamed("style:paragraph-properties");
        }
    }

    /**
     * True only when the document-level widowControl setting is on and the source is a Style whose
     * identifier is 0 or whose name is "Standard". Paragraph sources always give false.
     */
    private boolean isDefaultStyle(ParaAttrSource source) {
        Style style = NodeUtils.as(source, Style.class);
        return context.getDocument().getDisplaySettings().widowControl
                && style != null && (style.getStyleIdentifier() == 0 ||
                                     "Standard".equals(style.getName()));
    }

    /**
     * Writes the attributes in a fixed order. Every value comes from props, already settled by
     * collectProperties, except the break, which writeBreakBefore settles here.
     */
    private void writeProperties(ParaAttrSource source, boolean defaultStyle, OdfXmlWriter writer, boolean isDefaultStyle) {
        writer.writeStartElement("style:paragraph-properties");

        writer.writeAttributeIfNotEmpty("style:text-autospace", props.textAutospace);
        writer.writeAttributeIfNotEmpty("fo:text-align", props.textAlign);
        writer.writeAttributeIfNotEmpty("fo:text-align-last", props.textAlignLast);
        writeBreakBefore(source, writer);
        writer.writeAttributeIfNotEmpty("fo:background-color", props.getBackgroundColor());
        writer.writeAttributeIfNotEmpty("fo:text-indent", props.textIndent);
        writeLineHeight(writer);
        writeBorders();
        writer.writeAttributeIfNotEmpty("fo:keep-with-next", props.keepWithNext);
        writer.writeAttributeIfNotEmpty("fo:keep-together", props.keepTogether);

        // Widow and orphan counts are fixed at 2, either because the paragraph set the flag or
        // because this is the document's default style.
        if (props.widowControl || isDefaultStyle) {
            writer.writeAttributeIfNotEmpty("fo:orphans", "2");
            writer.writeAttributeIfNotEmpty("fo:widows", "2");
        }

        writer.writeAttributeIfNotEmpty("style:writing-mode", props.getWritingMode());
        writer.writeAttributeIfNotEmpty("text:number-lines", props.numberLines);
        writer.writeAttributeIfNotEmpty("text:line-number", props.lineNumber);
        writer.writeAttributeIfNotEmpty("style:snap-to-layout-grid", props.snapToLayoutGrid);
        writer.writeAttributeIfNotEmpty("style:punctuation-wrap", props.punctuationWrap);
        writer.writeAttributeIfNotEmpty("fo:hyphenation-ladder-count", props.hyphenationLadderCount);
        writer.writeAttributeIfNotEmpty("style:vertical-align", props.getVerticalAlign());

        int defaultTabSize = context.getDocument().getDisplaySettings().defaultTabStop;
        // The document default tab distance goes only into the default style, and is skipped when
        // it is 0 or equal to 1134.
        if (defaultStyle && defaultTabSize != 0 && defaultTabSize != 1134) {
            writer.writeAttributeIfNotEmpty("style:tab-stop-distance", context.formatMeasureWithUnit(defaultTabSize));
        }

        writer.writeAttributeIfNotEmpty("style:page-number", props.pageNumber);
    }

    /**
     * When all sides share a width, one fo:padding is taken from the first border's distance,
     * converted to twips before formatting. The per-side padding is then suppressed in
     * writePadding.
     */
    private void writeBorders() {
        BorderSides borders = props.getBorders();

        if (borders.hasUniformWidth()) {
            Border firstBorder = borders.getFirstBorder();
            if (firstBorder != null) {
                context.getXmlWriter().writeAttributeIfNotEmpty("fo:padding",
                                                      context.formatMeasureWithUnit(NodeUtils.toTwips(firstBorder.getRawDistance())));
            }
        }

        // Each side writes its padding, border, margin and double-border width in that order. The
        // shadow follows after all four sides.
        writeBorderSide("top");
        writeBorderSide("bottom");
        writeBorderSide("left");
        writeBorderSide("right");
        context.writeShadow(borders);
    }

    private void writeBorderSide(String side) {
        writePadding(side);
        writeBorder(side);
        writeMargin(side);
        context.writeDoubleBorderWidth(props.getBorders(), side);
    }

    /**
     * Sides without a Border object get no fo:border attribute at all. A present but
     * non-renderable border is written as "none".
     */
    private void writeBorder(String side) {
        Border border = props.getBorders().getBorder(side);
        if (border != null) {
            // 如果边框不可渲染, 则把 fo:border-<side> 的值设置为 none.
            String value = BorderSides.isRenderable(border) ? context.getBorderValue(border) : "none";
            context.getXmlWriter().writeAttributeIfNotEmpty(MessageFormatter.format("fo:border-{0}", side), value);
        }
    }

    /**
     * Per-side padding, used only when the widths differ. It uses the same twips conversion as the
     * uniform case in writeBorders.
     */
    private void writePadding(String side) {
        // 如果 BorderSet 具有统一的宽度，则已写入统一的 fo:padding 属性。
        if (props.getBorders().hasUniformWidth()) {
            return;
        }

        Border border = props.getBorders().getBorder(side);
        if (border != null) {
            String value = context.formatMeasureWithUnit(NodeUtils.toTwips(border.getRawDistance()));
            context.getXmlWriter().writeAttributeIfNotEmpty(MessageFormatter.format("fo:padding-{0}", side), value);
        }
    }

    private void writeMargin(String side) {
        context.getXmlWriter().writeAttributeIfNotEmpty(MessageFormatter.format("fo:margin-{0}", side), getMarginValue(side));
    }

    /**
     * Margins are written for every side, whether or not a border exists there. The raw value
     * comes from props.getMargin.
     */
    private String getMarginValue(String side) {
        int margin = props.getMargin(side);
        return context.formatMeasureWithUnit(margin);
    }

    /**
     * Rule 0 selects the at-least attribute name; every other rule uses fo:line-height. The value
     * was already formatted by formatLineSpacing.
     */
    private void writeLineHeight(OdfXmlWriter writer) {
        writer.writeAttributeIfNotEmpty(props.lineHeightRule == 0 ?
                                      "style:line-height-at-least" :
                                      "fo:line-height", props.lineHeight);
    }

    /**
     * ORs together every reason to emit the element. The count alone is not enough, because
     * header/footer breaks, widow settings and default styles write attributes that are not
     * counted.
     */
    private boolean hasProperties(boolean defaultStyle, boolean isDefaultStyle) {
        // 默认段落样式需要写出 fo:orphans 和 fo:widows, 因此即使没有属性也要写标签.
        boolean isParaPropsWritten = props.propertyCount > 0;
        isParaPropsWritten |= inHeader;
        isParaPropsWritten |= inFooter;
        isParaPropsWritten |= props.widowControl;
        isParaPropsWritten |= isDefaultStyle;
        isParaPropsWritten |= defaultStyle;
        return isParaPropsWritten;
    }

    private void writeBreakBefore(ParaAttrSource source, OdfXmlWriter writer) {
        // Only Paragraph sources consult the current section's own attribute 2350. A positive
        // integer there makes linkedToPrevious true; for styles it stays false.
        Object tmp = source instanceof Paragraph ? context.getCurrentSection().getSectionProperties().getOwn(2350) : null;
        boolean linkedToPrevious = tmp != null && ((Integer) tmp) > 0;

        // Header paragraphs, and footer paragraphs that are not linked, always get a page break,
        // overriding any value from key 1060. Linked footers fall back to "column" only when
        // nothing was set.
        if (inHeader || (inFooter && !linkedToPrevious)) {
            props.breakBefore = "page";
        } else if (inFooter && linkedToPrevious && props.breakBefore == null) {
            // 仅在尚未设置断点类型时使用分栏符.
            props.breakBefore = "column";
        }

        writer.writeAttributeIfNotEmpty("fo:break-before", props.breakBefore);
    }

    /**
     * Returns the flag unchanged when there is no drop cap, and true once it writes one.
     */
    private boolean writeDropCap(ParaAttrSource source, boolean isParaPropsWritten) {
        if (props.dropCapLines == null && props.dropCapDistance == null) {
            return isParaPropsWritten;
        }

        if (!isParaPropsWritten) {
            context.getXmlWriter().writeStartElement("style:paragraph-properties");
        }

        // style:length is the paragraph's total run text length, never below 1. For example, runs
        // "Ab" and "c" give "3", and runs with no text give "1". Styles pass null.
        String length = null;
        if (source instanceof Paragraph) {
            Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
            int charCount = 0;
            for (Run run : paragraph.getRuns()) {
                charCount += run.getText().length();
            }

            length = Integer.toString(charCount > 0 ? charCount : 1);
        }

        // A drop cap with only a distance still gets one line. The distance is set only when key
        // 1500 came with key 1450 in the same collection.
        context.getXmlWriter().writeElementWithAttrs(
                "style:drop-cap",
                "style:lines", props.dropCapLines != null ? props.dropCapLines : "1",
                "style:distance", props.dropCapDistance,
                "style:length", length);
        return true;
    }

    /**
     * Merges the paragraph style's tab stops with this paragraph's own ones in position order.
     * Returns true only if it opened and closed style:tab-stops.
     */
    private boolean writeTabStops(ParaAttrSource source, boolean isParaPropsWritten) {
        TabStopCollection tabStops = new TabStopCollection();
        TabStopCollection tabStopsOnPrevParagraph = null;

        // For paragraphs, own tab stops come from absolute-position tab characters, and the
        // style's stops become the merge partner. Non-paragraph sources go straight to
        // props.tabStops.
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        if (paragraph != null) {
            tabStopsOnPrevParagraph = paragraph.getParagraphStyle(0).getParagraphProps().getTabStops();
            tabStops = collectTabStops(paragraph);
        }

        // With no absolute-position tabs, the tab stops collected from attribute 1140 are used
        // instead.
        if (tabStops.getCount() == 0) {
            tabStops = props.tabStops;
        }

        if (tabStops == null || tabStops.getCount() == 0) {
            return false;
        }

        int tabStopsIndex = 0;
        // This flag is true while no tab stop has been written yet. writeTabStop turns it false
        // after it opens the container, so the container is opened once.
        boolean isTabStopsWritten = true;
        // The merge walks both lists in step and assumes each ascends by position. Style stops at
        // exactly the current position are skipped, so the paragraph's stop wins. Example: own
        // stops 720 and 1440 with style stops 360, 720 and 2000 write 360, 720, 1440 and 2000.
        for (int i = 0; i < tabStops.getCount(); i++) {
            TabStop tabStop = tabStops.get(i);
            int position = tabStop.getPositionTwips();

            if (tabStopsOnPrevParagraph != null) {
                while (tabStopsIndex < tabStopsOnPrevParagraph.getCount() &&
                        tabStopsOnPrevParagraph.get(tabStopsIndex).getPositionTwips() <= position) {
                    TabStop tabStopInPara = tabStopsOnPrevParagraph.get(tabStopsIndex);
                    if (tabStopInPara.getPositionTwips() < position) {
                        isTabStopsWritten = writeTabStop(tabStopInPara, isTabStopsWritten, isParaPropsWritten);
                    }

                    tabStopsIndex++;
                }
            }

            isTabStopsWritten = writeTabStop(tabStop, isTabStopsWritten, isParaPropsWritten);
        }

        // Style tab stops beyond the last own stop are written after the loop.
        while (tabStopsOnPrevParagraph != null && tabStopsIndex < tabStopsOnPrevParagraph.getCount()) {
            isTabStopsWritten = writeTabStop(tabStopsOnPrevParagraph.get(tabStopsIndex++), isTabStopsWritten, isParaPropsWritten);
        }

        // Every stop may have been rejected for an unsupported alignment. Then nothing was opened,
        // and false leaves the caller's flag as it was.
        if (isTabStopsWritten) {
            // 没有写出任何制表位.
            return false;
        }

        context.getXmlWriter().closeElementNamed("style:tab-stops");
        return true;
    }

    /**
     * Builds tab stops only from absolute-position tab special characters, searched
     * non-recursively. Those with alignment 0 are skipped.
     */
    private static TabStopCollection collectTabStops(Paragraph paragraph) {
        TabStopCollection tabStops = new TabStopCollection();
        NodeCollection<Node> specialChars = paragraph.getChildNodes(NodeType.SPECIAL_CHAR, false);

        for (Node node : specialChars) {
            AbsolutePositionTab apTab = NodeUtils.as((SpecialChar) node, AbsolutePositionTab.class);
            if (apTab == null || apTab.getAlignment() == 0) {
                continue;
            }

            tabStops.add(new TabStop(
                    FieldUtils.computeTabPosition(paragraph, apTab),
                    FieldUtils.toAlignmentValue(apTab.getAlignment()),
                    FieldUtils.toLeaderStyle(apTab.getLeader())));
        }

        return tabStops;
    }

    /**
     * Returns the "nothing written yet" flag unchanged when the stop is skipped, and false once a
     * stop is written. The first written stop opens style:tab-stops, and also
     * style:paragraph-properties if no one has opened it.
     */
    private boolean writeTabStop(TabStop tabStop, boolean isFirstTabStop, boolean isParaPropsWritten) {
        int alignmentValue = tabStop.getAlignment();
        if (OdfValueMapper.tabAlignmentName(alignmentValue, context.getWarningCallback()) == null) {
            // 不支持的对齐方式会被跳过.
            return isFirstTabStop;
        }

        OdfXmlWriter writer = context.getXmlWriter();
        if (isFirstTabStop) {
            if (!isParaPropsWritten) {
                writer.writeStartElement("style:paragraph-properties");
            }
            writer.writeStartElement("style:tab-stops");
        }

        // Positions are made relative to the inherited left indent: a stop at 1440 with
        // indentOffset 720 is written as 720. Alignment 3 also gets "," as its alignment
        // character.
        writer.writeElementWithAttrs(
                "style:tab-stop",
                "style:type", OdfValueMapper.tabAlignmentName(alignmentValue, context.getWarningCallback()),
                "style:leader-style", OdfValueMapper.lineStyleName(tabStop.getLeader()),
                "style:leader-text", OdfValueMapper.numberSeparatorName(tabStop.getLeader()),
                "style:char", alignmentValue == 3 ? "," : null,
                "style:position", context.formatMeasureWithUnit(tabStop.getPositionTwips() - props.indentOffset));

        return false;
    }

    /**
     * Runs the per-attribute handlers, then the post-passes. The indent offset is computed first
     * because writeTabStop subtracts it later.
     */
    private void collectProperties(ParaAttrSource source, AttrCollection attributes, boolean defaultStyle) {
        props.indentOffset = getInheritedIndent(source);
        // For the default style, the given attributes are merged into the document's default
        // paragraph attributes, so all the defaults are walked too.
        attributes = resolveAttributes(source, attributes, defaultStyle);
        ParagraphFormat paraFormat = getParagraphFormat2(source);

        // Null values are skipped. Each key whose handler returns true adds one to propertyCount;
        // handlers that later reject the value subtract it again.
        for (int i = 0; i < attributes.getCount(); i++) {
            Object attrValue = attributes.valueAt(i);
            if (attrValue == null) {
                continue;
            }

            int attrKey = attributes.keyAt(i);
            if (applyProperty(source, attributes, defaultStyle, attrKey, attrValue)) {
                props.propertyCount++;
            }
        }

        // Post-passes run in this order: page numbering, alignment (which reads the alignment
        // stored by key 1020), then automatic spacing before and after.
        applyPageNumbering(source);
        applyAlignment(source, paraFormat);
        applySpaceBefore(source);
        applySpaceAfter(source);
        // Floating paragraphs lose their spacing even after the automatic-spacing passes set it.
        // The count is not changed here.
        if (isFloatingParagraph(NodeUtils.as(source, Paragraph.class))) {
            props.setSpaceBefore(0);
            props.setSpaceAfter(0);
        }
    }

    /**
     * Tries the handlers in order and stops at the first that returns true. A handler returning
     * false, even after it stored something, lets the key reach the later handlers and the switch.
     */
    private boolean applyProperty(ParaAttrSource source, AttrCollection attributes, boolean defaultStyle, int key, Object item) {
        if (applyLayoutProperty(source, key, item)) {
            return true;
        }

        if (applySpacingProperty(source, defaultStyle, key, item)) {
            return true;
        }

        if (applyCommonProperty(key, item)) {
            return true;
        }

        if (applyStyleProperty(attributes, key, item)) {
            return true;
        }

        // The listed keys only raise a warning and are not counted. Key 1580 warns with different
        // flags, and key 10010 stores revision info for writeParagraph's second pass without being
        // counted.
        switch (key) {
            // 不支持的属性: 发出警告.
            case 1022:
            case 1030:
            case 1070:
            case 1080:
            case 1100:
            case 1125:
            case 1145:
            case 1155:
            case 1165:
            case 1175:
            case 1205:
            case 1225:
            case 1250:
            case 1270:
            case 1390:
            case 1400:
            case 1440:
            case 1585:
            case 1590:
            case 1592:
            case 1593:
            case 1594:
            case 1595:
            case 1610:
            case 1620:
            case 1630:
            case 1640:
                context.warnUnsupportedModifier(key, "paragraph", true, false);
                return false;
            // Key 1060 gives "page" or "auto", which writeBreakBefore may still override in
            // headers and footers.
            case 1060:
                props.breakBefore = (Boolean) item ? "page" : "auto";
                return true;
            case 1130:
                applyNumberLines(item);
                return true;
            case 1260:
                if ((Boolean) item) {
                    props.snapToLayoutGrid = "true";
                    return true;
                }

                return false;
            // Only a true value enables widow control; false is neither stored nor counted.
            case 1470:
                if ((Boolean) item) {
                    props.widowControl = true;
                    return true;
                }

                return false;
            // True selects right-to-left ("rl-tb"), false left-to-right ("lr-tb").
            case 1560:
                props.setTextDirection((Boolean) item ? "rl-tb" : "lr-tb");
                return true;
            case 1580:
                context.warnUnsupportedModifier(key, "paragraph", false, true);
                return false;
            case 10010:
                props.setRevisionInfo((RevisionInfo) item);
                return false;
            default:
                return false;
        }
    }

    /**
     * Drop-cap keys store values but return false, so they never count toward the element;
     * writeDropCap handles them separately.
     */
    private boolean applyStyleProperty(AttrCollection attributes, int key, Object item) {
        switch (key) {
            case 1450:
                props.dropCapLines = Integer.toString((Integer) item);
                return false;
            case 1460:
                props.setBackgroundColor(FieldUtils.toShadingColor((Shading) item));
                return props.getBackgroundColor() != null;
            // Shading counts only when it resolves to a colour; a null colour is not counted.
            case 1500:
                // The distance depends on key 1450 being in the same collection, checked by
                // lookup, so the order of the keys does not matter.
                if (attributes.containsKey(1450)) {
                    props.dropCapDistance = context.formatMeasureWithUnit((Integer) item);
                }

                return false;
            default:
                return false;
        }
    }

    private boolean applyCommonProperty(int key, Object item) {
        return props.storeProperty(key, item);
    }

    /**
     * Key 1020 only records the alignment; applyAlignment turns it into text later, after the cell
     * orientation is known.
     */
    private boolean applyLayoutProperty(ParaAttrSource source, int key, Object item) {
        switch (key) {
            case 1020:
                props.alignmentSet = true;
                props.alignment = (Integer) item;
                return true;
            // Keys 1150 and 1160 share applyIndent, which uses the key to choose the right or the
            // left indent.
            case 1150:
                applyIndent(source, item, key);
                return true;
            case 1160:
                applyIndent(source, item, key);
                return true;
            case 1170:
                applyFirstLineIndent(source, item);
                return true;
            case 1510:
                props.setVerticalAlign(OdfValueMapper.verticalAlignName((Integer) item));
                return true;
            default:
                return false;
        }
    }

    /**
     * Keep flags are ignored for a Style named "Normal"; inNormalStyle is passed down to
     * applyKeepFlag.
     */
    private boolean applySpacingProperty(ParaAttrSource source, boolean defaultStyle, int key, Object item) {
        boolean inNormalStyle = source instanceof Style && "Normal".equals(((Style) source).getName());
        switch (key) {
            // A Ref carries the current value into applyKeepFlag, so the value is kept unless the
            // flag sets "always".
            case 1040:
                Ref keepFlag = new Ref<String>(props.keepTogether);
                applyKeepFlag(item, inNormalStyle, keepFlag);
                props.keepTogether = (String) keepFlag.get();
                return true;
            case 1050:
                keepFlag = new Ref<String>(props.keepWithNext);
                applyKeepFlag(item, inNormalStyle, keepFlag);
                props.keepWithNext = (String) keepFlag.get();
                return true;
            // Only a false value is written, as "simple"; true is not counted.
            case 1090:
                if ((Boolean) item) {
                    return false;
                }

                props.punctuationWrap = "simple";
                return true;
            case 1140:
                applyTabStops(item);
                return true;
            case 1200:
                props.setSpaceBefore((Integer) item);
                return true;
            // The auto flags for keys 1210 and 1230 are recorded without counting;
            // applySpaceBefore and applySpaceAfter act on them after the loop.
            case 1210:
                props.spaceBeforeAuto = (Boolean) item;
                return false;
            // Key 1220 is ignored in the default style; otherwise it goes to the contextual
            // spacing logic as a space-after value.
            case 1220:
                if (defaultStyle) {
                    return false;
                }

                applyContextualSpacing(source, item);
                return true;
            case 1230:
                props.spaceAfterAuto = (Boolean) item;
                return false;
            // True maps to "ideograph-alpha", false to "none".
            case 1240:
                props.textAutospace = (Boolean) item ? "ideograph-alpha" : "none";
                return true;
            // Only true is written, as "no-limit".
            case 1410:
                if (!(Boolean) item) {
                    return false;
                }

                props.hyphenationLadderCount = "no-limit";
                return true;
            case 1650:
                applyLineHeight(source, item);
                return true;
            default:
                return false;
        }
    }

    /**
     * True for a paragraph inside a Shape, or a standalone heading, whose frame height rule is
     * AUTO. A null paragraph gives false.
     */
    private static boolean isFloatingParagraph(Paragraph paragraph) {
        if (paragraph == null)
            return false;

        return (paragraph.getOuterParentNode() instanceof Shape || OdtWriter.isStandaloneHeading(paragraph)) &&
               paragraph.getParagraphFormat() != null &&
               paragraph.getParagraphFormat().getFrameHeightRule() == HeightRule.AUTO;
    }

    private void applySpaceBefore(ParaAttrSource source) {
        // 自动段前间距: 没有前一个段落时取消间距, 否则使用 280.
        if (props.spaceBeforeAuto && props.getSpaceBefore() != Integer.MIN_VALUE) {
            // A first paragraph, with no previous non-markup sibling, has its spacing cleared to
            // Integer.MIN_VALUE and uncounted. Every other source, styles included, gets 280.
            Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
            if (paragraph != null && paragraph.getPreviousNonMarkupSibling() == null) {
                props.setSpaceBefore(Integer.MIN_VALUE);
                props.propertyCount--;
            } else {
                props.setSpaceBefore(280);
            }
        }
    }

    /**
     * Mirrors applySpaceBefore: the last paragraph, with no next non-markup sibling, has its
     * spacing cleared, and every other source gets 280.
     */
    private void applySpaceAfter(ParaAttrSource source) {
        if (props.spaceAfterAuto && props.getSpaceAfter() != Integer.MIN_VALUE) {
            Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
            if (paragraph != null && paragraph.getNextNonMarkupSibling() == null) {
                props.setSpaceAfter(Integer.MIN_VALUE);
                props.propertyCount--;
            } else {
                props.setSpaceAfter(280);
            }
        }
    }

    /**
     * Returns null for sources that are neither Paragraph nor Style. applyAlignment then skips the
     * text-align-last step.
     */
    private static ParagraphFormat getParagraphFormat2(ParaAttrSource source) {
        if (source instanceof Paragraph) {
            return NodeUtils.as(source, Paragraph.class).getParagraphFormat();
        } else if (source instanceof Style) {
            return NodeUtils.as(source, Style.class).getParagraphFormat();
        }

        return null;
    }

    /**
     * Sets "always" only for a true flag outside the Normal style. Otherwise it undoes the count
     * added for the key and leaves the Ref's value untouched.
     */
    private void applyKeepFlag(Object item, boolean inNormalStyle, Ref<String> keepFlag) {
        if ((Boolean) item && !inNormalStyle) {
            keepFlag.set("always");
        } else {
            props.propertyCount--;
        }
    }

    /**
     * Null or empty collections keep any earlier props.tabStops. The count is always undone,
     * because writeTabStops writes tab stops outside the attribute list.
     */
    private void applyTabStops(Object item) {
        if (item != null && ((TabStopCollection) item).getCount() != 0) {
            props.tabStops = (TabStopCollection) item;
        }

        // 制表位单独写出, 不计入属性数.
        props.propertyCount--;
    }

    /**
     * The rule is stored even when no height is written, so writeLineHeight still picks its
     * attribute name from it.
     */
    private void applyLineHeight(ParaAttrSource source, Object item) {
        LineSpacing spacing = (LineSpacing) item;
        props.lineHeightRule = spacing.getRule();

        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        Style style = NodeUtils.as(source, Style.class);
        // A paragraph that has key 1330 among its own properties, or a source that is neither
        // Paragraph nor Style, writes no line height and is uncounted.
        boolean inNormalParaAttr = paragraph != null && paragraph.getParagraphProperties().containsKey(1330);

        if (!inNormalParaAttr && (paragraph != null || style != null)) {
            props.lineHeight = formatLineSpacing(spacing);
        } else {
            props.propertyCount--;
        }
    }

    /**
     * A negative first-line indent on a list item is dropped and uncounted, unless the paragraph
     * has its own key 1170 and is not a heading. For example, -360 inherited on a list item is
     * skipped.
     */
    private void applyFirstLineIndent(ParaAttrSource source, Object item) {
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        boolean hasParaIndent = paragraph != null && paragraph.getParagraphProperties().getOwn(1170) != null;
        if (paragraph != null) {
            hasParaIndent &= !paragraph.getParagraphFormat().isHeading();
        }

        if (paragraph != null && ((Integer) item) < 0 && paragraph.isListItem()) {
            if (!hasParaIndent) {
                props.propertyCount--;
                return;
            }
        }

        props.textIndent = context.formatMeasureWithUnit((Integer) item);
    }

    /**
     * Writes the indent only when isDirectAttribute allows it; otherwise the count added for the
     * key is undone.
     */
    private void applyIndent(ParaAttrSource source, Object item, int key) {
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        if (isDirectAttribute(paragraph, key)) {
            setIndent(key, (Integer) item);
            markInCell(source);
        } else {
            props.propertyCount--;
        }
    }

    /**
     * Only keys 1150 (right) and 1160 (left) are valid here; any other key throws
     * IllegalStateException.
     */
    private void setIndent(int key, int value) {
        switch (key) {
            case 1150:
                props.setIndentRight(value);
                break;
            case 1160:
                props.setIndentLeft(value);
                break;
            default:
                throw new IllegalStateException(MessageFormatter.format("Invalid indent key '{0}'.", key));
        }
    }

    /**
     * Finds the left indent that tab stop positions are measured from. The source's own key 1160
     * comes first; otherwise 0 stands in when nothing is found.
     */
    private static int getInheritedIndent(ParaAttrSource source) {
        Object indent = source.getDirectParaAttr(1160);
        if (indent != null) {
            return (Integer) indent;
        }

        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        Document document = paragraph != null ? NodeUtils.as(paragraph.getDocument(), Document.class) : null;
        // Paragraphs of documents loaded from ODT take the effective value from their paragraph
        // style instead of the inherited chain.
        if (document != null && document.getOriginalLoadFormat() == LoadFormat.ODT) {
            indent = paragraph.getParagraphStyle(0).getEffectiveParaAttr(1160, 0);
            return indent != null ? (Integer) indent : 0;
        }

        indent = source.fetchInheritedParaAttr(1160);
        return indent != null ? (Integer) indent : 0;
    }

    /**
     * Returns false only for a list item whose list level defines the key when the paragraph
     * itself does not define it, or is a heading. A null paragraph gives true.
     */
    private static boolean isDirectAttribute(Paragraph paragraph, int attrkey) {
        boolean inParagraph = paragraph != null && paragraph.getParagraphProperties().getOwn(attrkey) != null &&
                              !paragraph.getParagraphFormat().isHeading();
        if (paragraph != null && paragraph.isListItem()) {
            if (paragraph.getListLevel(false).getParagraphAttrs().getOwn(attrkey) != null) {
                if (!inParagraph)
                    return false;
            }
        }

        return true;
    }

    /**
     * A false value turns numbering on ("true"). A true value writes "false" only when the first
     * section has a non-zero own key 2120; otherwise it is uncounted.
     */
    private void applyNumberLines(Object item) {
        if (!(Boolean) item) {
            props.numberLines = "true";
            return;
        }

        SectionFormat section = context.getDocument().getFirstSection().getSectionProperties();
        Object lineNumbersCount = section.getOwn(2120);
        if (lineNumbersCount != null && (Integer) lineNumbersCount != 0) {
            props.numberLines = "false";
        } else {
            props.propertyCount--;
        }
    }

    /**
     * Writes the space-after value unless the next paragraph's space-before already covers it.
     * Non-paragraphs and last paragraphs always write it.
     */
    private void applyContextualSpacing(ParaAttrSource source, Object spaceAfter) {
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        if (paragraph == null) {
            props.setSpaceAfter((Integer) spaceAfter);
            return;
        }

        Paragraph nextPara = NodeUtils.as(paragraph.getNextNonMarkupSibling(), Paragraph.class);
        if (nextPara == null) {
            props.setSpaceAfter((Integer) spaceAfter);
            markInCell(paragraph);
        } else {
            // 如果下一个段落的段前间距不小于本段段后间距, 则不写段后间距.
            Object spaceBefore = nextPara.getParagraphProperties().get(1200);
            // When the next paragraph uses automatic space-before, its value is taken as 280,
            // matching applySpaceBefore.
            if (spaceBefore != null) {
                boolean spaceBeforeAuto = nextPara.getParagraphProperties().getSpaceBeforeAuto();
                if (spaceBeforeAuto) {
                    spaceBefore = 280;
                }
            }

            // Example: with 200 here, a next paragraph before-spacing of 240 drops this value and
            // uncounts it, while 120 writes 200.
            if (spaceBefore == null || (Integer) spaceBefore < (Integer) spaceAfter) {
                props.setSpaceAfter((Integer) spaceAfter);
                markInCell(paragraph);
            } else {
                props.propertyCount--;
            }
        }
    }

    /**
     * Acts only for paragraphs inside a table cell, where it calls context.enableHyperlink(true).
     */
    private void markInCell(ParaAttrSource source) {
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        if (paragraph == null)
            return;

        if (!paragraph.isInCell()) {
            return;
        }

        context.enableHyperlink(true);
    }

    /**
     * Only paragraphs are handled, and only the first paragraph of a section's body checks the
     * section's line numbering and page restart.
     */
    private void applyPageNumbering(ParaAttrSource source) {
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        if (paragraph == null)
            return;

        Section section = paragraph.getParentSection();
        SectionFormat format = section.getSectionProperties();

        if (paragraph == section.getBody().getFirstParagraph()) {
            Object lineStartAt = format.getOwn(2180);
            Object lineNumberingMode = format.getOwn(2110);
            if (lineStartAt != null || lineNumberingMode != null) {
                props.numberLines = "true";
            }

            // A restarted page number is written outside headers and footers, and counted here
            // because it bypasses the attribute loop.
            if (format.getRestartPageNumbering() && !inHeader && !inFooter) {
                String startPageNumber = IntParser.toText(format.getPageStartingNumber());
                props.pageNumber = startPageNumber;
                props.propertyCount++;
            }
        }

        // 如果 <text:number-lines> 的值为 true 且尚未设置行号, 则写入起始行号 (默认为 1).
        if (!"true".equals(props.numberLines) || StringUtil2.isNotEmpty(props.lineNumber)) {
            return;
        }

        // The start value comes from the section's own key 2180, or "1" when absent; this branch
        // runs at most once per collection pass.
        Object lineNumbersAfter = format.getOwn(2180);
        props.lineNumber = lineNumbersAfter != null ? IntParser.toText((Integer) lineNumbersAfter) : "1";
        props.propertyCount++;
    }

    /**
     * Resolves text alignment from the stored key 1020 value and, for paragraphs in a cell, the
     * cell's orientation and vertical alignment.
     */
    private void applyAlignment(ParaAttrSource source, ParagraphFormat paraFormat) {
        int cellOrientation = 0, cellVerticalAlign = 0;
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        boolean alignmentSet = props.alignmentSet;
        int alignment = props.alignment;

        if (paragraph != null && paragraph.isInCell()) {
            cellOrientation = paragraph.getParentCell().getCellFormat().getOrientation();
            cellVerticalAlign = paragraph.getParentCell().getCellFormat().getVerticalAlignment();
        }

        String textAlign = OdfValueMapper.paragraphAlignment(alignmentSet, alignment, cellOrientation, cellVerticalAlign);
        if (StringUtil2.isNotEmpty(textAlign)) {
            props.textAlign = textAlign;
        }

        // Alignment 4 also sets the last line's alignment, but only when the source has a
        // ParagraphFormat.
        if (paraFormat != null && alignment == 4) {
            // 对齐方式 4 写为 fo:text-align-last="justify"
            props.textAlignLast = "justify";
        }

        // These two checks keep the count right: a counted alignment that produced no text is
        // uncounted, and text produced without the key is counted.
        if (!StringUtil2.isNotEmpty(props.textAlign) && alignmentSet) {
            // 如果 textAlign 为 null/empty, 则不计入 propCount.
            props.propertyCount--;
        }

        if (StringUtil2.isNotEmpty(props.textAlign) && !alignmentSet) {
            props.propertyCount++;
        }

        // Runs last, so a formula alignment applies only when nothing else set text-align.
        applyMathAlignment(source);
    }

    /**
     * A paragraph with no alignment that holds an office math child is centred by default.
     * Justification 3 gives left and 4 gives right.
     */
    private void applyMathAlignment(ParaAttrSource source) {
        Paragraph paragraph = NodeUtils.as(source, Paragraph.class);
        if (StringUtil2.isNotEmpty(props.textAlign) || paragraph == null)
            return;

        Node officeMath = paragraph.getChild(NodeType.OFFICE_MATH, 0, false);
        if (officeMath == null)
            return;

        // 公式默认居中, 除非另有指定.
        props.textAlign = "center";

        Object justification = ((OfficeMath) officeMath).getMathObject().getOwn(15010);
        if (justification != null) {
            int justificationVal = (Integer) justification;
            if (justificationVal == 3)
                props.textAlign = "left";
            if (justificationVal == 4)
                props.textAlign = "right";
        }

        props.propertyCount++;
    }

    /**
     * Non-default styles pass through unchanged; for the default style, a merged collection is
     * returned in place of the given one.
     */
    private AttrCollection resolveAttributes(ParaAttrSource source, AttrCollection attributes, boolean defaultStyle) {
        if (!OdtWriter.isDefaultStyle(source, defaultStyle))
            return attributes;

        AttrCollection directAttrCollection = context.getDocument().getStyles().getDefaultParagraphAttributes().deepClone();
        attributes.copyAllWithDefaultsTo(directAttrCollection);
        return directAttrCollection;
    }

    /**
     * Header and footer flags stay set across calls until changed; they affect the break and
     * page-number logic.
     */
    final void setInFooter(boolean inFooter) {
        this.inFooter = inFooter;
    }

    final void setInHeader(boolean inHeader) {
        this.inHeader = inHeader;
    }

    /**
     * Starts outside any header or footer.
     */
    ParagraphPropertiesWriter(OdtWriter context) {
        this.context = context;
        inHeader = false;
        inFooter = false;
    }

    /**
     * Supplies the XML writer, the document, unit formatting and warnings for every method.
     */
    private OdtWriter context;
    /**
     * Rebuilt at the start of each writeParagraph call and shared by every collection and writing
     * helper.
     */
    private ParagraphProps props;
    private boolean inHeader;
    private boolean inFooter;

    /**
     * Rule 2 gives a percentage of 240, rounded: 360 gives "150%" and 240 gives "100%". Other
     * rules are formatted as measures.
     */
    private String formatLineSpacing(LineSpacing spacing) {
        if (spacing.getRule() == 2) {
            int value = spacing.getValue();
            return MessageFormatter.format("{0}%", IntParser.toDisplayText(MathUtil.round(value / 240.0 * 100.0)));
        }

        return context.formatMeasureWithUnit(spacing.getValue());
    }
}
