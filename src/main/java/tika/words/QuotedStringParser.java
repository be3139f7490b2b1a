/*
 * Scans a single- or double-quoted string from the given index and copies the body with its
 * escapes intact, then builds a TextToken2 from the raw matched text and the unescaped body.
 */
package tika.words;

final class QuotedStringParser extends AnchoredPatternRule {
    QuotedStringParser() {
        super(14, CssPatterns.stringPattern);
    }

    @Override
    final Token match(String text, int index) {
        int start = index;
        int limit = 0;
        char ch = text.charAt(index++);
        if(ch == '"') {
            limit = '"';
        } else if(ch == '\'') {
            limit = '\'';
        } else {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        boolean ok = false;
        for(; index<text.length(); index++) {
            char curChar = text.charAt(index);
            if(curChar == limit) {
                index++;
                ok = true;
                break;
            }
            // An escape pair is copied whole and its second character is skipped, so an escaped
            // quote never ends the string.
            if(curChar == '\\') {
                // A backslash as the last character ends the scan without a closing quote, so no
                // token is returned.
                if(index+1 >= text.length()) {
                    break;
                }
                char escText = text.charAt(index+1);
                if(escText == '\\') {
                    sb.append("\\\\");
                    index++;
                } else {
                    sb.append('\\').append(escText);
                    index++;
                }
            } else {
                sb.append(curChar);
            }
        }
        // index is now past the closing quote, so the raw text includes both quotes.
        if(ok) {
            return buildToken(sb, text.substring(start, index));
        }
        return null;
    }
    
    private Token buildToken(StringBuilder builder, String text) {
        String cssStr = NodeUtils.unescape(builder.toString(), true);
        return new TextToken2(text, cssStr, currentContext());
    }
}
