/*
 * Checks that reading a linear gradient which inherits from another gradient through href does not
 * change the referenced template node.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** SVG gradients read into fills. */
class GradientReaderTest {
    @Test
    void aGradientThatReferencesATemplateLeavesTheTemplateUnchanged() {
        // The template is found only through the ids map passed to SvgContext, keyed by the same
        // "a" that the href "#a" points to.
        HashMap<String, String> templateAttrs = new HashMap<>();
        templateAttrs.put("id", "a");
        SvgNode template = new SvgNode("linearGradient", "", templateAttrs, null);
        HashMap<String, SvgNode> ids = new HashMap<>();
        ids.put("a", template);
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("id", "b");
        attrs.put("href", "#a");
        attrs.put("x2", "0.5");

        GradientReader.readPaint(new SvgContext(null, null, ids, null, null, null, null),
                new SvgNode("linearGradient", "", attrs, null));

        // After the read, the template must still have id "a" and no x2, so the referencing
        // gradient's own attributes are not copied back into it.
        assertEquals("a", template.getId());
        assertFalse(template.hasAttribute("x2"));
    }
}
