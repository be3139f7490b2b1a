/*
 * Presentational rule that replaces the font family with a monospace list and, when the wrap
 * attribute equals off in any letter case, sets white-space to nowrap; a missing attribute reads
 * as empty.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class NoBrHandler
extends PresentationalRule
{
    @Override
    protected final void applyRule (StyledElement element,
                                     PropertyMapBuilder styles)
    {
        styles.replace(new StyleProperty("font-family", new FontValueList(CssValue.MONOSPACE)));

        if ("off".equals(MessageFormatter.toLower(element.getAttributeValue("wrap", ""))))
            styles.replace(new StyleProperty("white-space", CssValue.NOWRAP));
    }
}
