/*
 * Turns one element node into an immutable set of style declarations by dispatching to a handler
 * chosen for that node. The handler table is built on the first convert call and then reused.
 * Lookups go by the node's prefix and fall back to an EmptyElementHandler for names without an
 * entry. A node whose value text equals the SVG namespace string goes to a separate
 * SvgElementHandler instead. formId is passed into the handlers built with an argument, and depth
 * into every apply call.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;

final class HtmlElementConverter {

    /**
     * form is passed to the handlers for form, img, input, object, table, td and th. edges is the
     * depth handed to every handler call.
     */
    HtmlElementConverter(int form, int edges) {
        formId = form;
        depth = edges;
    }

    /**
     * Each call fills a new CopyOnWritePropertyMap and returns toImmutable of it. SVG nodes get a
     * single apply call on the SVG handler; all other nodes get applyAll on the handler found by
     * prefix.
     */
    final CssDeclarations convert(XmlNode xmlNode) {
        registerHandlers();
        var styles = new CopyOnWritePropertyMap();
        if ("http://www.w3.org/2000/svg".equals(xmlNode.getValueText())) {
            svgHandler.apply(xmlNode, styles, depth);
        } else {
            findHandler(xmlNode).applyAll(xmlNode, styles, depth);
        }
        return styles.toImmutable();
    }

    /**
     * Builds the table only once per converter: later calls see that handlers is non-null and
     * return. Each tag gets its own handler instance even when classes repeat, such as
     * ImageHandler for applet and embed, ObjectAlignHandler for img and object, and
     * TableCellStyler for tbody, tfoot and thead.
     */
    private void registerHandlers() {
        if (handlers != null) {
            return;
        }

        handlers = new AttrMap<>(false);
        handlers.add("a", new HyperlinkStyle());
        handlers.add("abbr", new TitleStyle());
        handlers.add("address", new FontStyleDisplayHandler());
        handlers.add("article", new InlineDisplayHandler());
        handlers.add("aside", new BlockDisplayHandler());
        handlers.add("applet", new ImageHandler());
        handlers.add("b", new FontWeightHandler());
        handlers.add("big", new FontSizeHandler());
        handlers.add("bdo", new UnicodeBidiHandler());
        handlers.add("blockquote", new BlockMarginHandler());
        handlers.add("body", new BodyTagHandler());
        handlers.add("br", new ClearHandler());
        handlers.add("caption", new CaptionTagHandler());
        handlers.add("center", new CenteredBlockStyle());
        handlers.add("cite", new FontStyleHandler());
        handlers.add("code", new FontFamilyStyle());
        handlers.add("col", new CellWidthStyle());
        handlers.add("colgroup", new TableRulesStyle());
        handlers.add("del", new NoOpStyleRule());
        handlers.add("dfn", new FontStyleRule3());
        handlers.add("dir", new ListStyleRule2());
        handlers.add("div", new DisplayBlockChildStyleRule());
        handlers.add("dd", new DisplayStyleRule());
        handlers.add("dl", new DisplayBlockStyleRule());
        handlers.add("dt", new DisplayHandler());
        handlers.add("em", new ItalicHandler());
        handlers.add("embed", new ImageHandler());
        handlers.add("figcaption", new HiddenTagHandler());
        handlers.add("figure", new BlockquoteTagHandler());
        handlers.add("font", new FontTagHandler());
        handlers.add("footer", new DisplayAttributeWriter());
        handlers.add("form", new BlockElementStyler(formId));
        handlers.add("h1", new Heading1Handler());
        handlers.add("h2", new Heading2Handler());
        handlers.add("h3", new Heading3Handler());
        handlers.add("h4", new Heading4Handler());
        handlers.add("h5", new Heading5Handler());
        handlers.add("h6", new Heading6Handler());
        handlers.add("header", new HiddenElementHandler3());
        handlers.add("hgroup", new HiddenElementHandler2());
        handlers.add("hr", new HorizontalRuleHandler());
        handlers.add("html", new HiddenElementHandler());
        handlers.add("i", new ItalicTagHandler());
        handlers.add("iframe", new FrameTagHandler());
        handlers.add("img", new ObjectAlignHandler(formId));
        handlers.add("input", new ImageAttrHandler(formId));
        handlers.add("ins", new NoOpHandler2());
        handlers.add("kbd", new FontFamilyHandler2());
        handlers.add("legend", new DisplayNoneHandler());
        handlers.add("li", new ListTypeHandler());
        handlers.add("listing", new PreStyle());
        handlers.add("mark", new ColorStyle2());
        handlers.add("marquee", new ImageStyler());
        handlers.add("menu", new ListStyler());
        handlers.add("nav", new DisplayStyler());
        handlers.add("object", new ObjectAlignHandler(formId));
        handlers.add("ol", new ListTypeStyle());
        handlers.add("p", new HiddenStyler());
        handlers.add("plaintext", new PreformattedStyler());
        handlers.add("pre", new StyleWriter2());
        handlers.add("s", new TextDecorationRule2());
        handlers.add("samp", new FontFamilyRule2());
        handlers.add("section", new DisplayRule());
        handlers.add("select", new SansSerifFontRule());
        handlers.add("small", new FontSizeRule2());
        handlers.add("strike", new TextDecorationRule());
        handlers.add("strong", new FontWeightRule());
        handlers.add("sub", new SubTagHandler());
        handlers.add("summary", new SummaryHandler());
        handlers.add("sup", new SupTagHandler());
        handlers.add("table", new TableAttributeStyler(formId));
        handlers.add("tbody", new TableCellStyler());
        handlers.add("td", new TableCellStyle(formId));
        handlers.add("textarea", new WrapElementHandler());
        handlers.add("tfoot", new TableCellStyler());
        handlers.add("th", new TableCellStyle(formId));
        handlers.add("thead", new TableCellStyler());
        handlers.add("tr", new TableRowHandler());
        handlers.add("tt", new FontFamilyHandler());
        handlers.add("u", new TextDecorationHandler());
        handlers.add("ul", new ListStyleHandler());
        handlers.add("var", new FontStyleRule2());
        handlers.add("video", new ParagraphStyles());
        handlers.add("xmp", new TextDefaultStyles());

        // Created in the same call as the table, so both are set whenever handlers is non-null.
        // findHandler and the SVG branch of convert rely on this.
        defaultHandler = new EmptyElementHandler();
        svgHandler = new SvgElementHandler();
    }

    /**
     * A name without an entry yields null from the lookup and falls back to defaultHandler, so the
     * result is non-null once registerHandlers has run.
     */
    private AttributeStyleMapper findHandler(XmlNode xmlNode) {
        var m = CollectionUtil.get(handlers, xmlNode.getPrefix());
        if (m != null) {
            return m;
        }
        return this.defaultHandler;
    }

    /**
     * Passed unchanged as the last argument of every handler call in convert.
     */
    private int depth;

    /**
     * Handed to the constructors of the handlers that take an argument.
     */
    private int formId;

    private SvgElementHandler svgHandler;

    private EmptyElementHandler defaultHandler;

    private AttrMap<ElementStyleHandler> handlers;
}
