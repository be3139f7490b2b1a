/*
 * All entry points lead to two paths: writeRunElement builds w:rPr through writeRunChildren, and
 * writeParagraphChildren builds w:pPr. Both paths read the collection's own values by integer key
 * and hand each group to a small static writer. The format is chosen only by isWordMl2003, meaning
 * whether ctx is a WordMlExporter, and never by which entry point was called. Every writer calls
 * open on a lazy Container before it writes anything, so a parent element appears only once it has
 * a child, and a Container that has a parent opens that parent first. Revision ids are taken from
 * ctx.nextRevisionId at the moment each revision element is written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Writes the run properties (w:rPr) and paragraph properties (w:pPr) of WordprocessingML: the
 * inverse of RunPropertiesReader and ChangeReader. EffectApplier writes them for Office Open XML
 * documents and InlineRunFilter for WordprocessingML 2003 documents, where some element and
 * attribute names differ (b-cs, sz-cs, h-ansi, fareast, listPr, hyphenated attribute names and
 * tokens).
 * <p>
 * Only the values set in the collection itself are written, in the order the schema gives the
 * elements (ECMA-376 CT_RPr and CT_PPrBase). The toggle properties hold BoolEx values: a true
 * value is written as the bare element, a false one with a false val; the inherited forms
 * (0x80 and 0x81) say "as the style says" and are not written. An element that would be empty is
 * not written, and the element holding the properties is opened only when a child is written.
 */
abstract class ParagraphStyleWriter
{
    /**
     * Whether the Word 2010 effects (w14:glow, w14:textFill and the others) may be written in
     * the given context.
     */
    protected abstract boolean accepts(DocumentWriterContext ctx);

    /**
     * Writes the break of an equation run (m:brk) held in the run's math properties.
     */
    protected abstract void apply(AlignmentAttr align, WordXmlWriter writer);

    // ---- run properties ----

    /**
     * Writes the properties of a run, after the caller opened w:r (or m:r in an equation): the
     * math run properties (m:rPr) of an equation run, then w:rPr when anything is set.
     *
     * @param source        the run, style or list level the properties belong to
     * @param paragraphMark true for the properties of a paragraph mark, whose insertion, deletion
     *                      and move revisions are written inside w:rPr
     */
    final void writeWithContext(RunAttrCollection props, IFormattingSource source, boolean paragraphMark,
            DocumentWriterContext ctx) throws Exception
    {
        // writeWithContext and writeFiltered make the same call; the 2003 names come from ctx
        // inside writeRunChildren. The two differ only in whether the result is returned.
        writeRunElement(props, source, paragraphMark, null, ctx);
    }

    /**
     * The WordprocessingML 2003 form of writeWithContext. Returns whether w:rPr was written.
     */
    final boolean writeFiltered(RunAttrCollection props, IFormattingSource source, boolean paragraphMark,
            DocumentWriterContext ctx) throws Exception
    {
        return writeRunElement(props, source, paragraphMark, null, ctx);
    }

    /**
     * Writes the w:rPr of a paragraph mark inside w:pPr. When needsPPr is set, w:pPr is not open
     * yet: it is opened first if anything is written. Returns whether this call opened w:pPr; the
     * caller closes it.
     */
    final boolean applyParagraphEffects(RunAttrCollection markProps, Paragraph paragraph, boolean needsPPr,
            DocumentWriterContext ctx) throws Exception
    {
        // applyParagraphEffects and applyRunFilter share writeMarkProperties; the format is
        // decided later, from ctx.
        return writeMarkProperties(markProps, paragraph, needsPPr, ctx);
    }

    /**
     * The WordprocessingML 2003 form of applyParagraphEffects.
     */
    final boolean applyRunFilter(RunAttrCollection markProps, Paragraph paragraph, boolean needsPPr,
            DocumentWriterContext ctx) throws Exception
    {
        return writeMarkProperties(markProps, paragraph, needsPPr, ctx);
    }

    /**
     * Writes a whole w:rPr of WordprocessingML 2003 (document defaults, styles, list levels),
     * when anything is set.
     */
    static void writeParagraphStyle(RunAttrCollection props, IFormattingSource source, DocumentWriterContext ctx)
            throws Exception
    {
        // The instance from InlineRunFilter.getInstance() is used whatever ctx is, so its accepts
        // decides the Word 2010 effects, while element names still follow ctx.
        if (props != null)
            InlineRunFilter.getInstance().writeRunElement(props, source, false, null, ctx);
    }

    private boolean writeMarkProperties(RunAttrCollection markProps, Paragraph paragraph, boolean needsPPr,
            DocumentWriterContext ctx) throws Exception
    {
        // With no mark properties nothing is written and w:pPr is not opened, so the caller has to
        // open w:pPr itself if it needs one.
        if (markProps == null)
            return false;
        // When needsPPr is set, the lazy w:pPr becomes the parent of w:rPr, so the first child
        // written opens w:pPr and then w:rPr. Otherwise w:rPr goes into whatever element the
        // caller has open.
        Container pPr = needsPPr ? new Container(ctx.getWriter(), "w:pPr", null) : null;
        writeRunElement(markProps, paragraph, true, pPr, ctx);
        // Example: needsPPr true and only bold set. writeToggle opens w:pPr and w:rPr,
        // writeRunElement closes only w:rPr, and true is returned, so the caller still owns the
        // open w:pPr.
        return pPr != null && pPr.isOpen();
    }

    /**
     * Writes w:rPr (inside the parent container, if one is given) and returns whether it was
     * written. For an equation run the math properties come first, outside w:rPr.
     */
    final boolean writeRunElement(RunAttrCollection props, IFormattingSource source, boolean paragraphMark,
            Container parent, DocumentWriterContext ctx) throws Exception
    {
        WordXmlWriter writer = ctx.getWriter();
        // Math run properties are written only for a run, never for a paragraph mark, and only
        // while the writer reports isNested; m:rPr then comes before w:rPr.
        if (!paragraphMark && writer.isNested())
            writeMathRunProperties(props, writer);

        // Nothing is written for w:rPr unless a child writer, the format change or a mark revision
        // calls open on it.
        Container rPr = new Container(writer, "w:rPr", parent);
        writeRunChildren(props, rPr, paragraphMark, true, ctx);
        // The format change is written after all children so that w:rPrChange stays last. It opens
        // w:rPr itself, so a run whose only content is a formatting change still gets w:rPr.
        writeFormatChange(props, rPr, ctx);
        // close ends only w:rPr, never the parent, and reports whether w:rPr was opened at all.
        return rPr.close();
    }

