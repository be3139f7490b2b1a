package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharsetUtil;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.CharMapper;

final class FontTableHandler extends ElementHandler {
   FontTableHandler(RtfReaderState state) {
      super(state);
      this.startNewFont();
   }

   @Override
   final void endElement() throws Exception {
      if(this.getCurrentKey().getType() != 2) {
         this.readerState.setCodePageOverride(this.charsetIndex);
      } else {
         this.storeFont();
         this.readerState.applyDefaultFonts();
         if(this.readerState.getCodePageInfo().associatedFontIndex != -1) {
            String fontName = this.readerState.getFontName(this.readerState.getCodePageInfo().associatedFontIndex);
            this.readerState.checkFELayout(fontName);
         }

         this.readerState.setCodePageOverride(-1);
      }

   }

   @Override
   final void onGroupStart() {
      this.resetIfNamed();
   }

   @Override
   final void onGroupEnd() {
      this.storeFont();
   }

   @Override
   final void handleProperty(RtfToken token) throws Exception {
      int themeCode;
      switch(controlWords.indexOf(token.getName())) {
      case 0:
         this.resetIfNamed();
         this.fontIndex = token.readParam();
         break;
      case 1:
         this.currentFont.setCharset(token.readParam());
         this.charsetIndex = CharsetUtil.toCodePage(this.currentFont.getCharset(), this.readerState.getCodePageInfo().getCodePage());
         this.readerState.setCodePageOverride(this.charsetIndex);
         break;
      case 2:
         this.currentFont.setFamily(0);
         break;
      case 3:
         this.currentFont.setFamily(1);
         break;
      case 4:
         this.currentFont.setFamily(2);
         break;
      case 5:
         this.currentFont.setFamily(3);
         break;
      case 6:
         this.currentFont.setFamily(4);
         break;
      case 7:
         this.currentFont.setFamily(5);
         break;
      case 8:
         this.currentFont.setPitch(token.readParam());
         break;
      default:
         themeCode = RtfKeywordTable.themeFontCode(token.getName());
         if(themeCode != Integer.MIN_VALUE) {
            this.fontFamilyCode = themeCode;
         } else {
            this.handleUnknown(token);
         }
      }

   }

   private void resetIfNamed() {
      if(StringUtil2.isNotEmpty(this.currentFont.getName())) {
         this.storeFont();
         this.startNewFont();
      }

   }

   @Override
   final void handleValue(RtfToken token) {
      switch(this.getCurrentKey().getType()) {
      case 2:
         if(this.currentFont != null && !MessageFormatter.isNullOrEmpty(token.getText())) {
            this.readFontName(token);
         }
         break;
      case 3:
         this.currentFont.setAltName(token.getText());
         break;
      case 4:
         byte[] panose = token.getTextBytes();
         if(panose.length == 10) {
            this.currentFont.setPanose(panose);
         }
         break;
      case 5:
         this.readFontNameChars(token);
      }

   }

   @Override
   final ElementHandler createChildHandler(HandlerKey key) {
      switch(key.getType()) {
      case 3:
      case 4:
         this.readerState.setCodePageOverride(this.readerState.getCodePageInfo().getCodePage());
         return this;
      case 5:
         this.getDocument().getDisplaySettings().fontDataFlagged = true;
         return this;
      default:
         return null;
      }
   }

   private void startNewFont() {
      this.currentFont = new FontInfo();
      this.fontIndex = 0;
      this.currentFont.setCharset(-1);
      this.fontFamilyCode = 0;
   }

   private void storeFont() {
      if(this.fontIndex >= 0 && StringUtil2.isNotEmpty(this.currentFont.getName())) {
         if(!this.currentFont.hasCharset()) {
            this.applyDefaultCharset();
         }

         this.readerState.getFontTable().putFont(this.fontIndex, this.currentFont, this.fontFamilyCode);
      }

   }

   private void applyDefaultCharset() {
      this.currentFont.setCharset(this.pendingCharset != -1?this.pendingCharset:1);
   }

   private void readFontName(RtfToken token) {
      if(!token.isSemicolon()) {
         String text = token.getTextTrimmed();
         this.pendingCharset = CharMapper.extractCharset(text);
         this.currentFont.setName(CharMapper.extractName(text));
      }
   }

   private void readFontNameChars(RtfToken token) {
      DocumentSettings settings = this.readerState.getDocument().getDisplaySettings();
      settings.fontDataFlagged = false;
      int textLength = token.getTextLength();
      int chunkLength;

      for(int offset = 0; offset < textLength; offset += chunkLength) {
         chunkLength = token.readIntAt(offset) << 1;
         byte[] bytes = token.getTextBytes(offset, chunkLength);
         int style = FontStyleResolver.lookupStyle(MessageFormatter.firstSegment(NodeUtils.decodeString(bytes), '\u0000').toLowerCase(), this.readerState);
         boolean marked;
         if(marked = NodeUtils.hasMarker(bytes)) {
            settings.fontDataFlagged = true;
         }

         this.currentFont.addEmbeddedFontBytes(bytes, 0, style, marked);
      }

   }

   private FontInfo currentFont = new FontInfo();
   private int pendingCharset;
   private int fontIndex = -1;
   private int fontFamilyCode;
   private int charsetIndex;
   private static final KeywordTable controlWords = new KeywordTable(new String[]{"\\f", "\\fcharset", "\\fnil", "\\froman", "\\fswiss", "\\fmodern", "\\fscript", "\\fdecor", "\\fprq"});
}
