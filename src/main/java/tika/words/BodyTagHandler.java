/*
 * Maps legacy body attributes onto CSS declarations: block display, a background image, four
 * margins and a text colour. Each margin side tries two attribute names in order, and the first
 * one present is parsed as an integer. Because marginheight is tried first, it wins over topmargin
 * and bottommargin; marginwidth likewise wins over leftmargin and rightmargin. Common attributes
 * are applied after the margins, and the text colour is applied last.
 */
package tika.words;

final class BodyTagHandler extends ElementStyleHandler {
    BodyTagHandler() {
    }

    @Override
    protected final void applyAttributes(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("display", ItemSink.DISPLAY_BLOCK));
        addBackground(element, styles);
        // This stays null when neither name is present, so no margin-top is written. The loop
        // breaks at the first present name even if parseInteger returns null for it, so the second
        // name is then not tried. For example, topmargin="5" alone gives margin-top from parsing
        // "5".
        ItemSink topMargin = null;
        String[] topNames = {"marginheight", "topmargin"};
        int topCount = topNames.length;
        int topIndex = 0;
        while (true) {
            if (topIndex >= topCount) {
                break;
            }
            String topValue = element.resolveName(topNames[topIndex]);
            if (topValue != null) {
                topMargin = CssValueParser.parseInteger(topValue);
                break;
            }
            topIndex++;
        }
        ItemSink topSink = topMargin;
        if (topSink != null) {
            styles.replace(new Property("margin-top", topSink));
        }
        // Same lookup as the top margin, with marginwidth checked before rightmargin.
        ItemSink rightMargin = null;
        String[] rightNames = {"marginwidth", "rightmargin"};
        int rightCount = rightNames.length;
        int rightIndex = 0;
        while (true) {
            if (rightIndex >= rightCount) {
                break;
            }
            String rightValue = element.resolveName(rightNames[rightIndex]);
            if (rightValue != null) {
                rightMargin = CssValueParser.parseInteger(rightValue);
                break;
            }
            rightIndex++;
        }
        ItemSink rightSink = rightMargin;
        if (rightSink != null) {
            styles.replace(new Property("margin-right", rightSink));
        }
        // marginheight is checked first here as well, so one marginheight attribute sets both the
        // top and bottom margins.
        ItemSink bottomMargin = null;
        String[] bottomNames = {"marginheight", "bottommargin"};
        int bottomCount = bottomNames.length;
        int bottomIndex = 0;
        while (true) {
            if (bottomIndex >= bottomCount) {
                break;
            }
            String bottomValue = element.resolveName(bottomNames[bottomIndex]);
            if (bottomValue != null) {
                bottomMargin = CssValueParser.parseInteger(bottomValue);
                break;
            }
            bottomIndex++;
        }
        ItemSink bottomSink = bottomMargin;
        if (bottomSink != null) {
            styles.replace(new Property("margin-bottom", bottomSink));
        }
        ItemSink leftMargin = null;
        String[] leftNames = {"marginwidth", "leftmargin"};
        int leftCount = leftNames.length;
        int leftIndex = 0;
        while (true) {
            if (leftIndex >= leftCount) {
                break;
            }
            String leftValue = element.resolveName(leftNames[leftIndex]);
            if (leftValue != null) {
                leftMargin = CssValueParser.parseInteger(leftValue);
                break;
            }
            leftIndex++;
        }
        ItemSink leftSink = leftMargin;
        if (leftSink != null) {
            styles.replace(new Property("margin-left", leftSink));
        }
        applyCommonAttributes((XmlNode) element, styles);
        // The text attribute is passed to parseColor as it is, and a colour is written only when
        // the parse yields a non-null value.
        ItemSink parseColor = CssValueParser.parseColor(element.resolveName("text"));
        if (parseColor != null) {
            styles.replace(new Property("color", parseColor));
        }
    }

    /**
     * The background attribute text becomes the image URL unchanged; when the attribute is absent,
     * nothing is written.
     */
    private static void addBackground(FlagHolder element, CopyOnWritePropertyMap styles) {
        String background = element.resolveName("background");
        if (background != null) {
            styles.replace(new Property("background-image", new UrlValue(background)));
        }
    }
}
