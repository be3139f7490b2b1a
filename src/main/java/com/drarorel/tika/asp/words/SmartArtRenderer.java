/*
 * Produces a drawable for a diagram shape, building the diagram's drawing when no stored one
 * exists. buildShape checks that all four parts are present, rejects or warns about layouts by
 * label, then builds the layout, solves its constraints, draws into a ShapeCollector and wraps the
 * result in a group shape. attach stores such a built drawing in the style container and marks it
 * as changed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.PackedPoint;

final class SmartArtRenderer implements ResourceResolver {
	
	private DiagramShape diagram;
    
    SmartArtRenderer(DiagramShape diagram)
    {
    	this.diagram = diagram;
    }
	
	public final void attach(SeriesData source) throws Exception 
	{
        ShapeBase shape = buildShape(source);

        // A failed or unsupported build leaves the stored drawing untouched.
        if (shape != null)
        {
        	diagram.getStyleContainer().setShape(shape);
        	diagram.getStyleContainer()
        		.markAsChanged(true);
        }
	}

	@Override
	public final Drawable resolve(SeriesData context) throws Exception
	{
		if (diagram.getStyleContainer() == null)
        {
            return new DrawCanvas();
        }
        
		boolean isDrawingChecked;
		ShapeBase shape;
		DiagramRenderer renderer;
		
        shape = diagram.getStyleContainer().getShape();
        // The flag passed to the renderer is true only for a stored drawing whose container is not
        // marked; a drawing built here always passes false.
        isDrawingChecked = !diagram.getStyleContainer().isMarked();

        if (shape == null)
        {
            // The built drawing is rendered but not stored, so a later call builds it again.
            shape = buildShape(context);
            isDrawingChecked = false;
        }

        if (shape == null)
        {
            return new DrawCanvas();
        }

        renderer = new DiagramRenderer(diagram);
        
        return renderer.render(context, shape, isDrawingChecked);
	}
	
	private ShapeBase buildShape(SeriesData source) throws Exception
	{
		RenderContext2 renderContext;
		ConstraintTracer errorReporter;
		AnimationNode container;
		LayoutBuilder layoutBuilder;
		SolverVariable xMax, yMax;
		long scale;
		ShapeCollector collector;

        if (diagram.getStyleContainer() == null 
        		|| diagram.getDataModel() == null 
        		|| diagram.getLayoutDef() == null 
        		|| diagram.getColorsDef() == null)
        {
            return null;
        }
        
        renderContext = new RenderContext2(source, this.diagram);
        
        // Unknown layouts stop the build with a warning; optional ones only warn and go on.
        if (LayoutUrnClassifier.isUnknownLayout(renderContext.getDiagram()
                .getDataModel().getLabel()))
        {
            renderContext.getSource().getSource()
            	.getResources()
                	.drawText(1, 2, 
                			"SmartArt layout is not supported by cold rendering engine.");
            return null;
        }
        
        if (LayoutUrnClassifier.isOptionalLayout(renderContext.getDiagram()
                .getDataModel().getLabel()))
        {
        	renderContext.getSource().getSource()
        		.getResources()
            		.drawText(2, 2, 
            			"SmartArt layout is partially supported by cold rendering engine." 
            			+ " There may be issues with SmartArt rendering.");
        }
        
        errorReporter = renderContext.getErrorReporter();
        // The tracer is switched on before the layout runs; a failure below is logged to it.
        errorReporter.setDisabled(false);
        
        try
        {
        	layoutBuilder = new LayoutBuilder(renderContext);
        	container = layoutBuilder.build();
        	
        	// The extent in millimetres is applied before solving; afterwards the values of solved
        	// variables 61 and 16 are packed and passed to onTime.
        	renderContext.getRelationResolver()
        		.applyExtent(renderContext.getPointExtent(), container);
        	
        	container.getAnimations().solve();
        	
        	xMax = container.getAnimation(61);
        	yMax = container.getAnimation(16);
        	
        	scale = PackedPoint.pack(xMax.getValue(), 
        			yMax.getValue());
        	
        	container.play();
        	container.onTime(scale);

        	collector = new ShapeCollector();
        	
        	container.draw(collector);
        	
        	return toGroupShape(collector, renderContext);
        }
        catch (Exception e)
        {
            renderContext.getSource().getSource().getResources().drawText(1, 2,
                    "SmartArt definition is incorrect and it will not be rendered.");
            renderContext.getErrorReporter().logException(e);
            return null;
        }
	}

	private static ShapeBase toGroupShape(ShapeCollector shapeCollector, 
			RenderContext2 renderContext)
			throws Exception
	{
		GroupShape groupedShapes;
        Shape wrapper;
        
        groupedShapes = new GroupShape(renderContext.getDocument(), (byte) 0);
        
        groupedShapes.setShapeData(new CustomShapeProperties(4));

        // Each collected shape gets its own Shape wrapper in the same document, added to the group
        // in collector order.
        for (DmlShape shape : shapeCollector.getShapes())
        {
        	wrapper = new Shape(renderContext.getDocument(), (byte) 0);
        	
        	wrapper.setShapeData(shape);
        	
        	groupedShapes.getChildNodes()
        		.add(wrapper);
        }

        return groupedShapes;
	}

}
