/*
 * Render state whose shape style comes from a static registry, built once at class load and looked
 * up by the renderer's chart index.
 */
package tika.words;

final class DefaultStyleSeries extends RenderState
{
	private static StyleRegistry defaultMapping;

	static
	{
		defaultMapping = new StyleRegistry();
		defaultMapping.register(1, new StyleEntry2(null, null, null));
	}
	
	DefaultStyleSeries(RenderContext renderer)
	{
		super(renderer); 
		this.setShapeStyle(defaultMapping.findStyle(renderer.getChartIndex())); 
	}
}
