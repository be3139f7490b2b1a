/*
 * Turns RTF character-formatting control words into keyed entries on a run-properties target and
 * reports whether each word was consumed. applyBorderValue first tries \plain, \f and \af. Unless
 * fallback is disabled, it then finds the word's position in CONTROL_WORDS and writes to the
 * target. Words with no case go to handleEmbeddedObject, and applyBorderStyle handles underline
 * and shading-texture words. The target is resolved again on every call, from the explicit
 * StyleSource or else the reader's current group. State carries between calls: \revised or
 * \deleted must precede their author and date words, and a \ptabl leader word must precede the tab
 * word that uses it.
 */
package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CharsetMapper;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

final class RtfControlWordHandler extends AbstractBorderHandler {
   /**
    * Explicit destination for writes; it stays null with the one-argument constructor, so the
    * reader's current group is used instead.
    */
   private StyleSource context;
   /**
    * Attribute created by the last \deleted; \revauthdel and \revdttmdel fill it in. resetState
    * leaves it as it is.
    */
   private TypedAttribute pendingList;
   /**
    * Attribute created by the last \revised or \deleted. The author and date words fill it, and
    * \mvf and \mvt read it. After \deleted it is the same object as pendingList.
    */
   private TypedAttribute currentList;
   /**
    * Leader for the next positional tab, set by the \ptabl words and reset to 3 after each tab and
    * by resetState. It is 0 until one of those runs.
    */
   private int tabAlignment;

   RtfControlWordHandler(RtfReaderContext document, StyleSource context) {
      super(document);
      this.context = context;
   }

   RtfControlWordHandler(RtfReaderContext document) {
      super(document);
   }

