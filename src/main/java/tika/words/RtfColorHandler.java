/*
 * Reads an RTF color table group into the context's shading table. Control words set pending
 * components (red, green, blue, tint, shade). A word recognised by RtfKeywordTables.lookupColor
 * instead sets a color index and marks the entry as carrying shade extras. Each ';' in the text
 * then closes an entry, after which the pending state is reset.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;

final class RtfColorHandler extends AttributeHandler {
    RtfColorHandler(RtfReaderContext reader) {
        super(reader);
    }

    @Override
    final void beginGroup(RtfToken rtftoken) {
        defaultColor = true;
        hasShade = false;
    }

    @Override
    final void handleControlWord(RtfToken token)
            throws Exception {
        // The indices follow the tokenMap order: \red, \green, \blue, \ctint, \cshade.
        switch (tokenMap.lookup(token.getName())) {
            case 0:
                red = token.getIntValue();
                break;
            case 1:
                green = token.getIntValue();
                break;
            case 2:
                blue = token.getIntValue();
                break;
            case 3:
                tint = token.getIntValue();
                break;
            case 4:
                shade = token.getIntValue();
                break;
            default:
                int lookedUp;
                // Integer.MIN_VALUE is the lookup's not-found result; unrecognised words go to
                // handleDefault.
                if ((lookedUp = RtfKeywordTables.lookupColor(token.getName())) != Integer.MIN_VALUE) {
                    colorIndex = lookedUp;
                    hasShade = true;
                    break;
                }
                handleDefault(token);
                break;
        }
        // Any control word, even one passed on to handleDefault, marks the pending entry as
        // non-default.
        defaultColor = false;
    }

    @Override
    final void handleValue(RtfToken token) {
        int separators;
        // For the text ";;" after \red255\green0\blue0, the first separator adds (255,0,0) and the
        // second adds a BLACK_KEY placeholder. Text without ';' changes nothing. If no control
        // word has arrived since the last reset, the first entry is BLACK_KEY as well.
        if ((separators = countSeparators(token)) > 0) {
            ColorValue color = defaultColor ? ColorValue.BLACK_KEY
                    : new ColorValue(red, green, blue);
            RtfShadeExtra extra = hasShade ? new RtfShadeExtra(colorIndex,
                    tint, shade) : null;
            context.getShadingTable().addEntry(color, extra);
            for (int i = 1; i < separators; i++)
                context.getShadingTable().add(ColorValue.BLACK_KEY);

            resetState();
        }
    }

    @Override
    final boolean isContainerHandler() {
        return true;
    }

    private static int countSeparators(RtfToken token) {
        String s = token.getText();
        int count = 0;
        for (int i1 = 0; i1 < s.length(); i1++) {
            char c;
            if ((c = s.charAt(i1)) == ';') count++;
        }

        return count;
    }

    private void resetState() {
        defaultColor = true;
        hasShade = false;
        tint = 0;
        shade = 0;
        red = 0;
        green = 0;
        blue = 0;
    }

    private boolean defaultColor;
    private int red;
    private int green;
    private int blue;
    private boolean hasShade;
    private int colorIndex;
    private int tint;
    private int shade;
    private static final KeywordTable tokenMap = new KeywordTable("\\red",
            "\\green", "\\blue", "\\ctint", "\\cshade");

}
