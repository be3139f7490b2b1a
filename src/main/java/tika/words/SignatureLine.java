package tika.words;

/**
* Specifies information about a signature line shape.
*/
public class SignatureLine
{
	// Makes sure the shape carries a signature id and a provider id.
	SignatureLine(Shape shape)
	{
		this.shape = shape;

		// A missing or empty signature id gets a new GUID, written in "B" format in upper case
		// like setRawId.
		String signatureId = (String)shape.getDirectShapeAttr(1921);
		if (tika.words.internal.StringUtil.isNotEmpty(signatureId) == false)
		shape.setShapeAttr(1921, tika.words.internal.BinaryAttrValue.newGuid().format("B").toUpperCase());

		String providerId = (String) shape.getDirectShapeAttr(1922);
		// A missing or empty provider id gets the fixed value below.
		if(tika.words.internal.StringUtil.isNotEmpty(providerId) == false)
			shape.setShapeAttr(1922, "{00000000-0000-0000-0000-000000000000}");
		
	}

	/**
	 * The setters run inside an update bracket, so the image is rebuilt once in endUpdate instead
	 * of after each change. The finally block keeps the counter balanced and rebuilds even if a
	 * setter throws.
	 */
	final void applyOptions(SignatureLineOptions options) throws Exception
	{
		beginUpdate();

		try
		{
			setSigner(options.getSigner());
			setSignerTitle(options.getSignerTitle());
			setEmail(options.getEmail());
			setDefaultInstructions(options.getDefaultInstructions());
			setInstructions(options.getInstructions());
			setAllowComments(options.getAllowComments());
			setShowDate(options.getShowDate());
		}
		finally
		{
			endUpdate();
		}
	}

	final void refreshImageBytes() throws Exception
	{
		// While any update is open (depth above 0) the rebuild is skipped; the outermost endUpdate
		// performs it.
		if (updateDepth <= 0) shape.getImageData().setImageBytes(NodeUtils.buildSignatureLineImage(this));
	}

	private void beginUpdate()
	{
		updateDepth++;
	}

	private void endUpdate() throws Exception
	{
		// Decrementing before the refresh lets the outermost endUpdate see depth 0 and rebuild,
		// while a nested one still sees 1 and skips.
		updateDepth--;

		refreshImageBytes();
	}

	/** Gets the name of the individual who is expected to sign this signature line.
	*/
	public String getSigner()
	{
		String signerText = (String)shape.getDirectShapeAttr(1923);
		return signerText != null ? signerText : "";
	}
	/** Sets the name of the individual who is expected to sign this signature line.
	*/
	public void setSigner(String value) throws Exception
	{
		// Only a real change touches the shape and rebuilds the image. A null or empty value
		// removes the attribute, and the getter then reports "".
		if (tika.words.internal.MessageFormatter.areEqual(getSigner(), value) == false)
		{
			if (tika.words.internal.StringUtil.isNotEmpty(value))
				shape.setShapeAttr(1923, value);
			else
				shape.removeShapeAttr(1923);

			refreshImageBytes();
		}
	}

	/** Gets the title of the individual who is expected to sign this signature line.
	*/
	public String getSignerTitle()
	{
		String signerTitle = (String)shape.getDirectShapeAttr(1924);
		return signerTitle != null ? signerTitle : "";
	}
	/** Sets the title of the individual who is expected to sign this signature line.
	*/
	public void setSignerTitle(String value) throws Exception
	{
		if (tika.words.internal.MessageFormatter.areEqual(getSignerTitle(), value) == false)
		{
			if (tika.words.internal.StringUtil.isNotEmpty(value))
				shape.setShapeAttr(1924, value);
			else
				shape.removeShapeAttr(1924);

			refreshImageBytes();
		}
	}

	/** Gets the e-mail address of the individual who is expected to sign this signature line.
	*/
	public String getEmail()
	{
		String email = (String)shape.getDirectShapeAttr(1925);
		return email != null ? email : "";
	}
	/** Sets the e-mail address of the individual who is expected to sign this signature line.
	*/
	public void setEmail(String value)
	{
		// Unlike setSigner, this does not rebuild the image. Within applyOptions the rebuild
		// happens at endUpdate.
		if (tika.words.internal.StringUtil.isNotEmpty(value))
			shape.setShapeAttr(1925, value);
		else
			shape.removeShapeAttr(1925);
	}

	/** Gets the default set of signing instructions.
	*/
	public boolean getDefaultInstructions()
	{
		// The attribute is stored inverted, so the getter and the setter both negate it.
		return (Boolean)shape.fetchShapeAttr(1982) == false;
	}
	/** Sets the default set of signing instructions.
	*/
	public void setDefaultInstructions(boolean value)
	{
		shape.setShapeAttr(1982, value == false);

		// Choosing default instructions drops any custom text already on the shape.
		if (value)
			shape.removeShapeAttr(1926);
	}

