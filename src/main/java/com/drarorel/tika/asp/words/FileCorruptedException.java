package com.drarorel.tika.asp.words;

/**
 * Raised when a document is corrupted or otherwise invalid.
 */
public class FileCorruptedException extends Exception {
    /**
     * Raised when a document is corrupted or otherwise invalid.
     */
    FileCorruptedException(String message) {
        super(message);
    }

    /**
     * Raised when a document is corrupted or otherwise invalid.
     */
    private FileCorruptedException(String message, Exception innerException) {
        super(message, innerException);
    }

    /**
     * Raised when a document is corrupted or otherwise invalid.
     */
    FileCorruptedException(Exception innerException) {
        // This wraps the cause with a fixed message. The message-and-cause constructor is private,
        // so callers pass either a message or a cause.
        this("The document appears to be corrupted and cannot be loaded.", innerException);
    }
}
