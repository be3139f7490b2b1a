package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.PackedSize;

/**
 * Per-render bundle. The helpers all get this context.
 */
final class RenderContext2 {
	
	private SeriesData source;
	private DiagramShape diagram;
	private ShapeBuilder shapeBuilder;
	private NodeSelector styleResolver;
	private DataModel dataMap;
	private FunctionFactory textBuilder;
	private Shape rootShape;
	private ConstraintTracer errorReporter;
	private KeyframeList relationResolver;
	private LayoutFixer styleHelper;
	private DrawingShapeChecker textHelper;
	
	public RenderContext2(SeriesData source, DiagramShape diagram) 
	{
		this.source = source;
		this.diagram = diagram;
		
		// Helpers receive this before the constructor finishes. Any getter they call from their
		// own constructors sees null for fields assigned later, such as rootShape or
		// errorReporter.
		this.shapeBuilder = new ShapeBuilder(this);
		// dataMap must exist before styleResolver, which takes it.
		this.dataMap = new DataModel(this.diagram.getStyleContainer());
		this.styleResolver = new NodeSelector(this.dataMap);
		this.textBuilder = new FunctionFactory(this);
		this.rootShape = new Shape(this.diagram.getParentNode().getDocument(), (byte) 0);
		this.relationResolver = new KeyframeList(this);
		this.styleHelper = new LayoutFixer(this);
		this.textHelper = new DrawingShapeChecker(this);
		this.errorReporter = new ConstraintTracer();
	}
	
	public final SeriesData getSource()
	{
		return source;
	}
	
	/**
	 * The low 32 bits of the sequence hold the width as float bits. The height comes from
	 * PackedSize.getHeight.
	 */
	public final long getScaledExtent()
	{
		return PackedSize.pack(
				CommonUtil.convertPoints(Float.intBitsToFloat((int) source.getSequence())),
				CommonUtil.convertPoints(PackedSize.getHeight(source.getSequence())));
	}
	
	// 2.834645669291339 points per millimetre.
	public final long getPointExtent()
	{
		// Example: a width of 283.46 becomes 100.
		return PackedSize.pack(
				(float) (Float.intBitsToFloat((int) source.getSequence())
						/ 2.834645669291339),
				(float) (PackedSize.getHeight(source.getSequence())
						/ 2.834645669291339));
	}
	
	public final LayoutHost getLogger()
	{
		return source.getSource();
	}
	
	public final DocumentBase getDocument()
	{
		return diagram.getParentNode().getDocument();
	}
	
	public final DiagramShape getDiagram()
	{
		return diagram;
	}
	
	public final SeriesDefinition getLayoutDefinition()
	{
		return diagram.getDataModel();
	}
	
	public final ColorsDef getStyleStore()
	{
		return diagram.getColorsDef();
	}
	
	public final StyleDefinition getFontTable()
	{
		return diagram.getLayoutDef();
	}
	
	public final ShapeBuilder getShapeBuilder()
	{
		return shapeBuilder;
	}
	
	public final NodeSelector getStyleResolver()
	{
		return styleResolver;
	}
	
	public final DataModel getDataMap()
	{
		return dataMap;
	}
	
	public final FunctionFactory getTextBuilder()
	{
		return textBuilder;
	}
	
	public final Shape getRootShape()
	{
		return rootShape;
	}
	
	public final ConstraintTracer getErrorReporter()
	{
		return errorReporter;
	}
	
	public final KeyframeList getRelationResolver()
	{
		return relationResolver;
	}

	public final LayoutFixer getStyleHelper()
	{
		return styleHelper;
	}

	public final DrawingShapeChecker getTextHelper()
	{
		return textHelper;
	}

	public final String getLayoutId()
	{
		return getLayoutDefinition().getLabel();
	}
}
