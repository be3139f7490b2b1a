package com.drarorel.tika.asp.words;


final class WordCounter extends DocumentVisitor
{
    @Override
    public final int visitDocumentStart(Document doc) throws Exception
    {
        ListFieldVisitor.apply(doc);
        countShapeText = doc.getDisplaySettings().doNotIncludeSubdocsInStats;

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitDocumentEnd(Document doc)
    {
        endWord(); // Count a word still open at the end of the document.
        doc.getBuiltInDocumentProperties().setCharacters(characters);
        doc.getBuiltInDocumentProperties().setCharactersWithSpaces(characters + spaces);
        doc.getBuiltInDocumentProperties().setWords(words);
        doc.getBuiltInDocumentProperties().setParagraphs(paragraphs);
        return VisitorAction.STOP;
    }

    @Override
    public final int visitHeaderFooterStart(HeaderFooter hf)
    {
        lock();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitHeaderFooterEnd(HeaderFooter hf)
    {
        unlock();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCommentStart(Comment comment)
    {
        lock();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCommentEnd(Comment comment)
    {
        unlock();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFootnoteStart(Footnote footnote)
    {
        enterNestedRegion();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote)
    {
        if (!isLocked())
        {
            countCharacter(); // Count the character that represents the footnote object.
            endWord();
        }

        exitNestedRegion();

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitShapeStart(Shape shape)
    {
        enterNestedRegion();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitShapeEnd(Shape shape)
    {
        exitNestedRegion();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart)
    {
        lock();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator)
    {
        unlock();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd)
    {
        if (!fieldEnd.hasSeparator())
        {
            unlock();
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitParagraphStart(Paragraph para)
    {
        // Push new flag object for new paragraph.
        flagStack.push(false);
        if (!isLocked() && para.isListItem())
        {
            final String mLabel = para.getListLabel().formatLabelText();
            characters += mLabel.length(); // Count numbers and bullet.
            if (isNumberedLevel(para.getListFormat().getListLevel()))
            {
                words++; // Count numbers.
            }

            if (para.getListLabel().getTrailingCharacter() != ListTrailingCharacter.NOTHING)
            {
                spaces++;
            }
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitParagraphEnd(Paragraph paragraph)
    {
        if (!isLocked())
        {
            endWord();
            if (endsWithoutPageBreak(paragraph))
            {
                countParagraph();
            }
        }

        flagStack.pop();
        return VisitorAction.CONTINUE;
    }

    private static boolean endsWithoutPageBreak(Paragraph paragraph)
    {
        if (paragraph.getNextNonMarkupSibling() != null)
        {
            return true;
        }

        Run run = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(paragraph.getLastChild(), Run.class);
        if (run == null)
        {
            return true;
        }

        if (!run.getText().endsWith(ControlChar.PAGE_BREAK))
        {
            return true;
        }

        return false;
    }

    @Override
    public final int visitSectionEnd(Section section)
    {
        if (!isLocked())
        {
            endWord();
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitSpecialChar(SpecialChar specialChar)
    {
        if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(specialChar.getText(), Character.toString('\u2002')))
        {
            // The special char is treated as a regular word character.
            // Note that we still do not count this special char as a space.
            countCharacter();
            inWord = true;
        }

        if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(specialChar.getText(), ControlChar.START_OF_TEXT))
        {
            countCharacter();
            endWord();
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitRun(Run run) throws Exception
    {
        if (!isLocked() && !com.drarorel.tika.asp.words.NodeUtils.fetchBoolAttr(run, 130))
        {
            int localeId = (Integer) com.drarorel.tika.asp.words.NodeUtils.fetchAttribute(run, 390);
            FontRef fontRef = (FontRef) com.drarorel.tika.asp.words.NodeUtils.fetchAttribute(run, 235);
            String mFontName = FontRef.resolveName(fontRef, run.getDocument().getThemeOrNull());
            boolean changeFont = com.drarorel.tika.asp.words.internal.CharMapper.isEastAsianFont(run.getDocument().getCustomProperties(), mFontName);

            String runText = run.getRunProperties().hasDeleteRevision() ? "" : run.getText();

            for (int j = 0; j < runText.length(); j++)
            {
                final char ch = runText.charAt(j);
                if (isBreakChar(ch))
                {
                    endWord();
                }
                else if (isSpaceChar(ch))
                {
                    spaces++;
                    endWord();
                }
                else if (isDashChar(ch))
                {
                    countCharacter();
                    endWord();
                }
                else if (isCountableChar(ch))
                {
                    countCharacter();
                    replaceTopFlag(true);
                    boolean isWordChar = countsAsWord(ch, localeId, changeFont);
                    if (isWordChar)
                    {
                        endWord();
                        inWord = true;
                        endWord();
                    }
                    else
                    {
                        // Non-CJK characters are separated by whitespace.
                        inWord = true;
                    }
                }
            }
        }

        return VisitorAction.CONTINUE;
    }

    private void countCharacter()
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

    private static boolean isNumberedLevel(ListLevel level)
    {
        if (level.getNumberStyle() != 23) // 23: bullet
        {
            return true;
        }

        if ("\uf0b7".equals(level.getNumberFormat()) || "\uf0a8".equals(level.getNumberFormat()))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns true for page and column break characters.
     */
    private static boolean isBreakChar(char ch)
    {
        switch (ch)
        {
            case '\f':
            case '\u000e':
                return true;
        }

        return false;
    }

    /**
     * Returns true for countable whitespace other than U+2028.
     */
    private static boolean isSpaceChar(char ch)
    {
        if (ch == '\u2028')
        {
            return false;
        }

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(ch) && isCountableChar(ch))
        {
            return true;
        }

        return false;
    }

    private static boolean isDashChar(char ch)
    {
        switch (ch)
        {
            case '\u2013': // U+2013 EN DASH
            case '\u2014': // U+2014 EM DASH
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns false for break characters and zero-width characters.
     */
    private static boolean isCountableChar(char ch)
    {
        switch (ch)
        {
            case '\u200b':
            case '\u200c':
            case '\u200d':
            case '\f':
            case '\u000e':
                return false;
        }

        return true;
    }

    private void enterNestedRegion()
    {
        if (countShapeText)
        {
            lock();
        }
    }

    private void exitNestedRegion()
    {
        if (countShapeText)
        {
            unlock();
        }
    }

    private boolean countShapeText;

    /**
     * Returns true if the character counts as a word by itself.
     */
    private static boolean countsAsWord(char ch, int localeId, boolean changeFont)
    {
        final boolean asianWithFont = com.drarorel.tika.asp.words.internal.StringUtil2.isSymbolChar(ch) && changeFont && !NodeUtils.isFarEastLocale(localeId);

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isCjk(ch) || asianWithFont)
        {
            return true;
        }

        return false;
    }

    private boolean topFlag()
    {
        return flagStack.peek();
    }

    private void replaceTopFlag(boolean value)
    {
        flagStack.pop();
        flagStack.push(value);
    }

    private boolean inWord;
    private int characters;
    private int spaces;
    private int words;
    private int paragraphs;

    // One flag per open paragraph; set once the paragraph has counted characters.
    private com.drarorel.tika.asp.words.internal.ObjectStack<Boolean> flagStack = new com.drarorel.tika.asp.words.internal.ObjectStack<Boolean>();
}
