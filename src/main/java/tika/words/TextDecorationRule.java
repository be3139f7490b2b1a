/*
 * Style handler that sets the element's text-decoration to underline, replacing any value already
 * in the map.
 */
package tika.words;

/**
 * 设置元素 text-decoration 的规则。
 */
final class TextDecorationRule extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder node, CopyOnWritePropertyMap li) {
        li.replace(new Property("text-decoration", new KeywordValueList(CssValue.UNDERLINE)));
    }
}
