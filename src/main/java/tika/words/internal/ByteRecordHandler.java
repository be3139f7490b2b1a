package tika.words.internal;

/**
 * 
 *         Builds an image fill style from raw bytes and the context's transform.
 */
class ByteRecordHandler extends AbstractRecordHandler
{
	private byte[] data;

	public ByteRecordHandler(byte[] data)
	{
		this.data = data;
	}

	@Override
	public FillStyle buildRule(RenderContext2 context)
	{
		// Each call creates a new ImageElement over the same byte array, starting at offset 0.
		ImageElement rs = new ImageElement(this.data, 0);
		rs.setTransform(context.getTransform());
		
		return rs;
	}
}
