package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.UUID;

/**
 * Represents a signature line in the document that can be signed.
 *
 * <p>Signature line is a shape of a special type; its properties are stored as shape attributes.</p>
 */
public class SignatureLine {
    /**
     * Initializes a new instance of the SignatureLine class.
     */
    /// <summary>
    /// Initializes a new instance of the SignatureLine class.
    /// </summary>
    SignatureLine(Shape parentShape) {
        // Only fills in missing attributes, so wrapping an existing signature line keeps its id
        // and provider.
        this.parentShape = parentShape;

        // Assign a new id only if it didn't have one.
        java.lang.Object dirAttr = parentShape.getDirectShapeAttr(1921);
        // The cast throws ClassCastException if the attribute holds a non-string.
        String vmlId = (String) dirAttr;
        if (!StringUtil2.isNotEmpty(vmlId)) {
            // Uses the same braced, upper-case form that setRawId writes.
            parentShape.setShapeAttr(1921, com.drarorel.tika.asp.words.internal.ClassId.newId()
                    .format("B").toUpperCase());
        }

        // Assign default provider id.
        dirAttr = parentShape.getDirectShapeAttr(1922);
        String vmlProviderId = (String) dirAttr;
        if (!StringUtil2.isNotEmpty(vmlProviderId)) {
            String provider = "{00000000-0000-0000-0000-000000000000}";
            parentShape.setShapeAttr(1922, provider);
        }
    }

    /**
     * All setters run under one update lock, so the image is regenerated once in endUpdate, even
     * when a setter throws.
     */
    final void applyOptions(SignatureLineOptions options) throws Exception {
        beginUpdate();
        try {
            setSigner(options.getSigner());
            setSignerTitle(options.getSignerTitle());
            setEmail(options.getEmail());
            // Must come before setInstructions. Setting default instructions removes the custom
            // text, so in the other order it would erase instructions just written.
            setDefaultInstructions(options.getDefaultInstructions());
            setInstructions(options.getInstructions());
            setAllowComments(options.getAllowComments());
            setShowDate(options.getShowDate());
        } finally {
            endUpdate();
        }
    }

    final void refreshImage() throws Exception {
        // Skipped while any update is open; endUpdate refreshes after the outermost one closes.
        if (lockCount <= 0) {
            parentShape.getImageData().setImageBytes(NodeUtils.createSignatureLineImage(this));
        }
    }

    private void beginUpdate() {
        lockCount++;
    }

    private void endUpdate() throws Exception {
        lockCount--;
        refreshImage();
    }

    /**
     * Gets the name of the signer.
     */
    /// <summary>
    /// Gets the name of the signer.
    /// </summary>
    public String getSigner() {
        String name;
        if ((name = (String) parentShape.getDirectShapeAttr(1923)) != null) {
            return name;
        }

        return "";
    }

    /**
     * Sets the name of the signer.
     */
    /// <summary>
    /// Sets the name of the signer.
    /// </summary>
    public void setSigner(String value) throws Exception {
        // Returns early when the value is unchanged, so the image is not regenerated.
        if (MessageFormatter.areEqual(getSigner(), value)) {
            return;
        }

        // Null or empty removes the attribute, and the getter then returns "".
        if (StringUtil2.isNotEmpty(value)) {
            parentShape.setShapeAttr(1923, value);
        } else {
            parentShape.removeShapeAttr(1923);
        }

        refreshImage();
    }

    /**
     * Gets the title of the signer.
     */
    /// <summary>
    /// Gets the title of the signer.
    /// </summary>
    public String getSignerTitle() {
        String res;
        if ((res = (String) parentShape.getDirectShapeAttr(1924)) != null) {
            return res;
        }
        return "";
    }

    /**
     * Sets the title of the signer.
     */
    /// <summary>
    /// Sets the title of the signer.
    /// </summary>
    public void setSignerTitle(String value) throws Exception {
        if (MessageFormatter.areEqual(getSignerTitle(), value)) {
            return;
        }

        if (StringUtil2.isNotEmpty(value)) {
            parentShape.setShapeAttr(1924, value);
        } else {
            parentShape.removeShapeAttr(1924);
        }

        refreshImage();
    }

    /**
     * Gets or sets an e-mail address of the suggested signer.
     */
    /// <summary>
    /// Gets or sets an e-mail address of the suggested signer.
    /// </summary>
    public String getEmail() {
        String res;
        if ((res = (String) parentShape.getDirectShapeAttr(1925)) != null) {
            return res;
        }
        return "";
    }

    /**
     * Sets an e-mail address of the suggested signer.
     */
    /// <summary>
    /// Sets an e-mail address of the suggested signer.
    /// </summary>
    public void setEmail(String value) {
        if (StringUtil2.isNotEmpty(value)) {
            parentShape.setShapeAttr(1925, value);
        } else {
            parentShape.removeShapeAttr(1925);
        }
    }

    /**
     * Gets or sets whether to use default instructions or the specified Instruction.
     */
    /// <summary>
    /// Gets or sets whether to use default instructions or the specified Instruction.
    /// </summary>
    public boolean getDefaultInstructions() {
        // The stored flag is inverted (true means custom instructions), so this returns its
        // negation.
        if (!(Boolean) parentShape.fetchShapeAttr(1982)) {
            return true;
        }

        return false;
    }

    /**
     * Sets whether to use default instructions or the specified Instruction.
     */
    /// <summary>
    /// Sets whether to use default instructions or the specified Instruction.
    /// </summary>
    public void setDefaultInstructions(boolean value) {
        // The attribute works as if it was named "is *custom* instructions set".
        parentShape.setShapeAttr(1982, !value);

        // Switching to default instructions drops any custom text; false keeps it.
        if (value) {
            parentShape.removeShapeAttr(1926);
        }
    }

