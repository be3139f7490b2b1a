package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LicenseKeys;

import java.io.InputStream;

/**
 * "Sets the component license."
 */
public class License {
	private Encodings messageResources = Encodings.getUnicode();

	/**
	 * "Sets the component license."
	 * 
	 * Loads a license by its name.
	 */
	public void setLicense(String licenseName) throws Exception {
		if (licenseName == null)
			throw new NullPointerException(messageResources.decode(new byte[] {}));
		LicenseLoader loader = new LicenseLoader();
		loader.loadFromName(licenseName, LicenseKeys.getDefault());
	}

	/**
	 * "Sets the component license."
	 * 
	 * Loads a license from the stream.
	 */
	public void setLicense(InputStream stream) throws Exception {
		if (stream == null)
			throw new NullPointerException(messageResources.decode(new byte[] {}));
		LicenseLoader loader = new LicenseLoader();
		loader.loadFromStream(stream);
	}
}
