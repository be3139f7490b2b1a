/*
 * Holds drawing defaults as mutable, package-private int and boolean fields with no accessors or
 * checks. Each new instance starts with the values written here, and code in the same package
 * reads or overwrites the fields directly.
 */
package com.drarorel.tika.asp.words;

final class DrawingDefaults
{
    int sizeScalePercent             = 50;
    int pageWidthEmu                 = 14745600;
    int originX                      = 0;
    int originY                      = 0;

    int outlineWidth                 = 5;
    int defaultMarginEmu             = 457200;
    int shadowOffsetX                = 0;
    int shadeRatio                   = 19661;

    int rotationAngle                = 0;
    int scaleX                       = 1;
    /**
     * The offset bounds are mirror images around zero, as are the coordinate bounds below.
     */
    int maxOffsetEmu                 = 1260000;
    int minOffsetEmu                 = -1260000;
    int maxExtentEmu                 = 9000000;
    int maxCoordinate                = 32768;
    int minCoordinate                = -32768;

    int upperBoundRatio              = 39322;          // 19661 * 2
    /**
     * This value and negativeHalfPercent differ only in sign.
     */
    int fractionPercent              = 50000;
    int skewAngle                    = 0;
    int fullPercent                  = 10000;
    /**
     * Both ratios are plain literals, so changing shadeRatio does not update them.
     */
    int lowerBoundRatio              = 39322;          // 19661 * 2
    int negativeHalfPercent          = -50000;

    int biasX                        = 0;
    int thresholdPercent             = 10000;
    int biasY                        = 0;
    int extraA                       = 0;
    int extraB                       = 0;

    boolean isHidden                 = false;
    boolean isLocked                 = false;
    boolean isVisible                = true;
    boolean isEnabled                = true;
    boolean isDefaultStyle           = true;
    boolean isEmbedded              = false;
    boolean isAutoFit               = false;

    int revisionCount                = 0;
}
