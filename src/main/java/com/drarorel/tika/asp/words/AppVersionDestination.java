/*
 * Splits the generator text on three separator characters and, only when it yields exactly six
 * parts whose first two are "Microsoft" and "Word", stores a packed version number in the built-in
 * document properties; any other text is ignored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Reads the application version from a "Microsoft Word" generator string.<br><br>
 */
final class AppVersionDestination extends ElementHandler
{
    AppVersionDestination(RtfReaderState context)
    {
        super(context);
    }

    @Override
	final void handleValue(RtfToken token)
    {
        String[] parts = MessageFormatter.split(token.getText(), separators);

        if (parts.length != 6 || !"Microsoft".equals(parts[0]) || !"Word".equals(parts[1]))
            return;

        int major = IntParser.parseInt(parts[2]);
        int minor = IntParser.parseInt(parts[4]);

        // Major goes in the high 16 bits and minor in the low 16 bits: major 11 and minor 3 give
        // 0xB0003 (720899).
        getDocument().getBuiltInDocumentProperties().setVersion((major << 16) | minor);
    }

    private static char[] separators = new char[] { (char) 32, (char) 46, (char) 59 };
}
