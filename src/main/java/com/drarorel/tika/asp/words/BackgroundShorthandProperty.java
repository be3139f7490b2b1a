/*
 * Describes the background shorthand over five longhands taken from a shared registry: color,
 * image, repeat, attachment and position. getSubProperties lists them in that order. buildValue
 * gathers whichever of them a parsed set holds into one combined value.
 */
package com.drarorel.tika.asp.words;

final class BackgroundShorthandProperty extends AbstractSequenceMatcher {
    private PropertyRegistry backgroundSet;
    /**
     * Built on first use by getSubProperties and then reused, so later calls return the same
     * array.
     */
    private ShapeFinder[] longhands;

    BackgroundShorthandProperty(PropertyRegistry propertySet) {
        super("background", false);
        this.backgroundSet = propertySet;
    }

    @Override
    protected final CssPropertyValue buildValue(PropertySet sh) {
        BackgroundColorProperty backgroundColorProperty = this.backgroundSet.getBackgroundColor();
        CssDeclaration colorProperty = sh.get(backgroundColorProperty.getName());
        CssDeclaration imageProperty = sh.get(this.backgroundSet.getBackgroundImage().getName());
        CssDeclaration repeatProperty = sh.get(this.backgroundSet.getBackgroundRepeat().getName());
        CssDeclaration attachmentProperty = sh.get(this.backgroundSet.getBackgroundAttachment().getName());
        CssDeclaration positionProperty = sh.get(this.backgroundSet.getBackgroundPosition().getName());
        if (positionProperty != null) {
            positionProperty.getValue();
        }
        // Each missing longhand is passed as null. The position is passed as a whole
        // BackgroundPositionValue rather than its first term, so both x and y are kept.
        return new LinearGradientValue(colorProperty != null ? colorProperty.getValue().getFirstTerm() : null, imageProperty != null ? imageProperty.getValue().getFirstTerm() : null, repeatProperty != null ? repeatProperty.getValue().getFirstTerm() : null, attachmentProperty != null ? attachmentProperty.getValue().getFirstTerm() : null, positionProperty != null ? (BackgroundPositionValue) positionProperty.getValue() : null);
    }

    @Override
    protected final ShapeFinder[] getSubProperties() {
        if (this.longhands != null) {
            return this.longhands;
        }
        ShapeFinder[] subProperties = new ShapeFinder[5];
        // Every longhand here is wrapped with the flag false, while the border-width shorthand
        // passes true.
        subProperties[0] = new ShapeFinder(this.backgroundSet.getBackgroundColor(), false);
        subProperties[1] = new ShapeFinder(this.backgroundSet.getBackgroundImage(), false);
        subProperties[2] = new ShapeFinder(this.backgroundSet.getBackgroundRepeat(), false);
        subProperties[3] = new ShapeFinder(this.backgroundSet.getBackgroundAttachment(), false);
        subProperties[4] = new ShapeFinder(this.backgroundSet.getBackgroundPosition(), false);
        this.longhands = subProperties;
        return this.longhands;
    }
}
