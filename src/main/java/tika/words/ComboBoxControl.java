/*
 * A legacy form control that reports type code 2; both constructors hand their source straight to
 * LegacyFormControl.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

final class ComboBoxControl extends LegacyFormControl {
    ComboBoxControl(ContentSource fs) throws Exception {
        super(fs);
    }

    ComboBoxControl(StreamReader ed) throws Exception {
        super(ed);
    }

    @Override
    final int getControlType() {
        return 2;
    }
}