    /**
     * The children of w:rPr in the order of CT_RPr (CT_ParaRPr for a paragraph mark, which starts
     * with the mark's revisions). The keys are the ones RunPropertiesReader reads.
     */
    private void writeRunChildren(RunAttrCollection props, Container rPr, boolean paragraphMark, boolean effects,
            DocumentWriterContext ctx) throws Exception
    {
        WordXmlWriter writer = ctx.getWriter();
        // ooxml is false only for a WordMlExporter context; it selects the 2003 element and
        // attribute spellings below.
        boolean ooxml = !isWordMl2003(ctx);

        if (paragraphMark)
            writeMarkRevisions(props, rPr, ctx);

        // A style index that is not an Integer, or a context that gives no id for it, writes no
        // w:rStyle.
        writeStyleId(rPr, "w:rStyle", props.getOwn(50), ctx);
        writeFonts(props, rPr, ooxml, ctx);

        // The keys do not follow the element order (w:caps is 120 and comes before w:smallCaps at
        // 110). The order of these calls is the schema's, and a new element must be inserted at
        // its schema position, not by key.
        writeToggle(rPr, "w:b", props.getOwn(60));
        writeToggle(rPr, ooxml ? "w:bCs" : "w:b-cs", props.getOwn(250));
        writeToggle(rPr, "w:i", props.getOwn(70));
        writeToggle(rPr, ooxml ? "w:iCs" : "w:i-cs", props.getOwn(260));
        writeToggle(rPr, "w:caps", props.getOwn(120));
        writeToggle(rPr, "w:smallCaps", props.getOwn(110));
        writeToggle(rPr, "w:strike", props.getOwn(80));
        writeToggle(rPr, "w:dstrike", props.getOwn(300));
        writeToggle(rPr, "w:outline", props.getOwn(90));
        writeToggle(rPr, "w:shadow", props.getOwn(100));
        writeToggle(rPr, "w:emboss", props.getOwn(170));
        writeToggle(rPr, "w:imprint", props.getOwn(180));
        writeToggle(rPr, "w:noProof", props.getOwn(440));
        writeToggle(rPr, "w:snapToGrid", props.getOwn(330));
        writeToggle(rPr, "w:vanish", props.getOwn(130));
        writeToggle(rPr, "w:webHidden", props.getOwn(132));

        // writeColor reads the theme parts of the color only in Office Open XML; in 2003 only a
        // concrete Color2 writes w:color.
        writeColor(props, rPr, ooxml);
        writeInt(rPr, "w:spacing", props.getOwn(150));
        writeInt(rPr, "w:w", props.getOwn(290));
        writeInt(rPr, "w:kern", props.getOwn(220));
        writeInt(rPr, "w:position", props.getOwn(200));
        writeInt(rPr, "w:sz", props.getOwn(190));
        writeInt(rPr, ooxml ? "w:szCs" : "w:sz-cs", props.getOwn(350));

        Object value;
        // Each formatted enum value goes through writeValue, which drops any result that
        // StringUtil2.isNotEmpty rejects, so a code with no name writes nothing.
        if ((value = props.getOwn(20)) instanceof Color2)
            writeValue(rPr, "w:highlight", BooleanParser.formatHighlight((Color2) value, ooxml));
        writeUnderline(props, rPr, ooxml);
        if ((value = props.getOwn(310)) instanceof Integer)
            writeValue(rPr, "w:effect", BooleanParser.formatTextEffect((Integer) value, ooxml));
        // WordXmlWriter writes the border and shading directly rather than through the Container,
        // so rPr must be opened by hand first. A value marked inherited writes nothing.
        if ((value = props.getOwn(360)) instanceof Border && !((Border) value).isInherited())
        {
            rPr.open();
            writer.writeBorder("w:bdr", (Border) value);
        }
        if ((value = props.getOwn(370)) instanceof Shading && !((Shading) value).isInherited())
        {
            rPr.open();
            writer.writeShading((Shading) value);
        }
        if ((value = props.getOwn(880)) instanceof IntAttribute)
        {
            // The fit text width in twips is the kind of the attribute; runs fitted together
            // share the id, and id 0 is what the reader gives a missing id.
            IntAttribute fitText = (IntAttribute) value;
            rPr.open();
            writer.writeElementWithAttrs("w:fitText", "w:val", Integer.valueOf(fitText.getKind()), "w:id",
                    fitText.getId() != 0 ? Integer.valueOf(fitText.getId()) : null);
        }
        if ((value = props.getOwn(210)) instanceof Integer)
            writeValue(rPr, "w:vertAlign", BooleanParser.formatVerticalAlignment((Integer) value));
        // w:rtl and w:cs sit after w:vertAlign in CT_RPr, not with the other toggles above.
        writeToggle(rPr, "w:rtl", props.getOwn(265));
        writeToggle(rPr, "w:cs", props.getOwn(268));
        if ((value = props.getOwn(770)) instanceof Integer)
            writeValue(rPr, "w:em", BooleanParser.formatEmphasisMark((Integer) value, ooxml));
        writeLanguages(props, rPr, ooxml);
        if ((value = props.getOwn(780)) instanceof EastAsianLayout)
            writeEastAsianLayout((EastAsianLayout) value, rPr, ooxml);
        writeToggle(rPr, "w:specVanish", props.getOwn(10));
        // w:oMath exists only in Office Open XML, so key 760 is ignored in 2003 output.
        if (ooxml)
            writeToggle(rPr, "w:oMath", props.getOwn(760));

        // All five conditions must hold: effects is false for the former properties in
        // w:rPrChange, so w14 effects never appear there. ooxml, accepts and the context type come
        // next, and hasRunEffects also rules out ECMA-376 1st edition.
        if (effects && ooxml && accepts(ctx) && ctx instanceof OoxmlExportVisitor && hasRunEffects(props, ctx))
        {
            rPr.open();
            ((OoxmlExportVisitor) ctx).writeRunEffects(ctx, props);
        }
    }

