/*
 * Turns an SVG node tree into drawing canvases and fills. processElement dispatches on the tag's
 * index in elementTypes: symbol, g and svg go to parseElement, shapes go to SvgShapeConverter,
 * text goes to the context, and use, image and a each have their own path; paint servers draw
 * nothing where they stand and are built on demand by createElement. parseElement opens a layer,
 * sets its transform, clip and viewBox mapping, then recurses over the visible children. All state
 * is shared through the SvgContext, and each pushLayer is matched by popLayer and each pushElement
 * by popElement, so a transform set on currentLayer holds only inside that span.
 */
package com.drarorel.tika.asp.words;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import javax.imageio.ImageIO;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class SvgElementParser
{
    /**
     * Returns null for an empty node without touching the context; otherwise returns the canvas of
     * the layer pushed here, filled by the children. Styles run before applyTransform so the
     * viewBox mapping appends to the element's own transform rather than replacing it. An
     * invisible node still gets its layer pushed and popped, so an empty canvas comes back.
     */
    static DrawCanvas parseElement(SvgContext ctx, SvgNode node)
        throws Exception
    {
        if (node.isEmpty())
            return null;
        
        DrawCanvas canvas = ctx.pushLayer(true);
       
        applyStyles(node, ctx);
        applyClip(ctx, node);
        ctx.pushElement(node);
        // Elements reached through use are skipped here because resolveUse already called
        // applyTransform on the referenced node.
        if (node.isSvgRoot() && !node.isInUse())
            applyTransform(node, ctx);
        if (node.isVisible())
            processChildren(ctx, node);
        ctx.popElement(node);
        ctx.popLayer();

        return canvas;
    }

    /**
     * Builds a paint only for pattern and gradient tags; any other tag gives null. Both gradient
     * kinds go through the same reader.
     */
    static FillFormat2 createElement(SvgContext ctx, SvgNode node)
        throws Exception
    {
        FillFormat2 style = null;
        switch (elementTypes.indexOf(node.getTagName()))
        {
            case 0: style = createPattern(ctx, node); break;
            case 1: style = GradientReader.readPaint(ctx, node); break; // linearGradient
            case 2: style = GradientReader.readPaint(ctx, node); break; // radialGradient 
        }
        return style;
    }

    /**
     * Invisible nodes are dropped before dispatch. Cases that only break, such as defs, clipPath,
     * marker and the paint servers, draw nothing in place; unknown tags produce a warning through
     * the context and are skipped.
     */
    static void processElement(SvgContext ctx, SvgNode node)
        throws Exception
    {
        if (!node.isVisible())
            return;

        switch (elementTypes.indexOf(node.getTagName()))
        {
            case 0: break; //pattern
            case 1: break; //linearGradient
            case 2: break; //radialGradient
            case 3: parseElement(ctx, node); break; //symbol
            case 4: break; //defs
            case 5: parseElement(ctx, node); break; //g
            case 6: parseElement(ctx, node); break; //svg
            case 7: parseAnchor(ctx, node); break; //a
            case 8: SvgShapeConverter.processElement(ctx, node); break; //path
            case 9: SvgShapeConverter.processElement(ctx, node); break; //rect
            case 10: SvgShapeConverter.processElement(ctx, node); break; //circle
            case 11: SvgShapeConverter.processElement(ctx, node); break; //ellipse
            case 12: SvgShapeConverter.processElement(ctx, node); break; //line
            case 13: SvgShapeConverter.processElement(ctx, node); break; //polyline
            case 14: SvgShapeConverter.processElement(ctx, node); break; //polygon
            case 15: break; //clipPath
            case 16: ctx.processElement(node); break; //text
            case 17: parseUse(ctx, node); break; //use
            case 18: renderImage(ctx, node); break; //image
            case 19: break; //marker
            default:
                ctx.warn
                    (
                        16777216,
                        MessageFormatter.format(
                        "Element \'{0}\' is unexpected at this location and will be ignored", node.getTagName()));
                break;
        }
    }

    /**
     * Maps the viewBox onto the element size by translating by minus its origin, then appending a
     * scale. Example: viewBox 10 20 100 50 on a 200 by 100 element gives translate(-10, -20) then
     * scale(2, 2). The layer's existing transform object is changed in place, and a new one is
     * stored only when the result is not the identity.
     */
    private static void applyTransform(SvgNode node, SvgContext ctx) 
    {
        if (node.getViewBox() == null)
            return;

        node.getViewBox();
        RectF viewBox = node.getViewBox();
        Transform transform = new Transform();
        if (ctx.currentLayer().getTransform() != null)
            transform = ctx.currentLayer().getTransform();
        transform.translate(-viewBox.getLeft(), -viewBox.getTop());

        double imageWidth = node.getDx();
        double imageHeight = node.getDy();

        // A root <svg> outside <defs> without its own size takes the size of the current element.
        if (!node.isInDefs() && node.isNestedSvg() && DoubleUtil.isZero(imageWidth) && DoubleUtil.isZero(imageHeight))
        {
            imageWidth = ctx.getCurrentElement().getDx();
            imageHeight = ctx.getCurrentElement().getDy();
        }
    
        // With no size at all, the node takes the viewBox size and no scale is added; later sizing
        // in applySize and the helpers then sees a nonzero size.
        if (DoubleUtil.isZero(imageWidth) && DoubleUtil.isZero(imageHeight))
        {
            node.setDx(viewBox.getWidth());
            node.setDy(viewBox.getHeight());
        }
        else if (!DoubleUtil.isZero(viewBox.getWidth()) && !DoubleUtil.isZero(viewBox.getHeight()))
        {
            float scaleX = (float)(imageWidth / viewBox.getWidth());
            float scaleY = (float)(imageHeight / viewBox.getHeight());
            transform.scale(scaleX, scaleY, Transform.APPEND);
        }

        if (!transform.isIdentity())
            ctx.currentLayer().setTransform(transform);
    }

    private static void applyStyles(SvgNode node, SvgContext ctx)
        throws Exception
    {
        // The transform parsed from the node is built on the layer's current one, and its result
        // replaces it, even if null.
        Transform initialTransform = ctx.currentLayer().getTransform();
        Transform resolvedTransform = SvgAttributeParser.parseTransform(ctx, node, initialTransform);
        ctx.currentLayer().setTransform(resolvedTransform);

        String clip;
        // The clip-path value is resolved through getPaint and stored on the current state.
        if (StringUtil2.isNotEmpty(clip = node.getStyle().getUrl("clip-path")))
            ctx.currentLayer().setClip(ctx.getClipPath(clip));
    }

    /**
     * Parses the anchor as a group and, if it has an href or a target, attaches a link box
     * covering the bounds of everything drawn into its canvas. An empty node gives a null canvas
     * and no link.
     */
    private static void parseAnchor(SvgContext ctx, SvgNode node)
        throws Exception
    {
        String url = node.getAttributeValue("href",null);
        String target = node.getAttributeValue("target",null);
        DrawCanvas canvas = parseElement(ctx, node);
        if (canvas == null || (url == null && target == null))
            return;
        
        BoundsCalculator2 builder;

        RectF primary = (builder = new BoundsCalculator2()).calculate((Drawable)canvas);
        ImageUtil field = new ImageUtil(primary, url, target);

        canvas.setImage(field);
    }

    private static void processChildren(SvgContext ctx, SvgNode node)
        throws Exception
    {
        // Children are processed in list order, which is their drawing order.
        ArrayList children = node.getValidChildren();
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            SvgNode element = (SvgNode)it.next();
            processElement(ctx, element);
        }
    }

    /**
     * The use gets a layer of its own: applyPosition sets its transform first, resolveUse then
     * adds the viewBox and size mapping to that same transform, and the copy is drawn inside it.
     * The layer is popped even when the reference does not resolve.
     */
    private static void parseUse(SvgContext ctx, SvgNode use)
        throws Exception
    {
        ctx.pushLayer(true);
        applyPosition(use, ctx);
        SvgNode element;
        if ((element = resolveUse(use, ctx)) != null)
        {
            ctx.pushElement(element);
            processElement(ctx, element);
            ctx.popElement(element);
        }
        ctx.popLayer();
    }

    /**
     * The use's transform replaces the layer's, then x and y are appended as a translation.
     * Example: x 5, y 0 and no transform give a new transform of translate(5, 0); zero x and y
     * with no transform leave the layer's transform as it was.
     */
    private static void applyPosition(SvgNode use, SvgContext ctx)
    {
        float x = SvgAttributeParser.getLengthAsFloat(ctx, use, "x", 0);
        float y = SvgAttributeParser.getLengthAsFloat(ctx, use, "y", 0);
        Transform useTransform = SvgAttributeParser.parseTransform(ctx, use, null);
        if (useTransform != null)
            ctx.currentLayer().setTransform(useTransform);

        if (!(DoubleUtil.isZero(x) && DoubleUtil.isZero(y)))
        {
            if (useTransform == null)
                ctx.currentLayer().setTransform(new Transform());
            ctx.currentLayer().getTransform().translate(x, y);
        }
    }

    /**
     * An empty href or an id the context cannot find gives null, so nothing is drawn.
     * applyTransform and applySize run on the referenced node itself before it is copied, so
     * applyTransform can write the viewBox size into that shared node.
     */
    private static SvgNode resolveUse(SvgNode use, SvgContext ctx)
    {
        String id;
        if (!StringUtil2.isNotEmpty(id = SvgAttributeParser.getStringOrDefault(use, "href", null)))
            return null;

        SvgNode usedElement;
        if ((usedElement = ctx.findElement(id)) == null)
            return null;

        applyTransform(usedElement, ctx);
        applySize(use, usedElement, ctx);

        SvgNode element = usedElement.deepCopy(use);
        // The use's styles go onto the copy, leaving the referenced node's own styles untouched.
        SvgContext.applyRootStyles(use.getStyle(), element);

        return element;
    }

    /**
     * Chooses the sizing by which of width and height the use gives. Example: width 100, no
     * height, element width 50 goes to centerHorizontally, which scales by 2 in both directions.
     */
    private static void applySize(SvgNode use, SvgNode element, SvgContext ctx)
    {
        float height = SvgAttributeParser.getLengthAsFloat(ctx, use, "height", 0);
        float width = SvgAttributeParser.getLengthAsFloat(ctx, use, "width", 0);

        if (DoubleUtil.isZero(height) && DoubleUtil.isZero(width))
            applyFit(element, ctx, height, width);
        else if (DoubleUtil.isZero(height))
            centerHorizontally(element, ctx, width);
        else if (DoubleUtil.isZero(width))
            centerVertically(element, ctx, height);
        else
            applyScale(element, ctx, width, height);
    }

    /**
     * Scales each axis on its own. Example: width 100 and height 40 on a 50 by 20 element give
     * scale(2, 2); 100 by 20 would give scale(2, 1). A zero element size skips the scale.
     */
    private static void applyScale(SvgNode element, SvgContext ctx, float width, float height)
    {
        if (DoubleUtil.isZero(element.getDy()) || DoubleUtil.isZero(element.getDx()))
            return;

        ensureTransform(ctx);
        ctx.currentLayer().getTransform().scale((float)(width / element.getDx()), (float)(height / element.getDy()));
    }

    /**
     * Offsets the band of the given height so it is centred within the current element's height,
     * then scales uniformly by height over the element height. Example: current height 200, height
     * 100, element height 50 give translate(0, 50) then scale(2, 2).
     */
    private static void centerVertically(SvgNode element, SvgContext ctx, float height)
    {
        float imageCenterY = (float)ctx.getCurrentElement().getDy() / 2.0f;    
        float shapeCenterY = height / 2.0f;
        float y = imageCenterY - shapeCenterY;

        ensureTransform(ctx);
        ctx.currentLayer().getTransform().translate(0, y);

        if (!DoubleUtil.isZero(element.getDy()))
            ctx.currentLayer().getTransform().scale((float)(height / element.getDy()), (float)(height / element.getDy()));
    }

    /**
     * Mirrors centerVertically on the x axis, using width over the element width for both scale
     * factors.
     */
    private static void centerHorizontally(SvgNode element, SvgContext ctx, float width)
    {
        float imageCenterX = (float)ctx.getCurrentElement().getDx() / 2.0f;
        float shapeCenterX = width / 2.0f;
        float x = imageCenterX - shapeCenterX;

        ensureTransform(ctx);
        ctx.currentLayer().getTransform().translate(x, 0);

        if (!DoubleUtil.isZero(element.getDx()))
            ctx.currentLayer().getTransform().scale((float)(width / element.getDx()), (float)(width / element.getDx()));
    }

    /**
     * Called with both sizes zero, so only a nested svg or a symbol takes a size from the current
     * element. Width wins: the uniform scale is width over the element width, and height is used
     * only when the element width is zero.
     */
    private static void applyFit(SvgNode element, SvgContext ctx, float height, float width)
    {
        if (element.isNestedSvg() || "symbol".equals(element.getTagName()))
        {
            height = (float)ctx.getCurrentElement().getDy();
            width = (float)ctx.getCurrentElement().getDx();
        }

        // For any other element both sizes are still zero here, so no scale is added.
        if (DoubleUtil.isZero(height) && DoubleUtil.isZero(width))
            return;

        if (!DoubleUtil.isZero(element.getDx()))
        {
            ensureTransform(ctx);
            ctx.currentLayer().getTransform().scale((float)(width / element.getDx()), (float)(width / element.getDx()));
        }
        else if (!DoubleUtil.isZero(element.getDy()))
        {
            ensureTransform(ctx);
            ctx.currentLayer().getTransform().scale((float)(height / element.getDy()), (float)(height / element.getDy()));
        }
    }

    /**
     * Draws an image element: the picture named by href (a file, a URL or a data URI, loaded
     * through the context) fills the rectangle x, y, width, height. A missing width or height
     * takes the picture's own size in points; a rectangle without area draws nothing. The
     * element's transform applies through a layer of its own.
     */
    private static void renderImage(SvgContext ctx, SvgNode node)
        throws Exception
    {
        String href = SvgAttributeParser.getStringOrDefault(node, "href", null);
        if (!StringUtil2.isNotEmpty(href))
            return;

        byte[] imageBytes = ctx.loadResource(href);
        if (imageBytes == null)
            return;

        float x = SvgAttributeParser.getLengthAsFloat(ctx, node, "x", 0);
        float y = SvgAttributeParser.getLengthAsFloat(ctx, node, "y", 0);
        float width = SvgAttributeParser.getLengthAsFloat(ctx, node, "width", 0);
        float height = SvgAttributeParser.getLengthAsFloat(ctx, node, "height", 0);
        // The image header is read only when a size is missing, and only the missing side is taken
        // from it.
        if (DoubleUtil.isZero(width) || DoubleUtil.isZero(height))
        {
            com.drarorel.tika.asp.words.internal.ImageInfo info =
                com.drarorel.tika.asp.words.internal.ImageUtils.readImageInfo(imageBytes);
            if (DoubleUtil.isZero(width))
                width = (float)info.getWidthPoints();
            if (DoubleUtil.isZero(height))
                height = (float)info.getHeightPoints();
        }
        // A negative given size also stops the drawing, not only a zero one.
        if (width <= 0 || height <= 0)
            return;

        ImageCanvasSource image = new ImageCanvasSource(FixedPoint.pack(x, y), FixedPoint.pack(width, height), imageBytes);
        Transform transform = SvgAttributeParser.parseTransform(ctx, node, null);
        // Without a transform the image goes straight into the current layer; otherwise a pushed
        // layer carries the transform and is popped right after.
        if (transform == null)
        {
            ctx.addNode(image);
            return;
        }

        ctx.pushLayer(true).setTransform(transform);
        ctx.addNode(image);
        ctx.popLayer();
    }

    /**
     * A pattern paint server as a tiled image fill (wrap mode 0, tile): the pattern's content is
     * drawn into one tile of x, y, width, height (a viewBox is fitted onto the tile), one pixel a
     * point, and the tile repeats from (x, y) through the patternTransform. The tile lengths are
     * read in user space. A tile without area, or a pattern with no content, gives no fill.
     */
    private static FillFormat2 createPattern(SvgContext ctx, SvgNode node)
        throws Exception
    {
        float x = SvgAttributeParser.getLengthAsFloat(ctx, node, "x", 0);
        float y = SvgAttributeParser.getLengthAsFloat(ctx, node, "y", 0);
        float width = SvgAttributeParser.getLengthAsFloat(ctx, node, "width", 0);
        float height = SvgAttributeParser.getLengthAsFloat(ctx, node, "height", 0);
        if (width <= 0 || height <= 0)
            return null;

        // The content is drawn between a push and a pop, as a marker's is, so it is kept out of
        // the document's layers.
        ctx.pushLayer(false);
        DrawCanvas content = parseElement(ctx, node);
        ctx.popLayer();
        if (content == null)
            return null;

        RectF viewBox = node.getViewBox();
        // The fit moves and scales the content, not the tile. Example: viewBox 0 0 10 10 on a 20
        // by 20 tile gives scale(2, 2).
        if (viewBox != null && viewBox.getWidth() > 0 && viewBox.getHeight() > 0)
        {
            Transform fit = new Transform();
            fit.translate(-viewBox.getLeft(), -viewBox.getTop());
            fit.scale(width / viewBox.getWidth(), height / viewBox.getHeight(), Transform.APPEND);
            content.applyTransform(fit);
        }

        // Rounded to whole pixels with at least one, so a width of 0.4 still makes a 1-pixel tile.
        int pixelWidth = Math.max(1, Math.round(width));
        int pixelHeight = Math.max(1, Math.round(height));
        BufferedImage tile = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = tile.createGraphics();
        try
        {
            new LayoutRenderer(ctx.getOptions()).renderAtScale(content, FixedPoint.pack(width, height), graphics, 0, 0, 1.0f);
        }
        finally
        {
            graphics.dispose();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(tile, "png", output);

        ImageNode fill = new ImageNode(output.toByteArray(), 0);
        // Placement translates to the tile origin first, and any patternTransform is appended
        // after it.
        Transform placement = new Transform();
        placement.translate(x, y);
        Transform patternTransform = SvgAttributeParser.parseTransformAttribute(ctx, node, "patternTransform", null);
        if (patternTransform != null)
            placement.multiply(patternTransform, Transform.APPEND);
        fill.setTransform(placement);
        return fill;
    }

    /**
     * The scaling helpers call this so they have an object to change; an existing transform is
     * kept so new steps compose with it.
     */
    private static void ensureTransform(SvgContext ctx)
    {
        if (ctx.currentLayer().getTransform() == null)
            ctx.currentLayer().setTransform(new Transform());
    }

    /**
     * Only nested svg elements resolve their size here; any other node leaves the context
     * unchanged.
     */
    private static void applyClip(SvgContext ctx, SvgNode node)
    {
        if (!node.isNestedSvg())
            return;

        SvgAttributeParser.resolveSize(ctx, node);
    }

    /**
     * The index of each name is the case number used by both switches above, so inserting or
     * reordering names changes what each tag does.
     */
    private static final KeywordTable elementTypes = new KeywordTable(
        "pattern",          // 0
        "linearGradient",   // 1
        "radialGradient",   // 2
        "symbol",           // 3
        "defs",             // 4
        "g",                // 5
        "svg",              // 6
        "a",                // 7
        "path",             // 8
        "rect",         
        "circle",       
        "ellipse",      
        "line",         
        "polyline",     
        "polygon",      
        "clipPath",          //15
    
        "text",
        "use",
        "image",
        "marker"
    );
}
