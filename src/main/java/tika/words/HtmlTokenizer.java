/*
 * Splits an HTML string into tokens with a char-driven state machine. Runs of text come back as
 * PlainText2; tags, comments, doctypes and end of input come back as other Token4 objects.
 * nextToken runs the machine only when no token is pending. The machine appends text to a shared
 * buffer until it has built one non-text token, so buffered text is handed out first and that
 * token on the following call. A caller that receives a start tag can switch the content model
 * (RCDATA, RAWTEXT, script data, plain text), and those readers then take text up to an end tag
 * whose name equals the remembered start tag name.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Keeps one pass over a single string in instance fields: the cursor, the text buffer and the tag
 * being built are shared by every reader method, and nothing here is synchronized, so calls must
 * not overlap.
 */
final class HtmlTokenizer {

    /**
     * Current top-level state, one of the STATE_ constants. It persists between nextToken calls,
     * and the enter methods change it from outside between calls.
     */
    private int state;
    /**
     * Text gathered for the next PlainText2. Every reader appends here, and nextToken empties it
     * when it returns text.
     */
    private StringBuilder textBuffer = new StringBuilder();

    /**
     * Pending non-text token. While it is non-null nextToken does not run the machine, so a token
     * found after some text waits here until that text has been returned.
     */
    private Token4 token;

    private TextCursor reader;

    /**
     * Name of the tag being built, lowercased as it is read; beginTag clears it and emitTag copies
     * it, with the two flags below, into a Bookmark2.
     */
    private StringBuilder tagName = new StringBuilder();
    private boolean isStartTag;
    private boolean selfClosing;

    /**
     * Name and value of the attribute being read; commitAttribute moves a pair into attributes
     * once the name is non-empty.
     */
    private StringBuilder attributeName = new StringBuilder();
    private StringBuilder attributeValue = new StringBuilder();

    /**
     * Attribute set of the tag being built. beginTag makes a new one for each tag, so the set
     * handed to an earlier token is not reused for the next one.
     */
    private AttributeSet2 attributes;

    /**
     * Context that readIeConditionalStart tests parsed conditions against to decide whether a
     * conditional block is kept as markup.
     */
    private StyleCollection2 conditionContext;

    HtmlTokenizer(String html, StyleCollection2 conditionContext) {
        // Starts in DATA, so markup is recognized from the first char until a caller switches the
        // content model.
        reader = new TextCursor(html);
        state = STATE_DATA;
        this.conditionContext = conditionContext;
    }


    /**
     * Returns buffered text before any pending token. For "ab<p>" the first call runs the machine,
     * which buffers "ab" and stops after building the p tag; the call returns PlainText2 "ab" and
     * keeps the tag. The second call finds token set, skips the machine and, with the buffer
     * empty, returns the tag. allowCdata only matters on calls that actually run the machine.
     */
    final Token4 nextToken(boolean allowCdata) throws Exception {
        textBuffer.length();

        if (token == null) {
            runStateMachine(allowCdata);
        }

        if (textBuffer.length() > 0) {
            String text = textBuffer.toString();
            // Clearing the buffer here is what lets the next call fall through to the pending
            // token instead of returning the same text again.
            textBuffer.setLength(0);

            return new PlainText2(text);
        }
        else {
            Bookmark2 bookmark = CollectionUtil.cast(token, Bookmark2.class);
            // Whenever a non-text token is returned, the remembered name is replaced: by the tag's
            // name when the cast yields a Bookmark2 with isHidden() true, otherwise by an empty
            // string. The raw-text and script readers compare end tags against it, so a
            // content-model switch must follow the return of its start tag.
            lastStartTagName = (bookmark != null && bookmark.isHidden()) ? bookmark.getName() : "";

            Token4 current = token;

            // Tokens of type 4 are kept and returned again on the next call
            if (token.getType() != 4) {
                token = null;
            }

            return current;
        }
    }

    //
    // Content model switches
    //

    final void enterRcData() {
        // After this switch the next machine run keeps everything up to the matching end tag as
        // text, with character references decoded.
        setState(STATE_RCDATA);
    }

    final void enterPlainText() {
        // From here on every remaining char becomes text, with NUL replaced, and then the end
        // token follows; no markup is recognized any more.
        setState(STATE_PLAIN_TEXT);
    }

    final void enterRawText() {
        // Same as RCDATA except that '&' is kept literally and no reference is decoded.
        setState(STATE_RAWTEXT);
    }

    final void enterScriptData() {
        // The next run reads text through readScriptData, which tracks '<!--' sections so that an
        // end tag inside an escaped '<script>' part stays text.
        setState(STATE_SCRIPT_DATA);
    }

    //
    // Implementation
    //

    private void setState(int state) {
        lastStartTagName.length();
        // Only the state changes; buffered text and any pending token are left untouched.
        this.state = state;
    }

