/*
 * An XmlReader over a package part's XML that also keeps the part it reads and a
 * DocumentCompliance object for code that needs them while reading. The constructors read from the
 * part's stream, from an InputSource, or from a string with a map. The InputSource ones have no
 * owner part, and the convenience constructors pass no warning callback and import rules 9.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.PartHandle;
import java.util.Map;

final class PartElement extends XmlReader
{
    PartElement(final PartHandle part, final DocumentCompliance rootPart) throws Exception {
        this(part, null, 9, rootPart);
    }
    
    PartElement(final PartHandle part, final IWarningCallback warningCallback, final int importRules, final DocumentCompliance rootPart) throws Exception {
        super(part.getStream(), warningCallback, importRules);
        this.init(part, rootPart);
    }
    
    PartElement(final InputSource inputSource, final DocumentCompliance rootPart) throws Exception {
        this(inputSource, null, rootPart);
    }
    
    private PartElement(final InputSource inputSource, final IWarningCallback warningCallback, final DocumentCompliance rootPart) throws Exception {
        super(inputSource, null, 9);
        this.init(null, rootPart);
    }
    
    PartElement(final PartHandle part, final DocumentCompliance rootPart, final String s, final Map<String, String> map) {
        super(s, map);
        this.init(part, rootPart);
    }
    
    /**
     * Turns the current value into an enum number through SdtEnumParser.
     */
    @Override
    protected final int getDefaultValue() {
        return SdtEnumParser.parseValue(this.getValue());
    }
    
    /**
     * Every constructor ends here, so both fields are set however the reader was made.
     */
    private void init(final PartHandle ownerPart, final DocumentCompliance rootPart) {
        this.ownerPart = ownerPart;
        this.rootPart = rootPart;
    }
    
    final PartHandle getOwnerPart() {
        return this.ownerPart;
    }
    
    final DocumentCompliance getRootPart() {
        return this.rootPart;
    }
    
    private PartHandle ownerPart;
    private DocumentCompliance rootPart;
}
