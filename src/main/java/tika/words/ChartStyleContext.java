/*
 * Carries the state used while styling a chart element's text: parent paragraph, layout, owner
 * shape, scale, and base run and paragraph properties. Each of the two caches is built once, on
 * first call. It starts from the parent's font or first-run paragraph properties when a parent
 * exists, or from a new object otherwise, and then has the matching base values copied in.
 */
package tika.words;

final class ChartStyleContext {

	private RunProperties styleCache;

	private ParagraphProperties colorCache;

	private Paragraph2 parent;

	private ShapeProperties2 layout;

	private RunProperties baseStyle;

	private ParagraphProperties baseColor;

	private ShapeBase2 owner;

	private float scale;

	ChartStyleContext( Paragraph2 parent, ShapeProperties2 layout,
			RunProperties baseStyle, ParagraphProperties baseColor,
			ShapeBase2 owner, float scale ) {
		this.parent = parent;
		this.layout = layout;
		this.baseStyle = baseStyle;
		this.baseColor = baseColor;
		this.owner = owner;
		this.scale = scale;
	}

	final float getScale() {
		return scale;
	}

	final RunProperties getStyleCache() {
		if ( styleCache == null ) {
			styleCache = parent != null ? parent.getFont() : new RunProperties();
			styleCache.copyFrom( baseStyle );
		}

		return styleCache;
	}

	final ParagraphProperties getColorCache() {
		if ( colorCache == null ) {
			colorCache = parent != null ? parent.getFirstRun()
					.getParagraphProperties() : new ParagraphProperties();
			colorCache.copyFrom( baseColor );
		}

		return colorCache;
	}

	/**
	 * Returns null when there is no parent paragraph.
	 */
	final PropertySet getRootStyle() {
		if ( parent != null ) {
			return parent.getFormat();
		}

		return null;
	}

	final ShapeProperties2 getLayout() {
		return layout;
	}

	final Paragraph2 getParent() {
		return parent;
	}

	final ShapeBase2 getOwner() {
		return owner;
	}
}
