/*
 * Lets the code that reads or writes a shape's outline work through one contract, whichever store
 * backs it. Every property comes as a getter and setter pair except the picture and the fill kind,
 * which are read-only here; the dash, join, cap, line style and arrow properties are plain int
 * codes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * The settings of a shape's outline. LineFormat keeps them in its own property set, while
 * LineFormatImpl reads and writes them as attributes of the shape.
 */
interface OutlineSettings
{
    boolean getOn();

    void setOn(boolean value);

    /** The line width in points. */
    double getWeight();

    void setWeight(double value);

    /** The fore colour of the line. */
    Color2 getColor();

    void setColor(Color2 value);

    /** The second colour, used by patterned lines. */
    Color2 getBackColor();

    void setBackColor(Color2 value);

    /**
     * The int style properties from here on carry codes with no named type; only the codes of the
     * fill kind are listed in this interface.
     */
    int getDashStyle();

    void setDashStyle(int value);

    int getJoinStyle();

    void setJoinStyle(int value);

    int getEndCap();

    void setEndCap(int value);

    int getLineStyle();

    void setLineStyle(int value);

    int getStartArrowType();

    void setStartArrowType(int value);

    int getStartArrowWidth();

    void setStartArrowWidth(int value);

    int getStartArrowLength();

    void setStartArrowLength(int value);

    int getEndArrowType();

    void setEndArrowType(int value);

    int getEndArrowWidth();

    void setEndArrowWidth(int value);

    int getEndArrowLength();

    void setEndArrowLength(int value);

    double getOpacity();

    void setOpacity(double value);

    /** The picture of a picture-filled line, or null. */
    byte[] getImageBytes() throws Exception;

    /** How the line is filled: 0 solid, 1 pattern, 2 tiled picture, 3 stretched picture. */
    int getFillKind();
}