   /**
    * Special words are tried before the fallback check, so \plain, \f and \af are handled even
    * when fallback is disabled. Each case number is the word's index in CONTROL_WORDS; for
    * example, \caps has index 1 and writes its toggle to key 120.
    */
   @Override
   protected final boolean applyBorderValue(RtfToken token) throws Exception {
      if (this.handleSpecialWord(token)) {
         return true;
      } else if (this.isFallbackDisabled()) {
         return false;
      } else {
         // Indices with no case here fall to the default branch, which returns whatever
         // handleEmbeddedObject decides.
         switch(CONTROL_WORDS.indexOf(token.getName())) {
            case 0:
               this.getTarget().set(310, token.getIntValue());
               break;
            case 1:
               this.getTarget().set(120, BoolEx.of(token.isToggleOn()));
               break;
            case 2:
               this.getTarget().set(290, token.getIntValue());
               break;
            case 3:
               this.getTarget().set(170, BoolEx.of(token.isToggleOn()));
               break;
            case 4:
               this.getTarget().set(180, BoolEx.of(token.isToggleOn()));
               break;
            case 5:
               // \noproof sets key 440 TRUE whatever its parameter; \alang, \lang and \langfe with
               // value 1024 set the same key.
               this.getTarget().set(440, BoolEx.TRUE);
               break;
            case 6:
               this.getTarget().set(90, BoolEx.of(token.isToggleOn()));
               break;
            case 7:
               this.getTarget().set(110, BoolEx.of(token.isToggleOn()));
               break;
            case 8:
               this.getTarget().set(100, BoolEx.of(token.isToggleOn()));
               break;
            case 9:
               this.getTarget().set(130, BoolEx.of(token.isToggleOn()));
               break;
            case 10:
               this.getTarget().set(132, BoolEx.TRUE);
               break;
            case 11:
               this.getTarget().set(50, this.getReader().mapValue(token.getIntValue(), 10));
               break;
            case 12:
               // \cf writes the color and then its theme extras; writeColor removes stale extras
               // when the shading table has none for this index.
               int value = token.getIntValue();
               this.getTarget().set(160, this.getReader().getShadingTable().getColor(value));
               this.writeColor(this.getReader().getShadingTable().getShadeExtra(value));
               break;
            case 13:
               this.getTarget().set(40, token.getIntValue());
               break;
            case 14:
               this.getTarget().set(30, token.getIntValue());
               break;
            case 15:
               this.getTarget().set(20, this.getReader().getShadingTable().getColor(token.getIntValue()));
               break;
            case 16:
               this.getTarget().set(450, this.getReader().getShadingTable().getColor(token.getIntValue()));
               break;
            case 17:
               this.getTarget().set(80, BoolEx.of(token.isToggleOn()));
               break;
            case 18:
               this.getTarget().set(300, BoolEx.of(token.isToggleOn()));
               break;
            case 19:
               this.getTarget().set(220, token.getIntValue());
               break;
            case 20:
               this.getTarget().set(45, token.getIntValue());
               break;
            case 21:
               // \chbrdr hands border reading to the reader, which fills key 360 of the target.
               this.getReader().parseBorder(this.getTarget(), 360);
               break;
            case 22:
               // \sub, \super and \nosupersub share key 210 with values 2, 1 and 0, so the last
               // one seen wins.
               this.getTarget().set(210, 2);
               break;
            case 23:
               this.getTarget().set(210, 1);
               break;
            case 24:
               this.getTarget().set(210, 0);
               break;
            case 25:
               // \ltrch and \rtlch also mark the direction as explicit, which stops
               // writeWithAlternate from mirroring values to the paired key.
               this.getDocumentState().getFormatState().setLeftToRight();
               this.getTarget().set(265, BoolEx.FALSE);
               this.getDocumentState().getDestination().setDirectionExplicit(true);
               break;
            case 26:
               this.getDocumentState().getFormatState().setRightToLeft();
               this.getTarget().set(265, BoolEx.TRUE);
               this.getDocumentState().getDestination().setDirectionExplicit(true);
               break;
            case 27:
               // \fcs switches complex-script mode. writeWithAlternate and writeCharacterSize
               // choose their key from this mode, so it affects only size and style words that
               // come after it.
               boolean enabled = token.isToggleOn();
               this.getDocumentState().getFormatState().setComplexScript(enabled);
               this.getTarget().set(268, BoolEx.of(enabled));
               break;
            case 28:
               this.getDocumentState().getFormatState().setLowAnsi();
               break;
            case 29:
               this.getDocumentState().getFormatState().setHighAnsi();
               break;
            case 30:
               this.getDocumentState().getFormatState().setDoubleByte();
               break;
            case 31:
            case 32:
               // Reuses the variable declared in case 12. A value of 1024 is stored as key 440
               // TRUE instead of going through writeCharacterSize.
               if ((value = token.getIntValue()) == 1024) {
                  this.getTarget().set(440, BoolEx.TRUE);
               } else {
                  this.writeCharacterSize(380, 340, value);
               }
               break;
            case 33:
               if ((value = token.getIntValue()) == 1024) {
                  this.getTarget().set(440, BoolEx.TRUE);
               } else {
                  // \langfe always writes key 390, and also writes key 340 when
                  // isTrueOnOffSetByEither accepts the value.
                  if (RtfValueConverter.isTrueOnOffSetByEither(value)) {
                     this.getTarget().set(340, value);
                  }

                  this.getTarget().set(390, value);
               }
               break;
            case 34:
               this.writeCharacterSize(380, 340, token.getIntValue());
               break;
            case 35:
               this.getTarget().set(390, token.getIntValue());
               break;
            case 36:
            case 37:
               // With no parameter the size is 24, and out-of-range values are replaced through
               // fallbackTo with 24 as the fallback. For example, \fs with no digits stores 24
               // under key 190 (key 350 in complex-script mode) and, unless the direction is
               // explicit, mirrors it to the other key.
               int size = token.getParamLength() > 0 ? token.getIntValue() : 24;
               if (CharEscaperUtils.isOutOfRange(size)) {
                  size = CharEscaperUtils.fallbackTo(size, 24);
               }

               this.writeWithAlternate(190, size);
               break;
            case 38:
            case 39:
               this.writeWithAlternate(60, BoolEx.of(token.isToggleOn()));
               break;
            case 40:
            case 41:
               this.writeWithAlternate(70, BoolEx.of(token.isToggleOn()));
               break;
            case 42:
               this.getTarget().set(200, token.getIntValue());
               break;
            case 43:
               this.getTarget().set(200, -token.getIntValue());
               break;
            case 44:
               // \expnd goes through fromPoints, while \expndtw is stored unchanged; both use key
               // 150.
               this.getTarget().set(150, RtfValueConverter.fromPoints(token.getIntValue()));
               break;
            case 45:
               this.getTarget().set(150, token.getIntValue());
               break;
            case 46:
               // The shading words act on the key 370 shading, which getShading creates on first
               // use.
               NodeUtils.applyShadingPercent(this.getShading(), token);
               break;
            case 47:
               NodeUtils.applyBackgroundColor(this.getReader(), this.getShading(), token);
               break;
            case 48:
               NodeUtils.applyForegroundColor(this.getReader(), this.getShading(), token);
               break;
            case 49:
               // \revised starts a new key 14 attribute and makes it the one that later \revauth
               // and \revdttm words update. Author indexes are looked up in the reader's author
               // list.
               this.currentList = new TypedAttribute(0);
               this.getTarget().set(14, this.currentList);
               break;
            case 50:
            case 51:
               if (this.currentList != null) {
                  this.currentList.setAuthor(this.getReader().getAuthors().get(token.getIntValue()));
               }
               break;
            case 52:
            case 53:
               if (this.currentList != null) {
                  this.currentList.setDate(RtfValueConverter.toDate(token.getIntValue()));
               }
               break;
            case 54:
               if (this.currentList != null) {
                  // \mvf replaces the key 12 entry with a key 13 record copying currentList's
                  // author and date; \mvt does the same from key 14 to key 15. Both do nothing
                  // until a \revised or \deleted has been seen.
                  this.getTarget().remove(12);
                  ClonableAttribute move = new ClonableAttribute(0, this.currentList.getAuthor(), this.currentList.getDate());
                  this.getTarget().set(13, move);
               }
               break;
            case 55:
               if (this.currentList != null) {
                  this.getTarget().remove(14);
                  ClonableAttribute move = new ClonableAttribute(1, this.currentList.getAuthor(), this.currentList.getDate());
                  this.getTarget().set(15, move);
               }
               break;
            case 56:
               // \deleted points both fields at one new key 12 attribute, so a following \revauth
               // updates the same object as \revauthdel.
               this.pendingList = new TypedAttribute(1);
               this.currentList = this.pendingList;
               this.getTarget().set(12, this.pendingList);
               break;
            case 57:
               if (this.pendingList != null) {
                  this.pendingList.setAuthor(this.getReader().getAuthors().get(token.getIntValue()));
               }
               break;
            case 58:
               if (this.pendingList != null) {
                  this.pendingList.setDate(RtfValueConverter.toDate(token.getIntValue()));
               }
               break;
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
               // The five accent words map to key 770 through lookupBorderType; \accnone maps to
               // 0.
               this.getTarget().set(770, RtfLookupTables.lookupBorderType(token.getName()));
               break;
            case 64:
               // \horzvert and \twoinone each store a fresh RenderFlags under key 780, replacing
               // whatever the other stored there; \horzvert0 gives visible and not hidden.
               RenderFlags flags = new RenderFlags();
               flags.setVisible(true);
               flags.setHidden(token.getIntValue() != 0);
               this.getTarget().set(780, flags);
               break;
            case 65:
               RenderFlags borderFlags = new RenderFlags();
               borderFlags.setLocked(true);
               borderFlags.setOrder(token.getIntValue());
               this.getTarget().set(780, borderFlags);
               break;
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
               // Leader words only record the leader; nothing is written until a tab word calls
               // addTab.
               this.tabAlignment = RtfValueConverter.parseStringValue(token.getName());
               break;
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
               this.addTab(token.getName());
               break;
            case 77:
               this.getTarget().setMathNormal(true);
               break;
            case 78:
               this.getTarget().setMathScript(token.getIntValue());
               break;
            case 79:
               this.getTarget().setMathStyle(token.getIntValue());
               break;
            case 80:
               // \crauth and \crdate change the reader's current text and date, not the target.
               this.getReader().setCurrentText(this.getReader().getAuthors().get(token.getIntValue()));
               break;
            case 81:
               this.getReader().setCurrentDate(RtfValueConverter.toDate(token.getIntValue()));
               break;
            case 82:
               this.getTarget().set(10, BoolEx.TRUE);
               break;
            case 83:
               // The reader's default code page serves as a running counter. Each \fittext pairs
               // its parameter with the counter's current value and then adds one, so if the
               // counter starts at 5, successive \fittext words get 5, 6 and 7.
               this.getTarget().set(880, new IdValue(token.getIntValue(), this.getReader().getDefaultCodePage()));
               this.getReader().setDefaultCodePage(this.getReader().getDefaultCodePage() + 1);
               break;
            case 84:
               this.getTarget().set(400, RtfValueConverter.toBorderType(token.getIntValue()));
               break;
            case 85:
               this.getTarget().setCharacterGrid(BoolEx.of(token.isToggleOn()));
               break;
            default:
               return this.handleEmbeddedObject(token);
         }

         return true;
      }
   }

