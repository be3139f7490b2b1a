/*
 * Turns text into calls on a FontWriter: ordinary characters are grouped into buffered text
 * pieces, and control characters go out as separate break, tab, hyphen and direction-mark calls.
 * Before a character joins the buffer, appendCharacter finds its character category and, when
 * formatFlags bit 1 or bit 2 is set, the font name or locale for that category. A change in either
 * flushes the buffer first, so each writeText call carries text with a single font name and
 * locale. Font names and locales are cached per category and cleared at the start of each
 * appendText. The field methods feed a field's result inlines, or its numbering runs, through the
 * same path.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CodePointIterator;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance keeps its buffer, font and caches between calls, so one appendText must finish
 * before another starts on the same instance.
 */
final class TextRunWriter
{
      /// <summary>
      /// Constructor for the TextRunWriter class.
      /// </summary>
      TextRunWriter(FontWriter handler, CompatibilityOptions compatibilityOptions, int formatFlags)
      {
        // Only the handler is checked; compatibilityOptions is read whenever a backslash is met.
        if (handler == null)
            throw new NullPointerException("handler");

        this.handler = handler;
        this.compatibilityOptions = compatibilityOptions;
        // Bit 1 of formatFlags turns on font-name tracking and bit 2 turns on locale tracking;
        // with neither set, text is split only at special characters.
        this.formatFlags = formatFlags;
      }

      final void appendInline(Inline inline) throws Exception
      {
        appendText(inline.getText(), inline.getFont());
      }

      final void appendText(String text, Font font) throws Exception
      {
        // The cached names and locales belong to the previous call's font, so they are discarded
        // before the new font is set.
        resetState();

        // Reset the buffer.
        clearBuffer();

        this.font = font;

        // category still holds the value left by the previous text (3 on a fresh instance), so the
        // starting name and locale belong to that category. The first character of another
        // category that differs then flushes an empty buffer, which writes nothing.
        fontName = ((this.formatFlags & 1) != 0) ? getFontName(category) : "";
        localeId = ((this.formatFlags & 2) != 0) ? localeIdForCategory(category) : -1;
        
        tokenizer.setText(text);
        Iterator<Integer> iterator = tokenizer.iterator();

        for(;iterator.hasNext();){
          
          int code = (int) iterator.next();
          switch (code)
          {
            // A plain space joins the buffer without a category check, so it keeps the current
            // font and locale and never splits a piece.
            case 32:
            {
              appendCode(code);
              continue;
            }
            // Each special character below first flushes pending text so output stays in document
            // order, then is sent by its own handler call; code points 160 and 8194 both become a
            // non-breaking space.
            case 160:
            {
              flushBuffer();
              handler.writeNonBreakingSpace(this.font);
              break;
            }
            case 8194:
            {
              flushBuffer();
              handler.writeNonBreakingSpace(this.font);
              break;
            }
            case 13:
            {
              flushBuffer();
              handler.writeParagraphBreak(this.font);
              break;
            }
            case 12:
            {
              flushBuffer();
              handler.writePageBreak(this.font);
              break;
            }
            case 11:
            {
              flushBuffer();
              handler.writeLineBreak(this.font);
              break;
            }
            case 14:
            {
              flushBuffer();
              handler.writeColumnBreak(this.font);
              break;
            }
            case 9:
            {
              flushBuffer();
              handler.writeTab(this.font);
              break;
            }
            case 8207: // RLM
            {
              flushBuffer();
              handler.writeDirectionMark(this.font, true);
              break;
            }
            case 8206: // LRM
            {
              flushBuffer();
              handler.writeDirectionMark(this.font, false);
              break;
            }
            case 30:
            {
              flushBuffer();
              handler.writeNonBreakingHyphen(this.font);
              break;
            }
            case 31:
            {
              flushBuffer();
              handler.writeOptionalHyphen(this.font);
              break;
            }
            // A backslash becomes code point 165 when isBackslashSpecial holds; either way it goes
            // through the category check like an ordinary character.
            case 92: // backslash
            {
              appendCharacter(isBackslashSpecial() ? 165 : code);
              break;
            }
            // Code point 2 is dropped and produces no output.
            case 2:
            {
              break;
            }
            default:
            {
              appendCharacter(code);
              break;
            }
          }
        }

        // Write all remaining characters in the buffer and reset the buffer.
        flushBuffer();
      }

      
      /// 重置每个实例缓存的字体名和区域设置。
      /// <seealso cref="#fontNameA" />
      /// <seealso cref="#localeIdA" />
      private void resetState()
      {
        // A null name or a locale of -1 marks a category as not yet looked up.
        fontNameA = fontNameB = fontNameC = fontNameOther = null;
        localeIdA = localeIdB = localeIdC = localeIdOther = -1;
      }

