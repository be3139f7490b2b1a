/*
 * Loads plain text into a document. The constructor settles the load options, the encoding and a
 * direction flag; decrypt reads the text into paragraphs and writes each one through a single
 * DocumentBuilder. Plain paragraphs get first-line indents and list items get hanging indents,
 * both in multiples of the measured width of "w". List items are tied to lists through listMap so
 * that related items share one list. lastParagraph and charWidth carry state from one paragraph to
 * the next.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;

import java.util.HashMap;

final class TxtLoader implements Encryptable {
    private com.drarorel.tika.asp.words.internal.InputSource source; private double charWidth; private HashMap<TxtParagraph, List> listMap;private TxtParagraph lastParagraph;
    private DocumentBuilder builder; private Document document; private TxtLoadOptions txtOptions; private boolean rtl; private com.drarorel.tika.asp.words.internal.Encodings loadSettings;
    TxtLoader(com.drarorel.tika.asp.words.internal.InputSource source, LoadOptions options, FileFormatInfo info, Document document)throws Exception{
        this.source = source; this.document = document; 
        // Reuses the TxtLoadOptions found in the given options when there is one; otherwise it
        // builds one from the general options.
        if((this.txtOptions = NodeUtils.getOptionOfType(options, TxtLoadOptions.class)) == null){this.txtOptions = new TxtLoadOptions(options);}
        // Without supplied format info, the source is probed once, and that result supplies both
        // the encoding fallback and the direction flag.
        FileFormatInfo probe = info != null ? info : new FileFormatDetector().detect(this.source, null); this.loadSettings = resolveSettings(this.txtOptions, probe);
        this.rtl = probe.isCompatibilityMode(); this.charWidth = -1.0;}
    @Override
    public final void decrypt() throws Exception{
        // Recorded before writing: only a document that started without sections has its empty
        // last paragraph removed below.
        boolean flag = this.document.getFirstSection() == null;
        this.builder = new DocumentBuilder(this.document);
        // Direction 1 always turns bidi on; direction 2 turns it on only when the probed flag is
        // set; any other value leaves the builder's default.
        if ((this.txtOptions.getDocumentDirection() == 1) || (this.txtOptions.getDocumentDirection() == 2 && this.rtl)){this.builder.getParagraphFormat().setBidi(true);}
        applyDefaultFont(this.builder);
        TxtParagraphReader reader = new TxtParagraphReader(new com.drarorel.tika.asp.words.internal.InputSourceReader(this.source, this.loadSettings), this.txtOptions);
        this.listMap = new HashMap<TxtParagraph, List>();
        this.charWidth = -1.0;
        TxtParagraph[] paragraphs = reader.parse();
        for (TxtParagraph entry : paragraphs){writeParagraph(entry);}
        clearListNumbers();
        // In a newly created document, this drops a last paragraph that holds no child nodes, such
        // as one left after the final writeln.
        if (flag && !this.document.getFirstSection().getBody().getLastParagraph().hasChildNodes()){this.document.getFirstSection().getBody().getLastParagraph().remove();}
        this.builder.getDocument().accept(new FontNameAssigner()); applyCodePage();
    }
    @Override
    public final com.drarorel.tika.asp.words.internal.InputSource getDataStream(){return null;}
    @Override
    public final boolean isEncrypted(){return false;}
    private double getIndentWidth(int level)throws Exception{
        // Measured lazily on first use and reused afterwards; for example, 6.3 points per
        // character gives 25.2 points for level 4.
        if (this.charWidth < 0.0){this.charWidth = measureText("w");}
        return this.charWidth * level;
    }
    static com.drarorel.tika.asp.words.internal.Encodings resolveSettings(LoadOptions options, FileFormatInfo info){
        // Encoding priority: the one set in the load options, then the one found by format
        // detection, then the library default.
        com.drarorel.tika.asp.words.internal.Encodings encoding = options != null ? options.getEncodingHolder() : null;
        if (encoding != null ){return encoding;}
        com.drarorel.tika.asp.words.internal.Encodings value = info != null ? info.getEncodingInternal() : null;
        if (value != null){return value;}
        return com.drarorel.tika.asp.words.internal.Encodings.getDefault();
    }
    private void applyCodePage(){
        SectionFormat format = document.getFirstSection().getSectionProperties();
        long fontId = getLocaleFontId(SectionFormat.getDefaultLanguageId());
        // The packed long is split: its low 32 bits are stored under key 2260 and its high 32 bits
        // under key 2270.
        format.set(2260, (int)fontId);
        format.set(2270, (int)(fontId >>> 32));
    }
    private static long getLocaleFontId(int languageId){
        // Language IDs 1031, 1041, 1049 and 5129 get the pair 11906 by 16838; 1033 and every other
        // ID get 12240 by 15840.
        switch (languageId){
            case 1031: case 1041: case 1049: case 5129: return StreamUtil.packSize(11906, 16838);
            case 1033: return StreamUtil.packSize(12240, 15840);
            default: return StreamUtil.packSize(12240, 15840);
        }
    }
    private void writeParagraph(TxtParagraph paragraph)throws Exception{
        // A plain paragraph first ends any numbering left over from a list item just before it.
        // lastParagraph is updated after either branch so the next call can make that check.
        if (paragraph.getListInfo() != null){writeListItem(paragraph);}
        else{clearListNumbers();writePlain(paragraph);}
        this.lastParagraph = paragraph;
    }
    private void writePlain(TxtParagraph paragraph)throws Exception{
        String text = paragraph.getText();
        // Level 0 always yields zero, so only the first line is indented, by the paragraph's
        // indent count times the character width.
        this.builder.getParagraphFormat().setLeftIndent(getIndentWidth(0));
        this.builder.getParagraphFormat().setFirstLineIndent(getIndentWidth(paragraph.getIndent()));
        this.builder.writeln(text);
        if (paragraph.isPageBreak()){this.builder.insertSectionBreak(2);}
    }
    private void clearListNumbers(){
        if(this.lastParagraph != null && this.lastParagraph.getListInfo() != null){this.builder.getListFormat().removeNumbers();}
    }
    private double measureText(String text)throws Exception{
        DocumentBuilder target = this.builder;
        // Before decrypt creates the builder, a temporary builder with the same default font
        // supplies the font to measure with.
        if(this.builder == null){DocumentBuilder temporary = new DocumentBuilder();applyDefaultFont(temporary);target = temporary;}
        Font font = target.getFont();
        com.drarorel.tika.asp.words.internal.ScaledFont scaled = target.getDocument().getCustomProperties().createGlyphs(font.getName(), (float)font.getSize(), font.getBoldItalicFlags());
        return scaled.getTextWidthPoints(text);
    }
    private void writeListItem(TxtParagraph paragraph)throws Exception{
        // The list and level must be set before writeln so that the paragraph is written with this
        // numbering.
        applyList(paragraph);applyListLevel(paragraph.getListInfo());
        double levelIndent = getIndentWidth(paragraph.getListInfo().getLevelNumber());
        double number = measureText(paragraph.getListInfo().getText() + "  ");
        // The body starts after the level indent plus the label width, and the first line is
        // pulled back by the label width so the number sits at the level indent. Example: level
        // indent 25.2 and label "1." plus two spaces measuring 25.2 give a left indent of 50.4 and
        // a first-line indent of -25.2.
        double hanging = levelIndent + number;
        this.builder.getParagraphFormat().setLeftIndent(hanging);
        this.builder.getParagraphFormat().setFirstLineIndent(-number);
        this.builder.writeln(paragraph.getText());
        if(paragraph.isPageBreak()){this.builder.insertSectionBreak(2);}
    }
    // Continues the list of a related earlier item, or starts a new one.
    private void applyList(TxtParagraph paragraph){  
        NumberingLevel level = paragraph.getListInfo();
        List list;
        // The parent is checked before the earlier neighbour; both are earlier list paragraphs,
        // which associate already mapped to a list when they were written.
        if(level.getParent() != null){list = NodeUtils.listFor(this.listMap, level.getParent());}
        else if(level.getNext() != null){list = NodeUtils.listFor(this.listMap, level.getNext());}
        else{list = this.builder.getDocument().getLists().createList(level.getNumberingStyle().isMultiLevel() ? 1 : 0);}
        NodeUtils.associate(this.listMap, paragraph, list);
        this.builder.getListFormat().setList(list);
    }
    private void applyListLevel(NumberingLevel level)throws Exception{
        // The list level number, not the indent-based level number, selects the level and also
        // feeds the pattern's number format.
        this.builder.getListFormat().setListLevelNumber(level.getListLevelNumber()); 
        this.builder.getListFormat().getListLevel().setNumberStyle(level.getNumberingStyle().getNumberStyle());
        setCourierFont(this.builder.getListFormat().getListLevel().getFont());
        this.builder.getListFormat().getListLevel().setNumberFormat(level.getNumberingStyle().formatNumber(level.getListLevelNumber()));
    }
    private static void applyDefaultFont(DocumentBuilder target)throws Exception{
        if (target == null){return;}
        Font font = target.getFont(); 
        setCourierFont(font);
    }
    private static void setCourierFont(Font font)throws Exception{
        // The regular size and the bidirectional size are both set, so right-to-left runs get the
        // same 10.5-point Courier New.
        font.setName("Courier New"); 
        font.setSize(10.5);
        font.setSizeBi(10.5);
    }
}
