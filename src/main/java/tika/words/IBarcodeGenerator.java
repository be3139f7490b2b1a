package tika.words;

import java.awt.image.BufferedImage;

/**
 An interface for plugging a custom barcode generation library into the API.
*/
public interface IBarcodeGenerator
{
	/** 
	 Renders a barcode image based on parameters.
	 @param parameters Barcode parameters.
	 @return Barcode image.
	 @exception java.lang.Exception Thrown when an error occurred.
	*/
	public BufferedImage getBarcodeImage(BarcodeParameters parameters) throws Exception;

	
	/** 
	 Renders an old-style barcode image based on parameters.
	 @param parameters Barcode parameters.
	 @return Barcode image.
	 @exception java.lang.Exception Thrown when an error occurred.
	*/
	public BufferedImage getOldBarcodeImage(BarcodeParameters parameters) throws Exception;
}
