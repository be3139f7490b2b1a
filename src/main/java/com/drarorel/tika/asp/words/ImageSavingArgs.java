package com.drarorel.tika.asp.words;

import java.io.OutputStream;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PathUtil;

/** Provides access to the document and the current shape when
 * the image of a shape is saved.
 **/
public class ImageSavingArgs {
	/// <summary>
	/// Gets the current shape whose image is saved.
	/// </summary>
	public ShapeBase getCurrentShape() {
		return currentShape;
	}

	/// <summary>
	/// Whether the image data is available for the shape being saved.
	/// </summary>
	public boolean isImageAvailable() {
		return imageAvailable;
	}

	/// <summary>
	/// Get or set the file name (without path) for the image that will be created.
	/// </summary>
	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String value) throws Exception {
		// A name equal to its own PathUtil.getFileName result is accepted. Any directory part
		// makes the two differ, and the name is rejected.
		NodeUtils.checkNotEmpty(value, "ImageFileName");
		boolean isValid = MessageFormatter.areEqual(PathUtil.getFileName(value),
				value);
		if (!isValid) {
			throw new IllegalArgumentException(
					"ImageFileName must be a file name without path.");
		}
		imageFileName = value;
	}

	/** Setting this property to true prevents the image
	 * stream from being closed.
	 * The default value is false.   
	 */
	public boolean getKeepImageStreamOpen() {
		return keepImageStreamOpen;
	}

	public void setKeepImageStreamOpen(boolean value) {
		keepImageStreamOpen = value;
	}

	/// <summary>
	/// Get or set the stream where the image should be saved to.
	/// </summary>
	public OutputStream getImageStream() {
		return imageStream;
	}

	public void setImageStream(OutputStream value) {
		imageStream = value;
	}

	/**
	 * The file-name check applies only to the public setter; this constructor stores dstFileName
	 * as given.
	 */
	ImageSavingArgs(ShapeBase shape, boolean isImageAvailable,
			String dstFileName) {
		currentShape = shape;
		imageAvailable = isImageAvailable;
		imageFileName = dstFileName;
	}

	final boolean hasImageStream() {
		return imageStream != null;
	}

	final OutputHolder createStreamSavingInfo() {
		// Captures the stream and flag at call time; changing either afterwards does not affect
		// the returned holder.
		return new OutputHolder(imageStream, keepImageStreamOpen);
	}

	private ShapeBase currentShape;
	private boolean imageAvailable;
	private String imageFileName;

	private OutputStream imageStream;

	private boolean keepImageStreamOpen;

	/// <summary>
	/// Gets the Document object that is being saved.
	/// </summary>
	public Document getDocument() {
		// Resolved through the shape on each call rather than stored.
		return currentShape.getMainDocument();
	}
}
