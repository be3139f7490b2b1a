/*
 * Filters a text span character by character: backslashes work as escape marks, and enclosing
 * punctuation at the first or last index is dropped unless escaped. processChars does the walk,
 * appendChar adds kept characters to a buffer made on first use, and setPending records that
 * something was kept. The escaping and pending flags are instance state, so a processor reused
 * across spans carries an open escape from the end of one span into the start of the next.
 */
package tika.words;

import tika.words.internal.CharNode;
import tika.words.internal.TextBuffer2;
import tika.words.internal.TextCursor;
import tika.words.internal.TextSpan;
import tika.words.internal.TextString;

/**
 * Applies character-level punctuation filtering and
 * optional field-aware escaping.
 */
class EscapeAwareTransformer {
    /**
     * True after an unpaired backslash; cleared by the next kept character.
     */
    private boolean escaping;
    /**
     * Set once, by the first kept character outside field code, and never cleared here.
     */
    private boolean pending;
    
    private TextCursor builderFactory;
    private boolean keepEscapes;
    private boolean wrapPunctuation;
    
    static String transformString(
            String source,
            FieldRange range,
            boolean wrapPunctuation) {
        TextString src = new TextString(source);
        
        TextSpan span = transform(src,
                tika.words.internal.TextFactory.instance,
                range,
                wrapPunctuation);
        
        // The cast relies on TextFactory.instance building TextString spans.
        return ((TextString) span).getValue();
    }
    
    static TextSpan transform(
            TextSpan span,
            TextCursor cursor,
            FieldRange range,
            boolean wrapPunctuation) {
        boolean inline = FieldTypes.isInField(range);
        
        // Text inside a field is returned untouched.
        if (inline) {
            return span;
        }
        
        EscapeAwareTransformer processor =
                new EscapeAwareTransformer(
                        wrapPunctuation,
                        true,
                        cursor);
        
        return processor.processChars(span,
                false);
    }
    
    EscapeAwareTransformer(
            boolean wrapPunctuation,
            boolean keepEscapes,
            TextCursor factory) {
        this.wrapPunctuation = wrapPunctuation;
        this.keepEscapes = keepEscapes;
        this.builderFactory = factory;
    }
    
    protected final String processText(
            String source,
            boolean inlineField) {
        TextString src = new TextString(source);
        
        TextSpan span = processChars(src, inlineField);
        return ((TextString) span).getValue();
    }
    
    private TextSpan processChars(
            final TextSpan span,
            boolean inlineField) {
        TextBuffer2 buffer = null;
        
        int length = span.getLength();        
        for (int i = 0; i < length; i++) {
            CharNode ch = span.charAt(i);
            
            // Trace with keepEscapes true: a, backslash, backslash, b gives a, backslash, b; the
            // first backslash only opens the escape, and the second is copied and closes it.
            if (ch.getChar() == '\\'
                    && !inlineField) {
                if (!escaping) {
                    // An unescaped backslash is copied only when escapes are not kept and some
                    // character has already been kept.
                    if (!keepEscapes
                            && pending) {
                        buffer = appendChar(
                                buffer,
                                ch,
                                i);
                    }
                }
                else {
                    buffer = appendChar(
                            buffer,
                            ch,
                            i);
                }
                
                // So an even run of backslashes leaves escaping off, and an odd run escapes the
                // next character.
                escaping = !escaping;
                continue;
            }
            
            if (isEdgePunctuation(
                    ch,
                    i,
                    length)) {
                // Edge punctuation is kept only when escaped or in inline field text.
                if (!escaping && !inlineField) {
                    continue;
                }
            }
            
            buffer = appendChar(
                    buffer,
                    ch,
                    i);
            
            escaping = false;
        }
        
        if (buffer != null) {
            return buffer.toSpan();
        }
        
        // Nothing was kept, so the result is the factory's getStart instead of a buffer.
        return builderFactory.getStart();
    }
    
    protected TextBuffer2 appendChar(
            TextBuffer2 buffer,
            CharNode ch,
            int position) {
        if (buffer == null) {
            buffer = builderFactory.getBuffer();
        }
        
        setPending();
        return buffer.appendChar(ch);
    }
    
    protected final void setPending() {
        if (pending) {
            return;
        }
        
        // Hook for subclasses to hold pending off inside field code; it returns false here.
        if (isFieldCodeActive()) {
            return;
        }
        
        pending = true;
    }
    
    protected boolean isFieldCodeActive() {
        return false;
    }
    
    private boolean isEdgePunctuation(
            CharNode ch,
            int i,
            int length) {
        if (!wrapPunctuation) {
            return false;
        }
        
        // For length 1 the single character is both first and last.
        if (i != 0 && i != length - 1) {
            return false;
        }
        
        return FieldResultReader.isEnclosingChar(ch.getChar());
    }
    
    protected final boolean isEscaping() {
        return escaping;
    }
    
    protected final void setEscaping(boolean value) {
        this.escaping = value;
    }
    
    protected final boolean isPending() {
        return pending;
    }
}