    /**
     * Each pass reads one char and dispatches on state; continue and break both lead to the loop
     * test. The run stops when a state sets token and returns. States that meet the end marker in
     * the middle of a construct step back one char and switch to DATA, so the next pass reads the
     * marker again in DATA and emits the end token; the unfinished tag or attribute is dropped.
     */
    private void runStateMachine(boolean allowCdata) throws Exception {
        do {
            reader.next();

            switch (state) {

                case STATE_DATA:
                    switch (reader.getCurrentChar()) {
                        case '&':
                            // readCharRef leaves the cursor on the last char it used, so the next
                            // pass continues after the reference. When nothing decodes it returns
                            // "&" and leaves the cursor on the '&' itself, so the following chars
                            // are read as ordinary text.
                            CollectionUtil.append(textBuffer, readCharRef(false));
                            continue;

                        case '<':
                            state = STATE_TAG_OPEN;
                            continue;

                        // End of input in DATA emits the end token; text gathered so far stays in
                        // the buffer and nextToken returns it first.
                        case '\uffff':
                            emitEof();
                            return;

                        default:
                            textBuffer.append(reader.getCurrentChar());
                            continue;
                    }

                case STATE_RCDATA:
                    // The raw-text readers stop with the cursor just before the end tag's '<', so
                    // switching to DATA lets the next pass read that '<' and tokenize the end tag
                    // normally.
                    readRawText(true);
                    state = STATE_DATA;
                    break;

                case STATE_PLAIN_TEXT:

                    // Plain text has no way out: the whole remaining input becomes text.
                    while (reader.getCurrentChar() != '\uffff') {
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                        reader.next();
                    }

                    emitEof();
                    return;

                case STATE_TAG_OPEN:
                    // Only an ASCII letter starts a tag name, and it is stored lowercased.
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        beginTag(true);
                        tagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        state = STATE_TAG_NAME;
                        break;
                    }

                    switch (reader.getCurrentChar()) {
                        case '!':
                            state = STATE_MARKUP_OPEN;
                            continue;

                        case '/':
                            state = STATE_END_TAG_OPEN;
                            continue;

                        case '?':
                            state = STATE_BOGUS_COMMENT;
                            // Stepping back makes the next pass re-read the '?', so the bogus
                            // comment text starts with it.
                            reader.previous();
                            continue;

                        default:
                            state = STATE_DATA;
                            // A '<' followed by anything else is text: the '<' goes to the buffer
                            // and the char is read again in DATA, so "<3" yields text "<3".
                            textBuffer.append('<');
                            reader.previous();
                            continue;
                    }

                case STATE_SCRIPT_DATA:
                    // readScriptData returns either before the matching end tag or one char before
                    // the end marker; either way DATA takes over.
                    readScriptData();
                    state = STATE_DATA;
                    break;

                case STATE_RAWTEXT:
                    readRawText(false);
                    state = STATE_DATA;
                    break;

                case STATE_END_TAG_OPEN:
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        // End tags reuse the start-tag states from here on, so attributes written
                        // on an end tag are still collected into its token.
                        beginTag(false);
                        tagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        state = STATE_TAG_NAME;
                        break;
                    }

                    switch (reader.getCurrentChar()) {
                        case '>':
                            // "</>" is dropped completely: it yields neither text nor a token.
                            state = STATE_DATA;
                            continue;

                        case '\uffff':
                            state = STATE_DATA;
                            // "</" at end of input is kept as text; stepping back lets DATA then
                            // read the end marker and emit the end token.
                            CollectionUtil.append(textBuffer, "</");
                            reader.previous();
                            continue;

                        default:
                            // Any other char after "</" opens a bogus comment that includes that
                            // char, so "</1x>" gives comment text "1x".
                            state = STATE_BOGUS_COMMENT;
                            reader.previous();
                            continue;
                    }

                case STATE_TAG_NAME:
                    // Name chars are lowercased and NUL becomes U+FFFD; whitespace, '/' or '>'
                    // ends the name.
                    switch (reader.getCurrentChar()) {
                        case '\t':
                        case '\n':
                        case '\f':
                        case ' ':
                            state = STATE_BEFORE_ATTRIBUTE_NAME;
                            continue;

                        case '/':
                            state = STATE_SELF_CLOSING_START_TAG;
                            continue;

                        case '>':
                            state = STATE_DATA;
                            // emitTag sets token, and returning hands control back to nextToken.
                            // The '>' has been consumed, so the next run starts after it.
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            tagName.append(replaceNull(StringUtil.toLowerCase(reader.getCurrentChar())));
                            continue;
                    }

                case STATE_BEFORE_ATTRIBUTE_NAME: {
                    // Whitespace between attributes is skipped; the first other char, lowercased,
                    // starts a new attribute name.
                    char lowerChar = StringUtil.toLowerCase(reader.getCurrentChar());

                    switch (lowerChar) {
                        case '\t':
                        case '\n':
                        case '\f':
                        case ' ':
                            continue;

                        case '/':
                            state = STATE_SELF_CLOSING_START_TAG;
                            continue;

                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            // flushAttribute first commits the attribute left over from a value,
                            // such as x in "x=1 y", then clears both buffers before y starts.
                            flushAttribute();
                            attributeName.append(replaceNull(lowerChar));
                            state = STATE_ATTRIBUTE_NAME;
                            continue;
                    }
                }

                case STATE_ATTRIBUTE_NAME: {
                    // Quotes and other unusual chars are kept as part of the name; only
                    // whitespace, '/', '=', '>' or the end marker end it.
                    char lowerChar = StringUtil.toLowerCase(reader.getCurrentChar());

                    switch (lowerChar) {
                        case '\t':
                        case '\n':
                        case '\f':
                        case ' ':
                            state = STATE_AFTER_ATTRIBUTE_NAME;
                            continue;

                        case '/':
                            state = STATE_SELF_CLOSING_START_TAG;
                            continue;

                        case '=':
                            state = STATE_BEFORE_ATTRIBUTE_VALUE;
                            continue;

                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            attributeName.append(replaceNull(lowerChar));
                            state = STATE_ATTRIBUTE_NAME;
                            continue;
                    }
                }

                case STATE_AFTER_ATTRIBUTE_NAME: {
                    // After whitespace that follows a name, '=' still attaches the value to that
                    // name, so "a = 1" gives attribute a with value "1".
                    char lowerChar = StringUtil.toLowerCase(reader.getCurrentChar());

                    switch (lowerChar) {
                        case '\t':
                        case '\n':
                        case '\f':
                        case ' ':
                            continue;

                        case '/':
                            state = STATE_SELF_CLOSING_START_TAG;
                            continue;

                        case '=':
                            state = STATE_BEFORE_ATTRIBUTE_VALUE;
                            continue;

                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            // For "<p a b>" this is where a is committed with an empty value, just
                            // before b begins.
                            flushAttribute();
                            attributeName.append(replaceNull(lowerChar));
                            state = STATE_ATTRIBUTE_NAME;
                            continue;
                    }
                }

                case STATE_BEFORE_ATTRIBUTE_VALUE:
                    // Whitespace before the value is skipped. A '>' right after '=' ends the tag,
                    // and emitTag commits the name with an empty value.
                    switch (reader.getCurrentChar()) {
                        case '\t':
                        case '\n':
                        case '\f':
                        case ' ':
                            continue;

                        case '"':
                            state = STATE_ATTRIBUTE_VALUE_DOUBLE_QUOTED;
                            continue;

                        case '&':
                            state = STATE_ATTRIBUTE_VALUE_UNQUOTED;
                            // Stepping back lets the unquoted state treat the '&' as the start of
                            // a character reference instead of storing it.
                            reader.previous();
                            continue;

                        case '\'':
                            state = STATE_ATTRIBUTE_VALUE_SINGLE_QUOTED;
                            continue;

                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            attributeValue.append(replaceNull(reader.getCurrentChar()));
                            state = STATE_ATTRIBUTE_VALUE_UNQUOTED;
                            continue;
                    }

                case STATE_ATTRIBUTE_VALUE_DOUBLE_QUOTED:
                    // Quoted values keep whitespace, '/' and '>'; only the matching quote ends
                    // them, and references are decoded with the attribute rules.
                    switch (reader.getCurrentChar()) {
                        case '"':
                            state = STATE_AFTER_ATTRIBUTE_VALUE_QUOTED;
                            continue;

                        case '&':
                            CollectionUtil.append(attributeValue, readCharRef(true));
                            continue;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            attributeValue.append(replaceNull(reader.getCurrentChar()));
                            continue;
                    }

                case STATE_ATTRIBUTE_VALUE_SINGLE_QUOTED:
                    switch (reader.getCurrentChar()) {
                        case '\'':
                            state = STATE_AFTER_ATTRIBUTE_VALUE_QUOTED;
                            continue;

                        case '&':
                            CollectionUtil.append(attributeValue, readCharRef(true));
                            continue;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            attributeValue.append(replaceNull(reader.getCurrentChar()));
                            continue;
                    }

                case STATE_ATTRIBUTE_VALUE_UNQUOTED:
                    // An unquoted value ends at whitespace or '>'; '/' and quotes stay in it, so
                    // "<x a=b/>" gives value "b/" and the tag is not self-closing.
                    switch (reader.getCurrentChar()) {
                        case '\t':
                        case '\n':
                        case '\f':
                        case ' ':
                            state = STATE_BEFORE_ATTRIBUTE_NAME;
                            continue;

                        case '&':
                            CollectionUtil.append(attributeValue, readCharRef(true));
                            continue;

                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            attributeValue.append(replaceNull(reader.getCurrentChar()));
                            continue;
                    }

                case STATE_AFTER_ATTRIBUTE_VALUE_QUOTED:
                    switch (reader.getCurrentChar()) {
                        case '\t':
                        case '\n':
                        case '\f':
                        case ' ':
                            state = STATE_BEFORE_ATTRIBUTE_NAME;
                            continue;

                        case '/':
                            state = STATE_SELF_CLOSING_START_TAG;
                            continue;

                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            // Any other char after a closing quote is read again as the start of a
                            // new attribute, so a="1"b="2" yields two attributes.
                            state = STATE_BEFORE_ATTRIBUTE_NAME;
                            reader.previous();
                            continue;
                    }

                case STATE_SELF_CLOSING_START_TAG:
                    switch (reader.getCurrentChar()) {
                        case '>':
                            state = STATE_DATA;
                            // selfClosing is set only when '/' is directly followed by '>'; a '/'
                            // followed by anything else is ignored and that char is read again as
                            // an attribute start.
                            selfClosing = true;
                            emitTag();
                            return;

                        case '\uffff':
                            state = STATE_DATA;
                            reader.previous();
                            continue;

                        default:
                            state = STATE_BEFORE_ATTRIBUTE_NAME;
                            reader.previous();
                            continue;
                    }

                case STATE_BOGUS_COMMENT:
                    // readBogusComment stops on the '>' or steps back at the end, so the token can
                    // be returned at once.
                    ListLevelOne comment = readBogusComment();
                    token = comment;
                    state = STATE_DATA;
                    return;

                case STATE_MARKUP_OPEN:

                    // Stepping back first lets the lookahead matches below start at the '!' just
                    // read.
                    reader.previous();

                    // After "<!--", result 3 means an opener whose condition holds: it is consumed
                    // and its content is tokenized as ordinary markup. Results 0 to 2 reset the
                    // cursor to just after "--", and the text, opener included, becomes an
                    // ordinary comment.
                    if (matchesExact("--")) {
                        state = (readIeConditionalStart() == 3 ?
                                STATE_DATA :
                                STATE_COMMENT);
                    }
                    else if (matchesIgnoreCase("DOCTYPE")) {
                        state = STATE_DOCTYPE;
                    }
                    else if (!allowCdata && matchesExact("[CDATA[")) {
                        state = STATE_CDATA;
                    }
                    else {
                        // A closing "<![endif]-->" arrives here with result 0 and becomes a bogus
                        // comment that swallows it up to its '>'. Results 1 and 2 (opener found,
                        // but the parsed term is null or does not match) read everything up to
                        // "<![endif]>" as one comment. Result 3 drops the opener and goes on in
                        // DATA.
                        switch (readIeConditionalStart()) {
                            case 0:
                                state = STATE_BOGUS_COMMENT;
                                continue;

                            case 1:
                            case 2:
                                state = STATE_IE_CONDITIONAL_COMMENT;
                                continue;

                            case 3:
                                state = STATE_DATA;
                                continue;

                            default:
                                throw new IllegalStateException();
                        }
                    }
                    break;

                case STATE_COMMENT:
                    // readComment leaves the cursor on the closing '>', so returning here consumes
                    // it.
                    ListLevelOne comment2 = readComment();
                    token = comment2;
                    state = STATE_DATA;
                    return;

                case STATE_IE_CONDITIONAL_COMMENT:
                    // The reset done in readIeConditionalStart put the cursor back on the '<', so
                    // the comment text begins at the '!' and includes the opener.
                    ListLevelOne comment3 = readIeConditionalComment();
                    token = comment3;
                    state = STATE_DATA;
                    return;

                case STATE_CDATA:
                    // readCdata ends past the closing sequence or one char before the end marker,
                    // after which DATA resumes.
                    readCdata();
                    state = STATE_DATA;
                    break;

                case STATE_DOCTYPE:
                    // readDoctype stops on the closing '>', so returning here consumes it.
                    DocTypeNode docType = readDoctype();
                    token = docType;
                    state = STATE_DATA;
                    return;

                default:
                    break;
            }
        } while (reader.getCurrentChar() != '\uffff');
    }

    //
    // DOCTYPE

    private DocTypeNode readDoctype() {

        // Reads the rest of a DOCTYPE into a name, a public id and a system id with a small local
        // state machine, leaving the cursor on the closing '>' or one char before the end marker.
        // For "<!DOCTYPE html>" the name becomes "html", the loop stops in NAME and forceQuirks is
        // false.
        final int BEFORE_NAME = 0;
        final int NAME = 1;
        final int AFTER_NAME = 2;
        final int AFTER_PUBLIC_ID = 3;
        final int PUBLIC_ID = 4;
        final int AFTER_SYSTEM_ID = 5;
        final int SYSTEM_ID = 6;
        final int BOGUS = 7;

        StringBuilder name = new StringBuilder();
        String publicId = null;
        String systemId = null;

        int strState = BEFORE_NAME;

        // The loop cannot run past '>' or the end marker, even inside quotes, because
        // readQuotedValue stops on the same two chars and steps back.
        while (reader.getCurrentChar() != '\uffff' && reader.getCurrentChar() != '>') {
            switch (strState) {
                case BEFORE_NAME:
                    if (!isWhitespace(reader.getCurrentChar())) {
                        // The name is lowercased and NUL becomes U+FFFD; the first whitespace
                        // after it ends the name.
                        name.append(replaceNull(StringUtil.toLowerCase(reader.getCurrentChar())));
                        strState = NAME;
                    }
                    break;

                case NAME:
                    if (isWhitespace(reader.getCurrentChar())) {
                        strState = AFTER_NAME;
                    }
                    else {
                        name.append(replaceNull(StringUtil.toLowerCase(reader.getCurrentChar())));
                    }
                    break;

                case AFTER_NAME:
                    if (!isWhitespace(reader.getCurrentChar())) {
                        // Stepping back lets the keyword match start at the char just read.
                        // Anything other than PUBLIC or SYSTEM makes the rest bogus, and BOGUS
                        // just skips chars until '>'.
                        reader.previous();

                        strState =
                                matchesIgnoreCase("PUBLIC") ? PUBLIC_ID
                                        : matchesIgnoreCase("SYSTEM") ? SYSTEM_ID
                                        : BOGUS;
                    }
                    break;

                case AFTER_PUBLIC_ID:
                    // A quoted value following the public id is stored as systemId. A missing one
                    // is accepted: whether the '>' comes right after the first quote or after
                    // spaces, the doctype ends in a state that does not force quirks.
                    ValueWithFlag value1 = readQuotedValue();
                    systemId = value1.getValue();
                    strState = value1.getFlag() ? AFTER_SYSTEM_ID : BOGUS;
                    break;

                case PUBLIC_ID:
                    // PUBLIC needs a closed quoted value; a missing quote or one cut off by '>' or
                    // the end switches to BOGUS and forces quirks.
                    ValueWithFlag value2 = readQuotedValue();
                    publicId = value2.getValue();
                    strState = (value2.getValue() != null && value2.getFlag()) ?
                            AFTER_PUBLIC_ID : BOGUS;
                    break;

                case SYSTEM_ID:
                    ValueWithFlag value3 = readQuotedValue();
                    systemId = value3.getValue();
                    strState = (value3.getValue() != null && value3.getFlag()) ? AFTER_SYSTEM_ID : BOGUS;
                    break;

                default:
                    break;
            }

            reader.next();
        }

        if (reader.getCurrentChar() == '\uffff') {
            // At end of input step back so the outer loop can read the marker again in DATA; the
            // doctype is returned with quirks forced.
            reader.previous();

            return new DocTypeNode(
                    name.toString(),
                    publicId,
                    systemId,
                    true);
        }
        else {
            // Quirks stay off only when the doctype ended right after the name or after a complete
            // id. Ending in BEFORE_NAME (no name), PUBLIC_ID, SYSTEM_ID or BOGUS forces them, as
            // does '>' directly after PUBLIC.
            boolean forceQuirks =
                    strState != NAME
                            && strState != AFTER_NAME
                            && strState != AFTER_PUBLIC_ID
                            && strState != AFTER_SYSTEM_ID;

            return new DocTypeNode(
                    name.toString(),
                    publicId,
                    systemId,
                    forceQuirks);
        }
    }

    /**
     * Reads one quoted value after optional whitespace. A closed quote returns its text and true,
     * leaving the cursor on the closing quote. A non-quote char steps back and returns null and
     * false. Reaching '>' or the end steps back too and returns true only if no quote had opened
     * (value null), otherwise the partial text and false.
     */
    private ValueWithFlag readQuotedValue() {

        final int BEFORE_QUOTE = 0;
        final int SINGLE_QUOTED_VALUE = 1;
        final int DOUBLE_QUOTED_VALUE = 2;

        StringBuilder value = null;

        int valueState = BEFORE_QUOTE;

        while (reader.getCurrentChar() != '\uffff' && reader.getCurrentChar() != '>') {
            switch (valueState) {
                case BEFORE_QUOTE:
                    if (!isWhitespace(reader.getCurrentChar())) {
                        switch (reader.getCurrentChar()) {
                            case '"':
                                value = new StringBuilder();
                                valueState = DOUBLE_QUOTED_VALUE;
                                break;

                            case '\'':
                                value = new StringBuilder();
                                valueState = SINGLE_QUOTED_VALUE;
                                break;

                            default:
                                reader.previous();
                                return new ValueWithFlag(null, false);
                        }
                    }
                    break;

                case DOUBLE_QUOTED_VALUE:

                    if (reader.getCurrentChar() == '"') {
                        return new ValueWithFlag(value.toString(), true);
                    }
                    else {
                        value.append(replaceNull(reader.getCurrentChar()));
                    }

                    break;

                default:
                    if (reader.getCurrentChar() == '\'') {
                        return new ValueWithFlag(value.toString(), true);
                    }
                    else {
                        value.append(replaceNull(reader.getCurrentChar()));
                    }

                    break;
            }

            reader.next();
        }

        // Stepping back lets readDoctype's own next() land on the '>' or the end marker again, so
        // its loop ends there.
        reader.previous();

        String valueStr = (value != null ? value.toString() : null);
        return new ValueWithFlag(valueStr, valueState == BEFORE_QUOTE);
    }

    //
    // RCDATA, RAWTEXT, and SCRIPT
    //

    private void readScriptData() {

        // Reads script text into the buffer until an end tag matching the remembered start tag,
        // then resets the cursor to just before that tag's '<'. Text after "<!--" is escaped;
        // there an escaped "<script" plus a terminator enters double-escaped mode, where end tags
        // are never checked, "</script" plus a terminator returns to escaped, and "-->" returns to
        // normal. For "<!--<script>x</script>-->" every char stays text.
        final int NORMAL = 0;
        final int DOUBLE_ESCAPED = 1;
        final int DOUBLE_ESCAPED_DASH = 2;
        final int DOUBLE_ESCAPED_DASH_DASH = 3;
        final int DOUBLE_ESCAPED_LT = 4;
        final int DOUBLE_ESCAPE_END = 5;
        final int DOUBLE_ESCAPE_START = 6;
        final int END_TAG_NAME = 7;
        final int END_TAG_OPEN = 8;
        final int ESCAPED = 9;
        final int ESCAPED_DASH = 10;
        final int ESCAPED_DASH_DASH = 11;
        final int ESCAPED_LT = 12;
        final int ESCAPED_END_TAG_OPEN = 13;
        final int ESCAPED_END_TAG_NAME = 14;
        final int ESCAPE_START = 15;
        final int ESCAPE_START_DASH = 16;
        final int LT = 17;

        int strState = NORMAL;

        // appropriateTagName holds the lowercased candidate end tag name, while temp keeps the
        // same letters in their original case so a non-matching "</Name" can be copied back into
        // the text unchanged. In the double-escape states temp instead holds the lowercased name
        // compared with "script".
        StringBuilder appropriateTagName = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        TabStopInfo2 ltPos = null;

        // The loop can end only in NORMAL; the other states step back on the end marker and fall
        // toward NORMAL, so the marker is read again there before the loop exits.
        while (!(reader.getCurrentChar() == '\uffff' && strState == NORMAL)) {
            if (reader.getCurrentChar() == '<') {
                // At each '<', in whatever state, the position just before it is marked, so a
                // later reset leaves the cursor on the char before the end tag's '<'.
                reader.previous();
                ltPos = reader.mark();
                reader.next();
            }

            switch (strState) {
                case NORMAL:
                    if (reader.getCurrentChar() == '<') {
                        strState = LT;
                    }
                    else {
                        // Script text never decodes character references; NUL is still replaced.
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                    }
                    break;

                case LT:
                    if (reader.getCurrentChar() == '!') {
                        strState = ESCAPE_START;
                        // "<!" is appended right away because it stays text whether or not "--"
                        // follows.
                        CollectionUtil.append(textBuffer, "<!");
                    }
                    else if (reader.getCurrentChar() == '/') {
                        temp.setLength(0);
                        strState = END_TAG_OPEN;
                    }
                    else {
                        strState = NORMAL;
                        textBuffer.append('<');
                        reader.previous();
                    }
                    break;

                case ESCAPE_START:
                    if (reader.getCurrentChar() == '-') {
                        strState = ESCAPE_START_DASH;
                        textBuffer.append('-');
                    }
                    else {
                        strState = NORMAL;
                        // "<!" not followed by '-' stays text, and the char is read again in
                        // NORMAL.
                        reader.previous();
                    }
                    break;

                case ESCAPE_START_DASH:
                    if (reader.getCurrentChar() == '-') {
                        textBuffer.append('-');
                        strState = ESCAPED_DASH_DASH;
                    }
                    else {
                        reader.previous();
                        strState = NORMAL;
                    }
                    break;

                case END_TAG_OPEN:
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        appropriateTagName.setLength(0);
                        appropriateTagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        temp.setLength(0);
                        // temp was cleared on '/', so it holds just this name.
                        temp.append(reader.getCurrentChar());
                        strState = END_TAG_NAME;
                    }
                    else {
                        strState = NORMAL;
                        CollectionUtil.append(textBuffer, "</");
                        reader.previous();
                    }
                    break;

                case END_TAG_NAME:
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        appropriateTagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        temp.append(reader.getCurrentChar());
                    }
                    else if (isTagTerminator(reader.getCurrentChar())
                            && isAppropriateEndTag(appropriateTagName.toString())) {

                        reader.reset(ltPos);
                        return;
                    }
                    else {
                        // On a mismatch, "</" and the original-case name become text, and the char
                        // that stopped the name is read again in NORMAL.
                        CollectionUtil.append(CollectionUtil.append(textBuffer, "</"), temp.toString());
                        temp.setLength(0);
                        appropriateTagName.setLength(0);
                        reader.previous();
                        strState = NORMAL;
                    }
                    break;

                case ESCAPED:

                    if (reader.getCurrentChar() == '-') {
                        strState = ESCAPED_DASH;
                        textBuffer.append('-');
                    }
                    else if (reader.getCurrentChar() == '<') {
                        strState = ESCAPED_LT;
                    }
                    else if (reader.getCurrentChar() == '\uffff') {
                        reader.previous();
                        strState = NORMAL;
                    }
                    else {
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                    }
                    break;

                case ESCAPED_DASH:

                    if (reader.getCurrentChar() == '-') {
                        textBuffer.append('-');
                        strState = ESCAPED_DASH_DASH;
                    }
                    else if (reader.getCurrentChar() == '<') {
                        strState = ESCAPED_LT;
                    }
                    else if (reader.getCurrentChar() == '\uffff') {
                        reader.previous();
                        strState = NORMAL;
                    }
                    else {
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                        strState = ESCAPED;
                    }
                    break;

                case ESCAPED_DASH_DASH:

                    if (reader.getCurrentChar() == '-') {
                        textBuffer.append('-');
                    }
                    else if (reader.getCurrentChar() == '<') {
                        strState = ESCAPED_LT;
                    }
                    else if (reader.getCurrentChar() == '>') {
                        strState = NORMAL;
                        textBuffer.append('>');
                    }
                    else if (reader.getCurrentChar() == '\uffff') {
                        reader.previous();
                        strState = NORMAL;
                    }
                    else {
                        strState = ESCAPED;
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                    }
                    break;

                case ESCAPED_LT:
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        temp.setLength(0);
                        temp.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        // In escaped text '<' plus a letter is kept as text, while temp collects
                        // the lowercased name to see whether it is "script".
                        CollectionUtil.append(textBuffer, "<").append(reader.getCurrentChar());
                        strState = DOUBLE_ESCAPE_START;
                    }
                    else if (reader.getCurrentChar() == '/') {
                        temp.setLength(0);
                        strState = ESCAPED_END_TAG_OPEN;
                    }
                    else {
                        textBuffer.append('<');
                        reader.previous();
                        strState = ESCAPED;
                    }
                    break;

                case ESCAPED_END_TAG_OPEN:
                    // An escaped end tag can end the block just as one in NORMAL does, through the
                    // name check in ESCAPED_END_TAG_NAME.
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        beginTag(false);
                        appropriateTagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        temp.append(reader.getCurrentChar());
                        strState = ESCAPED_END_TAG_NAME;
                    }
                    else {
                        CollectionUtil.append(textBuffer, "</");
                        reader.previous();
                        strState = ESCAPED;
                    }
                    break;

                case ESCAPED_END_TAG_NAME:
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        appropriateTagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        temp.append(reader.getCurrentChar());
                    }
                    else if (isTagTerminator(reader.getCurrentChar())
                            && isAppropriateEndTag(appropriateTagName.toString())) {

                        reader.reset(ltPos);
                        return;
                    }
                    else {
                        CollectionUtil.append(CollectionUtil.append(textBuffer, "</"), temp.toString());
                        temp.setLength(0);
                        appropriateTagName.setLength(0);
                        reader.previous();
                        strState = ESCAPED;
                    }
                    break;

                case DOUBLE_ESCAPE_START:

                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        temp.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        textBuffer.append(reader.getCurrentChar());
                    }
                    else if (isTagTerminator(reader.getCurrentChar())) {
                        textBuffer.append(reader.getCurrentChar());
                        // Only the exact name "script" enters double-escaped mode; "<scripts>"
                        // leaves the text escaped.
                        strState = ("script".equals(temp.toString()) ? DOUBLE_ESCAPED : ESCAPED);
                    }
                    else {
                        reader.previous();
                        strState = ESCAPED;
                    }
                    break;

                case DOUBLE_ESCAPED:

                    if (reader.getCurrentChar() == '-') {
                        textBuffer.append('-');
                        strState = DOUBLE_ESCAPED_DASH;
                    }
                    else if (reader.getCurrentChar() == '<') {
                        // In double-escaped text '<' becomes text at once; only "</" followed by a
                        // name is looked at further.
                        textBuffer.append('<');
                        strState = DOUBLE_ESCAPED_LT;
                    }
                    else if (reader.getCurrentChar() == '\uffff') {
                        reader.previous();
                        strState = NORMAL;
                    }
                    else {
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                    }
                    break;

                case DOUBLE_ESCAPED_DASH:

                    if (reader.getCurrentChar() == '-') {
                        textBuffer.append('-');
                        strState = DOUBLE_ESCAPED_DASH_DASH;
                    }
                    else if (reader.getCurrentChar() == '<') {
                        textBuffer.append('<');
                        strState = DOUBLE_ESCAPED_LT;
                    }
                    else if (reader.getCurrentChar() == '\uffff') {
                        reader.previous();
                        strState = NORMAL;
                    }
                    else {
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                        strState = DOUBLE_ESCAPED;
                    }
                    break;

                case DOUBLE_ESCAPED_DASH_DASH:

                    if (reader.getCurrentChar() == '-') {
                        textBuffer.append('-');
                    }
                    else if (reader.getCurrentChar() == '<') {
                        textBuffer.append('<');
                        strState = DOUBLE_ESCAPED_LT;
                    }
                    else if (reader.getCurrentChar() == '>') {
                        textBuffer.append('>');
                        strState = NORMAL;
                    }
                    else if (reader.getCurrentChar() == '\uffff') {
                        reader.previous();
                        strState = NORMAL;
                    }
                    else {
                        textBuffer.append(replaceNull(reader.getCurrentChar()));
                        strState = DOUBLE_ESCAPED;
                    }
                    break;

                case DOUBLE_ESCAPED_LT:

                    if (reader.getCurrentChar() == '/') {
                        temp.setLength(0);
                        textBuffer.append('/');
                        strState = DOUBLE_ESCAPE_END;
                    }
                    else {
                        reader.previous();
                        strState = DOUBLE_ESCAPED;
                    }
                    break;

                case DOUBLE_ESCAPE_END:

                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        temp.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        textBuffer.append(reader.getCurrentChar());
                    }
                    else if (isTagTerminator(reader.getCurrentChar())) {
                        textBuffer.append(reader.getCurrentChar());
                        // "</script" plus a terminator leaves double-escaped mode for escaped
                        // mode, where the matching end tag can end the block again.
                        strState = "script".equals(temp.toString()) ? ESCAPED : DOUBLE_ESCAPED;
                    }
                    else {
                        reader.previous();
                        strState = DOUBLE_ESCAPED;
                    }
                    break;

                default:
                    break;
            }

            reader.next();
        }

        // Stepping back from the end marker lets runStateMachine's next pass, in DATA, read it and
        // emit the end token.
        reader.previous();
    }

    /**
     * Shared reader for RCDATA (decode true) and RAWTEXT (decode false). Text goes to the buffer
     * until "</", a name equal to the remembered start tag name and a terminator; the cursor is
     * then reset to just before that '<'. With name "title" and input "a<b</title>", the text is
     * "a<b" and the reader stops on the 'b'.
     */
    private void readRawText(boolean decode) {

        final int NORMAL = 0;
        final int LT = 1;
        final int END_TAG_OPEN = 2;
        final int END_TAG_NAME = 3;

        int strState = NORMAL;

        StringBuilder appropriateTagName = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        TabStopInfo2 ltPos = null;

        while (!(reader.getCurrentChar() == '\uffff' && strState == NORMAL)) {
            if (reader.getCurrentChar() == '<') {
                reader.previous();
                ltPos = reader.mark();
                reader.next();
            }

            switch (strState) {
                case NORMAL:
                    switch (reader.getCurrentChar()) {
                        case '&':
                            // Only RCDATA decodes references; RAWTEXT keeps '&' as a plain char.
                            if (decode) {
                                CollectionUtil.append(textBuffer, readCharRef(false));
                            }
                            else {
                                textBuffer.append('&');
                            }
                            break;

                        case '<':
                            strState = LT;
                            break;

                        default:
                            textBuffer.append(replaceNull(reader.getCurrentChar()));
                            break;
                    }
                    break;

                case LT:
                    if (reader.getCurrentChar() == '/') {
                        strState = END_TAG_OPEN;
                        temp.setLength(0);
                    }
                    else {
                        textBuffer.append('<');
                        reader.previous();
                        strState = NORMAL;
                    }
                    break;

                case END_TAG_OPEN:
                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        appropriateTagName.setLength(0);
                        appropriateTagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        // temp was cleared on '/', so it keeps only this name's original-case
                        // letters.
                        temp.append(reader.getCurrentChar());
                        strState = END_TAG_NAME;
                    }
                    else {
                        CollectionUtil.append(textBuffer, "</");
                        reader.previous();
                        strState = NORMAL;
                    }
                    break;

                case END_TAG_NAME:

                    if (StringUtil.isAsciiLetter(reader.getCurrentChar())) {
                        appropriateTagName.append(StringUtil.toLowerCase(reader.getCurrentChar()));
                        temp.append(reader.getCurrentChar());
                    }
                    else if (isTagTerminator(reader.getCurrentChar())
                            && isAppropriateEndTag(appropriateTagName.toString())) {

                        reader.reset(ltPos);
                        return;
                    }
                    else {
                        // A non-matching end tag such as "</b" goes back into the text in its
                        // original case, and the char that stopped it is read again.
                        CollectionUtil.append(CollectionUtil.append(textBuffer, "</"), temp.toString());
                        temp.setLength(0);
                        appropriateTagName.setLength(0);
                        reader.previous();
                        strState = NORMAL;
                    }
                    break;

                default:
                    break;
            }

            reader.next();
        }

        reader.previous();
    }

    //
    // CDATA
    //

    private void readCdata() {
        while (reader.getCurrentChar() != '\uffff') {
            // A ']' that begins the closing sequence ends the section and is not appended; the
            // match moves the cursor past the rest of it. A lone ']' is kept as text.
            if (reader.getCurrentChar() == ']') {
                if (matchesExact("]>")) {
                    break;
                }
                else {
                    textBuffer.append(']');
                }
            }
            else {
                textBuffer.append(reader.getCurrentChar());
            }

            reader.next();
        }

        // When the section is unterminated, stepping back lets DATA meet the end marker and emit
        // the end token.
        if (reader.getCurrentChar() == '\uffff') {
            reader.previous();
        }
    }

    //
    // <!-- comments -->
    //

    private ListLevelOne readComment() {

        // Reads comment text after "<!--" up to "-->" and returns it without the closing dashes,
        // leaving the cursor on the '>'. Dashes are held in the state until the next char shows
        // whether they close the comment. For "<!--a-->", 'a' is stored, the dashes pass through
        // COMMENT_END_DASH and COMMENT_END, and '>' returns "a"; "<!-->" and "<!--->" give empty
        // comments.
        final int START = 0;
        final int START_DASH = 1;
        final int COMMENT = 2;
        final int COMMENT_END = 3;
        final int COMMENT_END_DASH = 4;
        final int COMMENT_END_BANG = 5;

        int strState = START;

        StringBuilder data = new StringBuilder();

        while (reader.getCurrentChar() != '\uffff') {
            switch (strState) {
                case START:
                    switch (reader.getCurrentChar()) {
                        case '-':
                            strState = START_DASH;
                            break;

                        case '>':
                            return new ListLevelOne(data.toString());

                        default:
                            data.append(replaceNull(reader.getCurrentChar()));
                            strState = COMMENT;
                            break;
                    }
                    break;

                case START_DASH:
                    switch (reader.getCurrentChar()) {
                        case '-':
                            strState = COMMENT_END;
                            break;

                        case '>':
                            return new ListLevelOne(data.toString());

                        default:
                            data.append('-').append(replaceNull(reader.getCurrentChar()));
                            strState = COMMENT;
                            break;
                    }
                    break;

                case COMMENT:

                    if (reader.getCurrentChar() == '-') {
                        strState = COMMENT_END_DASH;
                    }
                    else {
                        data.append(replaceNull(reader.getCurrentChar()));
                    }

                    break;

                case COMMENT_END:

                    switch (reader.getCurrentChar()) {
                        // "--!" can still close the comment when '>' follows; otherwise it is
                        // copied back into the text.
                        case '!':
                            strState = COMMENT_END_BANG;
                            break;

                        case '-':
                            // Extra dashes before the close are kept one at a time, so "a--->"
                            // gives "a-".
                            data.append('-');
                            break;

                        case '>':
                            return new ListLevelOne(data.toString());

                        default:
                            CollectionUtil.append(data, "--").append(replaceNull(reader.getCurrentChar()));
                            strState = COMMENT;
                            break;
                    }

                    break;

                case COMMENT_END_DASH:

                    if (reader.getCurrentChar() == '-') {
                        strState = COMMENT_END;
                    }
                    else {
                        data.append('-').append(replaceNull(reader.getCurrentChar()));
                        strState = COMMENT;
                    }

                    break;

                case COMMENT_END_BANG:

                    switch (reader.getCurrentChar()) {
                        case '-':
                            CollectionUtil.append(data, "--!");
                            strState = COMMENT_END_DASH;
                            break;

                        case '>':
                            return new ListLevelOne(data.toString());

                        default:
                            CollectionUtil.append(data, "--!").append(replaceNull(reader.getCurrentChar()));
                            strState = COMMENT;
                            break;
                    }

                    break;

                default:
                    break;
            }

            reader.next();
        }

        // An unterminated comment returns what was read, with the cursor stepped back from the end
        // marker.
        reader.previous();
        return new ListLevelOne(data.toString());
    }

    //
    // <? bogus ?>
    //

    private ListLevelOne readBogusComment() {

        // Takes every char up to the next '>' as comment text with no further structure, leaving
        // the cursor on the '>' so the caller's return consumes it.
        StringBuilder data = new StringBuilder();

        while (reader.getCurrentChar() != '>' && reader.getCurrentChar() != '\uffff') {
            data.append(replaceNull(reader.getCurrentChar()));
            reader.next();
        }

        if (reader.getCurrentChar() == '\uffff') {
            reader.previous();
        }

        return new ListLevelOne(data.toString());
    }

    //
    // <!--[if condition]> ... <![endif]-->
    //

    private ListLevelOne readIeConditionalComment() {

        // Gathers text until a '<' that begins "![endif]>" in any case, or the end. The closing
        // marker is consumed by the match and is not part of the text.
        StringBuilder data = new StringBuilder();

        while (reader.getCurrentChar() != '\uffff' && (
                reader.getCurrentChar() != '<'
                        || !matchesIgnoreCase("![endif]>"))) {
            data.append(replaceNull(reader.getCurrentChar()));
            reader.next();
        }

        if (reader.getCurrentChar() == '\uffff') {
            reader.previous();
        }

        return new ListLevelOne(data.toString());
    }

    //
    // Lookahead and char refs

    private boolean matchesExact(String s) {
        // Consumes s only on a full case-sensitive match; otherwise the cursor does not move, so
        // callers can try several keywords in turn.
        if (MessageFormatter.equals(reader.readAhead(s.length()), s)) {
            reader.advance(s.length());
            return true;
        }

        return false;
    }

    private boolean matchesIgnoreCase(String s) {
        // Same as matchesExact but ignores case, as DOCTYPE, PUBLIC, SYSTEM and the conditional
        // markers need.
        if (StringUtil.equalsIgnoreCase(reader.readAhead(s.length()), s)) {
            reader.advance(s.length());
            return true;
        }

        return false;
    }

    private int readIeConditionalStart() throws Exception {

        // Returns 0 when no "[if" opener closed by "]>" follows, 1 when the condition text gives
        // no term, 2 when the term does not match conditionContext, and 3 when it does. Only for 3
        // does the cursor stay on the opener's '>'; every other result resets it to where the call
        // began.
        TabStopInfo2 pos = reader.mark();

        int result = 0;

        if (matchesIgnoreCase("[if")) {
            StringBuilder condition = new StringBuilder();

            reader.next();

            while (reader.getCurrentChar() != '\uffff') {
                // A ']' not followed by '>' belongs to the condition: the cursor steps back so the
                // ']' itself is appended below.
                if (reader.getCurrentChar() == ']') {
                    reader.next();

                    if (reader.getCurrentChar() == '>') {
                        result = 1;
                        break;
                    }
                    else {
                        reader.previous();
                    }
                }

                condition.append(replaceNull(reader.getCurrentChar()));
                reader.next();
            }

            // At end of input the result stays 0, so the reset below undoes this step anyway.
            if (reader.getCurrentChar() == '\uffff') {
                reader.previous();
            }

            if (result != 0) {
                // The condition text is what was collected between "[if" and the ']' right before
                // '>'.
                Term2 term = Term2.parse(condition.toString());

                if (term != null) {
                    result =
                            term.matches(conditionContext) ?
                                    3 : 2; // 3 when the condition holds, 2 otherwise
                }
            }
        }

        if (result != 3) {
            reader.reset(pos);
        }

        return result;
    }

    /**
     * Decodes the reference that begins at the current '&'. Whitespace, '<', '&' or the end marker
     * after it means no reference. Any empty result becomes a literal "&" with the cursor still on
     * the '&', so the caller just moves on; "a & b" yields "&".
     */
    private String readCharRef(boolean inAttribute) {

        String value;

        switch (reader.getNextChar()) {
            case '\uffff':
            case '\t':
            case '\n':
            case '\f':
            case ' ':
            case '<':
            case '&':
                value = "";
                break;

            case '#':
                value = readNumericCharRef();
                break;

            default:
                value = readNamedCharRef(inAttribute);
                break;
        }

        if (value.length() > 0) {
            return value;
        }

        return "&";
    }

    /**
     * Reads decimal digits or, after 'x' or 'X', hex digits, with an optional ';', and returns the
     * decoded code point as a string. "&#x41;" gives 4, then 4 * 16 + 1 = 65; "&#169" gives 1, 16,
     * 169. With no digits, as in "&#;" or "&#x", the cursor goes back to the '&' and the empty
     * result makes readCharRef return "&".
     */
    private String readNumericCharRef() {

        String value = "";
        TabStopInfo2 start = reader.mark();

        // Moves onto the '#', so getNextChar looks at what follows it.
        reader.next();

        // Unicode code point being accumulated

        int charCode = 0;
        int numDigits = 0;

        if (reader.getNextChar() == 'x' || reader.getNextChar() == 'X') {
            reader.next();

            while (StringUtil.isHexDigit(reader.getNextChar())) {
                numDigits++;
                reader.next();

                // Accumulation stops once the value passes 1114111 (0x10FFFF), so a long digit run
                // cannot overflow int, yet the remaining digits are still consumed. The largest
                // update is 1114111 * 16 + 15 = 17825791. For "&#x110000;" the value ends at
                // 1114112 and stays there whatever digits follow.
                if (charCode <= 1114111) {
                    charCode =
                            (charCode << 4) +
                                    StringUtil.hexValue(reader.getCurrentChar());
                }
            }
        }
        else {
            while (StringUtil.isDigit(reader.getNextChar())) {
                numDigits++;
                reader.next();

                // The same cap holds for decimal, whose largest update is 1114111 * 10 + 9 =
                // 11141119.
                if (charCode <= 1114111) {
                    charCode =
                            charCode * 10 +
                                    (reader.getCurrentChar() - '0');
                }
            }
        }

        //
        // Consume ';' at end of reference, if present

        if (reader.getNextChar() == ';') {
            // The ';' is optional: "&#65" and "&#65;" both yield code point 65.
            reader.next();
        }

        //
        // If the reference ends up empty then it's not a valid char ref

        if (numDigits == 0) {
            reader.reset(start);
        }
        else {
            //
            // Otherwise, turn the char code into a string value

            return HtmlEntities.fromCodePoint(charCode);
        }

        return value;
    }

    /**
     * Finds the longest entity name that starts after the '&'. The name grows one char at a time
     * while HtmlEntities still sees it as a prefix, and whenever it is a full entity its value and
     * end position are saved. The cursor then returns to the last saved end, so chars read past
     * the longest match are read again as text. With no match valueEnd is still start, and the
     * empty result leaves the cursor on the '&'.
     */
    private String readNamedCharRef(boolean inAttribute) {

        StringBuilder nameBuffer = new StringBuilder();
        String value = "";
        boolean matchedSemicolon = false;
        TabStopInfo2 valueEnd;

        TabStopInfo2 start = reader.mark();

        valueEnd = reader.mark();

        while (HtmlEntities.isEntityPrefix(nameBuffer.toString())) {
            reader.next();

            if (reader.getCurrentChar() == '\uffff') {
                break;
            }

            nameBuffer.append(reader.getCurrentChar());

            String s = HtmlEntities.entityValue(nameBuffer.toString());

            if (s.length() > 0) {
                value = s;

                // Records whether this match included ';' for the attribute check below.
                matchedSemicolon = (reader.getCurrentChar() == ';');
                valueEnd = reader.mark();
            }
        }

        reader.reset(valueEnd);

        // Inside an attribute value, a match that did not end in ';' is dropped when it is
        // followed by '=' or an attribute-name terminator. The reader then goes back to the '&',
        // so "&copy=2" in a query string stays literal if "copy" matches.
        if (inAttribute && !matchedSemicolon
                && (StringUtil.isAttributeNameTerminator(reader.getNextChar())
                || reader.getNextChar() == '=')) {

            reader.reset(start);
            value = "";
        }

        return value;
    }

    //
    // Tag token handling
    //

    private void beginTag(boolean isStartTag) {
        // Runs on the first letter of a tag name: clears the name and flags, and makes a fresh
        // attribute set for the new tag.
        tagName.setLength(0);
        this.isStartTag = isStartTag;
        selfClosing = false;
        attributes = new AttributeSet2();

        attributeName.length();
        attributeValue.length();
    }

    /**
     * Commits any pending attribute, then clears both buffers even when the name was empty and
     * nothing was committed.
     */
    private void flushAttribute() {
        commitAttribute();
        attributeName.setLength(0);
        attributeValue.setLength(0);
    }

    /**
     * An attribute is added only when it has a name; its value may be empty. Repeated names are
     * passed to AttributeSet2 as they come.
     */
    private void commitAttribute() {
        if (attributeName.length() > 0) {

            attributes.add(new Attribute2(
                    attributeName.toString(),
                    attributeValue.toString()));

            attributeName.setLength(0);
            attributeValue.setLength(0);
        }
    }

    private void emitTag() {
        // The last attribute has no separator after it, so it is committed here before the token
        // is built.
        commitAttribute();

        token =
                new Bookmark2(
                        tagName.toString(),
                        isStartTag,
                        selfClosing,
                        attributes);
    }

    private void emitEof() {
        // A DefaultIndentHandler serves as the end token; setting token ends the current machine
        // run.
        token = new DefaultIndentHandler();
    }

    //
    // Implementation

    private boolean isAppropriateEndTag(String tagName) {
        // Compares a lowercased end tag name with the name nextToken remembered from the last
        // returned token.
        return MessageFormatter.equals(tagName, lastStartTagName);
    }

    private static char replaceNull(char ch) {
        // NUL becomes U+FFFD, the Unicode replacement character; all other chars pass through.
        return ch != '\0' ? ch : '\ufffd';
    }

    private static boolean isWhitespace(char ch) {
        // Carriage return is not whitespace here, so a CR inside a tag ends up in a name or value.
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\f';
    }

    private static boolean isTagTerminator(char ch) {
        // Chars that may follow a tag name: whitespace, '/' or '>'.
        return isWhitespace(ch) || ch == '/' || ch == '>';
    }

    //
    // Tag token data

    private String lastStartTagName = "";

    //
    // Constants

    private static final int STATE_AFTER_ATTRIBUTE_VALUE_QUOTED = 0;
    /**
     * State ids only need to be distinct; their numeric order means nothing to the machine.
     */
    private static final int STATE_AFTER_ATTRIBUTE_NAME = 1;
    private static final int STATE_ATTRIBUTE_NAME = 2;
    private static final int STATE_ATTRIBUTE_VALUE_DOUBLE_QUOTED = 3;
    private static final int STATE_ATTRIBUTE_VALUE_UNQUOTED = 4;
    private static final int STATE_ATTRIBUTE_VALUE_SINGLE_QUOTED = 5;
    private static final int STATE_BEFORE_ATTRIBUTE_NAME = 6;
    private static final int STATE_BEFORE_ATTRIBUTE_VALUE = 7;
    private static final int STATE_COMMENT = 8;
    private static final int STATE_BOGUS_COMMENT = 9;
    private static final int STATE_IE_CONDITIONAL_COMMENT = 10;
    private static final int STATE_CDATA = 11;
    private static final int STATE_DATA = 12;
    private static final int STATE_DOCTYPE = 13;
    private static final int STATE_END_TAG_OPEN = 14;
    private static final int STATE_MARKUP_OPEN = 15;
    private static final int STATE_TAG_NAME = 16;
    private static final int STATE_TAG_OPEN = 17;
    private static final int STATE_RCDATA = 18;
    private static final int STATE_RAWTEXT = 19;
    private static final int STATE_PLAIN_TEXT = 20;
    private static final int STATE_SCRIPT_DATA = 21;
    private static final int STATE_SELF_CLOSING_START_TAG = 22;
}
