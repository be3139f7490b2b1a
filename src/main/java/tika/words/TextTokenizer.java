/*
 * Splits a text into tokens where the character class changes and gives each token an integer id
 * from a caller-owned map, so tokenizers sharing one map give equal words equal ids. The
 * constructor does all the work; getCount and getToken then read the stored tokens in text order.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;
import java.util.Map;

final class TextTokenizer
{
    TextTokenizer(String text, Map<String, Integer> tokenDefs, DocumentPairContext context)
    {
        options = context;

        int tokenIndex = 0;
        int lastType = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            //Расширенный набор реперных точек для разделения слов
            int type = charClass(c);

            int j = i;

            // The slice runs from tokenIndex up to, not including, i, so the current character
            // starts the next token.
            if (isBoundary(lastType, type))
            {
                String token = text.substring(tokenIndex, tokenIndex + j - tokenIndex);
                addWord(tokenDefs, token, tokenIndex);

                tokenIndex = j;
            }

            lastType = type;

        }

        if (tokenIndex < text.length())
        {
            String token = text.substring(tokenIndex, tokenIndex + text.length() - tokenIndex);
            addWord(tokenDefs, token, tokenIndex);
        }
    }

    /**
     * Class 1 is letters, 2 digits, 3 spaces and underscore, 4 Asian characters that are not
     * letters or digits, 6 the listed punctuation, ideographic full stop and no-break space, and 5
     * everything else.
     */
    static int charClass(char c)
    {
        // Ideographic full stop
        if (c == 12290)
            return 6;
        // nbsp
        if (c == '\u00A0')
            return 6;

        if (tika.words.internal.CharUtils.isSpace(c))
        {
            return 3;
        }
        else if (Character.isLetter(c))
        {
            return 1;
        }
        else if (Character.isDigit(c))
        {
            return 2;
        }
        else if (NodeUtils.isAsianChar(c))
        {
            return 4;
        }

        switch (c)
        {
            case '(':
                return 6;
            case ')':
                return 6;
            case '-':
                return 6;
            case '.':
                return 6;
            case ',':
                return 6;
            case '!':
                return 6;
            case '"':
                return 6;
            case '/':
                return 6;
            case '_':
                return 3;
            //Пунктуация
            case ':':
                return 6;
            case ';':
                return 6;
            case '?':
                return 6;
        }
        return 5;
    }

    /**
     * A step into or out of class 4 or 6 always splits, so each such character is its own token;
     * otherwise a split happens only where exactly one side is class 3. Example: "ab 12" slices
     * into "ab", " " and "12", while "ab12" stays whole.
     */
    private static boolean isBoundary(int lastType, int type)
    {
        boolean b = false;

        //Сдвиг типов
        if (lastType == 4 || type == 4)
            return true;

        //Граничные символы
        if (type == 6 || lastType == 6)
            return true;

        //Специальные символы
        if (lastType == 3)
        {
            b = true;
            if (type == 3)
                b = false;
        }
        else if (type == 3)
        {
            b = true;
        }

        return b;
    }

    private void addWord(Map<String, Integer> tokenDefs, String text, int startPos)
    {
        //Отпавляем на корректность токена для добавления
        if (!tika.words.internal.StringUtil.hasText(text))
            return;

        String tokenText = text;
        // Only the map key is lowercased; the token keeps the original text in word.
        if (options.options.getIgnoreCaseChanges())
            tokenText = tokenText.toLowerCase();

        RefInt tokenId = new RefInt(0);
        boolean tokenIsNotDefined = false;
        if (!tika.words.internal.CollectionUtil.tryGetValue(tokenDefs, tokenText, tokenId))
            tokenIsNotDefined = true;

        if (tokenIsNotDefined)
        {
            // A new id is the map size plus one, so a map filled only here numbers words 1, 2, 3
            // by first appearance.
            tokenId.set(tokenDefs.size() + 1);
            tokenDefs.put(tokenText, tokenId.get());
        }

        Token2 token = new Token2();
        token.wordId = tokenId.get();
        token.position = startPos;
        token.word = text;
        tika.words.internal.CollectionUtil.addItem(tokens, token);
    }

    final int getCount()
    {
        return tokens.size();
    }

    final Token2 getToken(int index)
    {
        return tokens.get(index);
    }

    private ArrayList<Token2> tokens = new ArrayList<Token2>();
    private DocumentPairContext options;
}
