package com.drarorel.tika.asp.words.internal;

// Interface for objects tied to a filename
public interface FileNamed {
    String getFileName();
}
