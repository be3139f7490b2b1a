/*
 * Works out where a list paragraph's label starts and ends and where the gap after it ends,
 * measuring widths with the label font. create reads the indents and label data through a
 * ListLabelHelper, takes the label width from a scaled picture or the measured label text, shifts
 * it by its alignment, then picks where the following separator ends. Only create builds
 * instances.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.ScaledFont;

/**
  Stores common metrics for list item.

  Internal use only.
*/
final class ListItemMetrics
{
    private ListItemMetrics(Paragraph paragraph)
    {
        mParagraph = paragraph;
    }

    /**
      Obtains width of the specified string.
    */
    final double measureText(String value)
    {
        return measureString(mParagraph, value);
    }

    /**
      Left indent value.
    */
    final double getLeftIndent()
    {
        return mLeftIndent;
    }

    /**
      Offset of list label start from left border.
    */
    final double getLabelPosition()
    {
        return mLabelPosition;
    }

    /**
      Offset of tab stop after label from left border.
    */
    final double getTabPosition()
    {
        return mTabPosition;
    }

    /**
      Width of the list label.
    */
    final double getLabelWidth()
    {
        return mLabelWidth;
    }

    /**
      True if the label width was taken from the label symbol.
    */
    final boolean hasSymbolWidth()
    {
        return mHasSymbolWidth;
    }

    /**
      Width of tab stop after the label.
    */
    final double getTabWidth()
    {
        return mTabWidth;
    }

    /*internal*/
    static ListItemMetrics create(Paragraph paragraph)
    {
        return create(paragraph, 1);
    }

    static ListItemMetrics create(Paragraph paragraph, int dup)
    {
        ListLabelHelper helper = ListLabelHelper.forParagraphPair(
            paragraph,
            paragraph.buildParaProps(3),
            paragraph.buildParaProps(19),
            dup);

        helper.isListItem();

        double indent = helper.getFirstLineIndent();
        double leftIndent = helper.getLeftIndent();

        // A non-zero width means the label is a picture, and that width is then used instead of
        // measuring the label text.
        double symbolWidth = measureSymbolWidth(helper);

        double textWidth;
        if (DoubleUtil.isZero(symbolWidth))
        {
            textWidth = measureString(paragraph, helper.getLabelString());
        }
        else
            textWidth = symbolWidth;

        double alignmentOffset;
        // The offset is how far the label's end lies past labelPosition: code 0 puts the label's
        // start there, code 2 its end, and code 1 centres it. Any other code throws.
        switch (helper.getListLevel().getAlignment())
        {
            case 0:
                alignmentOffset = textWidth;
                break;
            case 2:
                alignmentOffset = 0;
                break;
            case 1:
                alignmentOffset = textWidth / 2;
                break;
            default:
                throw new IllegalArgumentException();
        }

        // Example: left indent 36 and first-line indent -18 give labelPosition 18; with a 10-wide
        // label and code 1, labelEnd is 23 and the stored label position is 23 - 10 = 13.
        double labelPosition = leftIndent + indent;
        double labelEnd = labelPosition + alignmentOffset;
        double tabStopEnd;
        // Code 0 ends at the first effective tab stop at or past labelEnd, or at the left indent
        // if none reaches it; code 1 adds one space width; code 2 and unknown codes end at
        // labelEnd, giving a tab width of zero.
        switch (helper.getTrailingCharacter())
        {
            case 0:
                // Example: labelEnd 23 with stops at 18 and 36 skips 18 and takes 36, so the tab
                // width is 13; the first stop in array order that qualifies wins.
                TabStopValue[] tabs = NodeUtils.getEffectiveTabStops(paragraph, true, dup);
                tabStopEnd = leftIndent;
                for (TabStopValue tab : tabs)
                {
                    if (tab.getPosition() >= labelEnd)
                    {
                        tabStopEnd = tab.getPosition();
                        break;
                    }
                }
                break;
            case 1:
                double spaceWidth = measureString(paragraph, " ");
                tabStopEnd = labelEnd + spaceWidth;
                break;
            case 2:
                tabStopEnd = labelEnd;
                break;
            default:
                tabStopEnd = labelEnd;
                break;
        }
        
        ListItemMetrics metrics = new ListItemMetrics(paragraph);
        metrics.mLeftIndent = leftIndent;
        metrics.mTabPosition = tabStopEnd;
        metrics.mLabelPosition = labelEnd - textWidth;
        metrics.mTabWidth = tabStopEnd - labelEnd;
        metrics.mLabelWidth = textWidth;
        metrics.mHasSymbolWidth = !DoubleUtil.isZero(symbolWidth);
        return metrics;
    }

    private static double measureString(Paragraph paragraph, String text)
    {
        paragraph.getListLabel();
        Font font = paragraph.getListLabel().getFont();

        // A label font with no positive size is measured at size 10.
        double fontSize = 10;
        if (font.getSize() > 0)
            fontSize = font.getSize();
        ScaledFont scaledFont = paragraph.getDocument().getCustomProperties().createGlyphs(font.getName(), (float)fontSize, font.getBoldItalicFlags());
        return scaledFont.getTextWidthPoints(text);
    }

    private static double measureSymbolWidth(ListLabelHelper helper)
    {
        ShapeBase shape = helper.getShape();
        Font font = helper.createLabelFont();
        double fontSize = font.getSize();
        double symbolWidth;
        // Scales the picture so its height equals the font size: a 20 by 40 picture with size 10
        // gives ratio 10 / 40 = 0.25 and width 5. With no picture or no positive size the result
        // is zero, so create measures the label text.
        if (shape != null && fontSize > 0)
        {
            float heightForAspectRatio = (float)fontSize;
            Shape sp = (Shape)shape;
            long packedSize = shape.getSizePacked();
            float aspectRatio = heightForAspectRatio / PackedPoint.getY(packedSize);

            // The low 32 bits of the packed size hold the width.
            symbolWidth = Float.intBitsToFloat((int)packedSize) * aspectRatio;
        }
        else
            symbolWidth = 0;
        return symbolWidth;
    }

    private double mLeftIndent;
    private double mLabelPosition;
    private double mTabPosition;
    private double mTabWidth;
    private double mLabelWidth;
    private boolean mHasSymbolWidth;
    private Paragraph mParagraph;
}
