package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/** The inline style the HTML export resolves for an element. */
class CssStyleResolverTest {
    @Test
    void hrWithoutBorderStyleKeepsItsOwnStyle() throws Exception {
        HtmlSaveOptions options = new HtmlSaveOptions(SaveFormat.HTML);
        CssStyleResolver resolver = new CssStyleResolver(new CssNaming(new Document(), options, new ShadingStack()), options);
        StyleBlock style = new StyleBlock();
        style.setPercent("width", 33.0);
        assertNotNull(resolver.resolveStyle(new Element("hr"), style).get("width"));
    }
}
