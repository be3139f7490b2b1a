package com.drarorel.tika.asp.words;

import java.awt.image.BufferedImage;

/**
 * An interface of barcode generator. You can use this interface to implement your own generator and insert custom images
 * or barcodes into the document.
 */
public interface IBarcodeGenerator {
	/**
	 * Both methods take the same parameters and may throw any exception.
	 */
	BufferedImage getBarcodeImage(BarcodeParameters barcodeParameters) throws Exception;
	
	BufferedImage getOldBarcodeImage(BarcodeParameters barcodeParameters) throws Exception;
}
