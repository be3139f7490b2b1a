package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontFactory;
import tika.words.internal.FontInfo;
import tika.words.internal.FontSegmentIterator;
import tika.words.internal.StringUtil;

final class InlineTextExtractor implements FontApplier {
   public final boolean moveNext() {
      return ++position < entries.getCount();
   }

   InlineTextExtractor(Inline inline, RunProperties2 props, String text, LayoutState layoutHint) throws Exception {
      StringUtil.validate(text);
      document = inline.getDocument().getDocumentProperties();
      context = new ThemedFontSettings(props, inline, document);
      numeralFormat = layoutHint.getLayoutOptions().getNumeralFormat();
      segmenter = new Segmenter(ControlChar.space, context, 3);
      kerning = layoutHint.isSecondaryFlag();
      if (inline.getNodeType() == 21) {
         runFlag = ((Run)inline).isWhitespaceText();
      }

      endOfCell = inline.getParentParagraph() != null && inline.getParentParagraph().isEndOfCell();
      ltrOnly = props.getBidiFlag().toBool();
      digitsAsText = ltrOnly || props.getComplexScriptFlag().toBool();
      localeId = props.getLocaleId();
      localeIdBi = props.getLocaleIdBi();
      localeIdFarEast = props.getLocaleIdFarEast();
      scaling = UnitConverter.convertScaling(props.getScaling());
      writer = new RunTextWriter(this, layoutHint.getCompatibilityOptions(), 1);
      boolean caps = context.caps;
      boolean oversized = isOversized(props);
      boolean numeralDigits = usesNumeralFormat() || ltrOnly;
      boolean themeNumerals = documentUsesNumerals(inline.getDocument());
      boolean balanceWidth = layoutHint.getCompatibilityOptions().getBalanceSingleByteDoubleByteWidth();
      SegmentOptions opts = new SegmentOptions(caps, kerning, oversized, themeNumerals, localeIdBi, numeralDigits, layoutHint.isPending(), context.font, balanceWidth);
      WordSplitter splitter = new WordSplitter(text, opts);
      ArrayList words = splitter.splitWords();
      lastLine = splitter.containsComplex();
      Iterator iterator = words.iterator();

      while(iterator.hasNext()) {
         String wordText = (String)iterator.next();
         String current = wordText;
         StringUtil.validate(current);
         switch(current.charAt(0)) {
         case '\u0002':
         case '\u0005':
         case ' ':
         case '\u200e':
         case '\u200f':
         case 8194:
            this.applyText(context.font, current, 3);
            break;
         default:
            this.flushWord(current);
         }
      }

      position = -1;
      writer = null;
   }

   final int getStyleIndex() {
      return this.currentEntry().formatKey.code;
   }

   final int getCharOffset() {
      return this.currentEntry().charOffset;
   }

   final boolean isLastLine() {
      return lastLine;
   }

   public final String getText() {
      return this.currentEntry().text;
   }

   private boolean isSymbolFont() {
      return this.currentEntry().formatKey.underline;
   }

   private InlineTextEntry currentEntry() {
      return entries.get(position);
   }

   final CharFormatKey getCurrentStyle() {
      return this.currentEntry().formatKey;
   }

   final int localeForScript(int scriptCode) {
      return scriptCode != 2 && getStyleIndex() != 1 ? (this.isSymbolFont() ? localeIdBi : localeId) : localeIdFarEast;
   }

   @Override
   public final void applyText(Font font, String text, int scriptType) throws Exception {
      if(0 >= text.length()) {
         return;
      }
      char first;
      int charKind = CharKindTable.charToKind(first = text.charAt(0));
      int controlFlag = (first == '\u0005' || first == '\u0002') ? 1 : 0;
      int type = scriptType;
      char resolved;
      if(scriptType == 2) {
         if(digitsAsText || usesNumeralFormat() && Character.isDigit(resolved = text.charAt(0))) {
            type = 2;
         } else {
            type = 3;
         }
      } else {
         type = adjustSegmentType(text, scriptType);
      }

      if(charKind == 9217 && controlFlag == 0) {
         addWords(text, type);
      } else {
         emitCharacter(text, type, charKind, controlFlag == 0);
      }

   }

   private void addWords(String text, int type) throws Exception {
      segmenter.reset(text, context, type);

      while(segmenter.moveNext()) {
         String wordText = segmenter.getText();
         String alt = segmenter.needsFallback()?findAlternateText(wordText, segmenter.getSegmentFont()):null;
         boolean originalFont = segmenter.keepOriginalFont();
         emitRun(9217, wordText, type, context.caps && Character.isLowerCase(wordText.charAt(0)), alt, originalFont);
      }

   }

   private void emitCharacter(String text, int type, int charKind, boolean singleChar) throws Exception {
      String symbolFlag = null;
      boolean bidi = false;
      boolean controlFlag = charKind == 10754 && context.caps;
      FontInfo info;
      char ch = text.charAt(0);
      info = context.getFont(ch, type);
      if(singleChar && CollectionUtil.needsFallback(ch, info)) {
         symbolFlag = findAlternateText(text, info);
         bidi = CollectionUtil.keepOriginalFont(ch, info);
      }

      // line feeds are emitted as an em space
      if(ch == 10) {
         text = Character.toString('\u2003');
      }

      emitRun(charKind, text, type, controlFlag, symbolFlag, bidi);
   }

   private String findAlternateText(String text, FontInfo fi) {
      FontInfo alt = document.deriveFont(fi, CollectionUtil.codePointAt(text, 0), true);
      return alt != null?alt.getPostScriptName():null;
   }

