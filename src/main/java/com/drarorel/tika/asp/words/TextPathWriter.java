/*
 * Collects text-path settings by numeric id and writes them as a single v:textpath element. The
 * element carries an on attribute, a CSS style string built with CssStyleBuilder, and the
 * fitshape, trim, fitpath, xscale and string attributes. Several ids are turned into CSS keywords,
 * and boolean ids are formatted through VmlValueFormatter. setProperty must be called before
 * writeTextPath; if it was never called, no element is written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TextPathWriter {
    TextPathWriter(WordXmlWriter writer) {
        this.writer = writer;
        this.attributeWriter = new AttributeWriter(writer);
    }

    private WordXmlWriter writer;
    private AttributeWriter attributeWriter;

    // 设置的值计数
    private int setCount = 0;
    private Object textPathOn;
    private String fitShape;
    private String trim;
    private String fitPath;
    private String xScale;
    private String text;
    private String fontFamily;
    private String fontSize;
    private String fontWeight;
    private String fontStyle;
    private String fontVariant;
    private String textAlign;
    private String textSpacing;
    private String textReverse;
    private String rotateLetters;
    private String textKern;
    private String textSpacingMode;
    private String sameLetterHeights;
    private String textShadow;
    private String textDecoration;

    final void setProperty(int id, Object value) {
        setCount++;

        switch (id) {
            case 192:
                // CRLF line endings are normalised to LF before the text is stored.
                text = ((String) value).replace("\r\n", "\n");
                break;
            case 197:
                fontFamily = (String) value;
                break;
            case 194:
                textAlign = AttributeValueParser.formatTextAlign((int) value);
                break;
            case 195:
                // The formatted number gets a "pt" suffix, so 36 is stored as its formatted form
                // followed by "pt".
                fontSize = VmlValueFormatter.formatNullableInt((int) value) + "pt";
                break;
            case 196:
                textSpacing = VmlValueFormatter.formatNullableInt((int) value);
                break;
            case 250:
                // For these boolean ids, false does not clear the field; it leaves any earlier
                // value in place.
                if ((boolean) value)
                    fontWeight = "bold";
                break;
            case 251:
                if ((boolean) value)
                    fontStyle = "italic";
                break;
            case 255:
                // Ids 255 and 252 share textDecoration, so when both are true, whichever is set
                // later wins.
                if ((boolean) value)
                    textDecoration = "line-through";
                break;
            case 252:
                if ((boolean) value)
                    textDecoration = "underline";
                break;
            case 253:
                if ((boolean) value)
                    textShadow = "auto";
                break;
            case 254:
                if ((boolean) value)
                    fontVariant = "small-caps";
                break;
            case 240:
                textReverse = VmlValueFormatter.formatNullableBool(value);
                break;
            case 241:
                textPathOn = VmlValueFormatter.formatNullableBool(value);
                break;
            case 242:
                rotateLetters = VmlValueFormatter.formatNullableBool(value);
                break;
            case 248:
                sameLetterHeights = VmlValueFormatter.formatNullableBool(value);
                break;
            case 243:
                textKern = VmlValueFormatter.formatNullableBool(value);
                break;
            case 244:
                if ((boolean) value)
                    textSpacingMode = "tightening";
                break;
            case 249:
                xScale = VmlValueFormatter.formatNullableBool(value);
                break;
            case 245:
                fitShape = VmlValueFormatter.formatNullableBool(value);
                break;
            case 247:
                fitPath = VmlValueFormatter.formatNullableBool(value);
                break;
            case 246:
                trim = VmlValueFormatter.formatNullableBool(value);
                break;
        }
    }

    final void writeTextPath() {
        if (setCount <= 0)
            return;

        writer.writeStartElement("v:textpath");

        // The on value is compared against the default "f".
        attributeWriter.writeIfChanged("on", textPathOn, "f");

        CssStyleBuilder ss = new CssStyleBuilder();
        // Only fontFamily is checked for emptiness here. The other entries are passed as they are,
        // including nulls, and CssStyleBuilder.add decides what to keep.
        if (StringUtil2.isNotEmpty(fontFamily)) {
            ss.addFontFamily(fontFamily);
        }
        ss.add("font-size", fontSize);
        ss.add("font-weight", fontWeight);
        ss.add("font-style", fontStyle);
        ss.add("font-variant", fontVariant);

        ss.add("v-text-align", textAlign);
        ss.add("v-rotate-letters", rotateLetters);
        ss.add("v-same-letter-heights", sameLetterHeights);
        ss.add("v-text-kern", textKern);
        ss.add("v-text-reverse", textReverse);
        ss.add("v-text-spacing", textSpacing);
        ss.add("v-text-spacing-mode", textSpacingMode);
        ss.add("mso-text-shadow", textShadow);
        ss.add("text-decoration", textDecoration);
        // The style attribute is written only when the built CSS string is not empty.
        writer.writeAttributeIfNotEmpty("style", ss.toCssString());

        attributeWriter.writeIfChanged("fitshape", fitShape, "f");
        attributeWriter.writeValue("trim", trim);
        attributeWriter.writeValue("fitpath", fitPath);
        attributeWriter.writeValue("xscale", xScale);
        attributeWriter.writeValue("string", text);

        writer.endElement();
    }
}
