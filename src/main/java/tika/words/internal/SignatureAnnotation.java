/*
 * Signature widget annotation that places a /Sig form field on a page at a given rectangle and
 * references its SignatureDictionary as the field value. Its normal appearance comes from a form
 * XObject with an empty content buffer. visitChildren passes the dictionary and the appearance
 * object to the visitor, so both are written as the objects referenced here.
 */
package tika.words.internal;

final class SignatureAnnotation extends PdfObject implements Loader {
    SignatureAnnotation(WriterContext context, Rect rect, String pageRef)
            throws Exception {
        super(context);
        this.rect = rect;
        dictionary = new SignatureDictionary(context);
        this.pageRef = pageRef;
        appearance = new FormXObject(context);
        appearance.setContent(new ByteBuffer2());
    }

    private SignatureDictionary dictionary;

    final SignatureDictionary getDictionary() {
        return dictionary;
    }

    @Override
    public final void accept(ContentWriter visitor, ExtensionList<Destination> extensions)
            throws Exception {
        this.accept(visitor);
    }
    private Rect rect = Rect.EMPTY;

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        writer.write("<<");
        writer.writeEntry("/Type", "/Annot");
        writer.writeEntry("/Subtype", "/Widget");
        writer.writeEntry("/FT", "/Sig");
        writer.writeEntry("/DR", "<<>>");
        // Print | Locked annotation flags
        writer.writeIntEntry("/F", 132);
        writer.writeEntry("/Rect", rect);
        writer.writeEntry("/V", dictionary.getAliasName());
        // /P is the page reference passed in at construction.
        writer.writeEntry("/P", pageRef);
        writer.writeOptionalEntry("/T", "VendorDigitalSignature");
        writer.writeRaw("/AP");
        writer.write("<<");
        writer.writeRaw("/N");
        writer.write(appearance.getAliasName());
        writer.write(">>");
        writer.write(">>");
    }

    @Override
    protected final void visitChildren(ContentWriter visitor) throws Exception {
        dictionary.accept(visitor);
        appearance.accept(visitor);
    }
    private String pageRef;
    private FormXObject appearance;
}