    /**
     * w:rPrChange, last in w:rPr: a tracked formatting change, with the former properties of the
     * run (the revision's collection) in its own w:rPr. The 2003 format records formatting
     * changes in another form and is left out.
     */
    private void writeFormatChange(RunAttrCollection props, Container rPr, DocumentWriterContext ctx)
            throws Exception
    {
        // A run with no revision collection, or a 2003 target, writes no w:rPrChange.
        if (isWordMl2003(ctx) || !props.hasAttrCollection())
            return;
        RevisionInfo revision = props.getAttrCollection();
        // The revision may carry properties of another kind; only a RunAttrCollection is written
        // here.
        if (!(revision.getRevisionProps() instanceof RunAttrCollection))
            return;

        // Opening w:rPr here keeps w:rPrChange inside w:rPr, even when no other child opened it.
        rPr.open();
        WordXmlWriter writer = ctx.getWriter();
        writer.writeRevisionStart(revision, "w:rPrChange", ctx.nextRevisionId());
        // The schema requires the element even when the run had no properties of its own.
        Container former = new Container(writer, "w:rPr", null);
        former.open();
        // paragraphMark and effects are both false for the former properties, so no mark revisions
        // and no w14 effects are repeated. writeFormatChange is not called on them, so the nesting
        // stops at one w:rPrChange.
        writeRunChildren((RunAttrCollection) revision.getRevisionProps(), former, false, false, ctx);
        former.close();
        writer.writeRevisionEnd();
    }

    /**
     * m:rPr of an equation run: literal (m:lit), normal text (m:nor) or script and style
     * (m:scr, m:sty), the break (m:brk) and the alignment point (m:aln).
     */
    private void writeMathRunProperties(RunAttrCollection props, WordXmlWriter writer)
    {
        Container mrPr = new Container(writer, "m:rPr", null);
        writeToggle(mrPr, "m:lit", props.getOwn(700));
        // m:nor is written only when key 710 holds Boolean.TRUE, and then m:scr and m:sty are left
        // out; any other value writes script and style instead.
        Object normalText = props.getOwn(710);
        if (Boolean.TRUE.equals(normalText))
            writeToggle(mrPr, "m:nor", normalText);
        else
        {
            Object value;
            // Example: script code 3 gives "double-struck"; code 6 or -1 gives null and no m:scr
            // is written.
            if ((value = props.getOwn(720)) instanceof Integer)
                writeValue(mrPr, "m:scr", formatMathScript((Integer) value));
            if ((value = props.getOwn(730)) instanceof Integer)
                writeValue(mrPr, "m:sty", formatMathStyle((Integer) value));
        }
        Object brk = props.getOwn(740);
        // m:rPr is opened before apply, because the subclass writes m:brk straight to the writer
        // and it must land inside m:rPr.
        if (brk instanceof AlignmentAttr)
        {
            mrPr.open();
            apply((AlignmentAttr) brk, writer);
        }
        writeToggle(mrPr, "m:aln", props.getOwn(750));
        // If nothing was written, close does nothing and no empty m:rPr appears.
        mrPr.close();
    }

    /**
     * The revisions of a paragraph mark: w:ins, w:del, w:moveFrom and w:moveTo, first in w:rPr.
     */
    private static void writeMarkRevisions(RunAttrCollection props, Container rPr, DocumentWriterContext ctx)
            throws Exception
    {
        WordXmlWriter writer = ctx.getWriter();
        // The four revisions are tested independently and each takes its own revision id, in the
        // order w:ins, w:del, w:moveFrom, w:moveTo.
        if (props.hasInsertRevision())
        {
            rPr.open();
            writer.writeInsertDeleteRevision(props.getInsertRevision(), ctx.nextRevisionId());
        }
        if (props.hasDeleteRevision())
        {
            rPr.open();
            writer.writeInsertDeleteRevision(props.getDeleteRevision(), ctx.nextRevisionId());
        }
        if (props.hasMoveFromRevision())
        {
            rPr.open();
            writer.writeMoveRevision(props.getMoveFromRevision(), ctx.nextRevisionId());
        }
        if (props.hasMoveToRevision())
        {
            rPr.open();
            writer.writeMoveRevision(props.getMoveToRevision(), ctx.nextRevisionId());
        }
    }

    /**
     * w:rFonts: the ascii (230), high ansi (240), east asian (235) and complex script (270) fonts
     * and the hint (400). A theme font is written in the theme attribute of its slot; the 2003
     * format has no theme fonts, so there the name the theme gives is written.
     */
    private static void writeFonts(RunAttrCollection props, Container rPr, boolean ooxml, DocumentWriterContext ctx)
    {
        Object ascii = props.getOwn(230);
        Object hAnsi = props.getOwn(240);
        Object eastAsia = props.getOwn(235);
        Object cs = props.getOwn(270);
        Object hint = props.getOwn(400);
        // A hint counts only when it is an Integer. Font slots count when they are non-null of any
        // type, but fontName and themeFontName turn a non-FontRef into null, so w:rFonts may then
        // carry only a hint or no attributes.
        if (ascii == null && hAnsi == null && eastAsia == null && cs == null && !(hint instanceof Integer))
            return;

        String hintName = hint instanceof Integer ? BooleanParser.formatFontHint((Integer) hint, ooxml) : null;
        rPr.open();
        WordXmlWriter writer = rPr.writer;
        // In Office Open XML each slot has a name attribute and a theme attribute, and at most one
        // of them is non-null. Example: an ascii theme font gives w:ascii null and w:asciiTheme
        // from formatThemeFont.
        if (ooxml)
        {
            writer.writeElementWithAttrs("w:rFonts",
                    "w:ascii", fontName(ascii), "w:asciiTheme", themeFontName(ascii),
                    "w:hAnsi", fontName(hAnsi), "w:hAnsiTheme", themeFontName(hAnsi),
                    "w:eastAsia", fontName(eastAsia), "w:eastAsiaTheme", themeFontName(eastAsia),
                    "w:cs", fontName(cs), "w:cstheme", themeFontName(cs),
                    "w:hint", hintName);
        }
        else
        {
            // getThemeOrNull may give null, which is passed on unchanged to FontRef.resolveName
            // for every slot.
            Theme theme = ctx.getDocument().getThemeOrNull();
            writer.writeElementWithAttrs("w:rFonts",
                    "w:ascii", resolvedFontName(ascii, theme),
                    "w:fareast", resolvedFontName(eastAsia, theme),
                    "w:h-ansi", resolvedFontName(hAnsi, theme),
                    "w:cs", resolvedFontName(cs, theme),
                    "w:hint", hintName);
        }
    }

