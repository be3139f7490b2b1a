package tika.words;

/**
 * A diagram shape with its geometry, styles, effects and color definition.
 * 
 */
class StyledShape extends ShapeWrapper2 implements PropertyHolder4{
	/** Renders the shape into the given context. */
	final void renderTo(ShapeContext context)throws Exception{
		// A new renderer is built on every call.
		ShapeRenderer renderer=new ShapeRenderer(this);
		renderer.apply(context);
	}
	/** Get the shape's type. */
	@Override
	final int getKind(){
		// Fixed for every instance of this class; code that branches on getKind relies on it.
		return 7; 
	}
	/** Get the shape's geometry. From diagram */
	final NumberingRule getGeometry(){
		return geometry; 
	}
	final void setGeometry(NumberingRule value){
		geometry = value; 
	}
	/** Get the shape's styles. From diagram*/
	final StyleSet getStyles(){
		return styles; 
	}
	final void setStyles(StyleSet value){
		styles = value; 
	}
	/** Get the shape's effects. From diagram*/
	final StyleDef getEffects(){
		return effects; 
	}
	final void setEffects(StyleDef value){
		effects = value; 
	}
	/** Get the shape's colors. From diagram*/
	final ColorsDef getColorsDef(){
		return colorsDef; 
	}
	/** Set the shape's colors. From diagram*/
	final void setColorsDef(ColorsDef value){
		colorsDef = value;
	}
	/**
	 * Gets the text run renderer of the layout set of the styles.
	 */
	@Override
	public final FormatSource getPrimaryProperty(){
		// Needs styles and its layout set to be non-null, otherwise this throws
		// NullPointerException.
		return styles.getLayoutSet().getPrimaryProperty();
	}
	/** 
	 * Sets the text run renderer of the layout set of the styles.
	 */
	@Override
	public final void setPrimaryProperty(FormatSource bs){
		styles.getLayoutSet().setPrimaryProperty(bs);
	}

	@Override
	public final BorderStyle getFrameProperties(){
		// Frame properties are stored in the style set rather than on this shape, and need styles
		// to be set.
		return styles.getStyleSet().getFrameProperties();
	}

	@Override
	public final void setFrameProperties(BorderStyle n){
		styles.getStyleSet().setFrameProperties(n);
	}

	@Override
	public final StyleRefs getMargins(){ return null; }

	@Override
	public final void setNumberingProperties(StyleRefs numberingProperties){ }

	@Override
	public final String getAlternativeText(){
		// Only a top-level shape exposes its own alternative text; nested shapes report "" and
		// ignore writes.
		if(getShape().isTopLevel()){
			return super.getAlternativeText();
		}
		return "";
	}

	@Override
	public final void setAlternativeText(String value){
		if(getShape().isTopLevel()){
			super.setAlternativeText(value);
		}
	}

	@Override
	public final String getTitle(){
		// Same top-level rule as the alternative text.
		if(getShape().isTopLevel()){
			return super.getTitle();
		}
		return "";
	}

	@Override
	public final void setTitle(String value){
		if(getShape().isTopLevel()){
			super.setTitle(value);
		}
	}

	@Override
	public final String getName(){
		// Same top-level rule; nested shapes always report "".
		if(getShape().isTopLevel()){
			return super.getName();
		}
		return "";
	}

	@Override
	public final void setName(String value){
		if(getShape().isTopLevel()){
			super.setName(value);
		}
	}

	@Override
	final boolean getHidden(){
		// Nested shapes always report false; no setter for this flag is overridden here.
		if(getShape().isTopLevel()){
			return super.getHidden();
		}
		return false;
	}

	@Override
	final boolean getAspectRatioLocked(){
		// Nested shapes report false and ignore writes.
		if(getShape().isTopLevel()){
			return super.getAspectRatioLocked();
		}
		return false;
	}

	@Override
	final void setAspectRatioLocked(boolean value){
		if(getShape().isTopLevel()){
			super.setAspectRatioLocked(value);
		}
	}

	private NumberingRule geometry;
	private StyleSet styles;
	private ColorsDef colorsDef;
	private StyleDef effects;
}
