/*
 * Carries the shared state of one render so the helpers reach each other through a single object.
 * The diagram constructor builds its helpers eagerly and passes each of them this context. The
 * chart style constructor leaves diagram and source null, so getDocument, getLayoutId and the
 * other diagram accessors work only on contexts from the first constructor. On the diagram side,
 * bounds start as an empty RectF, both scales at 1.0 and the label as null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;

/**
 * Per-render bundle. The helpers all get this context. A diagram render is built from the series
 * data and the diagram shape; a chart style render from the style sheet holder, the layout host
 * and the layout frame. Each constructor fills only the fields of its own kind.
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
		
		// Helpers receive this while later fields are still unset; for example dataMap is still
		// null when ShapeBuilder is created.
		this.shapeBuilder = new ShapeBuilder(this);
		// dataMap must be assigned before styleResolver, which is built from it; swapping these
		// lines would pass null.
		this.dataMap = new DataModel(this.diagram.getStyleContainer());
		this.styleResolver = new NodeSelector(this.dataMap);
		this.textBuilder = new FunctionFactory(this);
		// The root shape lives in the same document as the diagram's parent node;
		// buildShapeProperties attaches every shape it builds to it.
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
	 * PackedPoint.getY. Both are given in twips.
	 */
	public final long getScaledExtent()
	{
		// Each side is converted separately with NodeUtils.convertPoints and the pair is packed
		// again.
		return PackedPoint.pack(
				NodeUtils.convertPoints(Float.intBitsToFloat((int) source.getSequence())),
				NodeUtils.convertPoints(PackedPoint.getY(source.getSequence())));
	}
	
	// 2.834645669291339 points per millimetre.
	public final long getPointExtent()
	{
		// For example a width of 28.3464567 points gives 10; buildShape hands this extent to the
		// relation resolver.
		return PackedPoint.pack(
				(float) (Float.intBitsToFloat((int) source.getSequence())
						/ 2.834645669291339),
				(float) (PackedPoint.getY(source.getSequence())
						/ 2.834645669291339));
	}
	
	/**
	 * The series data's own host; buildShape writes its warning texts through this same object.
	 */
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
	
	/**
	 * These three delegate under different names: getLayoutDefinition returns the diagram's data
	 * model, getStyleStore its colours definition and getFontTable its layout definition.
	 */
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

	/**
	 * The label of the diagram's data model, the same label buildShape checks against the known
	 * layouts.
	 */
	public final String getLayoutId()
	{
		return getLayoutDefinition().getLabel();
	}

    // Chart style render: parent, series layout rules, current label, bounds and transform.

    public RenderContext2(
        StyleSheetHolder parent,
        LayoutHost layout,
        StyleProperties layoutFrame)
    {
        // Stores the frame as layout and the host as seriesInfo; all other fields keep their
        // declared defaults.
        this.layout = layoutFrame;
        this.parent = parent;
        seriesInfo = layout;
    }

    private StyleSheetHolder parent;
    public final StyleSheetHolder getParent()
    {
        return parent;
    }

    private LayoutHost seriesInfo;
    /**
     *   Layout rules for the entire series.
     */
    public final ColorContext getSeriesData() throws Exception
    {
        // Asks the host on every call and propagates whatever it throws.
        return seriesInfo.getPosition();
    }

    private ElementContext labelInfo;
    /**
     *   Layout rules and data for the current label.
     */
    public final ElementContext getLabelInfo()
    {
        return labelInfo;
    }
    public final void setLabelInfo(ElementContext value)
    {
        labelInfo = value;
    }

    /**
     * Starts as an empty rectangle rather than null, so getBounds is usable before setBounds.
     */
    private RectF bounds = new RectF();
    public final RectF getBounds()
    {
        return bounds;
    }
    public final void setBounds(RectF value)
    {
        bounds = value;
    }

    private double offsetX;
    private double scaleX = 1.0d;
    private double scaleY = 1.0d;
    public final double getOffsetX()
    {
        return offsetX;
    }
    public final void setOffsetX(double value)
    {
        offsetX = value;
    }
    public final double getScaleX()
    {
        return scaleX;
    }
    public final void setScaleX(double value)
    {
        scaleX = value;
    }
    public final double getScaleY()
    {
        return scaleY;
    }
    public final void setScaleY(double value)
    {
        scaleY = value;
    }

    private ShapeNode shape;
    public final ShapeNode getShape()
    {
        return shape;
    }
    public final void setShape(ShapeNode value)
    {
        shape = value;
    }

    private StyleProperties layout;
    public final StyleProperties getLayout()
    {
        return layout;
    }
}
