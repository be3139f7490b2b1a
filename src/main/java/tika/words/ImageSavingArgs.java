package tika.words;

import java.io.OutputStream;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PathUtils;

/**
 * 

Controls shape image saving parameters. 

 * 
 * 
 */

public class ImageSavingArgs {
    private OutputStream imageStream;
    private ShapeBase currentShape;
    private boolean imageAvailable;
    private String imageFileName;
    private boolean keepImageStreamOpen;

    /**
     * 
     * Initializes a new instance of this class.
     * 
     * 
     * 
     */
    ImageSavingArgs(ShapeBase currentShape, boolean imageAvailable, String dstFileName) {
        // The constructor is package-private. getDocument dereferences currentShape, so it must
        // not be null.
        this.currentShape = currentShape;
        this.imageAvailable = imageAvailable;
        imageFileName = dstFileName;
    }

    /**
     * 
     * Gets the document being saved.
     * 
     */
    public Document getDocument() {

        return currentShape.getMainDocument();
    }

    /**
     * 
     * Gets the shape currently being saved.
     * 
     */
    public ShapeBase getCurrentShape() {
        return currentShape;

    }

    /**
     * 
     * Returns true if the shape has an image available.
     * 
     */
    public boolean isImageAvailable() {
        return imageAvailable;

    }

    /**
     * Returns the target filename of the image without path.
     */
    public String getImageFileName() {
        return imageFileName;

    }

    public void setImageFileName(String value) throws Exception {
        CollectionUtil.checkArgument(value, "ImageFileName");

        // A value whose file-name part differs from the value itself, such as one with a directory
        // part, throws and leaves the old name in place.
        if (!MessageFormatter.areEqual(PathUtils.getFileName(value), value)) {
            throw new IllegalArgumentException("ImageFileName must be a file name without path.");
        }

        imageFileName = value;
    }

    /**
     * 
     * If this property is true, the image stream passed to the ImageStream property will not be closed automatically. The default value is false.
     * 
     */
    public boolean getKeepImageStreamOpen() {
        return keepImageStreamOpen;
    }

    public void setKeepImageStreamOpen(boolean value) {
        keepImageStreamOpen = value;
    }

    /**
     * 
     * Returns or sets the stream that holds the rendered image.
     * 
     */
    public OutputStream getImageStream() {
        return imageStream;

    }

    public void setImageStream(OutputStream value) {
        imageStream = value;
    }

    /**
     * Null means no stream was supplied.
     */
    final boolean hasImageStream() {
        return imageStream != null;
    }

    final StreamTarget createStreamHolder() {
        // Captures the stream and the keep-open flag as they are at this moment, so set both
        // before calling.
        return new StreamTarget(imageStream, keepImageStreamOpen);
    }

}