    private static String fontName(Object font)
    {
        // fontName takes only non-theme FontRefs and themeFontName only theme FontRefs, which is
        // what keeps the paired attributes exclusive.
        return font instanceof FontRef && !((FontRef) font).isThemeFont() ? ((FontRef) font).getName() : null;
    }

    private static String themeFontName(Object font)
    {
        return font instanceof FontRef && ((FontRef) font).isThemeFont()
                ? BooleanParser.formatThemeFont(((FontRef) font).getThemeFontId())
                : null;
    }

    private static String resolvedFontName(Object font, Theme theme)
    {
        return font instanceof FontRef ? FontRef.resolveName(font, theme) : null;
    }

    /**
     * w:color: the color (160) and its theme color, shade and tint (500, 510, 520). The val
     * attribute is required, so a theme color alone is written over the color the run resolves
     * to.
     */
    private static void writeColor(RunAttrCollection props, Container rPr, boolean ooxml)
    {
        // In 2003 the three theme parts are forced to null, so they neither trigger nor appear in
        // w:color.
        Object color = props.getOwn(160);
        Object themeColor = ooxml ? props.getOwn(500) : null;
        Object themeShade = ooxml ? props.getOwn(510) : null;
        Object themeTint = ooxml ? props.getOwn(520) : null;
        if (!(color instanceof Color2) && themeColor == null && themeShade == null && themeTint == null)
            return;

        Color2 value = color instanceof Color2 ? (Color2) color : props.getColor();
        rPr.open();
        rPr.writer.writeElementWithAttrs("w:color", "w:val", SdtLockMode.colorToString(value),
                "w:themeColor", themeColor, "w:themeShade", themeShade, "w:themeTint", themeTint);
    }

    /**
     * w:u: the underline (140), its color (450) and theme color, shade and tint (521 to 523).
     */
    private static void writeUnderline(RunAttrCollection props, Container rPr, boolean ooxml)
    {
        Object underline = props.getOwn(140);
        Object color = props.getOwn(450);
        Object themeColor = ooxml ? props.getOwn(521) : null;
        Object themeShade = ooxml ? props.getOwn(522) : null;
        Object themeTint = ooxml ? props.getOwn(523) : null;
        // w:u is written when any one of its five parts is present. Example: only an underline
        // color gives w:u with a null val and a w:color attribute.
        if (!(underline instanceof Integer) && !(color instanceof Color2) && themeColor == null && themeShade == null
                && themeTint == null)
            return;

        rPr.open();
        rPr.writer.writeElementWithAttrs("w:u",
                "w:val", underline instanceof Integer ? BooleanParser.formatUnderline((Integer) underline, ooxml) : null,
                "w:color", color instanceof Color2 ? SdtLockMode.colorToString((Color2) color) : null,
                "w:themeColor", themeColor, "w:themeShade", themeShade, "w:themeTint", themeTint);
    }

    /**
     * w:lang: the language (380), east asian language (390) and complex script language (340).
     * Locale id 0 is written as "x-none", which the reader reads back as 0.
     */
    private static void writeLanguages(RunAttrCollection props, Container rPr, boolean ooxml)
    {
        // A language key that is not an Integer gives null, and w:lang is skipped only when all
        // three are null.
        String val = languageTag(props.getOwn(380));
        String eastAsia = languageTag(props.getOwn(390));
        String bidi = languageTag(props.getOwn(340));
        if (val == null && eastAsia == null && bidi == null)
            return;
        rPr.open();
        rPr.writer.writeElementWithAttrs("w:lang", "w:val", val, ooxml ? "w:eastAsia" : "w:fareast", eastAsia,
                "w:bidi", bidi);
    }

    private static String languageTag(Object localeId)
    {
        if (!(localeId instanceof Integer))
            return null;
        int id = (Integer) localeId;
        if (id == 0)
            return "x-none";
        // formatLocaleId is tried first with true and, when that gives nothing, again with false.
        String tag = BooleanParser.formatLocaleId(id, true);
        // An id without a registered tag keeps its hexadecimal form, which the reader also takes.
        return StringUtil2.isNotEmpty(tag) ? tag : BooleanParser.formatLocaleId(id, false);
    }

    /**
     * w:eastAsianLayout (w:asianLayout in the 2003 format): two lines in one (combine and its
     * brackets) and horizontal in vertical text (vert, vertCompress).
     */
    private static void writeEastAsianLayout(EastAsianLayout layout, Container rPr, boolean ooxml)
    {
        rPr.open();
        WordXmlWriter writer = rPr.writer;
        // A bracket code of 0 leaves w:combineBrackets out, while w:id is always written, even
        // when it is 0.
        int brackets = layout.getCombineBrackets();
        writer.writeElementWithAttrs(ooxml ? "w:eastAsianLayout" : "w:asianLayout",
                "w:id", Integer.valueOf(layout.getId()),
                "w:combine", WordXmlWriter.nullIfFalse(layout.isCombined()),
                ooxml ? "w:combineBrackets" : "w:combine-brackets",
                brackets != 0 ? BooleanParser.formatCombineBrackets(brackets) : null,
                "w:vert", WordXmlWriter.nullIfFalse(layout.isVertical()),
                ooxml ? "w:vertCompress" : "w:vert-compress", WordXmlWriter.nullIfFalse(layout.isVerticalCompress()));
    }

