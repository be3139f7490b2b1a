package tika.words;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import tika.words.internal.OutputSink;

/**
 Holds information about a mail merge operation and allows to apply image data to a mail merge image field.
 @see IFieldMergingCallback
*/
public class ImageFieldMergingArgs extends FieldMergingArgsBase
{
	/**
	 * The dimensions go through the public setters, so a subclass override of them also runs
	 * during construction.
	 */
	ImageFieldMergingArgs(Document document, String tableName, int recordIndex, FieldMergeField field, String fieldName, String documentFieldName, Object fieldValue, MergeFieldImageDimension imageWidth, MergeFieldImageDimension imageHeight)
	{
		super(document, tableName, recordIndex, field, fieldName, documentFieldName, fieldValue);
		setImageWidth(imageWidth);
		setImageHeight(imageHeight);
	}

	/** 
	 Gets or sets the file name of the image to insert into the mail merge image field.
	*/
	public String getImageFileName()
	{
		return mImageFileName;
	}
	public void setImageFileName(String value)
	{
		mImageFileName = value;
	}

	final OutputSink getImageStreamData()
	{
		return m_ImageStreamData;
	}

	/** 
	 Gets or sets a stream with the image data to appear in the mail merge image field.
	*/
	public InputStream getImageStream()
	{
		// Wraps the stored sink and never returns the stream given to the setter.
		return OutputSink.toInputStream(m_ImageStreamData);
	}
	public void setImageStream(InputStream value)
	{
		// The stream is converted into an OutputSink here; the package reads it through
		// getImageStreamData.
		OutputSink b = OutputSink.fromInputStream(value);
		m_ImageStreamData = b;		
	}

	/** 
	 Returns/sets a BufferedImage containing image data to appear in the mail merge image field.
	*/
	public BufferedImage getImage()
	{
		return mImage;
	}
	public void setImage(BufferedImage value)
	{
		mImage = value;
	}

	/** 
	 Gets or sets shape in which the image should be inserted.
	*/
	public Shape getShape()
	{
		return mShape;
	}
	public void setShape(Shape value)
	{
		mShape = value;
	}

	/** 
	 Gets or sets the desired width of the imported image. 
	*/
	public MergeFieldImageDimension getImageWidth()
	{
		return mImageWidth;
	}
	public void setImageWidth(MergeFieldImageDimension value)
	{
		mImageWidth = value;
	}

	/** 
	 Gets or sets the desired height of the imported image. 
	*/
	public MergeFieldImageDimension getImageHeight()
	{
		return mImageHeight;
	}
	public void setImageHeight(MergeFieldImageDimension value)
	{
		mImageHeight = value;
	}

	/**
	 * The file name, stream, image and shape are independent fields, all null at first; setting
	 * one never clears another.
	 */
	private String mImageFileName;
	private OutputSink m_ImageStreamData;
	private BufferedImage mImage;
	private Shape mShape;
	private MergeFieldImageDimension mImageWidth;
	private MergeFieldImageDimension mImageHeight;
}
