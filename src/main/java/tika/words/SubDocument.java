package tika.words;

/**
 Represents the subdocument - an external document consumed in the main document.
 */
public class SubDocument extends Node {
    /**
     Initializes a new instance of the SubDocument class.

     @param doc      The document that the new node will belong to.
     @param fileName The file name of the subdocument; must not be null.
     */
    SubDocument(DocumentBase doc, String fileName) {
        super(doc);

        // The name is checked for null before it is stored.
        setFileName(fileName);
    }

    /**
     Returns filename of subdocument.
     */
    final String getFileName() {
        return mFileName;
    }

    private void setFileName(String value) {
        tika.words.internal.CollectionUtil.checkNotNull(value, "fileName");
        mFileName = value;
    }

    private String mFileName;

    /**
     Returns the node type.
     */
    @Override
    public int getNodeType() {
        // Type 36 makes visitors dispatch to visitSubDocument.
        return 36;
    }

    /**
     Accepts a visitor.

     <p>Calls {@link DocumentVisitor#visitSubDocument(SubDocument)}.</p>
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitSubDocument(this));
    }
}
