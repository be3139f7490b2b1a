/*
 * Collects a hyperlink's address from text under tag 0x60 and its sub-address from text under tag
 * 0x61, then, when tag 0x5F finishes, joins the two with FileNameUtils.buildHRef and stores the
 * result as the shape's href. selectChild returns this handler for tags 0x60 to 0x62 so their text
 * reaches handleText, and returns null for any other tag.
 */
package tika.words;

import tika.words.internal.FileNameUtils;

/**
 * Hyperlink handler.
 */
final class HyperlinkHandler extends AttributeHandler
{
	private ShapeBase shape;
	private String subAddress;
	private String address;

	HyperlinkHandler(RtfReaderContext context, ShapeBase shape)
	{
		super(context);
		this.shape = shape;
	}

	@Override
	final void finish()
	{
		if (this.getCurrentTag().getType() == 0x5F)
			this.shape.setHRef(FileNameUtils.buildHRef(subAddress, address));
	}

	@Override
	final void handleText(RtfToken valueToken)
	{
		switch (this.getCurrentTag().getType())
		{
			case 0x60:
				this.address = valueToken.getText();
				break;
			case 0x61:
				this.subAddress = valueToken.getText();
		}
	}

	@Override
	final AttributeHandler selectChild(Token3 tag)
	{
		switch (tag.getType())
		{
			case 0x60:
			case 0x61:
			case 0x62:
				return this;
			default:
				return null;
		}
	}
}
