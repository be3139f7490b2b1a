/*
 * Signature value dictionary whose fields are each set through their own setter before writing;
 * its /Type is always /Sig.
 */
package tika.words.internal;

final class SignatureDictionary extends PdfObject {
    public SignatureDictionary(WriterContext context) {
        super(context);
    }
    private String filter;

    public final void setFilter(String value) {
        filter = value;
    }

    private String subFilter;

    public final void setSubFilter(String value) {
        subFilter = value;
    }

    private String byteRange;

    public final void setByteRange(String value) {
        byteRange = value;
    }

    private String contactInfo;

    public final void setContactInfo(String value) {
        contactInfo = value;
    }

    private String location;

    public final void setLocation(String value) {
        location = value;
    }

    private String reason;

    public final void setReason(String value) {
        reason = value;
    }

    private String name;

    public final void setName(String value) {
        name = value;
    }

    private DateTimeValue signatureMode = DateTimeValue.DEFAULT;

    public final void setSignatureMode(DateTimeValue value) {
        signatureMode = value;
    }

    private String contents;

    public final void setContents(String value) {
        contents = value;
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        writer.write("<<");
        // ByteRange is padded to 30 characters, and Contents is wrapped in angle brackets as a hex
        // string; Filter and SubFilter get a leading slash so that they are written as names.
        writer.writeEntry("/ByteRange", MessageFormatter.padTo(byteRange, 30));
        writer.writeEntry("/Contents", MessageFormatter.format("<{0}>", contents));
        writer.writeEntry("/Type", "/Sig");
        writer.writeEntry("/Filter", MessageFormatter.format("/{0}", filter));
        writer.writeEntry("/SubFilter", MessageFormatter.format("/{0}", subFilter));

        // These four go through writeOptionalEntry rather than writeEntry, so they are the entries
        // that can be left out when unset.
        writer.writeOptionalEntry("/ContactInfo", contactInfo);
        writer.writeOptionalEntry("/Location", location);
        writer.writeOptionalEntry("/Reason", reason);
        writer.writeOptionalEntry("/Name", name);
        // The signing time /M, taken from signatureMode, is written only when the encryption
        // options carry no key.
        if (getContext().getOptions().getEncryption().getKey() == null)
            writer.writeDateEntry("/M", signatureMode);
        writer.write(">>");
    }
}
