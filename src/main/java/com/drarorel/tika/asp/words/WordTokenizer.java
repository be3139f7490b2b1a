/*
 * Splits text into tokens wherever the character class changes and records each token with its
 * start offset and a numeric id. The id comes from a map passed in by the caller: a key not yet
 * present gets the map size plus one, so tokenizers given the same map give equal words the same
 * id. Letters, digits and other characters run together, while whitespace runs, standalone
 * characters and single punctuation marks each form their own tokens.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;
import java.util.Map;

// Character classes: 1 letter, 2 digit, 3 space or underscore, 4 standalone, 5 other, 6 punctuation.
final class WordTokenizer
{
    WordTokenizer(String text, Map<String, java.lang.Integer> indexMap, CompareContext options)
    {
        this.options = options;
        int lastClass = 0;
        int start = 0;
        for (int end = 0; end < text.length(); end++)
        {
            final char ch = text.charAt(end);
            final int currentClass = classifyChar(ch);
            // At end 0 lastClass is 0, so a first character of class 3, 4 or 6 marks a boundary
            // with an empty slice, which addEntry drops.
            final boolean _boundary = isBoundary(lastClass, currentClass);
            if (_boundary)
            {
                addEntry(indexMap, text.substring(start, start + (end - start)), start);
                start = end;
            }

            lastClass = currentClass;
        }

        // Emits the final token, which no boundary closes.
        if (start < text.length())
        {
            addEntry(indexMap, text.substring(start, start + (text.length() - start)), start);
        }
    }

    static int classifyChar(char ch)
    {
        // U+3002 IDEOGRAPHIC FULL STOP.
        if (ch == '。')
        {
            return 6;
        }

        // U+00A0 NO-BREAK SPACE.
        if (ch == '\u00A0')
        {
            return 6;
        }

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(ch))
        {
            return 3;
        }

        if (Character.isLetter(ch))
        {
            return 1;
        }

        if (Character.isDigit(ch))
        {
            return 2;
        }

        if (NodeUtils.isSpecialChar(ch))
        {
            return 4;
        }

        switch (ch)
        {
            case '!':
            case '(':
            case ')':
            case ':':
            case '?':
            case '.':
            case '-':
            case '/':
            case ',':
            case ';':
            case '"':
                return 6;

            case '_':
                return 3;

            default:
                return 5;
        }
    }


    /**
     * Example: "Hi, you" splits into "Hi", ",", " ", "you" at offsets 0, 2, 3, 4, while "abc12"
     * stays one token because letters and digits never split.
     */
    private static boolean isBoundary(int lastClass, int currentClass)
    {
        if (currentClass == 4 || lastClass == 4)
        {
            return true;
        }

        if (lastClass == 3 && currentClass != 3)
        {
            return true;
        }

        if (currentClass == 3 && lastClass != 3)
        {
            return true;
        }

        if (currentClass == 6 || lastClass == 6)
        {
            return true;
        }

        return false;
    }

    final int getCount()
    {
        return entries.size();
    }

    final IndexEntry getEntry(int index)
    {
        return entries.get(index);
    }

    private void addEntry(Map<String, Integer> indexMap, String word, int offset)
    {
        if (com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(word))
        {
            return;
        }

        // Consider all entries that differ only in case to be the same.
        final String key = options.options.getIgnoreCaseChanges() ? word.toLowerCase() : word;

        RefInt id = new RefInt(0);
        boolean isFirst = !com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(indexMap, key, id);
        if (isFirst)
        {
            // A new key gets the map size plus one, so a map filled only here numbers its keys 1,
            // 2, 3 in first-seen order.
            id.set(indexMap.size() + 1);
            indexMap.put(key, id.get());
        }

        IndexEntry entry = new IndexEntry();
        entry.id = id.get();
        entry.offset = offset;
        // The entry keeps the original text even when the lookup key was lowercased.
        entry.word = word;

        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(entries, entry);
    }

    private CompareContext options;
    private ArrayList<IndexEntry> entries = new ArrayList<IndexEntry>();
}
