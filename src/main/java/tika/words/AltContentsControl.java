/*
 * Legacy form control that is built either from a content source or from an already open stream
 * reader, and reports format version 6.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

final class AltContentsControl
    extends LegacyFormControl
{
    AltContentsControl(ContentSource source)
        throws Exception
    {
        super(source);
    }

    AltContentsControl(StreamReader reader)
        throws Exception
    {
        super(reader);
    }

    @Override
    final int getFormatVersion()
    {
        return 6;
    }
}
