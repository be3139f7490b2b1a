/*
 * Base for per-side border shorthands: subclasses name the width, style and color longhands, and
 * this class gathers their current values into one composite value and supplies matchers for the
 * three parts.
 */
package com.drarorel.tika.asp.words;

abstract class ShorthandBorderProperty
        extends AbstractSequenceMatcher {

    private ShapeFinder[] shapeFinders;

    protected ShorthandBorderProperty(String name) {
        super(name, false);
    }

    @Override
    protected final CssPropertyValue buildValue(PropertySet properties) {
        // Looks up each longhand declaration by name and takes its first term; a missing
        // declaration contributes null, so the composite may hold any mix of nulls.
        CssDeclaration widthNode =
                properties.get(getWidthProperty().getName());

        CssDeclaration styleNode =
                properties.get(getStyleProperty().getName());

        CssDeclaration colorNode =
                properties.get(getColorProperty().getName());

        return new LinearGradientValue(
                widthNode != null
                        ? widthNode.getValue().getFirstTerm()
                        : null,
                styleNode != null
                        ? styleNode.getValue().getFirstTerm()
                        : null,
                colorNode != null
                        ? colorNode.getValue().getFirstTerm()
                        : null
        );
    }

    @Override
    protected final ShapeFinder[] getSubProperties() {
        // Built once on first call and cached, so the subclass getters are read only then; order
        // is width, style, color, the same as in buildValue.
        if (shapeFinders != null) {
            return shapeFinders;
        }

        shapeFinders = new ShapeFinder[] {
                new ShapeFinder(getWidthProperty(), false),
                new ShapeFinder(getStyleProperty(), false),
                new ShapeFinder(getColorProperty(), false)
        };

        return shapeFinders;
    }

    protected abstract AttributeDefinition getWidthProperty();

    protected abstract AttributeDefinition getStyleProperty();

    protected abstract AttributeDefinition getColorProperty();
}