	/** A custom set of signing instructions.
	*/
	public String getInstructions()
	{
		String instructions = (String)shape.getDirectShapeAttr(1926);
		return instructions != null ? instructions : "";
	}
	/** Sets the custom set of signing instructions.
	*/
	public void setInstructions(String value)
	{
		if (tika.words.internal.StringUtil.isNotEmpty(value))
			shape.setShapeAttr(1926, value);
		else
			shape.removeShapeAttr(1926);
	}

	/** Permits or prohibits comments from the signer in the Sign dialog box.
	*/
	public boolean getAllowComments()
	{
		return (Boolean)shape.fetchShapeAttr(1981);
	}
	/** Permits or prohibits comments from the signer in the Sign dialog box.
	*/
	public void setAllowComments(boolean value)
	{
		shape.setShapeAttr(1981, value);
	}

	/** Permits or prohibits the inclusion of the date which the valid signature was signed, on the signature line.
	*/
	public boolean getShowDate()
	{
		return (Boolean)shape.fetchShapeAttr(1980);
	}
	/** Permits or prohibits the inclusion of the date which the valid signature was signed, on the signature line.
	*/
	public void setShowDate(boolean value)
	{
		shape.setShapeAttr(1980, value);
	}

	final tika.words.internal.BinaryAttrValue getRawId()
	{
		String uuid = (String)shape.getDirectShapeAttr(1921);
		return new tika.words.internal.BinaryAttrValue(uuid);
	}

	/** Gets a unique value to identify the new signature line shape.
	*/
	public java.util.UUID getId()
	{
		return tika.words.internal.BinaryAttrValue.toUuid(getRawId());
	}
	final void setRawId(tika.words.internal.BinaryAttrValue value)
	{
		// Ids are written in "B" format in upper case, matching the constructor.
		shape.setShapeAttr(1921, value.format("B").toUpperCase());
	}
	/** Sets a unique value to identify the new signature line shape.
	*/
	public void setId(java.util.UUID value)
	{
		setRawId(tika.words.internal.BinaryAttrValue.fromUuid(value));
	}

	private tika.words.internal.BinaryAttrValue getRawProviderId()
	{
		String providerId = (String)	shape.getDirectShapeAttr(1922);
		return new tika.words.internal.BinaryAttrValue(providerId);
	}

	/** Gets a GUID of the protocol that defines the set of elements a signature is providing for.
	*/
	public java.util.UUID getProviderId()
	{
		return tika.words.internal.BinaryAttrValue.toUuid(getRawProviderId());
	}
	private void setRawProviderId(tika.words.internal.BinaryAttrValue binaryAttr)
	{
		shape.setShapeAttr(1922, binaryAttr.format("B").toUpperCase());
	}
	/** Sets a GUID of the protocol that defines the set of elements a signature is providing for.
	*/
	public void setProviderId(java.util.UUID value)
	{
			setRawProviderId(tika.words.internal.BinaryAttrValue.fromUuid(value));
	}

	final DigitalSignature getDigitalSignature()
	{
		Document doc = (Document)shape.getDocument();
		String signatureId = (String)shape.getDirectShapeAttr(1921);
		// The signature is found by the id text stored on this shape.
		return doc.getDigitalSignatures().getByLineId(signatureId);
	}

	/** Returns true if a signature has been added for this signature line.
	*/
    public boolean isSigned()
	{
		return getDigitalSignature() != null;
	}

	/** Returns true if a valid signature has been added for this signature line.
	*/
	public boolean isValid()
	{
		// isSigned is checked first, so isValid is never called on a missing signature.
		return isSigned() && getDigitalSignature().isValid();
	}

	final byte[] getImageBytes() throws Exception
	{
		// A valid signature uses its own image or a built signed image. A signed but invalid one
		// gets the invalid-signature image, and an unsigned line keeps the shape's current bytes.
		if (isValid())
		{
			byte[] imageBytes = getDigitalSignature().getSignatureImage();	
			return imageBytes != null ? imageBytes : NodeUtils.buildSignedImage(this);
		}
		if (isSigned())
		{
			return NodeUtils.buildInvalidSignatureImage(this);
		}
		else
		{
			return shape.getImageData().getImageBytes();
		}
	}

	/** Returns the shape that the signature line is a part of.
	*/
	final Shape getParent() { return shape; }

	private Shape shape;
	private int updateDepth;
}
