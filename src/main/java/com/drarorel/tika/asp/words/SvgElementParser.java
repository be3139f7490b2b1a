package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;
import com.drarorel.tika.asp.words.internal.Canvas2;
import com.drarorel.tika.asp.words.internal.FillStyle;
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
    static Canvas2 parseElement(SvgContext ctx, SvgNode node)
        throws Exception
    {
        // A childless node produces no canvas and pushes no state.
        if (node.isChildless())
            return null;
        
        // State is pushed before styles are applied, so this element's transform and clip reach
        // only its children. popState below must stay paired with it.
        Canvas2 canvas = ctx.pushState(true);
       
        applyStyles(node, ctx);
        applyClip(ctx, node);
        ctx.pushElement(node);
        // Roots reached through use are skipped here because resolveUse applies the viewBox
        // transform to the referenced element.
        if (node.isSvgRoot() && !node.isInUse())
            applyTransform(node, ctx);
        if (node.isVisible())
            processChildren(ctx, node);
        ctx.popElement(node);
        ctx.popState();

        return canvas;
    }

    static FillStyle createElement(SvgContext ctx, SvgNode node)
        throws Exception
    {
        FillStyle style = null;
        // Only the first three table entries yield a style; any other index returns null.
        switch (elementTypes.indexOf(node.getPrefix()))
        {
            case 0: style = NodeUtils.createPattern(ctx, node); break;
            case 1: style = GradientFactory.createGradient(ctx, node); break; // linearGradient
            case 2: style = GradientFactory.createGradient(ctx, node); break; // radialGradient 
        }
        return style;
    }

    static void processElement(SvgContext ctx, SvgNode node)
        throws Exception
    {
        // An invisible node is skipped together with all its children.
        if (!node.isVisible())
            return;

        switch (elementTypes.indexOf(node.getPrefix()))
        {
            case 0: break; //pattern
            case 1: break; //linearGradient
            case 2: break; //radialGradient
            case 3: parseElement(ctx, node); break; //symbol
            case 4: break; //defs
            case 5: parseElement(ctx, node); break; //g
            case 6: parseElement(ctx, node); break; //svg
            case 7: parseAnchor(ctx, node); break; //a
            case 8: SvgShapeConverter.renderElement(ctx, node); break; //path
            case 9: SvgShapeConverter.renderElement(ctx, node); break; //rect
            case 10: SvgShapeConverter.renderElement(ctx, node); break; //circle
            case 11: SvgShapeConverter.renderElement(ctx, node); break; //ellipse
            case 12: SvgShapeConverter.renderElement(ctx, node); break; //line
            case 13: SvgShapeConverter.renderElement(ctx, node); break; //polyline
            case 14: SvgShapeConverter.renderElement(ctx, node); break; //polygon
            case 15: break; //clipPath
            case 16: ctx.addElement(node); break; //text
            case 17: parseUse(ctx, node); break; //use
            case 18: NodeUtils.renderImage(ctx, node); break; //image
            case 19: break; //marker
            default:
                // Unknown prefixes are reported through the context warning and then skipped.
                ctx.warn
                    (
                        16777216,
                        MessageFormatter.format(
                        "Element \'{0}\' is unexpected at this location and will be ignored", node.getPrefix()));
                break;
        }
    }

    /**
     * Maps viewBox coordinates to the element size. Right and bottom serve as the viewBox extent.
     * For a viewBox right 100, bottom 50 and an element 200 by 100, it translates by minus left
     * and minus top, then scales by 2 and 2.
     */
    private static void applyTransform(SvgNode node, SvgContext ctx) 
    {
        if (node.getViewBox() == null)
            return;

        node.getViewBox();
        Margins viewBox = node.getViewBox();
        Transform transform = new Transform();
        if (ctx.currentState().getStatistics() != null)
            transform = ctx.currentState().getStatistics();
        transform.offset(-viewBox.getRight(), -viewBox.getTop());

        double imageWidth = node.getDx();
        double imageHeight = node.getDy();

        // A root <svg> outside <defs> without its own size takes the size of the current element.
        if (!node.isInDefs() && node.isRootOfDocument() && DoubleUtil.isNonZero(imageWidth) && DoubleUtil.isNonZero(imageHeight))
        {
            imageWidth = ctx.getCurrentElement().getDx();
            imageHeight = ctx.getCurrentElement().getDy();
        }
    
        // With no size known, the node takes the viewBox extent as its size and is not scaled.
        // This writes Dx and Dy on the node itself.
        if (DoubleUtil.isNonZero(imageWidth) && DoubleUtil.isNonZero(imageHeight))
        {
            node.setDx(viewBox.getLeft());
            node.setDy(viewBox.getBottom());
        }
        else if (!DoubleUtil.isZeroFloat(viewBox.getLeft()) && !DoubleUtil.isZeroFloat(viewBox.getBottom()))
        {
            float scaleX = (float)(imageWidth / viewBox.getLeft());
            float scaleY = (float)(imageHeight / viewBox.getBottom());
            transform.scaleWithOrder(scaleX, scaleY, 1);
        }

        // An identity result is not stored, so the state keeps its previous transform, possibly
        // null.
        if (!transform.isIdentity())
            ctx.currentState().setTransform(transform);
    }

    private static void applyStyles(SvgNode node, SvgContext ctx)
        throws Exception
    {
        Transform initialTransform = ctx.currentState().getStatistics();
        Transform resolvedTransform = SvgAttributeParser.resolveTransform(ctx, node, initialTransform);
        ctx.currentState().setTransform(resolvedTransform);

        String clip;
        // The clip-path value is resolved through getPattern and stored on the current state.
        if (StringUtil2.isNotEmpty(clip = node.getStyle().getPropertyValue("clip-path")))
            ctx.currentState().setClipPath(ctx.getPattern(clip));
    }

    private static void parseAnchor(SvgContext ctx, SvgNode node)
        throws Exception
    {
        // href and target are read first because parseElement renders the children regardless. A
        // link field is added only when at least one is present, with the rendered canvas bounds
        // as its area.
        String url = node.getAttribute("href",null);
        String target = node.getAttribute("target",null);
        Canvas2 canvas = parseElement(ctx, node);
        if (url == null && target == null)
            return;
        
        BoundsCalculator2 builder;

        RectF primary = (builder = new BoundsCalculator2()).getShapeBounds((Drawable)canvas);
        ImageUtil field = new ImageUtil(primary, url, target);

        canvas.addField(field);
    }

    private static void processChildren(SvgContext ctx, SvgNode node)
        throws Exception
    {
        ArrayList children = node.getRenderableChildren();
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            SvgNode element = (SvgNode)it.next();
            processElement(ctx, element);
        }
    }

    private static void parseUse(SvgContext ctx, SvgNode use)
        throws Exception
    {
        // Gives the use its own state, so its offset and transform end at popState and do not
        // reach siblings.
        ctx.pushState(true);
        applyPosition(use, ctx);
        SvgNode element;
        if ((element = resolveUse(use, ctx)) != null)
        {
            ctx.pushElement(element);
            processElement(ctx, element);
            ctx.popElement(element);
        }
        ctx.popState();
    }

    private static void applyPosition(SvgNode use, SvgContext ctx)
    {
        float x = SvgAttributeParser.resolveFloat(ctx, use, "x", 0);
        float y = SvgAttributeParser.resolveFloat(ctx, use, "y", 0);
        Transform useTransform = SvgAttributeParser.resolveTransform(ctx, use, null);
        if (useTransform != null)
            ctx.currentState().setTransform(useTransform);

        // A nonzero x or y translates after the use transform. If the use has no transform, a new
        // matrix replaces the current one first.
        if (!(DoubleUtil.isZeroFloat(x) && DoubleUtil.isZeroFloat(y)))
        {
            if (useTransform == null)
                ctx.currentState().setTransform(new Transform());
            ctx.currentState().getStatistics().offset(x, y);
        }
    }

    /**
     * Returns null, and nothing is rendered, when href is empty or names no known element. The
     * viewBox and size transforms act on the referenced node before copying, and the use style is
     * then applied to the copy.
     */
    private static SvgNode resolveUse(SvgNode use, SvgContext ctx)
    {
        String id;
        if (!StringUtil2.isNotEmpty(id = SvgAttributeParser.resolveString(use, "href", null)))
            return null;

        SvgNode usedElement;
        if ((usedElement = ctx.findElement(id)) == null)
            return null;

        applyTransform(usedElement, ctx);
        applySize(use, usedElement, ctx);

        SvgNode element = usedElement.copy(use);
        SvgContext.applyStyleRules(use.getStyle(), element);

        return element;
    }

    private static void applySize(SvgNode use, SvgNode element, SvgContext ctx)
    {
        float height = SvgAttributeParser.resolveFloat(ctx, use, "height", 0);
        float width = SvgAttributeParser.resolveFloat(ctx, use, "width", 0);

        // Both sizes zero means fit. Only width set means centerHorizontally, only height set
        // means centerVertically, and both set means a non-uniform scale.
        if (DoubleUtil.isZeroFloat(height) && DoubleUtil.isZeroFloat(width))
            applyFit(element, ctx, height, width);
        else if (DoubleUtil.isZeroFloat(height))
            centerHorizontally(element, ctx, width);
        else if (DoubleUtil.isZeroFloat(width))
            centerVertically(element, ctx, height);
        else
            applyScale(element, ctx, width, height);
    }

    private static void applyScale(SvgNode element, SvgContext ctx, float width, float height)
    {
        // A zero element extent leaves the transform unchanged rather than dividing by zero.
        if (DoubleUtil.isNonZero(element.getDy()) || DoubleUtil.isNonZero(element.getDx()))
            return;

        ensureTransform(ctx);
        ctx.currentState().getStatistics().scale((float)(width / element.getDx()), (float)(height / element.getDy()));
    }

    private static void centerVertically(SvgNode element, SvgContext ctx, float height)
    {
        // For a current element 300 high and height 100, the shift is 150 - 50 = 100, followed by
        // a uniform scale of height / element height.
        float imageCenterY = (float)ctx.getCurrentElement().getDy() / 2.0f;    
        float shapeCenterY = height / 2.0f;
        float y = imageCenterY - shapeCenterY;

        ensureTransform(ctx);
        ctx.currentState().getStatistics().offset(0, y);

        if (!DoubleUtil.isNonZero(element.getDy()))
            ctx.currentState().getStatistics().scaleUniform((float)(height / element.getDy()));
    }

    private static void centerHorizontally(SvgNode element, SvgContext ctx, float width)
    {
        float imageCenterX = (float)ctx.getCurrentElement().getDx() / 2.0f;
        float shapeCenterX = width / 2.0f;
        float x = imageCenterX - shapeCenterX;

        ensureTransform(ctx);
        ctx.currentState().getStatistics().offset(x, 0);

        if (!DoubleUtil.isNonZero(element.getDx()))
            ctx.currentState().getStatistics().scaleUniform((float)(width / element.getDx()));
    }

    private static void applyFit(SvgNode element, SvgContext ctx, float height, float width)
    {
        // A document root or a symbol takes the current element's size in place of the zero use
        // size.
        if (element.isRootOfDocument() || "symbol".equals(element.getPrefix()))
        {
            height = (float)ctx.getCurrentElement().getDy();
            width = (float)ctx.getCurrentElement().getDx();
        }

        if (DoubleUtil.isZeroFloat(height) && DoubleUtil.isZeroFloat(width))
            return;

        // Scales uniformly by width when the element has a width, otherwise by height.
        if (!DoubleUtil.isNonZero(element.getDx()))
        {
            ensureTransform(ctx);
            ctx.currentState().getStatistics().scaleUniform((float)(width / element.getDx()));
        }
        else if (!DoubleUtil.isNonZero(element.getDy()))
        {
            ensureTransform(ctx);
            ctx.currentState().getStatistics().scaleUniform((float)(height / element.getDy()));
        }
    }

    private static void ensureTransform(SvgContext ctx)
    {
        if (ctx.currentState().getStatistics() == null)
            ctx.currentState().setTransform(new Transform());
    }

    private static void applyClip(SvgContext ctx, SvgNode node)
    {
        // Only the document root gets its dimensions applied.
        if (!node.isRootOfDocument())
            return;

        SvgAttributeParser.applyDimensions(ctx, node);
    }

    /**
     * The switches in processElement and createElement match on positions in this table, so
     * reordering or inserting a keyword shifts every case after it.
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