   /**
    * Handles \plain, \f and \af and returns false for every other word. The style indexes are
    * updated only outside lists and tables: \af sets the char style index and \f the paragraph
    * style index. The font run is written in either case.
    */
   private boolean handleSpecialWord(RtfToken token) throws Exception {
      boolean handled = true;
      switch(CONTROL_WORDS.indexOf(token.getName())) {
         case 86:
            this.resetState();
            break;
         case 87:
         case 88:
            boolean asciiFont = "\\af".equals(token.getName());
            int value = token.getIntValue();
            if (!this.getReader().isInListOrTable()) {
               if (asciiFont) {
                  this.getDocumentState().setCharStyleIndex(value);
               } else {
                  this.getDocumentState().setParagraphStyleIndex(value);
               }
            }

            this.writeFontRun(value, asciiFont);
            break;
         default:
            handled = false;
      }

      return handled;
   }

   /**
    * Key 340 is chosen when isTrueOnOffSet accepts the value or complex-script mode is on;
    * otherwise key 380 is used. The value is stored unchanged.
    */
   private void writeCharacterSize(int normalKey, int altKey, int value) throws Exception {
      int copy = value;
      int key = !RtfValueConverter.isTrueOnOffSet(value) && !this.getDocumentState().getFormatState().isComplexScript() ? 380 : 340;
      this.getTarget().set(key, value);
   }