    /**
     * Whether the collection holds one of the Word 2010 effects that writeRunEffects writes; it
     * writes none for ECMA-376 1st edition documents (compliance 0).
     */
    private static boolean hasRunEffects(RunAttrCollection props, DocumentWriterContext ctx)
    {
        // The 1st edition compliance rules out all effects before any key is read.
        if (ctx.getCompliance() == OoxmlCompliance.ECMA_376_2006)
            return false;
        for (int key : RUN_EFFECT_KEYS)
        {
            Object value = props.getOwn(key);
            // Only a value that is non-null and not an AttrCollection counts as an effect; the
            // first such key ends the scan.
            if (value != null && !(value instanceof AttrCollection))
                return true;
        }
        return false;
    }

    private static String formatMathScript(int script)
    {
        // The script code is the array index; anything outside 0..5 gives null and no m:scr is
        // written.
        return script >= 0 && script < MATH_SCRIPTS.length ? MATH_SCRIPTS[script] : null;
    }

    private static String formatMathStyle(int style)
    {
        // Example: style 3 gives "bi", while 4 or a negative code gives null.
        return style >= 0 && style < MATH_STYLES.length ? MATH_STYLES[style] : null;
    }

    // ---- paragraph properties ----

    /**
     * Writes the paragraph properties set in pPr, opening w:pPr when anything is written (or a
     * tracked change of the properties is to be written), and returns whether it did; the caller
     * writes the paragraph mark's properties and the section properties into it and closes it
     * with closeParagraphProperties.
     */
    static boolean openParagraphProperties(ParagraphAttrCollection pPr, DocumentWriterContext ctx) throws Exception
    {
        // With null properties nothing is opened, and false tells the caller it owns no open
        // w:pPr.
        if (pPr == null)
            return false;
        Container container = new Container(ctx.getWriter(), "w:pPr", null);
        writeParagraphChildren(pPr, container, ctx);
        // w:pPr is opened for a pending change even when no child was written, so that
        // closeParagraphProperties has an element to put w:pPrChange into. Both methods test the
        // same hasParagraphChange, which keeps them in step.
        if (hasParagraphChange(pPr, ctx))
            container.open();
        // closeParagraphProperties ends w:pPr by name without checking, so it is meant only for a
        // w:pPr that is open, either after a true result here or one the caller opened.
        return container.isOpen();
    }

    /**
     * Writes the tracked change of the paragraph properties (w:pPrChange, last in w:pPr) and
     * closes the w:pPr that openParagraphProperties (or the caller) opened.
     */
    static void closeParagraphProperties(ParagraphAttrCollection pPr, DocumentWriterContext ctx) throws Exception
    {
        // The change is written here, after the caller's mark properties and section properties,
        // so that w:pPrChange stays last in w:pPr.
        if (pPr != null && hasParagraphChange(pPr, ctx))
            writeParagraphChange(pPr, ctx);
        ctx.getWriter().closeElementNamed("w:pPr");
    }

    /**
     * Writes a whole w:pPr (document defaults, styles, list levels) when anything is set.
     */
    static void writeParagraphProperties(ParagraphAttrCollection pPr, DocumentWriterContext ctx) throws Exception
    {
        if (pPr == null)
            return;
        Container container = new Container(ctx.getWriter(), "w:pPr", null);
        writeParagraphChildren(pPr, container, ctx);
        // The one-shot form opens w:pPr for a pending change itself, then writes the change before
        // the single close.
        if (hasParagraphChange(pPr, ctx))
        {
            container.open();
            writeParagraphChange(pPr, ctx);
        }
        // If no child and no change was written, close does nothing and no empty w:pPr is written.
        container.close();
    }

    /**
     * Whether pPr carries a tracked change of its properties that can be written: DOCX only, the
     * 2003 format records formatting changes in another form.
     */
    private static boolean hasParagraphChange(ParagraphAttrCollection pPr, DocumentWriterContext ctx)
    {
        // Both conditions are needed: the target must not be 2003, and the revision's properties
        // must be a ParagraphAttrCollection, which is the cast writeParagraphChange relies on.
        return !isWordMl2003(ctx) && pPr.hasAttrCollection()
                && pPr.getAttrCollection().getRevisionProps() instanceof ParagraphAttrCollection;
    }

    /**
     * w:pPrChange with the former paragraph properties (the revision's collection) in its own
     * w:pPr, which the schema requires even when empty.
     */
    private static void writeParagraphChange(ParagraphAttrCollection pPr, DocumentWriterContext ctx) throws Exception
    {
        RevisionInfo revision = pPr.getAttrCollection();
        WordXmlWriter writer = ctx.getWriter();
        // The revision id is drawn when w:pPrChange is written, after any ids used by the children
        // already written.
        writer.writeRevisionStart(revision, "w:pPrChange", ctx.nextRevisionId());
        Container former = new Container(writer, "w:pPr", null);
        // The former w:pPr is opened before its children, so it is written even when empty.
        former.open();
        // writeParagraphChildren never writes a change, so the former properties cannot nest
        // another w:pPrChange.
        writeParagraphChildren((ParagraphAttrCollection) revision.getRevisionProps(), former, ctx);
        former.close();
        writer.writeRevisionEnd();
    }

