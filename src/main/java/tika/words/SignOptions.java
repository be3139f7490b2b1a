package tika.words;

/**
* Specifies information about a new signature of a document.
*/
public class SignOptions
{
	/**
	 * Copies every option except the decryption password into the signature.
	 */
	final void applyTo(DigitalSignature signature)
	{
		signature.setComments(getComments());
		// The internal time and id values are passed directly, without a round trip through the
		// Date and UUID getters.
		signature.setSignTimeValue(signTime);
		signature.setSignatureLineIdValue(signatureLineId);
		signature.setImageBytes(getSignatureLineImage());
		signature.setProviderIdValue(providerId);
	}

	/** Gets user defined comments for a signature.
	*/
	public String getComments()
	{
		return comments;
	}
	/** Sets user defined comments for a signature.
	*/
	public void setComments(String value)
	{
			comments = value;
	}


	/** Gets the date and time to be associated with the signed package.
	*/
	public java.util.Date getSignTime()
	{
		return tika.words.internal.DateTimeValue.toDate(signTime);
	}
	/** Sets the date and time to be associated with the signed package.
	*/
	public void setSignTime(java.util.Date value)
	{
			signTime = tika.words.internal.DateTimeValue.fromDate(value);
	}


	/** Gets the identifier of the signature line on which the digital signature is based.
	*/
	public java.util.UUID getSignatureLineId()
	{
		return tika.words.internal.BinaryAttrValue.toUuid(signatureLineId);
	}
	/** Sets the identifier of the signature line on which the digital signature is based.
	*/
	public void setSignatureLineId(java.util.UUID value)
	{
			signatureLineId = tika.words.internal.BinaryAttrValue.fromUuid(value);
	}


	/** Gets the image to be displayed in place of the signature in the digital signature.
	*/
	public byte[] getSignatureLineImage()
	{
		return signatureLineImage;
	}
	/** Sets the image to be displayed in place of the signature in the digital signature.
	*/
	public void setSignatureLineImage(byte[] value)
	{
			// The array is stored as given, so later changes the caller makes to it show here.
			signatureLineImage = value;
	}


	/** Provides the password that was used for previous encryption of the document.
	*/
	public String getDecryptionPassword()
	{
		return decryptionPassword;
	}
	/** Provides the password that was used for previous encryption of the document.
	*/
	public void setDecryptionPassword(String value)
	{
			decryptionPassword = value;
	}

	/** Gets the identifier of the protocol that defines the set of elements a signature is providing for.
	*/
	public java.util.UUID getProviderId()
	{
		return tika.words.internal.BinaryAttrValue.toUuid(providerId);
	}
	/** Sets the identifier of the protocol that defines the set of elements a signature is providing for.
	*/
	public void setProviderId(java.util.UUID value)
	{
		providerId = tika.words.internal.BinaryAttrValue.fromUuid(value);
	}

	/**
	 * Defaults are empty comments and password, the default sign time, empty ids, and a null image
	 * until one is set.
	 */
	private String comments = "";
	private tika.words.internal.DateTimeValue signTime = tika.words.internal.DateTimeValue.createDefault();
	private tika.words.internal.BinaryAttrValue signatureLineId = tika.words.internal.BinaryAttrValue.EMPTY;
	private tika.words.internal.BinaryAttrValue providerId = tika.words.internal.BinaryAttrValue.EMPTY;
	private byte[] signatureLineImage;
	private String decryptionPassword = "";
}
