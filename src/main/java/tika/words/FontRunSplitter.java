/*
 * Splits a string into text runs so that each code point that the font for its script group cannot
 * render gets a fallback font name. findBreakIndexes scans the code points, switching FontCharMap
 * whenever the script group changes, and records each index that has no glyph. splitAt then walks
 * those indexes in order. It emits the text between them with no font, and each missing code point
 * with the font name its FontCharMap reports. RunBuilder merges neighbouring pieces that share a
 * font. FontCharMap objects are cached by font name in runCache for the life of the splitter.
 */
package tika.words;

import tika.words.internal.CodePointIterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.FontFactory;
import tika.words.internal.IntList2;

final class FontRunSplitter
{
    FontRunSplitter(FontFactory __fontContext)
    {
        fontContext = __fontContext;
    }


    final TextRun6[] split(String __s, Font __f)
    {
        int[] breaks;
        // When every code point has a glyph, the whole string becomes one run with no fallback
        // font and splitAt is not called.
        if ((breaks = findBreakIndexes(__s, __f)).length == 0)
            return new TextRun6[] { new TextRun6(__s) };

        return splitAt(__s, __f, breaks);
    }

    // Collects the indexes of code points that the font chosen for their group cannot render.
    private int[] findBreakIndexes(String __s, Font __f)
    {
        IntList2 breaks = null;
        // Scanning starts in group 3, the ASCII font, so a leading run of group 3 text needs no
        // font switch.
        int currentGroup = 3;

        FontCharMap fs = selectFont(3, __f);

        CodePointIterator i = new CodePointIterator(__s);
        try
        {
            while (i.hasNext())
            {
                int uch;
                int group;

                if ((group = scriptOf(uch = i.nextCodePoint())) != currentGroup)
                {
                    fs = selectFont(group, __f);
                    currentGroup = group;
                }

                if (!fs.hasGlyph(uch))
                {
                    if (breaks == null)
                        breaks = new IntList2();
                    breaks.add(i.getCurrentIndex());
                }
            }
        }
        finally
        {
        }

        return breaks == null ? noIndexes : breaks.toArray();
    }

    private TextRun6[] splitAt(String __s, Font __f, int[] __breaks)
    {
        int textStart = 0;
        RunBuilder runs = new RunBuilder();

        for (int breakIdx : __breaks)
        {
            // Skips the empty gap when two missing code points are adjacent or the string starts
            // with one.
            if (breakIdx > textStart)
            {
                String sub = __s.substring(textStart, textStart + (breakIdx - textStart));
                runs.append(sub, null);
            }

            int uch = CollectionUtil.codePointAt(__s, breakIdx);
            int group = scriptOf(uch);

            FontCharMap fontSub = selectFont(group, __f);
            String fCode = fontSub.getFontName(uch, fontContext);

            String tag = CollectionUtil.codePointToString(uch);
            runs.append(tag, fCode);

            // Advances past the whole code point, since tag.length() is 2 for a supplementary
            // character, so the next gap starts after the surrogate pair.
            textStart = breakIdx + tag.length();
        }

        if (textStart < __s.length())
            runs.append(__s.substring(textStart), null);
        return runs.toRuns();
    }

    private static int scriptOf(int __c)
    {
        // Code points above 65535 always fall into group 0, which selectFont maps to the "other"
        // font name.
        if (__c <= 65535) return StyleUtils.getCharGroup((char) __c);
        return 0;
    }

    private FontCharMap selectFont(int __group, Font __f)
    {
        String name;
        switch (__group)
        {
            default:
            case 0:
                name = __f.getNameOther();
                break;

            case 1:
                name = __f.getNameFarEast();
                break;

            case 2:
                name = __f.getNameBi();
                break;

            case 3:
                name = __f.getNameAscii();
                break;
        }

        FontCharMap zr;
        // Each distinct font name builds its FontCharMap once; later lookups, including across
        // split calls, reuse it.
        if ((zr = runCache.get(name)) == null)
        {
            runCache.put(name, zr = new FontCharMap(fontContext, name));
        }
        return zr;
    }

    private FontFactory fontContext;
    private ExtensionList<FontCharMap> runCache = new ExtensionList<FontCharMap>(false);
    private static int[] noIndexes = new int[0];
}
