package tika.words;

import tika.words.internal.ContentSource;

class CheckboxInput extends OleEmbeddedControl
{
    CheckboxInput(final ContentSource source) throws Exception {
        super(source);
        // Reads the string returned by getClsid as markup and finds its input element.
        final Element4 element4 = LanguageDetector.loadFromString(this.getClsid()).getRoot().findChildElement("input");
        for (final Attribute2 attribute : element4.getAttributes()) {
            // Any attribute named checked sets the flag whatever its value; without one the flag
            // stays false.
            if ("checked".equals(attribute.getName())) {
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
