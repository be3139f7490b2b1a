package com.drarorel.tika.asp.words;

/**
 * Image bytes, colors, opacity, the cropped and on flags and the z-order index can be set.
 * Rotation, scales, offset and alignment are read-only here. Only getImageBytes and computeShading
 * may throw.
 */
interface ImageShape {
    void setImageBytes(byte[] bytes);

    com.drarorel.tika.asp.words.internal.Color getColorValue();

    void setColorValue(com.drarorel.tika.asp.words.internal.Color color);

    com.drarorel.tika.asp.words.internal.Color getBorderColor();

    ResourceRef[] getResourceRefs();

    double getOpacity();

    void setOpacity(double opacity);

    double getRotation();

    boolean getOn();

    void setOn(boolean on);

    byte[] getImageBytes() throws Exception;

    double getScaleX();

    void attachTo(ShapeBase shape);

    boolean isCropped();

    void setCropped(boolean cropped);

    double getScaleY();

    double getOffsetX();

    int getAlignment();

    int getZOrderIndex();

    void setZOrderIndex(int index);

    Shading computeShading(BubbleDrawContext context) throws Exception;
}
