/*
 * Turns one HTML element into a PropertySet by letting a single rule object write into a fresh
 * PropertyMapBuilder. The rule table keyed by tag name is built lazily on the first convert call
 * and then reused for the life of the converter. Elements in the SVG namespace bypass the table
 * and go to a dedicated SVG converter. Any other tag goes to its table entry, or to a default
 * renderer when it has none. The constructor's context feeds only the handlers that take it at
 * table build time, while mode is passed to every render call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;

/**
 * 按标签名选择规则，将 HTML 元素转换为属性集；SVG 命名空间的元素由单独的转换器处理。
 * 维护上下文和模式信息。
 */
final class HtmlElementConverter
{
    /**
     * context is read only while the table is built, so a converter keeps the context it was
     * created with for all its handlers.
     */
    HtmlElementConverter(int context, int mode)
    {
        this.context = context;
        this.mode = mode;
    }

    final PropertySet convert(XmlNode element)
    {
        // Must run before findHandler, because handlers stays null until this first build. Later
        // calls return at once.
        initHandlers();

        PropertyMapBuilder builder = new PropertyMapBuilder();
        // The namespace test comes first, so an SVG element named "a" reaches the SVG converter,
        // not the link rule registered for "a".
        if ("http://www.w3.org/2000/svg".equals(element.getElementNamespace()))
        {
            svgHandler.render(element, builder, mode);
        }
        else
        {
            findHandler(element).render(element, builder, mode);
        }

        // A new builder per call means no properties leak from one converted element into the
        // next.
        return builder.build();
    }

    private void initHandlers()
    {
        // The three handler fields are filled together below, so a non-null table also means the
        // default and SVG handlers exist.
        if (handlers != null)
        {
            return;
        }

        handlers = new OrderedMap<>(false);
        // Tags that share a rule type, such as "em", "i", "cite" and "var" with ItalicStyleRule,
        // each get their own instance.
        handlers.put("a", new LinkStyleRule());
        handlers.put("abbr", new TitleBorderRule());
        handlers.put("address", new DisplayItalicHandler());
        handlers.put("article", new DisplayValueAltHandler());
        handlers.put("aside", new DisplayValueHandler());
        handlers.put("applet", new ImageAlignRule());
        handlers.put("b", new FontWeightHandler());
        handlers.put("big", new FontSizeHandler());
        handlers.put("bdo", new UnicodeBidiHandler());
        handlers.put("blockquote", new BlockIndentStyler());
        handlers.put("body", new BodyStyler());
        handlers.put("br", new ClearHandler());
        handlers.put("caption", new CaptionStyler());
        handlers.put("center", new CaptionStyle());
        handlers.put("cite", new ItalicStyleRule());
        handlers.put("code", new MonospaceFontHandler());
        handlers.put("col", new ColumnStyle());
        handlers.put("colgroup", new BlockHiddenStyle());
        handlers.put("del", new EmptyStyle());
        handlers.put("dfn", new ItalicFontStyle());
        handlers.put("dir", new ListStyleApplier());
        handlers.put("div", new RecursiveDisplayStyle());
        handlers.put("dd", new BlockquoteStyleRule());
        handlers.put("dl", new BlockDisplayStyle());
        handlers.put("dt", new BlockDisplayRule());
        handlers.put("em", new ItalicStyleRule());
        handlers.put("embed", new ImageAlignRule());
        handlers.put("figcaption", new BlockDisplayHandler());
        handlers.put("figure", new IndentHandler());
        handlers.put("font", new FontElementHandler());
        handlers.put("footer", new HiddenElementStyle());
        // Only form, img, input, object, table, td and th take the converter's context in their
        // constructors.
        handlers.put("form", new BlockStyleRule(context));
        handlers.put("h1", new Heading1Styler());
        handlers.put("h2", new Heading2Styler());
        handlers.put("h3", new Heading3Styler());
        handlers.put("h4", new Heading4Styler());
        handlers.put("h5", new Heading5Styler());
        handlers.put("h6", new Heading6Styler());
        handlers.put("header", new BlockWrapperStyler());
        handlers.put("hgroup", new BlockContainerStyler());
        handlers.put("hr", new HorizontalRuleStyler());
        handlers.put("html", new BlockStyler());
        handlers.put("i", new ItalicStyleRule());
        handlers.put("iframe", new IFrameAttributeHandler());
        // "img" and "object" are given separate AlignHandler instances built with the same
        // context.
        handlers.put("img", new AlignHandler(context));
        handlers.put("input", new ImageHandler(context));
        handlers.put("ins", new NoopHandler());
        handlers.put("kbd", new MonospaceFontHandler());
        handlers.put("legend", new DisplayBlockHandler());
        handlers.put("li", new OrderedListTypeHandler());
        handlers.put("listing", new TextDefaultsStyle());
        handlers.put("mark", new MarkHandler());
        handlers.put("marquee", new ImageSpacingStyler());
        handlers.put("menu", new ListTypeStyler());
        handlers.put("nav", new BlockDisplayStyler());
        handlers.put("object", new AlignHandler(context));
        handlers.put("ol", new OrderedListStyle());
        handlers.put("p", new VisibilityStyleWriter());
        handlers.put("plaintext", new TextDefaultsStyle());
        handlers.put("pre", new TextDefaultsStyle());
        handlers.put("s", new TextDecorationStyler());
        handlers.put("samp", new FontFamilyStyler());
        handlers.put("section", new DisplayStyler());
        handlers.put("select", new SansSerifFontStyler());
        handlers.put("small", new FontSizeStyler());
        handlers.put("strike", new UnderlineStyleRule());
        handlers.put("strong", new BoldStyleRule());
        handlers.put("sub", new SubscriptHandler());
        handlers.put("summary", new SummaryHandler());
        handlers.put("sup", new SuperscriptHandler());
        handlers.put("table", new TableElementHandler(context));
        handlers.put("tbody", new TableCellStyler());
        handlers.put("td", new HtmlTableCellRule(context));
        handlers.put("textarea", new NoBrHandler());
        handlers.put("tfoot", new TableCellStyler());
        handlers.put("th", new HtmlTableCellRule(context));
        handlers.put("thead", new TableCellStyler());
        handlers.put("tr", new TableRowHandler());
        handlers.put("tt", new FontFamilyHandler());
        handlers.put("u", new TextDecorationHandler());
        handlers.put("ul", new ListStyleHandler());
        handlers.put("var", new ItalicStyleRule());
        handlers.put("video", new FrameStyle());
        handlers.put("xmp", new TextDefaultsStyle());

        // Created in the same pass as the table, so findHandler and convert never see these fields
        // null once initHandlers has run.
        defaultHandler = new NoOpRenderer();
        svgHandler = new SvgConverter();
    }

    // 按标签名查找规则，未注册的标签使用默认规则。
    private AttributeMapper findHandler(XmlNode element)
    {
        AttributeMapper rule;
        // A tag with no entry, for example "span", gets null from the map and falls through to
        // defaultHandler.
        if ((rule = handlers.get(element.getTagName())) != null)
        {
            return rule;
        }

        return defaultHandler;
    }

    /**
     * Null until the first convert call builds it.
     */
    private OrderedMap<AttributeMapper> handlers;
    private NoOpRenderer defaultHandler;
    private SvgConverter svgHandler;
    private int context;
    private int mode;
}