    /**
     * Gets the signing instructions for the person signing this signature line.
     */
    /// <summary>
    /// Gets the signing instructions for the person signing this signature line.
    /// </summary>
    public String getInstructions() {
        String res;
        if ((res = (String) parentShape.getDirectShapeAttr(1926)) != null) {
            return res;
        }
        return "";
    }

    /**
     * Sets the signing instructions for the person signing this signature line.
     */
    /// <summary>
    /// Sets the signing instructions for the person signing this signature line.
    /// </summary>
    public void setInstructions(String value) {
        if (StringUtil2.isNotEmpty(value)) {
            parentShape.setShapeAttr(1926, value);
        } else {
            parentShape.removeShapeAttr(1926);
        }
    }

    /**
     * Gets or sets whether to allow the signer to add a comment
     * in the Comment field of the Sign dialog.
     */
    /// <summary>
    /// Gets or sets whether to allow the signer to add a comment
    /// in the Comment field of the Sign dialog.
    /// </summary>
    public boolean getAllowComments() {
        return (Boolean) parentShape.fetchShapeAttr(1981);
    }

    /**
     * Sets whether to allow the signer to add a comment
     * in the Comment field of the Sign dialog.
     */
    /// <summary>
    /// Sets whether to allow the signer to add a comment
    /// in the Comment field of the Sign dialog.
    /// </summary>
    public void setAllowComments(boolean value) {
        parentShape.setShapeAttr(1981, value);
    }

    /**
     * Gets or sets whether to include the signing date next to the signature.
     */
    /// <summary>
    /// Gets or sets whether to include the signing date next to the signature.
    /// </summary>
    public boolean getShowDate() {
        return (Boolean) parentShape.fetchShapeAttr(1980);
    }

    /**
     * Sets whether to include the signing date next to the signature.
     */
    /// <summary>
    /// Sets whether to include the signing date next to the signature.
    /// </summary>
    public void setShowDate(boolean value) {
        parentShape.setShapeAttr(1980, value);
    }

    /**
     * Parses the stored string. The constructor and setRawId store it in braced, upper-case form.
     */
    final ClassId getRawId() {
        String vmlId;
        vmlId = (String) parentShape.getDirectShapeAttr(1921);
        return new ClassId(vmlId);
    }

    /**
     * Gets a GUID that uniquely identifies the signature line.
     */
    /// <summary>
    /// Gets a GUID that uniquely identifies the signature line.
    /// </summary>
    public UUID getId() {
        return ClassId.toUuid(getRawId());
    }

    final void setRawId(ClassId value) {
        parentShape.setShapeAttr(1921, value.format("B").toUpperCase());
    }

    /**
     * Sets a GUID that uniquely identifies the signature line.
     */
    public void setId(UUID value) {
        setRawId(ClassId.fromUuid(value));
    }

    private ClassId getRawProviderId() {
        String vmlProviderId;
        vmlProviderId = (String) parentShape.getDirectShapeAttr(1922);
        return new ClassId(vmlProviderId);
    }

    /**
     * Gets a GUID that uniquely identifies the provider of the signature service.
     */
    /// <summary>
    /// Gets a GUID that uniquely identifies the provider of the signature service.
    /// </summary>
    public UUID getProviderId() {
        return ClassId.toUuid(getRawProviderId());
    }

    private void setRawProviderId(ClassId value) {
        parentShape.setShapeAttr(1922, value.format("B").toUpperCase());
    }

    /**
     * Sets a value that uniquely identifies the provider of the signature service.
     */
    public void setProviderId(UUID value) {
        setRawProviderId(ClassId.fromUuid(value));
    }

    /**
     * Gets the digital signature associated with this signature line.
     *
     * Returns null for unsigned signature line.
     */
    /// <summary>
    /// Gets the digital signature associated with this signature line.
    ///
    /// Returns null for unsigned signature line.
    /// </summary>
    final DigitalSignature findSignature() {
        // The cast assumes the owning document is a Document.
        Document doc = (Document) parentShape.getDocument();
        String vmlId;
        vmlId = (String) parentShape.getDirectShapeAttr(1921);
        // Looks up by the stored string, not by the parsed id.
        return doc.getDigitalSignatures().findById(vmlId);
    }

    /**
     * Gets a value indicating whether this signature line was signed.
     */
    /// <summary>
    /// Gets a value indicating whether this signature line was signed.
    /// </summary>
    public boolean isSigned() {
        if (findSignature() != null) {
            return true;
        }

        return false;
    }

    /**
     * Gets a value indicating whether this is a valid signature line.
     */
    /// <summary>
    /// Gets a value indicating whether this is a valid signature line.
    /// </summary>
    public boolean isValid() {
        // Requires both a matching signature and that signature reporting itself valid.
        if (isSigned() && findSignature().isValid()) {
            return true;
        }

        return false;
    }

    /**
     * Valid: the signature's stored image, or a generated valid image when it has none. Signed but
     * not valid: a generated invalid image. Unsigned: the shape's current image, unchanged.
     */
    final byte[] getImageBytes() throws Exception {
        if (isValid()) {
            byte[] result;
            if ((result = findSignature().getImageBytes()) == null) {
                result = NodeUtils.createValidSignatureImage(this);
            }
            return result;
        }

        if (isSigned()) {
            return NodeUtils.createInvalidSignatureImage(this);
        }

        return parentShape.getImageData().getImageBytes();
    }

    final Shape getParent() {
        return parentShape;
    }

    private Shape parentShape;

    // Nesting depth of updates; the image is refreshed only when it drops to zero.
    private int lockCount;
}
