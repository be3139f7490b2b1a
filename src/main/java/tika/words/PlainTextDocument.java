package tika.words;

import java.io.InputStream;

public class PlainTextDocument
{
    /**
     Initializes a new <code>PlainTextDocument</code> instance.

     @param fileName The file to load from.
     */
    public PlainTextDocument(String fileName) throws Exception {
        LoadOptions loadOpt = new LoadOptions(0, "", "");
        // Every constructor sets level 2 before the document is loaded.
        loadOpt.setLevel(2);

        tika.words.internal.OutputSink stream = tika.words.internal.FontSources.fetchUrlContent(fileName);
        // The stream opened from the file name is closed even if loading throws.
        try {
            initFromDocument(new Document(stream, loadOpt, true));
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     Initializes a new <c>PlainTextDocument</c> instance.

     @param fileName The file to load from.
     @param loadOptions Can be <code direct-ref-norefer="true">null</code> . Specifies additional options to be used during load.
     */
    public PlainTextDocument(String fileName, LoadOptions loadOptions) throws Exception {
        // The level is set on the result of loadOptions.copy(), not on the caller's object. A null
        // argument falls back to new LoadOptions(), which differs from the LoadOptions(0, "", "")
        // used by the one-argument constructors.
        LoadOptions loadOpt = loadOptions == null ? new LoadOptions() : loadOptions.copy();
        loadOpt.setLevel(2);

        tika.words.internal.OutputSink stream = tika.words.internal.FontSources.fetchUrlContent(fileName);
        try {
            initFromDocument(new Document(stream, loadOpt, true));
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     Initializes a new <code>PlainTextDocument</code> instance.

     @param stream The stream containing the document to load.
     */
    private PlainTextDocument(tika.words.internal.OutputSink stream) throws Exception {
        LoadOptions loadOpt = new LoadOptions(0, "", "");
        loadOpt.setLevel(2);

        // This constructor does not close the stream it is given.
        initFromDocument(new Document(stream, loadOpt, true));
    }

    /**
     Initializes a new <code>PlainTextDocument</code> instance.

     @param stream The stream containing the document to load.
     */
    public PlainTextDocument(InputStream stream) throws Exception {
        this(tika.words.internal.OutputSink.fromInputStream(stream));
    }

    /**
     Initializes a new <code>PlainTextDocument</code> instance.

     @param stream The stream containing the document to load.
     @param loadOptions Can be <code direct-ref-norefer="true">null</code> . Specifies additional options to be used during load.
     */
    private PlainTextDocument(tika.words.internal.OutputSink stream, LoadOptions loadOptions) throws Exception {

        LoadOptions loadOpt = loadOptions == null ? new LoadOptions() : loadOptions.copy();
        loadOpt.setLevel(2);

        initFromDocument(new Document(stream, loadOpt, true));
    }

    /**
     Initializes a new <code>PlainTextDocument</code> instance.

     @param stream The stream containing the document to load.
     @param loadOptions Can be <code direct-ref-norefer="true">null</code> . Specifies additional options to be used during load.
     */
    public PlainTextDocument(InputStream stream, LoadOptions loadOptions) throws Exception {
        this(tika.words.internal.OutputSink.fromInputStream(stream), loadOptions);
    }

    /**
     * Captures the text and both property sets once; the Document is not referenced afterwards.
     */
    private void initFromDocument(Document document)
    {
        text = document.getText();
        builtInDocumentProperties = document.getBuiltInDocumentProperties();
        customDocumentProperties = document.getCustomDocumentProperties();
    }

    /**
     Gets text of the document.
     */
    public String getText()
    {
        return text;
    }

    /**
     Provides access to the Built-In Document Properties (BuiltInDocumentProperties).
     */
    public BuiltInDocumentProperties getBuiltInDocumentProperties()
    {
        return builtInDocumentProperties;
    }

    /**
     Provides access to the Custom Document Properties (CustomDocumentProperties).
     */
    public CustomDocumentProperties getCustomDocumentProperties()
    {
        return customDocumentProperties;
    }

    private String text;

    private BuiltInDocumentProperties builtInDocumentProperties;

    private CustomDocumentProperties customDocumentProperties;
}