    /**
     * The children of w:pPr in the order of CT_PPrBase. The keys are the ones ChangeReader reads.
     */
    private static void writeParagraphChildren(ParagraphAttrCollection p, Container pPr, DocumentWriterContext ctx)
            throws Exception
    {
        WordXmlWriter writer = ctx.getWriter();
        boolean ooxml = !isWordMl2003(ctx);

        // The calls below follow CT_PPrBase, not key order: for example w:framePr and w:numPr sit
        // between w:pageBreakBefore and w:suppressLineNumbers.
        writeStyleId(pPr, "w:pStyle", p.getOwn(1000), ctx);
        writeToggle(pPr, "w:keepNext", p.getOwn(1050));
        writeToggle(pPr, "w:keepLines", p.getOwn(1040));
        writeToggle(pPr, "w:pageBreakBefore", p.getOwn(1060));
        writeFrame(p, pPr, ooxml);
        writeToggle(pPr, "w:widowControl", p.getOwn(1470));
        writeNumbering(p, pPr, ooxml, ctx);
        // The 2003 schema spells this element with one p.
        writeToggle(pPr, ooxml ? "w:suppressLineNumbers" : "w:supressLineNumbers", p.getOwn(1130));
        writeBorders(p, pPr);
        Object value;
        // Paragraph shading follows w:pBdr, is written directly by WordXmlWriter, and needs pPr
        // opened by hand. An inherited shading is skipped.
        if ((value = p.getOwn(1460)) instanceof Shading && !((Shading) value).isInherited())
        {
            pPr.open();
            writer.writeShading((Shading) value);
        }
        writeTabs(p, pPr, ooxml, ctx);
        writeToggle(pPr, "w:suppressAutoHyphens", p.getOwn(1410));
        writeToggle(pPr, "w:kinsoku", p.getOwn(1070));
        writeToggle(pPr, "w:wordWrap", p.getOwn(1080));
        writeToggle(pPr, "w:overflowPunct", p.getOwn(1090));
        writeToggle(pPr, "w:topLinePunct", p.getOwn(1100));
        writeToggle(pPr, "w:autoSpaceDE", p.getOwn(1240));
        writeToggle(pPr, "w:autoSpaceDN", p.getOwn(1250));
        writeToggle(pPr, "w:bidi", p.getOwn(1560));
        writeToggle(pPr, "w:adjustRightInd", p.getOwn(1270));
        writeToggle(pPr, "w:snapToGrid", p.getOwn(1260));
        writeSpacing(p, pPr, ooxml);
        writeIndents(p, pPr, ooxml, ctx);
        // contextualSpacing came with Office Open XML; the 2003 schema has no such element.
        if (ooxml)
            writeToggle(pPr, "w:contextualSpacing", p.getOwn(1022));
        // The compliance level affects the justification name only in Office Open XML; 2003 always
        // passes 0.
        if ((value = p.getOwn(1020)) instanceof Integer)
            writeValue(pPr, "w:jc", XmlEnumConverters.formatJustification((Integer) value, ooxml,
                    ooxml ? ctx.getCompliance() : 0));
        if ((value = p.getOwn(1510)) instanceof Integer)
            writeValue(pPr, "w:textAlignment", XmlEnumConverters.formatVerticalAlign((Integer) value));
        // w:outlineLvl is the last child written; a non-Integer value is skipped.
        writeInt(pPr, "w:outlineLvl", p.getOwn(1280));
    }

    /**
     * w:framePr from the frame keys ChangeReader reads; the 2003 schema hyphenates the attribute
     * names.
     */
    private static void writeFrame(ParagraphAttrCollection p, Container pPr, boolean ooxml)
    {
        boolean present = false;
        // Any non-null value among FRAME_KEYS opens w:framePr, whatever its type. Values of other
        // types are passed to the attributes as null.
        for (int key : FRAME_KEYS)
        {
            if (p.getOwn(key) != null)
            {
                present = true;
                break;
            }
        }
        if (!present)
            return;

        Object height = p.getOwn(1430);
        Object heightValue = null;
        Object heightRule = null;
        // One IntPairAttr carries both the height and its rule. Example: value 400 with an exact
        // kind gives w:h 400 and a w:hRule from formatLineRule.
        if (height instanceof IntPairAttr)
        {
            IntPairAttr pair = (IntPairAttr) height;
            heightValue = Integer.valueOf(pair.getValue());
            heightRule = XmlEnumConverters.formatLineRule(pair.getKind(), ooxml);
        }
        Object dropCap = p.getOwn(1440);
        Object wrap = p.getOwn(1480);
        Object hAnchor = p.getOwn(1320);
        Object vAnchor = p.getOwn(1330);
        Object xAlign = p.getOwn(1290);
        Object yAlign = p.getOwn(1300);

        pPr.open();
        pPr.writer.writeElementWithAttrs("w:framePr",
                ooxml ? "w:dropCap" : "w:drop-cap",
                dropCap instanceof Integer ? XmlEnumConverters.formatDropCap((Integer) dropCap) : null,
                "w:lines", asInt(p.getOwn(1450)),
                "w:w", asInt(p.getOwn(1310)),
                "w:h", heightValue,
                ooxml ? "w:vSpace" : "w:v-space", asInt(p.getOwn(1490)),
                ooxml ? "w:hSpace" : "w:h-space", asInt(p.getOwn(1500)),
                "w:wrap", wrap instanceof Integer ? XmlEnumConverters.formatTextWrap((Integer) wrap, ooxml) : null,
                ooxml ? "w:hAnchor" : "w:hanchor",
                hAnchor instanceof Integer ? XmlEnumConverters.formatHorizontalRelative((Integer) hAnchor) : null,
                ooxml ? "w:vAnchor" : "w:vanchor",
                vAnchor instanceof Integer ? XmlEnumConverters.formatVerticalRelative((Integer) vAnchor) : null,
                "w:x", asInt(p.getOwn(1292)),
                ooxml ? "w:xAlign" : "w:x-align",
                xAlign instanceof Integer ? XmlEnumConverters.formatHorizontalAlign((Integer) xAlign) : null,
                "w:y", asInt(p.getOwn(1302)),
                ooxml ? "w:yAlign" : "w:y-align",
                yAlign instanceof Integer ? XmlEnumConverters.formatVerticalPosition((Integer) yAlign) : null,
                ooxml ? "w:hRule" : "w:h-rule", heightRule);
    }