   /**
    * Writes the value under the key or, in complex-script mode, under its alternate. The other key
    * of the pair gets the same value unless \ltrch or \rtlch made the direction explicit or the
    * current group's token type is 65 or 70. For example, \b with complex script off and no
    * explicit direction sets both 60 and 250.
    */
   private void writeWithAlternate(int key, Object value) throws Exception {
      int alternate = alternateKey(key);
      int actualKey = this.getDocumentState().getFormatState().isComplexScript() ? alternate : key;
      this.getTarget().set(actualKey, value);
      int type;
      if (!this.getDocumentState().getDestination().isDirectionExplicit() && (type = this.getDocumentState().getToken().getType()) != 65 && type != 70) {
         this.getTarget().set(actualKey == key ? alternate : key, value);
      }

   }

   /**
    * Pairs 60 with 250, 70 with 260 and 190 with 350. Any other key is returned unchanged, so the
    * write and the mirror land on the same key.
    */
   private static int alternateKey(int key) {
      switch(key) {
         case 60:
            return 250;
         case 70:
            return 260;
         case 190:
            return 350;
         default:
            MessageFormatter.format("Unexpected key {0}", Integer.valueOf(key));
            return key;
      }
   }

   /**
    * Alignment and reference point both come from the tab word's name, and the leader comes from
    * the last \ptabl word. The tab is appended to the section state, then the leader resets to 3,
    * so a following tab without its own leader word gets 3.
    */
   private void addTab(String name) throws Exception {
      AbsolutePositionTab tab = new AbsolutePositionTab(this.getReader().getDocument(), this.getTarget());
      tab.setAlignment(RtfValueConverter.parseTabAlignmentFlag(name));
      tab.setRelativeTo(RtfValueConverter.parseTabAlignment(name));
      tab.setLeader(this.tabAlignment);
      this.getReader().getSectionState().appendTab(tab);
      this.tabAlignment = 3;
   }

