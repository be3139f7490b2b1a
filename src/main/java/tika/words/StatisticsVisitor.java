package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;

/**
 * A visitor that counts the document statistics.
 */
final class StatisticsVisitor extends DocumentVisitor
{
    @Override
    public final int visitDocumentStart(Document document) throws Exception
    {
        ListLabelVisitor.applyToDocument(document);
        includeNested = document.getThemeHolder().skipNestedStories;
        return 0;
    }

    private int spaceChars;

    private int characters;

    private int words;

    private int paragraphs;


    @Override
    public final int visitDocumentEnd(Document document)
    {
        endWord();
        document.getBuiltInDocumentProperties().setCharacters(characters);
        document.getBuiltInDocumentProperties().setCharactersWithSpaces(characters + spaceChars);
        document.getBuiltInDocumentProperties().setWords(words);
        document.getBuiltInDocumentProperties().setParagraphs(paragraphs);
        return 2;
    }

    @Override
    public final int visitHeaderFooterStart(HeaderFooter headerFooter)
    {
        lock();
        return 0;
    }

    @Override
    public final int visitHeaderFooterEnd(HeaderFooter headerFooter)
    {
        unlock();
        return 0;
    }

    @Override
    public final int visitCommentStart(Comment comment)
    {
        lock();
        return 0;
    }

    @Override
    public final int visitCommentEnd(Comment comment)
    {
        unlock();
        return 0;
    }

    //*******************************************

    @Override
    public final int visitFootnoteStart(Footnote footnote)
    {
        startNested();
        return 0;
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote)
    {
        if (!isLocked())
        {
            countChar();
            endWord();
        }

        endNested();
        return 0;
    }

    @Override
    public final int visitShapeStart(Shape shape)
    {
        startNested();
        return 0;
    }

    @Override
    public final int visitShapeEnd(Shape shape)
    {
        endNested();
        return 0;
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart)
    {
        lock();
        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator)
    {
        unlock();
        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd)
    {
        if (!fieldEnd.hasSeparator())
            unlock();

        return 0;
    }

    @Override
    public final int visitParagraphStart(Paragraph para)
    {
        paragraphFlags.push(Boolean.FALSE);

        if (!isLocked() && para.isListItem())
        {
            ListLabel label = para.getListLabel();
            String labelText = label.getLabelText();
            characters += labelText.length();

            if (isNumberedLevel(para.getListFormat().getListLevel()))
                words++;

            if (para.getListLabel().getTrailingCharacter() != 2)
                spaceChars++;
        }

        return 0;
    }

    @Override
    public final int visitParagraphEnd(Paragraph para)
    {
        if (!isLocked())
        {
            endWord();

            if (isCountedParagraph(para))
                countParagraph();
        }

        paragraphFlags.pop();
        return 0;
    }

    private static boolean isCountedParagraph(Paragraph paragraph)
    {
        if (paragraph.getNextSiblingSkippingMarkers() != null)
            return true;

        Run run = CollectionUtil.asType(paragraph.getLastSignificantChild(), Run.class);
        if (run == null)
            return true;

        if (!run.getText().endsWith(ControlChar.PAGE_BREAK))
            return true;

        return false;
    }


    @Override
    public final int visitSectionEnd(Section section)
    {
        if (!isLocked())
            endWord();

        return 0;
    }

    //*******************************************

    @Override
    public final int visitSpecialChar(SpecialChar specialChar)
    {
        if (MessageFormatter.areEqual(specialChar.getText(), STRING_EN_SPACE))
        {
            countChar();
            inWord = true;
        }

        if (MessageFormatter.areEqual(specialChar.getText(), ControlChar.startOfText))
        {
            countChar();
            endWord();
        }

        return 0;
    }

    private static final String STRING_EN_SPACE = Character.toString((char)0x2002);

