/*
 * Post-processes each token from the raw token parser. Text tokens have their bytes decoded with
 * the active code page. Control words that stand for a single character become one-character text
 * tokens. Control words not in the table pass through unchanged. The code page starts at 1252 and
 * is switched with setCodePage.
 */
package tika.words;

import tika.words.internal.OutputSink;
import tika.words.internal.KeywordTable;
import tika.words.internal.TextEncoding;

class RtfSymbolHandler extends RtfTokenParser {
    private int codePage;
    private TextEncoding decoder;

    RtfSymbolHandler(OutputSink sink) {
        super(sink);
        // The codePage field starts at 0, so this call always builds the first decoder.
        setCodePage(1252);
    }

    /**
     * Zero is treated as 1252, and the decoder is rebuilt only when the page actually changes.
     */
    final void setCodePage(int codePage) {
        if (codePage == 0) codePage = 1252;
        if (codePage != this.codePage) {
            decoder = TextEncoding.forCodePage(codePage);
            this.codePage = codePage;
        }
    }

    @Override
    void handleToken() throws Exception {
        super.handleToken();
        // Reads the base parser's current token directly. The parser sets type 1 for a control
        // word and type 4 for a text run.
        switch (super.getCurrentToken().getType()) {
            case 1:
                handleSpecialControl();
                break;
            case 4:
                super.getCurrentToken().setDecodedText(decoder);
                break;
        }
    }

    private void handleSpecialControl() throws Exception {
        // The lookup index follows the order of symbolWords: \tab is index 4 and becomes a tab,
        // and \emdash is index 5 and becomes char 8212; -1 means the name is not in the table.
        switch (symbolWords.lookup(super.getCurrentToken().getName())) {
            case -1:
            default:
                break;
            case 0:
                // For the u control word, the parameter is cast straight to char, so a negative
                // value wraps: a parameter of -3913 gives char 61623.
                super.getCurrentToken().setChar((char) super.getCurrentToken().getIntValue());
                return;
            case 1:
                writeChar('\f');
                break;
            case 2:
                writeChar((char) 14);
                break;
            case 3:
                writeChar((char) 11);
                break;
            case 4:
                writeChar('\t');
                break;
            case 5:
                writeChar((char) 8212);
                break;
            case 6:
                writeChar((char) 8211);
                break;
            case 7:
                writeChar((char) 8195);
                break;
            case 8:
                writeChar((char) 8194);
                break;
            case 9:
                writeChar((char) 8197);
                break;
            case 10:
                writeChar((char) 8226);
                break;
            case 11:
                writeChar((char) 8216);
                break;
            case 12:
                writeChar((char) 8217);
                break;
            case 13:
                writeChar((char) 8220);
                break;
            case 14:
                writeChar((char) 8221);
                break;
            case 15:
                // The parser already folds \' escapes into text runs, so this entry rewrites
                // nothing.
                return;
            case 16:
                writeChar((char) 160);
                break;
            case 17:
                writeChar((char) 31);
                break;
            case 18:
                writeChar((char) 30);
                break;
            case 19:
                writeChar('\\');
                break;
            case 20:
                writeChar('{');
                break;
            case 21:
                writeChar('}');
                break;
            case 22:
                writeChar('\\');
                // The token now holds the two-character text backslash and colon.
                super.getCurrentToken().appendText(":");
                break;
            case 23:
                writeChar((char) 8206);
                break;
            case 24:
                writeChar((char) 8207);
                break;
            case 25:
                writeChar((char) 8204);
                break;
            case 26:
                writeChar((char) 8205);
                break;
            case 27:
                writeChar((char) 65279);
                break;
            case 28:
                writeChar((char) 8203);
                break;
            case 29:
                writeChar('\\');
                break;
            case 30:
                writeChar('\f');
                break;
            case 31:
                writeChar((char) 2);
                return;
            case 32:
                writeChar((char) 5);
                return;
            case 33:
                writeChar((char) 3);
                return;
            case 34:
                writeChar((char) 4);
                return;
        }
    }

    private void writeChar(char c) throws Exception {
        // setChar resets the token to text type 4, dropping its name, parameter and raw bytes.
        super.getCurrentToken().setChar(c);
    }

    private static final KeywordTable symbolWords = new KeywordTable(new String[] {
        "\\u", "\\page", "\\column", "\\line", "\\tab", "\\emdash", "\\endash", "\\emspace", "\\enspace", "\\qmspace", "\\bullet",
        "\\lquote", "\\rquote", "\\ldblquote", "\\rdblquote", "\\'", "\\~", "\\-", "\\_", "\\\\", "\\{", "\\}",
        "\\:", "\\ltrmark", "\\rtlmark", "\\zwnj", "\\zwj", "\\zwnbo", "\\zwbo", "\\|", "\\sectnum", "\\chftn",
        "\\chatn", "\\chftnsep", "\\chftnsepc"
    });
}
