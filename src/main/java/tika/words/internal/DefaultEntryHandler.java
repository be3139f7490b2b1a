/*
 * Extends the byte-image fill by assigning four segment colors: two from shared static modes and
 * two from the render context.
 */
package tika.words.internal;

final class DefaultEntryHandler extends ByteRecordHandler
{
	public static ColorValue primaryMode = ColorValue.PRIMARY_DEFAULT;
	public static ColorValue secondaryMode = ColorValue.SECONDARY_DEFAULT;
	

	public DefaultEntryHandler(byte[] content)
	{
		super(content);
	}

	@Override
	public final FillStyle buildRule(RenderContext2 context)
	{
		ImageElement rs;

		rs = (ImageElement) super.buildRule(context);
		// The order is primary, context alt color, secondary, context color; changing the public
		// statics alters every later build.
		rs.setSegments(new ColorValue[] {
			primaryMode,
			context.getAltColor(),
			secondaryMode,
			context.getColor()
		});

		return rs;
	}

}
