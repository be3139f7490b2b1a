/*
 * Defines text-align with ALIGN_DEFAULT as its default and accepts only the left, right, center
 * and justify keywords.
 */
package tika.words;

final class TextAlignProperty extends ZoomableProperty {

    TextAlignProperty() {
        super("text-align", true, ItemSink.ALIGN_DEFAULT);
    }

    @Override
    final PropertyValue resolveValue(PropertyValue propertyValue, MatchResult matchResult) {
        PropertyValue valueToUse = propertyValue;
        // An auto value is replaced before the superclass resolves it. An explicit matched
        // text-align other than the default wins; with no declaration, or only the default, the
        // value is built from the direction of the matched rules.
        if (propertyValue.matchesSingle(ItemSink.ALIGN_AUTO)) {
            final Declaration declaration = matchResult.getMatchedRules().getDeclaration("text-align");
            if (declaration != null && !declaration.getValue().matchesSingle(ItemSink.ALIGN_DEFAULT)) {
                valueToUse = declaration.getValue();
            } else {
                final int direction = CssValueUtils.directionOf(matchResult.getMatchedRules());
                valueToUse = CssValueUtils.newDirectionValue(direction);
            }
        }

        return super.resolveValue(valueToUse, matchResult);
    }

    @Override
    protected final boolean accepts(ItemSink sink) {
        return sink.matches(ItemSink.ALIGN_LEFT) ||
                sink.matches(ItemSink.ALIGN_RIGHT) ||
                sink.matches(ItemSink.ALIGN_CENTER) ||
                sink.matches(ItemSink.ALIGN_JUSTIFY);
    }
}