      /// <summary>
      /// 返回指定字符范畴的字体名称。
      /// </summary>
      /// <param name="category"> 字符类别，0 到 3。 </param>
      /// <returns>  The font name.
      /// </returns>
      private String getFontName(int category)
      {
        // A cached name is fetched from font again when it is null or empty according to
        // StringUtil2.isNotEmpty, and is otherwise reused for the rest of the current text.
        switch (category)
        {

          case 0:
            {
                if (!StringUtil2.isNotEmpty(fontNameA))
                    fontNameA = font.getFontName(category);
      
                return fontNameA;
            }
      
          case 1:
            {
                if (!StringUtil2.isNotEmpty(fontNameB))
                    fontNameB = font.getFontName(category);
      
                return fontNameB;
            }
          case 2:
            {
                if (!StringUtil2.isNotEmpty(fontNameC))
                    fontNameC = font.getFontName(category);
      
                return fontNameC;
            }
          case 3:
            {
                if (!StringUtil2.isNotEmpty(fontNameOther))
                    fontNameOther = font.getFontName(category);
      
                return fontNameOther;
            }
      
        default:
            throw new IllegalStateException("Unexpected character category value.");
        }
      }

      /// <summary>
      /// 返回指定字符类别的区域设置标识符。
      /// </summary>
      /// <param name="category"> 字符类别，0 到 3。 </param>
      /// <returns>  The locale identifier.
      /// </returns>
      private int localeIdForCategory(int category)
      {
        switch (category)
        {

          case 0:
            {
                // -1 is the not-yet-looked-up marker, so a font that itself returns -1 for a
                // category is asked again on every call.
                if (localeIdA == -1)
                    localeIdA = font.getLocaleIdForCategory(category);
      
                return localeIdA;
            }
          case 1:
            {
                if (localeIdB == -1)
                    localeIdB = font.getLocaleIdForCategory(category);
      
                return localeIdB;
            }
          case 2:
            {
                if (localeIdC == -1)
                    localeIdC = font.getLocaleIdForCategory(category);
      
                return localeIdC;
            }
          case 3:
            {
                if (localeIdOther == -1)
                    localeIdOther = font.getLocaleIdForCategory(category);
      
                return localeIdOther;
            }
      
        default:
            throw new IllegalStateException("Unexpected character category value.");
        }
      }

      private boolean isBackslashSpecial()
      {
        // Both conditions must hold: the compatibility option is on, and the font's Far East
        // locale matches language 17 under NodeUtils.matchesLanguage.
        return compatibilityOptions.getDoNotLeaveBackslashAlone() &&
               NodeUtils.matchesLanguage(font.getLocaleIdFarEast(), 17);
      }

      /// <summary>
      /// 追加一个字符；字体名或区域设置改变时先写出缓冲区。
      /// </summary>
      private void appendCharacter(int code) throws Exception
      {
        int category = categoryOf(code);
        String fontName = this.fontName;
        boolean needFlushBuffer = false;

        // When a bit is off, the current value is carried over unchanged, so that attribute never
        // triggers a flush.
        if ((this.formatFlags & 1) != 0)
        {
            fontName = getFontName(category);
            needFlushBuffer = !MessageFormatter.areEqual(fontName, this.fontName);
        }

        int localeId = this.localeId;

        if ((this.formatFlags & 2) != 0)
        {
            localeId = localeIdForCategory(category);
            if (localeId != this.localeId)
                needFlushBuffer = true;
        }

        // For example, with formatFlags 1, "ab" in category 0 is buffered. A third character in
        // category 1 whose font name differs flushes "ab" with category 0, then starts a new
        // piece.
        if (needFlushBuffer)
            flushBuffer();

        // These fields are updated only after the flush, because flushBuffer labels the old text
        // with the old category. When nothing differs, category is still overwritten, so a piece
        // is labelled with the category of its last non-space character.
        this.category = category;
        this.fontName = fontName;
        this.localeId = localeId;
        appendCode(code);
      }

