package com.drarorel.tika.asp.words;

/**
 Encapsulates additional options for loading a document into a Document object.
 */
public class RtfLoadOptions extends LoadOptions {

    public RtfLoadOptions() {
    }
    RtfLoadOptions(LoadOptions loadOptions) {
        super(loadOptions);
    }
    @Override
    final LoadOptions copy() {
        return new RtfLoadOptions(this);
    }

    /**
     Gets a value indicating whether UTF-8 sequences in an RTF file are recognized during
     import.
     <p>
     The default value of this property is false.
     */
    public boolean getRecognizeUtf8Text() {
        return recognizeUtf8Text;
    }
    public void setRecognizeUtf8Text(boolean value) {
        recognizeUtf8Text = value;
    }

    /**
     * Defaults to false.
     */
    private boolean recognizeUtf8Text;
}
