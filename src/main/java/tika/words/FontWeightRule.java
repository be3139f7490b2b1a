/*
 * Style handler that sets the element's font-weight to bold, replacing any value already in the
 * map.
 */
package tika.words;

/**
 * 将元素字体设为粗体的规则。
 */
final class FontWeightRule extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder node, CopyOnWritePropertyMap li) {
        li.replace(new Property("font-weight", CssValue.BOLD));
    }
}
