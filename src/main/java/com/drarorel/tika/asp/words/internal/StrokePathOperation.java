package com.drarorel.tika.asp.words.internal;

/**
 * Creates a new ColorPairEffect on each call from the stored path type and fill colour, plus a
 * second colour taken from the context.
 */
final class StrokePathOperation extends PathOperation {
    public StrokePathOperation(int pathType, Color2 fill) {
        this.pathType = pathType;
        this.fill = fill;
    }

    @Override
    public final FillFormat2 createOperation(FillContext context) {
        // Mode 2 takes the context's secondary colour; every other mode uses black.
        Color2 color2 = (context.getMode() == 2 ? context.getSecondaryColor() :
                Color2.BLACK);
        return new ColorPairEffect(pathType, fill, color2);
    }

    private int pathType;
    private Color2 fill;
}