   /**
    * Chooses by the current group's token type. For 204, the token text is parsed as a number,
    * turned into an alignment and applied to the parent group's run properties. For 205, the word
    * is consumed with no effect. Any other type is reported as unhandled.
    */
   private boolean handleEmbeddedObject(RtfToken token) {
      boolean handled = true;
      switch(this.getReader().getTokenState().getCurrentGroup().getToken().getType()) {
         case 204:
            AlignmentAttr alignment = new AlignmentAttr();
            alignment.setAlignment(NumberParser.toAlignment(MessageFormatter.parseNumber(token.getText())));
            RunProperties2 parent = this.getReader().getTokenState().getParent().getRunProperties();
            parent.applyAlignment(alignment);
            break;
         case 205:
            break;
         default:
            handled = false;
      }

      return handled;
   }

   /**
    * Writes the font for \f or \af according to the format state's font scope, and derives the
    * locale from the font's charset only when key 340 has no value yet. For \f, scopes 2, 3 and 4
    * also set key 400 to 0, 1 (symbol fonts only) or 2. Scope 4 adds name-only references, and the
    * default scope picks 235 or 240 depending on whether the font config lists the name, then runs
    * the fallback.
    */
   private void writeFontRun(int fontIndex, boolean asciiFont) throws Exception {
      this.getDocumentState().getFormatState().prepareFontChange();
      String fontName = this.getReader().getFontNameByIndex(fontIndex);
      FontReference font = this.getReader().getFontByIndex(fontIndex);
      if (!this.getTarget().hasAttribute(340)) {
         this.writeLocale(fontIndex);
      }

      switch(this.getDocumentState().getFormatState().getFontScope()) {
         case 1:
            this.getTarget().set(230, font);
            return;
         case 2:
            this.getTarget().set(240, font);
            if (!asciiFont) {
               this.getTarget().set(400, 0);
               return;
            }
            break;
         case 3:
            this.getTarget().set(235, font);
            if (!asciiFont && this.isSymbolFont(font)) {
               this.getTarget().set(400, 1);
               return;
            }
            break;
         case 4:
            this.getTarget().set(270, font);
            if (!asciiFont) {
               this.getTarget().set(400, 2);
            }

            this.writeFontWithVersion(font, 4);
            return;
         default:
            this.getTarget().set(230, font);
            if (CharEscaperUtils.containsName(this.getReader().getDocument().getFontConfig(), fontName)) {
               this.getTarget().set(235, font);
            } else {
               this.getTarget().set(240, font);
            }

            this.writeFontFallback(font);
      }

   }