      private int categoryOf(int code)
      {
        return StyleUtils.getCharacterCategory(code, font);
      }

      /// <summary>
      /// 根据指定属性写入当前缓冲区中的所有字符。
      /// </summary>
      private void flushBuffer() throws Exception
      {
        // An empty buffer writes nothing, so consecutive special characters, or a flush before any
        // text, produce no empty text call.
        if (buffer.length() > 0)
        {
            handler.writeText(font, buffer.toString(), category);
            clearBuffer();
        }
      }

      final void appendFieldRuns(Field field) throws Exception
      {
        if (field.getType() != 51)
            field.getType();
        appendFieldContent(field);
      }
      
      private void appendFieldContent(Field field) throws Exception
      {
        // A field without a display range adds nothing.
        com.drarorel.tika.asp.words.CursorRange fieldResult = field.getDisplayRange();
        if (fieldResult == null)
          return;

        // The level rises at each nested field start and falls at its separator, or at its end if
        // it has none. A nested field's code is therefore skipped while its result, back at level
        // 0, is appended.
        int fieldNestingLevel = 0;

        RangeNodeIterator walker = new RangeNodeIterator(fieldResult);
        try
        {
           for (;walker.findNextFrom(true);){
              
              Node node = walker.getCurrentNode();
              switch (node.getNodeType())
              {
                case NodeType.FIELD_START:
                  ++fieldNestingLevel;
                  break;

                case NodeType.FIELD_SEPARATOR:
                  --fieldNestingLevel;
                  break;

                case NodeType.FIELD_END:
                  // An end whose field has a separator was already counted down at that separator,
                  // so only separator-less ends decrement here.
                  if (!((FieldEnd)node).hasSeparator())
                  {
                      --fieldNestingLevel;
                  }
                  break;

                default:
                  // Each inline at level 0 goes through appendInline, which restarts appendText
                  // with that inline's own font, so every inline is flushed separately.
                  if (fieldNestingLevel == 0)
                  {
                      Inline inline = NodeUtils.safeCast(node, Inline.class);
                      if (inline != null)
                          appendInline(inline);
                  }
                  break;
              }
          }
        }
        finally
        {
        }
      }

      /// <summary>
      /// 将域结果中的文本追加到输出中。
      /// </summary>
      final void appendFieldText(Field field) throws Exception
      {
        field.getType();
        appendFieldContent(field);
      }

      final void appendFieldRunsList(Field field) throws Exception
      {
        field.getType();

        // Each run from AutoNumHelper.getFieldRuns is written with a new Font built from its own
        // run properties, and appendText clears the caches for it.
        ArrayList<Run> runs = AutoNumHelper.getFieldRuns(field);

        for (Run run : runs)
        {
            Font font = new Font(run.getRunProperties(), run.getDocument());
            appendText(run.getText(), font);
        }
      }

      /// <summary>
      /// 在缓冲区的末尾追加一个代码点。
      /// </summary>
      private void appendCode(int code)
      {
        NodeUtils.appendCodePoint(buffer, code);
      }

      /// <summary>
      /// 清除所有缓冲区状态。
      /// </summary>
      private void clearBuffer()
      {
        buffer.setLength(0);
      }

      private FontWriter handler;
      /**
       * Collects characters that share one font name and locale until flushBuffer writes them; it
       * is emptied after each write and at each appendText.
       */
      private StringBuilder buffer = new StringBuilder(2048);
      private Font font;
      private String fontName;
      /**
       * Starts at 3, the category used for the initial font-name and locale lookup of the first
       * appendText.
       */
      private int category = 3;
      private int localeId;
      private CompatibilityOptions compatibilityOptions;
      private int formatFlags;
      
      /**
       * A single iterator is reused for every appendText through setText.
       */
      private CodePointIterator tokenizer = new CodePointIterator("");
      
      /**
       * These per-category caches are valid for one appendText call: A, B and C hold categories 0,
       * 1 and 2, and Other holds category 3.
       */
      private String fontNameOther;
      private String fontNameA;
      private String fontNameB;
      private String fontNameC;
      
      private int localeIdOther = -1;
      private int localeIdA = -1;
      private int localeIdB = -1;
      private int localeIdC = -1;
}
