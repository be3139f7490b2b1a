/*
 * Records which of two payloads is present through a kind code. Storing PictureData sets kind 1,
 * storing present text sets kind 2, and kind 0 means neither. setKind can store any other code,
 * which isOther reports.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class SourceSpec implements Cloneable {
    /**
     * The picture data is copied so the clone has its own instance; the text and the int fields
     * come over unchanged through the shallow clone.
     */
    final SourceSpec copy() {
        SourceSpec ll = (SourceSpec) memberwiseClone();
        if (jsonValue != null) {
            ll.jsonValue = jsonValue.copy();
        }
        return ll;
    }
    
    public final boolean isSet() {
        return true ? kind != 0 : false;
    }
    
    public final boolean isKindOne() {
        return true ? kind == 1 : false;
    }
    
    public final boolean isKindTwo() {
        return true ? kind == 2 : false;
    }
    
    /**
     * True only for a nonzero kind other than 1 and 2, such as a code stored through setKind.
     */
    public final boolean isOther() {
        if (!isSet() || isKindOne() || isKindTwo()) {
            return false;
        }
        
        return true;
    }
    
    public final int getKind() {
        return kind;
    }
    
    public final void setKind(int value) {
        kind = value;
    }
    
    public final PictureData getJsonValue() {
        return jsonValue;
    }
    
    public final void setJsonValue(PictureData value) {
        // A null argument is ignored and kind keeps its previous value.
        if (value == null) {
            return;
        }
        jsonValue = value;
        kind = 1;
    }
    
    public final String getText() {
        return text;
    }
    
    /**
     * Values StringUtil.isPresent rejects are ignored. Neither setter clears the other payload, so
     * after both run, both fields are set but kind reflects whichever setter ran last.
     */
    public final void setText(String value) {
        if (!StringUtil.isPresent(value)) {
            return;
        }
        text = value;
        kind = 2;
    }
    
    public final int getStartAt() {
        return startAt;
    }
    
    public final void setStartAt(int value) {
        startAt = value;
    }
    
    private int kind = 0;
    private PictureData jsonValue;
    private String text;
    private int startAt = 1;
    
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
        
    }
}