    /**
     * w:numPr (level 1110, list 1120, and the numbering change of the paragraph mark, 1125); in
     * the 2003 format w:listPr, whose list is w:ilfo and which names the font of the list label
     * in wx:font.
     */
    private static void writeNumbering(ParagraphAttrCollection p, Container pPr, boolean ooxml, DocumentWriterContext ctx)
            throws Exception
    {
        Object level = p.getOwn(1110);
        Object list = p.getOwn(1120);
        ListLevelProperties change = p.getListFormat();
        // The numbering change counts as well, so w:numPr can be written with only the change and
        // no level or list.
        if (level == null && list == null && change == null)
            return;

        pPr.open();
        WordXmlWriter writer = pPr.writer;
        String name = ooxml ? "w:numPr" : "w:listPr";
        // w:numPr is opened and ended directly rather than through a Container, because the change
        // or the 2003 font may be its only child.
        writer.writeStartElement(name);
        if (level instanceof Integer)
            writer.writeIntValue("w:ilvl", (Integer) level);
        if (list instanceof Integer)
            writer.writeIntValue(ooxml ? "w:numId" : "w:ilfo", (Integer) list);
        if (change != null)
            writer.writeNumberingChange(change, ctx.nextRevisionId());
        // wx:font is written for every 2003 list, with the name from
        // WordMlExporter.getListLabelFontName.
        if (!ooxml && ctx instanceof WordMlExporter)
            writer.writeStringValue("wx:font", ((WordMlExporter) ctx).getListLabelFontName());
        writer.endElement();
    }

    /**
     * w:pBdr: top 1350, left 1360, bottom 1370, right 1380, between 1390 and bar 1400.
     */
    private static void writeBorders(ParagraphAttrCollection p, Container pPr) throws Exception
    {
        boolean present = false;
        // Only a concrete Border ends the scan; a paragraph whose borders are all inherited writes
        // no w:pBdr.
        for (int key : BORDER_KEYS)
        {
            Object border = p.getOwn(key);
            if (border instanceof Border && !((Border) border).isInherited())
            {
                present = true;
                break;
            }
        }
        if (!present)
            return;

        pPr.open();
        pPr.writer.writeBorders("w:pBdr",
                "w:top", borderOrNull(p, 1350),
                "w:left", borderOrNull(p, 1360),
                "w:bottom", borderOrNull(p, 1370),
                "w:right", borderOrNull(p, 1380),
                "w:between", borderOrNull(p, 1390),
                "w:bar", borderOrNull(p, 1400));
    }

    private static Border borderOrNull(ParagraphAttrCollection p, int key)
    {
        Object border = p.getOwn(key);
        return border instanceof Border ? (Border) border : null;
    }

    /**
     * w:tabs (1140): each stop with its alignment, leader and position in twips. In Strict
     * documents left and right tab stops are written as start and end.
     */
    private static void writeTabs(ParagraphAttrCollection p, Container pPr, boolean ooxml, DocumentWriterContext ctx)
    {
        TabStopCollection tabs = p.getTabStops();
        // A missing or empty collection writes no w:tabs, because the schema gives w:tabs no empty
        // form.
        if (tabs == null || tabs.getCount() <= 0)
            return;

        pPr.open();
        WordXmlWriter writer = pPr.writer;
        // Strict names apply only in Office Open XML at the Strict compliance level; Transitional
        // keeps left and right.
        boolean strictNames = ooxml && ctx.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        writer.writeStartElement("w:tabs");
        // Tab stops are written in the collection's order, each as one w:tab with a required
        // w:pos.
        for (int i = 0; i < tabs.getCount(); i++)
        {
            TabStop tab = tabs.get(i);
            writer.writeElementWithAttrs("w:tab",
                    "w:val", XmlEnumConverters.formatTabAlignment(tab.getAlignment(), ooxml, strictNames),
                    "w:leader", tab.getLeader() != TabLeader.NONE
                            ? XmlEnumConverters.formatEmphasisMark(tab.getLeader(), ooxml) : null,
                    "w:pos", Integer.valueOf(tab.getPositionTwips()));
        }
        writer.endElement();
    }

    /**
     * w:spacing: before 1200 and after 1220 in twips, in hundredths of a line 1205 and 1225, the
     * automatic flags 1210 and 1230, and the line spacing with its rule 1650.
     */
    private static void writeSpacing(ParagraphAttrCollection p, Container pPr, boolean ooxml)
    {
        Object lineSpacing = p.getOwn(1650);
        Object line = null;
        Object lineRule = null;
        // A value at key 1650 that is not a LineSpacing leaves both w:line and w:lineRule out.
        if (lineSpacing instanceof LineSpacing)
        {
            LineSpacing spacing = (LineSpacing) lineSpacing;
            line = Integer.valueOf(spacing.getValue());
            lineRule = XmlEnumConverters.formatLineRule(spacing.getRule(), ooxml);
        }
        Integer before = asInt(p.getOwn(1200));
        Integer beforeLines = asInt(p.getOwn(1205));
        Boolean beforeAuto = asBool(p.getOwn(1210));
        Integer after = asInt(p.getOwn(1220));
        Integer afterLines = asInt(p.getOwn(1225));
        Boolean afterAuto = asBool(p.getOwn(1230));
        // w:spacing is skipped only when all seven parts are missing; any single one writes the
        // element.
        if (line == null && before == null && beforeLines == null && beforeAuto == null && after == null
                && afterLines == null && afterAuto == null)
            return;

        pPr.open();
        pPr.writer.writeElementWithAttrs("w:spacing",
                "w:before", before,
                ooxml ? "w:beforeLines" : "w:before-lines", beforeLines,
                ooxml ? "w:beforeAutospacing" : "w:before-autospacing", beforeAuto,
                "w:after", after,
                ooxml ? "w:afterLines" : "w:after-lines", afterLines,
                ooxml ? "w:afterAutospacing" : "w:after-autospacing", afterAuto,
                "w:line", line,
                ooxml ? "w:lineRule" : "w:line-rule", lineRule);
    }

