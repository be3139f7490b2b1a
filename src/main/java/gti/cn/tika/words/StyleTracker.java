/*
 * Writes the ODF automatic styles of a word-processing export: `style:style` elements for
 * sections, paragraphs, runs, shapes, frames, ruby, comments, footnotes and list levels, plus
 * `number:date-style` elements built from date pictures. All output goes to the `XmlWriter2` held
 * by one shared `ExportContext`, which also holds the counters, flags and seen-name map this class
 * reads and updates. `writeAutomaticStyles` opens `office:automatic-styles` and has each section
 * visit the context, which in turn calls the per-node methods here. Each per-node method opens an
 * element with `beginStyle`, hands property output to a helper writer, then closes the element.
 * Generated names such as `P3` or `T3_2` come from context counters, so the order of calls decides
 * the names.
 */
package gti.cn.tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MatchGroups;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import java.util.Iterator;

/**
 * Keeps one helper writer per property kind, all built over the same context so their attributes
 * land inside the element that `beginStyle` left open.
 */
final class
    StyleTracker
{
    /**
     * Shared export state: the XML writer, the name counters, the table-cell/shape/text-mode flags
     * and the current section. Every method here depends on it.
     */
    private ExportContext                   context;
    private GraphicStyleWriter              shapeWriter;
    private ParagraphStyleWriter            paragraphWriter;
    private TextPropertiesWriter            characterWriter;
    private SectionWriter2                  sectionWriter;
    private TrackedChangesWriter            revisionWriter;

    /**
     * Every helper receives the same context, so their output goes to the same writer and sees the
     * same counters and flags.
     */
    StyleTracker(ExportContext context)
    {
        this.context = context;
        this.revisionWriter = new TrackedChangesWriter(this.context);
        this.shapeWriter = new GraphicStyleWriter(this.context);
        this.paragraphWriter = new ParagraphStyleWriter(this.context);
        this.characterWriter = new TextPropertiesWriter(this.context);
        this.sectionWriter = new SectionWriter2(this.context);
    }

    /**
     * Counters are reset before and after the pass, so any later caller of the name generators
     * starts again from the same base values.
     */
    final void
    writeAutomaticStyles() throws Exception
    {
        XmlWriter2 xml = this.context.getXmlWriter();
        this.context.resetCounters();
        this.context.setExportMode(0);
        xml.startElement("office:automatic-styles");
        // Styles for inserted sections are written first, inside the open
        // `office:automatic-styles` element.
        this.revisionWriter.exportInsertedSections();
        for (Section section : this.context.getDocument().getSections())
        {
            // The current section must be set before `accept`, because `sectionName` and
            // `masterPageNameFor` read it from the context rather than from a parameter.
            this.context.setCurrentSection(section);
            this.context.getCurrentSection().accept(this.context);
        }
        xml.endElementNamed("office:automatic-styles");
        this.context.resetCounters();
    }

    /**
     * A text box gets a `text`-family style with a `T`/`TR` name and only character properties.
     * Any other shape gets a `graphic`-family `FR` name, graphic properties and possibly a
     * vertical writing mode. Either way, the parent is the style of the paragraph that holds the
     * shape.
     */
    final void
    writeShapeStyle(ShapeBase shape, boolean isTextBox) throws Exception
    {
        this.beginStyle((isTextBox ?  nextTextName() : nextFrameName()),
                         (isTextBox ? "text" : "graphic"), styleNameOf(shape));
        if (isTextBox == true)
            this.characterWriter.write(shape, shape.getRunPr(), false);
        else
        {
            this.shapeWriter.write(shape);
            writeVerticalText(shape);
        }
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    /**
     * Adds a `style:paragraph-properties` child with `tb-rl` writing mode only when
     * `isVerticalText` holds. Otherwise the graphic style gets no paragraph properties from here.
     */
    private void
    writeVerticalText(ShapeBase shape)
    {
        if (isVerticalText(shape))
        {
            XmlWriter2 xml = this.context.getXmlWriter();
            xml.startElement("style:paragraph-properties");
            xml.writeAttribute("style:writing-mode", "tb-rl");
            xml.endElementNamed("style:paragraph-properties");
        }
    }

    private static boolean
    isVerticalText(ShapeBase shape)
    {
        // A missing attribute reads as null and gives false. Otherwise the boxed value must equal
        // 1 or 3.
        Object prop = shape.getShapeAttrs().getAttribute(136);
        return prop != null && ((Integer)prop == 3 || (Integer)prop == 1);
    }

    /**
     * Emits two consecutive styles. The first is a `ruby`-family style whose alignment comes from
     * `field.mode`, with the position always `above`. The second is a `text`-family style carrying
     * the character properties of the first numerator entry, parented to the run's style.
     */
    final void
    writeRubyStyle(Run run, MathFieldData field)
    {
        XmlWriter2 xml = this.context.getXmlWriter();
        this.beginStyle(nextRubyName(), "ruby", null);
        xml.startElement("style:ruby-properties");
        xml.writeAttribute("style:ruby-align", ValueParser.rubyAlign(field.mode));
        xml.writeAttribute("style:ruby-position", "above");
        xml.endElementNamed("style:ruby-properties");
        xml.endElementNamed("style:style");

        beginStyle(nextTextName(), "text", styleNameOf(run));
        this.characterWriter
            .write(run, field.getNumerator().getEntry(0).props, false);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    /**
     * A hidden inline still gets a style, but with a null parent, so it inherits nothing from its
     * paragraph style.
     */
    final void
    writeInlineStyle(Inline inline)
    {
        if (isSkippedDeletion(inline))
            return;

        String parentStyle = null;
        if (isHiddenInline(inline)== false)
            parentStyle = styleNameOf(inline);

        beginStyle(nextTextName(), "text", parentStyle);
        this.characterWriter.write(inline, inline.getRunPr(), false);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    /**
     * Returns true only when all three hold: the inline is a deletion revision, it is outside a
     * table cell, and `TrackedChangesWriter` does not report it as a deleted run. Inside a table
     * cell, deleted inlines are always styled.
     */
    private boolean
    isSkippedDeletion(Inline inline)
    {
        if (inline.isDeleteRevision() &&
            this.context.isInTableCell() == false &&
            TrackedChangesWriter.isDeletedRun(inline) == false)
            return true;
        return false;
    }

    private boolean
    isHiddenInline(Inline inline)
    {
        // Requires both the owner style identifier 85 and the shape flag. Identifier 85 outside a
        // shape still keeps its parent style.
        if (NodeUtils.getStyleOwner(inline).getStyleIdentifier() == 85 && this.context.isInShape())
            return true;
        return false;
    }

    final void
    writeCommentStyle(Comment comment)
    {
        // Deleted comments outside table cells get no style. The parent style and the node passed
        // to the character writer are the comment's paragraph, while the run properties come from
        // the comment itself.
        if (comment.isDeleteRevision() && this.context.isInTableCell() == false)
            return;
        beginStyle(nextTextName(), "text", styleNameOf(comment.getParentParagraph()));
        this.characterWriter
            .write(comment.getParentParagraph(), comment.getRunPr(), false);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    final void
    writeFootnoteStyle(Footnote footnote)
    {
        beginStyle(nextTextName(), "text", styleNameOf(footnote));
        this.characterWriter.write(footnote, footnote.getRunPr(), false);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    /**
     * Type 3 styles and styles whose mapped name is empty are skipped entirely. The parent name
     * comes from `styleNameOf`, which for a `Style` looks up the style at its style key.
     */
    final void
    writeNamedStyle(Style style)
    {
        if (style.getType() == 3)
            return;
        String name = ValueParser.toStyleName(style);
        if (StringUtil.isNotEmpty(name) == false)
            return;

        beginStyle(name, ValueParser.styleFamily(style.getType()), styleNameOf(style));

        FrameProperties props = style.getFrameProperties();
        // An outline level of 9 writes no attribute. Other levels are written one higher, e.g. a
        // stored level 0 becomes `style:default-outline-level="1"`.
        if (props.getOutlineLevel() != 9)
        {
            this.context.getXmlWriter().writeIntAttribute
            (
                "style:default-outline-level",
                 props.getOutlineLevel() + 1
            );
        }
        // Type 2 styles get only character properties; all other types get paragraph properties
        // first.
        if (style.getType() != 2)
            this.paragraphWriter.write(style, props, false);

        this.characterWriter.write(style, style.getRunPr(), false);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    /**
     * Writes a `graphic`-family `FR` style parented to `Standard`, with no stroke, fill or
     * borders. Its position and relation values are mapped by `ValueParser` from the paragraph's
     * frame properties, and it auto-grows in both directions.
     */
    public final void
    writeFrameStyle(Paragraph paragraph)
    {
        XmlWriter2 xml = this.context.getXmlWriter();
        FrameProperties props = paragraph.getFrameProperties();
        beginStyle(nextFrameName(), "graphic", "Standard");

        xml.startElement("style:graphic-properties");
        xml.writeAttribute("draw:stroke", "none");
        xml.writeAttribute("draw:fill", "none");
        xml.writeAttribute("fo:border-top", "none");
        xml.writeAttribute("fo:border-bottom", "none");
        xml.writeAttribute("fo:border-left", "none");
        xml.writeAttribute("fo:border-right", "none");
        xml.writeAttribute("style:horizontal-pos", ValueParser.horizontalPos(props.getFirstLineIndent()));
        xml.writeAttribute("style:horizontal-rel", ValueParser.horizontalRel(props.getOutlineMode()));
        xml.writeAttribute("style:vertical-pos", ValueParser.verticalPos(props.getFirstLineCharIndent()));
        xml.writeAttribute("style:vertical-rel", ValueParser.verticalRel(props.getTextDirectionMode()));
        xml.writeAttribute("style:flow-with-text", "false");

        // `style:wrap` is written only for value 1; otherwise the attribute is omitted.
        if (props.getSuppressAutoHyphens() == 1)
            xml.writeAttribute ("style:wrap", "none");

        xml.writeAttribute("fo:wrap-option", "no-wrap");
        xml.writeAttribute("draw:auto-grow-height", "true");
        xml.writeAttribute("draw:auto-grow-width", "true");
        xml.endElementNamed("style:graphic-properties");
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    /**
     * Resetting the drawing count before the name is generated restarts the `T` suffixes per
     * paragraph. For example, the third paragraph outside tables is named `P3`, and its runs are
     * named `T3_1`, `T3_2`, and so on.
     */
    private void
    writeParagraphStyle(Paragraph paragraph)
    {
        if (this.isDeletedComment(paragraph))
            return;

        this.context.setDrawingCount(0);

        this.beginStyle(getNextParagraphStyleName(), "paragraph",
                           styleNameOf(paragraph));

        // The first-paragraph case applies only when this is the first non-table paragraph style
        // (`P1`) of the pass and its section is the first child.
        this.writeMasterPage(paragraph, this.context.getLineCount() == 1  &&
                paragraph.getParentSection().isFirstChild(), false);

        this.paragraphWriter.write(paragraph, paragraph.getFrameProperties(), false);
        this.characterWriter.write(paragraph, paragraph.getFrameProperties2(), false);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    private boolean
    isDeletedComment(Paragraph paragraph)
    {
        // Requires the image-started flag and a position outside a table cell. It then finds a
        // `Comment` from the paragraph's parent node and returns true only if that comment exists
        // and is a deletion revision.
        if (this.context.isImageStarted() &&
            this.context.isInTableCell() == false &&
            CollectionUtil.findOfType( paragraph.getParentNode(), Comment.class) != null &&
            CollectionUtil.findOfType( paragraph.getParentNode(), Comment.class).isDeleteRevision())
                return true;
        return false;
    }

    /**
     * Writes `style:master-page-name` into the currently open style element. This happens when a
     * section break is pending, when `isFirstPara` is set, or when the paragraph starts a new
     * section, and never inside a table cell. The pending flag is cleared once written.
     */
    final void
    writeMasterPage(Paragraph paragraph, boolean isFirstPara, boolean checkLevel)
    {
        boolean isSectionEnd = false;
        // A paragraph starts a new section when it has no previous sibling (markers skipped), the
        // section start value is 0, and the page size differs from the preceding section.
        if (paragraph != null && paragraph.getPreviousSiblingSkippingMarkers() == null &&
            paragraph.getParentSection().getPageSetup().getSectionStart() == 0 &&
            ExportContext.sectionsHaveSamePageSize(paragraph.getParentSection(),
                CollectionUtil.findOfType(paragraph.getParentSection().getPreviousSibling(), Section.class)) == false)
            isSectionEnd = true;

        if ((this.context.isSectionBreakPending() || isFirstPara || isSectionEnd == true) &&
             this.context.isInTableCell() == false )
        {
            String name = masterPageNameFor(this.context, this.context.getCurrentSection());
            // With `checkLevel` true and `isFirstPara` false, a null name from `masterPageNameFor`
            // is passed through unchanged instead of defaulting to `Standard`.
            if (name == null && (checkLevel == false || isFirstPara))
                name = "Standard";
            this.context.getXmlWriter().writeAttribute("style:master-page-name", name);
            this.context.clearSectionBreakPending(false);
        }
    }

    /**
     * Any section other than the first maps to `MasterPage{index}` using its zero-based position,
     * e.g. the second section gives `MasterPage1`. The first section maps to `Standard`, or to
     * null in text mode.
     */
    static String
    masterPageNameFor(ExportContext context, Section currentSection)
    {
        int index = context.getDocument().getSections().indexOf(currentSection);
        if (index != 0)
            return MessageFormatter.format("MasterPage{0}", Integer.valueOf(index));

        if (context.isTextMode())
            return null;
        return "Standard";
    }

    /**
     * The table and text-box flags are set only for this one paragraph style, then put back to
     * false so later writes by the same paragraph writer do not inherit them.
     */
    final void
    writeParagraphProperties(Paragraph paragraph, boolean isInTableCell, boolean isInShapeOrTable)
    {
        this.paragraphWriter.setInTable(isInTableCell);
        this.paragraphWriter.setInTextBox(isInShapeOrTable);
        this.writeParagraphStyle(paragraph);

        this.paragraphWriter.setInTable(false);
        this.paragraphWriter.setInTextBox(false);
    }

    /**
     * The section style carries a master page only when `needsNewPageLayout` reports one. Section
     * properties are written after the name and family.
     */
    final void
    writeSectionStyle(Section section)
    {
        this.beginStyle(sectionName(), "section", null);

        if (ExportContext.needsNewPageLayout(section))
        {
            String name = masterPageNameFor(this.context, this.context.getCurrentSection());
            this.context.getXmlWriter().writeAttribute("style:master-page-name", name);
        }

        this.sectionWriter.writeSection(section);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    /**
     * Nothing is written when the character writer's `prepare` returns false. The parent is an
     * empty string when the list's style is missing or has identifier 107; otherwise it is the
     * mapped name of that style.
     */
    final void
    writeListLevelStyle(ListLevel level, List list, String listStyle)
    {
        if (this.characterWriter.prepare(null, level.getRunPr()) == false)
            return;

        Style style = this.context.getDocument().getStyles()
            .findStyle(list.getListDefinition().getListId(), false);

        this.beginStyle(listStyle, "text", isDefaultStyle(style) ? "" : ValueParser.toStyleName(style));
        this.characterWriter.writeTextProperties(false);
        this.context.getXmlWriter().endElementNamed("style:style");
    }

    private static boolean
    isDefaultStyle(Style style)
    {
        return (style == null || style.getStyleIdentifier() == 107);
    }

    /**
     * Leaves `style:style` open so callers can add attributes and children. Every caller must
     * close it with `endElementNamed("style:style")`.
     */
    private void
    beginStyle (String name, String family, String parentStyle)
    {
        XmlWriter2 xml = this.context.getXmlWriter();
        xml.startElement("style:style");
        xml.writeStyleName(uniqueStyleName(name));
        xml.writeAttribute("style:family", family);
        xml.writeAttribute("style:parent-style-name", FieldUtils.escapeIdentifier(parentStyle));
    }

    /**
     * In text mode, names are returned unchanged and are not recorded. Otherwise a taken name gets
     * a suffix from 0 upward, e.g. with `P1` and `P1_0` already seen, the result is `P1_1`. The
     * chosen name is stored under the next index so later calls see it.
     */
    private String
    uniqueStyleName(String name)
    {
        int i = 0;
        String unique = name;
        if(this.context.isTextMode())
            return unique;
        FloatArrayMap map = this.context.getSeenNames();
        while ((map.contains(unique)))
        {
            unique = MessageFormatter.format("{0}_{1}", name, i++);
        }
        map.put(map.getCount(), unique);
        return unique;
    }

    /**
     * Same as `beginStyle` with no parent; the element is left open for the caller to close.
     */
    final void
    beginSimpleStyle(String name, String family)
    {
        beginStyle(name, family, null);
    }

    /**
     * Leaves `style:default-style` open, so the caller writes its properties and closes it.
     */
    final void
    writeDefaultStyle(String type)
    {
        this.context.getXmlWriter().startElement("style:default-style");
        this.context.getXmlWriter().writeAttribute("style:family", type);
    }

    /**
     * Checks in order: a `Style` itself, a `Paragraph`, a `Footnote` (its paragraph's style), then
     * a shape or group shape. Any other node is cast to `Inline`, where a style id from the run's
     * revision information wins over the run's own style index.
     */
    final Style
    resolveStyle(ContentNode2 node)
    {
        Style result;
        if ((result = CollectionUtil.<Style>findOfType(node, Style.class)) != null)
            return result;

        Paragraph paragraph;
        if ((paragraph = CollectionUtil.findOfType(node, Paragraph.class)) != null)
            return resolveParagraphStyle(paragraph);
        Footnote footnote;
        if ((footnote = CollectionUtil.findOfType( node, Footnote.class )) != null)
        {
            paragraph = footnote.getParentParagraph();
            return paragraph.getStyleFor(0);
        }
        if ((node instanceof Shape) || (node instanceof GroupShape))
            return resolveShapeStyle(node);

        Inline inline = (Inline)node;
        RevisionInfo revision = (RevisionInfo)inline.getRunPr().getAttribute(10010);
        Object idObj;
        if( revision != null &&
            (idObj = revision.getRevisionProps().getAttribute(1000)) != null)
        {
            result = this.context.getDocument().getStyles()
                .findStyleById ((Integer)idObj, 0);
            // A style with identifier 65 is rejected on both inline paths, so such runs resolve to
            // null and get no parent name.
            if (result != null && result.getStyleIdentifier() != 65)
                return result;
        }
        result = inline.getDocument().getStyles()
            .findStyle(inline.getRunPr().getStyleIndex(), false);
        return (result != null && result.getStyleIdentifier() != 65) ?
                result : null;
    }

    /**
     * When the revision information carries a style id, the lookup result is returned directly,
     * even if null, without falling back to the paragraph's own style.
     */
    private Style
    resolveParagraphStyle(Paragraph paragraph)
    {
        RevisionInfo revision = (RevisionInfo)paragraph.getFrameProperties()
            .getAttribute(10010);
        if (revision != null)
        {
            Object idObj = revision.getRevisionProps().getAttribute(1000);
            if (idObj != null)
                return this.context.getDocument().getStyles()
                    .findStyleById ((Integer)idObj, 0);
        }
        return paragraph.getStyleFor(0);
    }

    /**
     * A shape inside a group takes the style of the group's paragraph, not its own. A shape with
     * no paragraph resolves to null.
     */
    private static Style
    resolveShapeStyle(ContentNode2 node)
    {
        ShapeBase shape = (ShapeBase)node;
        Paragraph paragraph = shape.getParentParagraph();
        GroupShape group = CollectionUtil.findOfType(shape.getParentNode(), GroupShape.class);
        if (group != null)
            paragraph = group.getParentParagraph();

        return paragraph == null ? null : paragraph.getStyleFor(0);
    }

    /**
     * For ordinary nodes, returns the mapped name of the resolved style. For a `Style` node, it
     * looks up the style at that style's key in the same collection and names that one instead, or
     * returns null if it is missing.
     */
    private String
    styleNameOf(ContentNode2 node)
    {
        Style style;
        if ((style = this.resolveStyle(node)) == null)
            return null;
        if (node instanceof Style == false)
            return ValueParser.toStyleName(style);

        style = style.getStyles().findStyle(style.getStyleKey(), false);
        return style != null ? ValueParser.toStyleName(style) :
               null;
    }

    /**
     * An empty format writes nothing and consumes no `DT` name. Otherwise each regex match over
     * the format becomes one field or text element, in order.
     */
    final void
    writeDateStyle(String format)
    {
        if( StringUtil.isNotEmpty(format) == false)
            return;
        XmlWriter2 xml = this.context.getXmlWriter();
        xml.startElement("number:date-style");
        xml.writeStyleName(nextDateName());
        // Automatic order and language-sourced formatting are used when any of the default style's
        // three locale ids is 127.
        if(this.usesAutoLanguage())
        {
            xml.writeAttribute("number:automatic-order", "true");
            xml.writeAttribute("number:format-source", "language");
        }
        Iterator it = datePattern.findAll(format).iterator();
        while(it.hasNext())
            this.writeDateField((RegexMatcher)it.next());

        xml.endElementNamed("number:date-style");
    }

    /**
     * Each non-empty match fills exactly one capturing group, so at most one of these calls writes
     * something. For example, `dd/MM/yyyy` gives a long day, text `/`, a long month, text `/` and
     * a long year. Empty matches of the literal group write nothing.
     */
    private void
    writeDateField(RegexMatcher regexMatcher)
    {
        this.writeEra(regexMatcher);
        this.writeYear(regexMatcher);
        this.writeMonth(regexMatcher);
        this.writeDay(regexMatcher);
        this.writeHours(regexMatcher);
        this.writeMinutes(regexMatcher);
        this.writeSeconds(regexMatcher);
        this.writeDayOfWeek(regexMatcher);
        if(StringUtil.isNotEmpty( regexMatcher.getGroups().getGroup(1).getValue()) )
            this.context.getXmlWriter().writeEmptyElement("number:am-pm");
        // Group 21 holds literal text between tokens. It is unescaped before being written as
        // `number:text`.
        String next = unescapeDatePattern(regexMatcher.getGroups().getGroup(21).getValue());
        if(StringUtil.isNotEmpty(next))
            this.context.getXmlWriter().writeElement("number:text", next);
    }

    // Strips surrounding single quotes, or otherwise drops backslash escapes from literal text.
    private static String
    unescapeDatePattern(String f)
    {
        // For example, `'o''clock'` becomes `o'clock`. Outside quotes, `\h` becomes `h` and `\\`
        // becomes a single backslash, because the character after an escape is always kept.
        if (f.length() >= 2 && f.charAt(0) == '\'' &&
            f.charAt(f.length() - 1) == '\'')
            return f.substring(1, 1 + (f.length() - 2)).replace("''", "'");

        final StringBuilder sb = new StringBuilder(f.length());
        boolean needsEscape = false;
        for (int i = 0; i < f.length(); i++) {
            char ch = f.charAt(i);
            if (needsEscape == false && ch == '\\') {
                needsEscape = true;
            } else {
                sb.append(ch);
                needsEscape = false;
            }
        }
        return sb.toString();
    }

    private boolean
    usesAutoLanguage()
    {
        // Reads the run properties of the style with identifier 0.
        ParagraphProperties styleprops = this.context.getDocument().getStyles().getByStyleIdentifier(0).getRunPr();
        return styleprops.getLocaleId() == 127 || styleprops.getLocaleIdBi() == 127
                || styleprops.getLocaleIdFarEast() == 127;
    }

    private void
    writeEra(RegexMatcher f)
    {
        if(StringUtil.isNotEmpty( f.getGroups().getGroup(2).getValue()) )
            this.context.getXmlWriter().writeEmptyElement("number:era");
    }

    private void
    writeYear(RegexMatcher f)
    {
        // `yyyy` is tried before `yy` in the pattern, so a four-letter year is one long year, not
        // two short ones.
        this.writeField("number:year",
                        StringUtil.isNotEmpty(f.getGroups().getGroup(4).getValue()),
                        StringUtil.isNotEmpty(f.getGroups().getGroup(3).getValue()));
    }

    private void
    writeMonth(RegexMatcher regexMatcher)
    {
        MatchGroups fm = regexMatcher.getGroups();
        // `MMMM` (group 5) gives a long textual month, `MMM` (6) a short textual month, `MM` (7) a
        // long numeric month and `M` (8) a short numeric month.
        this.writeFieldWithOptions
        (
            "number:month",
            StringUtil.isNotEmpty(fm.getGroup(8).getValue()) || StringUtil.isNotEmpty(fm.getGroup(6).getValue()),
            StringUtil.isNotEmpty(fm.getGroup(7).getValue()) || StringUtil.isNotEmpty(fm.getGroup(5).getValue()),
            StringUtil.isNotEmpty(fm.getGroup(6).getValue()) || StringUtil.isNotEmpty(fm.getGroup(5).getValue())
        );
    }

    private void
    writeDay(RegexMatcher regexMatcher)
    {
        this.writeField("number:day", StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(12).getValue()),
                                      StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(11).getValue()));
    }

    private void
    writeDayOfWeek(RegexMatcher regexMatcher)
    {
        this.writeField("number:day-of-week", StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(10).getValue()),
                                              StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(9).getValue()));
    }

    private void
    writeHours(RegexMatcher regexMatcher)
    {
        MatchGroups fm = regexMatcher.getGroups();
        // Both cases count: `hh` and `HH` give long hours, while `h` and `H` give short hours.
        this.writeField("number:hours",
                        StringUtil.isNotEmpty(fm.getGroup(14).getValue()) || StringUtil.isNotEmpty(fm.getGroup(16).getValue()),
                        StringUtil.isNotEmpty(fm.getGroup(13).getValue()) || StringUtil.isNotEmpty(fm.getGroup(15).getValue()));
    }

    private void
    writeMinutes(RegexMatcher regexMatcher)
    {
        this.writeField("number:minutes", StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(18).getValue()),
                                           StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(17).getValue()));
    }

    private void
    writeSeconds(RegexMatcher regexMatcher)
    {
        this.writeField("number:seconds", StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(20).getValue()),
                                           StringUtil.isNotEmpty(regexMatcher.getGroups().getGroup(19).getValue()));
    }

    /**
     * Numeric fields are never textual; only the month passes a textual flag.
     */
    private void
    writeField(String tag, boolean style, boolean isLong)
    {
        this.writeFieldWithOptions(tag, style, isLong, false);
    }

    /**
     * Writes nothing when neither flag is set. The short form is the bare element with no
     * `number:style` attribute.
     */
    private void
    writeFieldWithOptions(String tag, boolean style, boolean isLong, boolean isTextual)
    {
        if((style == false && isLong == false))
            return;
        XmlWriter2 xml = this.context.getXmlWriter();
        xml.startElement(tag);

        if(isLong == true)
            xml.writeAttribute("number:style", "long");

        if(isTextual == true)
            xml.writeAttribute("number:textual", "true");

        xml.endElementNamed(tag);

    }

    /**
     * Increments the text-depth counter first, so names run `FR1`, `FR2`, and so on, and are never
     * reset per paragraph.
     */
    final String
    nextFrameName()
    {
        this.context.setTextDepth(this.context.getTextDepth() + 1);
        return MessageFormatter.format("FR{0}", Integer.valueOf(this.context.getTextDepth()));
    }

    /**
     * Inside table cells, names are `RuR{group depth}_{row depth}`. Elsewhere they are `Ru{line
     * count}_{frame count}`. The frame count is not reset per paragraph, so two rubies in `P1`
     * followed by one in `P2` give `Ru2_3`.
     */
    final String
    nextRubyName()
    {
        if(this.context.isInTableCell())
        {
            this.context.setRowDepth(this.context.getRowDepth() + 1);
            return MessageFormatter.format("RuR{0}_{1}", Integer.valueOf(this.context.getGroupDepth()), Integer.valueOf(this.context.getRowDepth()));
        }
        this.context.setFrameCount(this.context.getFrameCount() + 1);
        return MessageFormatter.format("Ru{0}_{1}", Integer.valueOf(this.context.getLineCount()), Integer.valueOf(this.context.getFrameCount()));
    }

    /**
     * Inside table cells, names are `TR{group depth}_{shape count}`, where the group depth is the
     * counter behind `PR` paragraph names. Elsewhere they are `T{line count}_{drawing count}`.
     */
    final String
    nextTextName()
    {
        if(this.context.isInTableCell())
        {
            this.context.setShapeCount(this.context.getShapeCount() + 1);
            return MessageFormatter.format("TR{0}_{1}", Integer.valueOf(this.context.getGroupDepth()), Integer.valueOf(this.context.getShapeCount()));
        }
        this.context.setDrawingCount(this.context.getDrawingCount() + 1);
        return MessageFormatter.format("T{0}_{1}", Integer.valueOf(this.context.getLineCount()), Integer.valueOf(this.context.getDrawingCount()));
    }


    /**
     * Table-cell paragraphs advance the group depth (`PR1`, `PR2`, …) and others advance the line
     * count (`P1`, `P2`, …). The text and ruby names above embed whichever counter applies.
     */
    final String
    getNextParagraphStyleName()
    {
        if(this.context.isInTableCell())
        {
            this.context.setGroupDepth(this.context.getGroupDepth() + 1);
            return MessageFormatter.format("PR{0}", Integer.valueOf(this.context.getGroupDepth()));
        }
        this.context.setLineCount(this.context.getLineCount() + 1);
        return MessageFormatter.format("P{0}", Integer.valueOf(this.context.getLineCount()));
    }

    /**
     * Uses the one-based position of the current section, e.g. `S1` for the first, rather than a
     * counter. Repeated calls for one section therefore give the same name, leaving
     * `uniqueStyleName` to add a suffix.
     */
    final String
    sectionName()
    {
        return MessageFormatter.format("S{0}", Integer.valueOf(this.context.getDocument().getSections().indexOf(this.context.getCurrentSection()) + 1));
    }

    /**
     * The field counter is incremented before formatting, so the first date style is `DT1`.
     */
    final String
    nextDateName()
    {
        this.context.setFieldCount(this.context.getFieldCount() + 1);
        return MessageFormatter.format("DT{0}", Integer.valueOf(this.context.getFieldCount()));
    }

    // One group per date/time token of a Word date picture; the last group collects literal text.
    private static RegexPattern datePattern = new RegexPattern
    (
        "(am/pm|AM/PM)|(g|G)|(yyyy|YYYY)|(yy|YY)|(MMMM)|(MMM)|(MM)|(M)|(dddd)|(ddd)|(dd)|(d)|(hh)|(h)|(HH)|(H)|(mm)|(m)|(ss|SS)|(s|S)|([^gGyYMdHhmsSapAP]*)",
        0
    );
}
