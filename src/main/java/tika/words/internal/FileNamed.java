package tika.words.internal;

// Interface for objects tied to a filename
public interface FileNamed {
    String getFileName();
}
