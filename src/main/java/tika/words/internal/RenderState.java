/*
 * Holds per-render settings: the font factory, text printer metrics, a scaled flag and a packed
 * offset. The public constructors take metrics from the given host and fall back to
 * DefaultProfile.DEFAULT when the host or its printer is null.
 */
package tika.words.internal;

/**
 * 
 *  渲染状态：字体工厂、打印度量、缩放标志和帧尺寸
 */
final class RenderState
{
	public RenderState(FontFactory factory)
	{
		this(factory, DefaultProfile.DEFAULT);
	}

	/**
	 * 
	 *  使用指定的环境提供的打印度量
	 */
	public RenderState(FontFactory factory, GraphicsHost printer)
	{
		this(factory, printer != null ? printer.getPrinter() : DefaultProfile.DEFAULT);
	}

	/**
	 *  私有的构造Renderstate对象的方法
	 */
	private RenderState(FontFactory factory, TextPrinter printer)
	{
		this.owner = factory;
		// Guards against a host whose getPrinter returns null.
		this.metrics = printer != null ? printer : DefaultProfile.DEFAULT;
	}
	
	private boolean scaled;
	public final boolean isScaled()
	{
		return scaled;
	}

	public final void setScaled(boolean v)
	{
		scaled = v;
	}
	
	/**
	 * Stays 0 until setOffset is called.
	 */
	private long offset = 0;
	public final  long getOffset()
	{
		return offset;
	}

	public final void setOffset(long v)
	{
		offset = v;
	}
	
	private FontFactory owner;
	public final FontFactory getOwner()
	{
		return this.owner;
	}

	private TextPrinter metrics;
	public final TextPrinter getMetrics()
	{
		return metrics;
	}
}
