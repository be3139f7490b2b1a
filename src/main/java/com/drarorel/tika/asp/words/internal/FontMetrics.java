/*
 * Declares font measurements in points: character and string widths, plus ascent, descent and line
 * spacing, which are settable, beside read-only raw ascent and descent.
 */
package com.drarorel.tika.asp.words.internal;

public interface FontMetrics {
    float getCharWidthPoints(int code, float wordSpacing);

    float getRawCharWidthPoints(int code, float wordSpacing);

    float getTextWidthPoints(String value, float insetSpacing);

    float getAscentPoints();

    void setAscentPoints(float value);

    float getDescentPoints();

    void setDescentPoints(float value);

    float getLineSpacingPoints();

    void setLineSpacingPoints(float value);

    float getAscentRawPoints();

    float getDescentRawPoints();
}