   /**
    * Adds name-only font references only when the msw version is 0, the current group's token type
    * is neither 70 nor 65, the reader is outside lists and tables, and the font is not a theme
    * font. Mode 0 writes key 270, and any other mode writes 230 and 240. Returns whether it wrote.
    */
   private boolean writeFontWithVersion(FontReference font, int mode) throws Exception {
      if (this.getReader().getLoadOptions().getMswVersion() != 0) {
         return false;
      } else if (this.getReader().getTokenState().getCurrentGroup().getToken().getType() != 70 && this.getReader().getTokenState().getCurrentGroup().getToken().getType() != 65 && !this.getReader().isInListOrTable()) {
         if (font.isThemeFont()) {
            return false;
         } else {
            int key = mode == 0 ? 270 : 230;
            this.getTarget().set(key, FontReference.ofName(font.getName()));
            if (key == 230) {
               this.getTarget().set(240, FontReference.ofName(font.getName()));
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * When the name-only path writes nothing, the full font goes to key 270. This is skipped when
    * key 265 (set TRUE by \rtlch) or key 268 (set by \fcs) is true, or when the current group's
    * token type is 65.
    */
   private void writeFontFallback(FontReference font) throws Exception {
      if (!this.writeFontWithVersion(font, 0)) {
         if (!this.getTarget().isAttributeTrue(265) && !this.getTarget().isAttributeTrue(268)) {
            if (this.getReader().getTokenState().getCurrentGroup().getToken().getType() == 65) {
               return;
            }

            this.getTarget().set(270, font);
            return;
         }

      }
   }

   /**
    * For a right-to-left charset, charset 177 gives locale 1037 and any other gives 1025. The font
    * state's bidi locale replaces that value when it is set (not -1) and of the same language.
    * Charsets that are not right-to-left leave the target unchanged.
    */
   private void writeLocale(int fontIndex) throws Exception {
      int charset;
      if (CharsetMapper.isRightToLeft(charset = this.getReader().getFontTable().getCharset(fontIndex))) {
         int localeId = charset == 177 ? 1037 : 1025;
         if (this.getReader().getFontState().getBidiLocaleId() != -1 && CollectionUtil.isSameLanguage(this.getReader().getFontState().getBidiLocaleId(), localeId)) {
            localeId = this.getReader().getFontState().getBidiLocaleId();
         }

         this.getTarget().setLocaleIdBi(localeId);
      }
   }

   /**
    * A non-theme font whose font info reports charset 80 counts as a symbol font at once;
    * otherwise, theme fonts included, the font config decides.
    */
   private boolean isSymbolFont(FontReference font) throws Exception {
      return !font.isThemeFont() && this.getReader().getDocument().getFontInfos().get(font.getName()).getCharset() == 80 ? true : FontReference.isSymbolFont(this.getReader().getDocument().getFontConfig(), font);
   }

   /**
    * Underline words go to key 140, and off toggles are resolved against its current value by
    * lookupUnderline. Failing that, shading-texture words set the texture on the key 370 shading,
    * which is created if needed. Returns false when neither table knows the word.
    */
   @Override
   protected final boolean applyBorderStyle(RtfToken token) throws Exception {
      int result;
      if ((result = RtfLookupTables.lookupUnderline(token.getName(), this.getTarget().get(140), token.isToggleOn())) != Integer.MIN_VALUE) {
         this.getTarget().set(140, result);
         return true;
      } else {
         if ((result = RtfLookupTables.lookupShadingTexture(token.getName())) != Integer.MIN_VALUE) {
            Shading shading = this.getShading();
            int texture = result;
            final Shading shadingCopy = shading;
            shading.setTexture(texture);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Handles \plain. The target is cleared before defaults are written, so no earlier formatting
    * survives, and size keys 190 and 350 are set to 24 after the default font settings. With an
    * explicit StyleSource, the clear and the sizes go to it, while the default font settings and
    * style indexes go to the current group.
    */
   final void resetState() throws Exception {
      this.getTarget().clear();
      this.getDocumentState().setParagraphStyleIndex(this.getReader().getFontState().getDefaultFontIndex());
      this.getDocumentState().setCharStyleIndex(-1);
      this.getReader().defaultFontSettings.applyTo(this.getDocumentState().getRunProperties());
      this.getTarget().set(190, 24);
      this.getTarget().set(350, 24);
      this.getDocumentState().getFormatState().reset();
      this.tabAlignment = 3;
   }

   /**
    * With extras present, key 500 gets the theme color, 520 the shade and 510 the tint, the last
    * two formatted with X2; the shade is skipped at 255 and the tint at 0. With null, all three
    * keys are removed so an earlier \cf's extras do not remain.
    */
   private void writeColor(RtfShadeExtra color) throws Exception {
      if (color != null) {
         this.getTarget().set(500, ColorIndex.toThemeColor(color.themeColor));
         if (color.shade != 255) {
            this.getTarget().set(520, MessageFormatter.format("{0:X2}", Integer.valueOf(color.shade)));
         }

         if (color.tint != 0) {
            this.getTarget().set(510, MessageFormatter.format("{0:X2}", Integer.valueOf(color.tint)));
         }
      } else {
         this.getTarget().remove(500);
         this.getTarget().remove(520);
         this.getTarget().remove(510);
      }

   }

   /**
    * Resolved on every call, so writes follow the current group as groups open and close.
    */
   private RunProperties2 getTarget() throws Exception {
      return this.resolveTarget().getRunProperties();
   }

   // The explicit style source wins; otherwise the reader's current group is used.
   private StyleSource resolveTarget() {
      return this.context != null ? this.context : this.getReader().getTokenState().getCurrentGroup();
   }

   private Shading getShading() throws Exception {
      return NodeUtils.getOrCreateShading(this.getTarget(), 370);
   }

   /**
    * Always the current group, even when an explicit StyleSource redirects the target.
    */
   private GroupState getDocumentState() {
      return this.getReader().getTokenState().getCurrentGroup();
   }

   /**
    * A word's position here is its case number in applyBorderValue and handleSpecialWord.
    * Inserting or reordering entries shifts every later case; \plain must stay at 86, \f at 87 and
    * \af at 88.
    */
   private static final KeywordTable CONTROL_WORDS = new KeywordTable("\\animtext", "\\caps", "\\charscalex", "\\embo", "\\impr", "\\noproof", "\\outl", "\\scaps", "\\shad", "\\v", "\\webhidden", "\\cs", "\\cf", "\\insrsid", "\\charrsid", "\\highlight", "\\ulc", "\\strike", "\\striked", "\\kerning", "\\lbr", "\\chbrdr", "\\sub", "\\super", "\\nosupersub", "\\ltrch", "\\rtlch", "\\fcs", "\\loch", "\\hich", "\\dbch", "\\alang", "\\lang", "\\langfe", "\\langnp", "\\langfenp", "\\fs", "\\afs", "\\b", "\\ab", "\\i", "\\ai", "\\up", "\\dn", "\\expnd", "\\expndtw", "\\chshdng", "\\chcbpat", "\\chcfpat", "\\revised", "\\mvauth", "\\revauth", "\\mvdate", "\\revdttm", "\\mvf", "\\mvt", "\\deleted", "\\revauthdel", "\\revdttmdel", "\\accnone", "\\accdot", "\\acccircle", "\\acccomma", "\\accunderdot", "\\horzvert", "\\twoinone", "\\ptabldot", "\\ptablminus", "\\ptabluscore", "\\ptablmdot", "\\ptablnone", "\\pmartabql", "\\pmartabqc", "\\pmartabqr", "\\pindtabql", "\\pindtabqc", "\\pindtabqr", "\\mnor", "\\mscr", "\\msty", "\\crauth", "\\crdate", "\\spv", "\\fittext", "\\fbias", "\\cgrid", "\\plain", "\\f", "\\af");
}
