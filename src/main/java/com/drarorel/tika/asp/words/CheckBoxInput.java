/*
 * Builds a check box from an embedded OLE control stored in a compound file, parsing the control's
 * encoded markup and recording whether its input element carries a checked attribute, which
 * getChecked returns.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompoundFile;

class CheckBoxInput extends OleObjectEmbedding
{
    CheckBoxInput(final CompoundFile source) throws Exception {
        super(source);
        // Reads the control's OCXDATA text as markup and finds its input element.
        final HtmlDomElement element4 = LanguageDocument.loadFromText(this.getEncodedData()).getRoot().findChild("input");
        for (final DomAttribute name : element4.getAttributeMap()) {
            if ("checked".equals(name.getName())) {
                this.checked = true;
                return;
            }
        }
    }
    
    final boolean getChecked() {
        return this.checked;
    }
    
    private boolean checked;
}