    @Override
    public final int visitRun(Run run) throws Exception
    {
        if (!isLocked())
        {
            if (!NodeUtils.getBoolAttr((AttributeSource)run, 130))
            {
                int language = (Integer)NodeUtils.getAttr((AttributeSource)run, 390);
                FontReference fontRef = (FontReference)NodeUtils.getAttr((AttributeSource)run, 235);
                String fontName = FontReference.resolveName(fontRef, run.getDocument().getThemeData());
                boolean supposedToBeFarEastLanguage = CharEscaperUtils.isFarEastFont(run.getDocument().getDocumentProperties(), fontName);
                String text = run.getRunPr().isHiddenText() ? "" : run.getText();

                for (int i = 0; i < text.length(); i++)
                {
                    char c = text.charAt(i);
                    if (isLineBreak(c))
                        endWord();
                    else if (isSpaceSeparator(c))
                    {
                        spaceChars++;
                        endWord();
                    }
                    else if (isDash(c))
                    {
                        countChar();
                        endWord();
                    }
                    else if (isWordChar(c))
                    {
                        countChar();
                        replaceTopFlag(true);
                        if (isBreakChar(c, language, supposedToBeFarEastLanguage))
                        {
                            // The character is counted as a word of its own
                            endWord();
                            inWord = true;
                            endWord();
                        }
                        else
                            inWord = true;
                    }
                }
            }
        }

        return 0;
    }

    private void countChar()
    {
        characters++;
    }

    private void endWord()
    {
        if (inWord)
        {
            words++;
            inWord = false;
        }
    }

    private void countParagraph()
    {
        if (topFlag())
        {
            paragraphs++;
            replaceTopFlag(false);
        }
    }

    //*******************************************

    private static boolean isNumberedLevel(ListLevel level)
    {
        if (level.getNumberStyle() != 23)
            return true;

        if ("\uf0b7".equals(level.getNumberFormat()) || "\uf0a8".equals(level.getNumberFormat()))
            return false;

        // Consider all bullets with other font characters as numbered
        return true;
    }

    private static boolean isLineBreak(char c)
    {
        switch (c)
        {
            case '\u000C':
                return true;
            case '\u000E':
                return true;
            default:
                return false;
        }
    }

    /**
     * Indicates whether the specified character is a space separator.
     * @param c The character to evaluate.
     * @return
     * true
     * if the character is a space separator; otherwise,
     * false
     * .
     */
    private static boolean isSpaceSeparator(char c)
    {
        if (c == '\u2028')
            return false;

        return tika.words.internal.CharUtils.isSpace(c) && isWordChar(c);
    }

    private static boolean isDash(char c)
    {
        return c == '\u2013' || c == '\u2014';
    }

    /**
     * Determines whether the specified character is a character word.
     * @param c The character to evaluate.
     * @return
     * true
     * if the character is a character word; otherwise,
     * false
     * .
     */
    private static boolean isWordChar(char c)
    {
        switch (c)
        {
            case '\u000C':
                return false;
            case '\u000E':
                return false;
            case '\u200B':
                return false;
            case '\u200C':
                return false;
            case '\u200D':
                return false;
            default:
                return true;
        }
    }

    private void startNested()
    {
        if (includeNested)
            lock();
    }

    private void endNested()
    {
        if (includeNested)
            unlock();
    }

    /**
     * Indicates whether the specifed object is treated as a break character by MS Word.
     * @param c The symbol character.
     * @param language The language of the run.
     * @param fareast True, if supposed to behave like a FarEast character.
     * @return True, if treated as a breaking character.
     */
    private static boolean isBreakChar(char c, int language, boolean fareast)
    {
        boolean latinBreak = CollectionUtil.isExternalLatinSymbol(c) && fareast && !NodeUtils.isFarEastLanguage(language);
        if (!CollectionUtil.isAllLanguageSymbol(c) && !latinBreak)
            return false;

        return true;
    }

    /**
     * Indicates whether the paragraph has words.
     * @return A boolean.
     */
    private boolean topFlag()
    {
        return paragraphFlags.peek();
    }

    /**
     * Stores whether a child to the current paragraph has visible letters (words).
     * @param value A boolean.
     */
    private void replaceTopFlag(boolean value)
    {
        paragraphFlags.pop();
        paragraphFlags.push(value);
    }


    private ObjectStack<Boolean> paragraphFlags = new ObjectStack<Boolean>();

    private boolean includeNested;
    private boolean inWord;
}
