package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Holds additional output parameters for document save.
 */
public class SaveOutputParameters {
    /**
     Creates an instance of this type with the specified content type value.
     */
    SaveOutputParameters(String contentType) {
        setContentType(contentType);
    }

    /**
     Gets the content type of the saved document.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     Sets the content type of the saved document.
     */
    private void setContentType(String value) {
        // A null content type is rejected at construction. The setter is private, so the value is
        // fixed for the object's lifetime.
        NodeUtils.checkNotNull(value, "contentType");
        contentType = value;
    }

    private String contentType;
}
