/*
 * Forwards library checks, image reads and image writes to ExternalImageLib; on write it first
 * turns the caller's save format code into the library's own format code.
 */
package com.drarorel.tika.asp.words.utils;

import com.drarorel.tika.asp.words.internal.ExternalImageLib;

import java.awt.image.BufferedImage;

public class ExternalImageLibTest
{
	public static void checkLibraries()
	{
		ExternalImageLib.checkLibraries();
	}

	public static BufferedImage read(byte[] imageBytes) throws Exception
	{
		return ExternalImageLib.read(imageBytes);
	}

	public static byte[] write(BufferedImage image, int saveFormat)
		throws Exception
	{
		// Map the save format code to the external library's image format code
		int format = -1;

		// Only these five codes are mapped; any other saveFormat leaves format at -1, which is
		// passed on unchanged.
		if (saveFormat == 101)
			format = 6;
		else if (saveFormat == 104)
			format = 5;
		else if (saveFormat == 102)
			format = 7;
		else if (saveFormat == 105)
			format = 9;
		else if (saveFormat == 100)
			format = 8;

		return ExternalImageLib.write(image, format);
	}
}