   @Override
   public final void applyLineBreak(Font font) {
      emitControl('\u540a', ControlChar.LINE_BREAK, 3);
   }

   @Override
   public final void applyParagraphBreak(Font font) {
      if(endOfCell) {
         emitControl('\u2a21', ControlChar.space, 3);
      } else {
         emitControl('\u540b', ControlChar.LINE_BREAK, 3);
      }

   }

   @Override
   public final void applyPageBreak(Font font) {
      emitControl('\u551c', ControlChar.PAGE_BREAK, 3);
   }

   @Override
   public final void applyColumnBreak(Font font) {
      emitControl('\u5513', ControlChar.COLUMN_BREAK, 3);
   }

   @Override
   public final void applyTab(Font font) {
      emitControl('\u3203', ControlChar.TAB, 3);
   }

   @Override
   public final void applyNonBreakingSpace(Font font) {
      emitControl('\u2613', ControlChar.NON_BREAKING_SPACE, 0);
   }

   @Override
   public final void applyNonBreakingHyphen(Font font) {
      emitControl('\u2416', ControlChar.nonBreakingHyphen, 3);
   }

   @Override
   public final void applyOptionalHyphen(Font font) {
      emitControl('\u2e17', ControlChar.optionalHyphen, 3);
   }

   @Override
   public final void applyBoundary(Font font, boolean boundary) {
   }

   private static boolean isOversized(RunProperties2 props) {
      return props.getSize() >= props.getSizeThreshold();
   }

   private static boolean documentUsesNumerals(DocumentBase doc) {
      int themeNum = doc.getThemeHolder().themeNumber;
      return themeNum == 1 || themeNum == 2;
   }

   private void flushWord(String text) throws Exception {
      wordBuffer.reset(text, ltrOnly, ltrOnly, localeIdBi, numeralFormat);
      TextRunIterator.normalizeNumerals(wordBuffer);
      lineEnd = wordBuffer.isConverted();
      writer.writeText(wordBuffer.getText(), context.font);
   }

   static final class Segmenter extends FontSegmentIterator {
      private ThemedFontSettings context;
      private int mode;

      Segmenter(String text, ThemedFontSettings col, int scriptCode) {
         super(text);
         context = col;
         mode = 3;
      }

      final void reset(String text, ThemedFontSettings col, int scriptCode) {
         super.setText(text);
         context = col;
         mode = scriptCode;
      }

      @Override
      protected final FontInfo getFont(int index) throws Exception {
         return context.getFont(index, mode);
      }
   }

   private void emitRun(int kind, String text, int type, boolean caps, String symbolFlag, boolean bidi) {
      String script = context.getFontName(type);
      if(symbolFlag == null) {
         symbolFlag = script;
      }

      if(!bidi) {
         script = null;
      }

      boolean kerningApplies = kerning && PunctuationTables.containsChar(symbolFlag, text.charAt(0));
      int maxLen = maxChunkLength(type, context.font, scaling);
      this.splitIntoSegments(text, maxLen);

      for(int i = 0; i < segments.size(); ++i) {
         entries.add(new InlineTextEntry(kind, (String)segments.get(i), type, script, symbolFlag, caps, ltrOnly, lineEnd, kerningApplies));
      }

   }

   private void emitControl(int charKind, String text, int scriptCode) {
      emitRun(charKind, text, scriptCode, false, (String)null, false);
   }

   private int adjustSegmentType(String text, int scriptCode) {
      return runFlag || !this.shouldSplitNumeric(text)?scriptCode:2;
   }

   private boolean shouldSplitNumeric(String text) {
      StringUtil.validate(text);
      char c = text.charAt(0);
      boolean numericFlag = Character.isDigit(c);
      boolean complexLocale = LayoutUtil.isComplexLocale(localeIdBi);
      return digitsAsText && (!numericFlag || complexLocale) || numericFlag && complexLocale && usesNumeralFormat();
   }

   private boolean usesNumeralFormat() {
      return numeralFormat == 1 || numeralFormat == 2;
   }

   // splits the text into pieces of at most maxLen characters
   private void splitIntoSegments(String text, int maxLen) {
      segments.clear();

      int i;
      for(i = 0; i + maxLen < text.length(); i += maxLen) {
         CollectionUtil.add(segments, text.substring(i, i + maxLen));
      }

      CollectionUtil.add(segments, text.substring(i));
   }

   // largest segment length whose scaled width still fits in an int
   private static int maxChunkLength(int scriptCode, Font font, int num100) {
      double size = scriptCode == 2?font.getSizeBi():font.getSize();
      double convertedSize = UnitConverter.convertFontSize(size);
      int sizeUnits = CollectionUtil.toInt(convertedSize);
      int maxInt = Integer.MAX_VALUE;
      int product = LayoutUtil.scaleFactor(num100) * sizeUnits;
      return maxInt / product;
   }

   private InlineTextEntryList entries = InlineTextEntryList.create();
   private int position;
   private RunTextWriter writer;
   private ThemedFontSettings context;
   private Segmenter segmenter;
   private boolean ltrOnly;
   private boolean digitsAsText;
   private int localeId;
   private int localeIdFarEast;
   private int localeIdBi;
   private int numeralFormat;
   private boolean lastLine;
   private boolean runFlag;
   private boolean endOfCell;
   private boolean lineEnd;
   private int scaling;
   private ArrayList<String> segments = new ArrayList();
   private TextAttributes wordBuffer = new TextAttributes("", false, false, 0, 4);
   private boolean kerning;
   private FontFactory document;
}