    /**
     * w:ind: left 1160, right 1150 and first line 1170 in twips (a negative first line is a
     * hanging indent), and the same in hundredths of a character: 1165, 1155 and 1175. Strict
     * documents name the sides start and end.
     */
    private static void writeIndents(ParagraphAttrCollection p, Container pPr, boolean ooxml, DocumentWriterContext ctx)
    {
        Integer left = asInt(p.getOwn(1160));
        Integer leftChars = asInt(p.getOwn(1165));
        Integer right = asInt(p.getOwn(1150));
        Integer rightChars = asInt(p.getOwn(1155));
        Object firstLine = p.getOwn(1170);
        Object firstLineChars = p.getOwn(1175);
        if (left == null && leftChars == null && right == null && rightChars == null && firstLine == null
                && firstLineChars == null)
            return;

        Integer hanging = null;
        Integer first = null;
        // The sign of the first line picks the attribute. Example: -360 gives w:hanging 360; 720
        // gives w:firstLine 720; 0 gives w:firstLine 0.
        if (firstLine instanceof Integer)
        {
            int value = (Integer) firstLine;
            if (value < 0)
                hanging = Integer.valueOf(-value);
            else
                first = Integer.valueOf(value);
        }
        Integer hangingChars = null;
        Integer firstChars = null;
        // The character-based first line is split by sign the same way, into hangingChars or
        // firstChars.
        if (firstLineChars instanceof Integer)
        {
            int value = (Integer) firstLineChars;
            if (value < 0)
                hangingChars = Integer.valueOf(-value);
            else
                firstChars = Integer.valueOf(value);
        }

        pPr.open();
        WordXmlWriter writer = pPr.writer;
        // The 2003 format always uses hyphenated names and left and right, whatever the compliance
        // level.
        if (!ooxml)
        {
            writer.writeElementWithAttrs("w:ind", "w:left", left, "w:left-chars", leftChars, "w:right", right,
                    "w:right-chars", rightChars, "w:hanging", hanging, "w:hanging-chars", hangingChars,
                    "w:first-line", first, "w:first-line-chars", firstChars);
            return;
        }
        boolean strict = ctx.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        writer.writeElementWithAttrs("w:ind",
                strict ? "w:start" : "w:left", left,
                strict ? "w:startChars" : "w:leftChars", leftChars,
                strict ? "w:end" : "w:right", right,
                strict ? "w:endChars" : "w:rightChars", rightChars,
                "w:hanging", hanging, "w:hangingChars", hangingChars,
                "w:firstLine", first, "w:firstLineChars", firstChars);
    }

    // ---- helpers ----

    private static boolean isWordMl2003(DocumentWriterContext ctx)
    {
        // This one test decides the whole format: any context other than a WordMlExporter is
        // written as Office Open XML.
        return ctx instanceof WordMlExporter;
    }

    /**
     * w:pStyle or w:rStyle: the style id of the style index.
     */
    private static void writeStyleId(Container container, String name, Object styleIndex, DocumentWriterContext ctx)
    {
        if (!(styleIndex instanceof Integer))
            return;
        int index = (Integer) styleIndex;
        String id;
        // Only the two exporter types can map an index to an id. Any other context gives null, and
        // writeValue then writes no style element.
        if (ctx instanceof OoxmlExportVisitor)
            id = ((OoxmlExportVisitor) ctx).getStyleIdByIndex(index);
        else if (ctx instanceof WordMlExporter)
            id = ((WordMlExporter) ctx).getStyleIdByIndex(index);
        else
            id = null;
        writeValue(container, name, id);
    }

    /**
     * A toggle: a BoolEx (only its concrete values) or a Boolean.
     */
    private static void writeToggle(Container container, String name, Object value)
    {
        boolean flag;
        if (value instanceof BoolEx)
        {
            int raw = ((BoolEx) value).getValue();
            // Example: raw 1 writes the bare element, raw 0 writes it with a false val, and any
            // other raw value writes nothing.
            if (raw != 0 && raw != 1)
                return;
            flag = raw == 1;
        }
        else if (value instanceof Boolean)
            flag = (Boolean) value;
        else
            return;
        container.open();
        container.writer.writeBooleanValue(name, flag);
    }

    private static Integer asInt(Object value)
    {
        return value instanceof Integer ? (Integer) value : null;
    }

    private static Boolean asBool(Object value)
    {
        return value instanceof Boolean ? (Boolean) value : null;
    }

    private static void writeInt(Container container, String name, Object value)
    {
        if (!(value instanceof Integer))
            return;
        container.open();
        container.writer.writeIntValue(name, (Integer) value);
    }

    private static void writeValue(Container container, String name, String value)
    {
        // Every string element goes through this check, so a null or empty formatted value never
        // opens its container.
        if (!StringUtil2.isNotEmpty(value))
            return;
        container.open();
        container.writer.writeStringValue(name, value);
    }

    /**
     * An element opened only when its first child is written (and its parent with it).
     */
    static final class Container
    {
        Container(WordXmlWriter writer, String name, Container parent)
        {
            this.writer = writer;
            this.name = name;
            this.parent = parent;
        }

        /**
         * open can be called any number of times; only the first call writes. The parent is opened
         * before this element's own start tag, so the tags nest correctly, for example w:pPr
         * before w:rPr.
         */
        final void open()
        {
            if (opened)
                return;
            if (parent != null)
                parent.open();
            writer.writeStartElement(name);
            opened = true;
        }

        final boolean isOpen()
        {
            return opened;
        }

        /**
         * Closes the element if it was opened, and returns whether it was.
         */
        final boolean close()
        {
            // Only this element is closed, never its parent. opened stays true, so isOpen still
            // reports true after close.
            if (opened)
                writer.closeElementNamed(name);
            return opened;
        }

        private final WordXmlWriter writer;
        private final String name;
        private final Container parent;
        /**
         * opened is set once by open and never reset; it is what close and isOpen report.
         */
        private boolean opened;
    }

    /** The keys of the Word 2010 run effects, see OoxmlExportVisitor.writeRunEffects. */
    private static final int[] RUN_EFFECT_KEYS = {810, 815, 820, 825, 830, 835, 840, 850, 855, 860, 865, 870};

    /**
     * The keys writeFrame reads; a value at any one of them causes w:framePr to be written.
     */
    private static final int[] FRAME_KEYS = {1290, 1292, 1300, 1302, 1310, 1320, 1330, 1430, 1440, 1450, 1480,
            1490, 1500};

    /**
     * Listed in w:pBdr order: top, left, bottom, right, between, bar.
     */
    private static final int[] BORDER_KEYS = {1350, 1360, 1370, 1380, 1390, 1400};

    /** ST_Script in the order of the math script codes (see MathVariant). */
    private static final String[] MATH_SCRIPTS = {"roman", "script", "fraktur", "double-struck", "sans-serif",
            "monospace"};

    /** ST_Style: plain, bold, italic, bold italic. */
    private static final String[] MATH_STYLES = {"p", "b", "i", "bi"};
}
