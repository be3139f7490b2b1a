package com.drarorel.tika.asp.words;

/**
 * The fill settings behind a Fill: colours, opacities, gradient and picture settings. The names
 * follow Fill, which reads and writes every setting through this interface; the comments give the
 * fill setting each one stands for. Only getImageBytes and createShading may throw.
 */
interface ImageShape {
    void setImageBytes(byte[] bytes);

    /**
     * The fill (fore) colour.
     */
    com.drarorel.tika.asp.words.internal.Color2 getForeColor();

    void setForeColor(com.drarorel.tika.asp.words.internal.Color2 color);

    /**
     * The fill back colour, the second colour of a pattern or two-colour gradient.
     */
    com.drarorel.tika.asp.words.internal.Color2 getBackColor();

    ResourceRef[] getGradientStops();

    double getOpacity();

    void setOpacity(double opacity);

    /**
     * The gradient angle, in degrees.
     */
    double getScaleX();

    boolean getOn();

    void setOn(boolean on);

    byte[] getImageBytes() throws Exception;

    /**
     * The opacity of the back colour.
     */
    double getScale();

    void setShape(ShapeBase shape);

    /**
     * The shade flag of the fill (its "aspect" setting).
     */
    boolean isFilled();

    void setFilled(boolean filled);

    /**
     * The horizontal focus position of a gradient, as a fraction of the shape.
     */
    double getGradientAngle();

    /**
     * The vertical focus position of a gradient, as a fraction of the shape.
     */
    double getGradientOffset();

    /**
     * The gradient focus, in percent.
     */
    int getTextureAlignment();

    /**
     * The fill type: solid, pattern, texture, picture or one of the gradient kinds.
     */
    int getPatternType();

    void setPatternType(int type);

    Shading createShading(RenderContext2 context) throws Exception;
}
