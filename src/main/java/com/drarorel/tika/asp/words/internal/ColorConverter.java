package com.drarorel.tika.asp.words.internal;

public abstract class ColorConverter
{
    
    /**
     * Converts three-component value to RGB 
     * @param c1 the first component
     * @param c2 the second component
     * @param c3 the third component
     * @param rgb an array for storing the resulting RGB values
     * */
    public abstract void convertToRgb(float c1, float c2, float c3, float[] rgb);

}
