/*
 * Holds the rendering state of one SVG document and resolves what its elements refer to.
 * prepareElement walks the tree once, registering descendant ids and merging cascaded CSS into
 * each node, so findElement and the clip-path, marker and pattern lookups built on it see ids
 * registered by then or supplied in the shared map. Drawing code appends to whichever canvas tops
 * the layer stack, while symbol-like nodes pushed and popped around their children give the base
 * for percentage lengths. Every layer push or pop marks the text renderer dirty, so the next
 * processElement resets it before handling a text span.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-document rendering state: id lookup, caches for clip paths, markers and patterns, a stack of
 * viewport elements for percentage sizes, and a stack of drawing layers that receive output.
 */
final class SvgContext
{

    /**
     * The renderer is created before the first pushLayer, and that push sets dirty, so the first
     * processElement resets it. The initial canvas is pushed without being appended anywhere,
     * making it the root of all output.
     */
    SvgContext(String baseUri, ResourceLoader loader, Map<String, SvgNode> tobeStorage, ArrayList<RuleSet> list,
               CssStyleStack sharedResolver, IWarningCallback warningCallback, FontResolver options)
    {
        dirty = false;
        clipPathCache = new HashMap<String, com.drarorel.tika.asp.words.internal.Path>();
        markerCache = new HashMap<String, Marker>();
        patternCache = new HashMap<String, com.drarorel.tika.asp.words.internal.FillFormat2>();
        elementStack = new com.drarorel.tika.asp.words.internal.ObjectStack<SvgNode>();
        layerStack = new com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.internal.DrawCanvas>();
        this.warningCallback = warningCallback;
        this.options = options;
        this.baseUri = baseUri;
        // A null loader falls back to a default ResourceLoader, since loadResource uses this field
        // directly.
        resourceLoader = loader != null ? loader : new ResourceLoader();
        elementsById = tobeStorage;
        processor = new TextElementRenderer(this, this.options);
        pushLayer(false);
        // A null rule list makes resolveStyles collect rules from the document on first use; a
        // null shared resolver makes it build a fresh resolver on each call.
        styleRules = list;
        this.sharedResolver = sharedResolver;
    }

    SvgContext(String baseUri, ResourceLoader loader, IWarningCallback warningCallback, FontResolver options)
    {
        // Starts with an empty id map and no rules or resolver, so styles are collected from the
        // document itself.
        this(baseUri, loader, new HashMap<String, SvgNode>(), null, null, warningCallback, options);
    }

    /**
     * The resolver has no rules; the synthetic g element carrying the given properties is opened
     * as the outermost entry and left open while descendants are resolved.
     */
    private static CssStyleStack createRootResolver(PropertySet property)
    {
        CssStyleStack context = StylesheetFactory.getInstance().createContext(new ArrayList<>());
        context.openElementWithStyle(new SvgNode("g", "", new HashMap(), null), property);
        return context;
    }

    /**
     * Resolves styles for e and its whole subtree beneath the given properties; unlike
     * prepareElement it registers no ids and does not size the root.
     */
    static void applyRootStyles(PropertySet style, SvgNode e)
    {
        CssStyleStack context = createRootResolver(style);
        applyStylesRecursive(context, e);
    }

    /**
     * Warnings are dropped when no callback was supplied; each one is tagged with the SVG source.
     */
    final void warn(int type, String message)
    {
        if (warningCallback != null)
        {
            warningCallback.warning(new WarningInfo(type, WarningSource.SVG, message));
        }
    }

    /**
     * Appends to whichever canvas is on top of the layer stack at the moment of the call.
     */
    final void addNode(com.drarorel.tika.asp.words.internal.Drawable node)
    {
        currentLayer().append(node);
    }

    final com.drarorel.tika.asp.words.internal.Path getClipPath(String elementId) throws Exception
    {
        // The cache key is the unwrapped reference, so url(#c) and #c share one entry.
        elementId = extractUrl(elementId);
        if (clipPathCache.containsKey(elementId))
        {
            return clipPathCache.get(elementId);
        }
        com.drarorel.tika.asp.words.internal.Path clipPath = null;
        SvgNode e;
        if ((e = findElement(elementId)) != null)
        {
            clipPath = SvgShapeConverter.getLastShapePath(this, e);
            // Only a non-null path is cached, so an id whose element yields no shape path is
            // looked up and rebuilt on every call; an unknown id yields null.
            if (clipPath != null)
            {
                com.drarorel.tika.asp.words.internal.NodeUtils.put(clipPathCache, elementId, clipPath);
            }
        }
        return clipPath;
    }

    final com.drarorel.tika.asp.words.internal.FillFormat2 getPattern(SvgNode e) throws Exception
    {
        // The cache is read only when e has a reference, so a node without one rebuilds its fill
        // each call.
        if (e.getReference() != null && patternCache.containsKey(e.getId()))
        {
            return patternCache.get(e.getId());
        }
        com.drarorel.tika.asp.words.internal.FillFormat2 pattern = null;
        // A new fill is stored only when none is cached under that id, so the first entry for an
        // id stays in place.
        if ((pattern = SvgElementParser.createElement(this, e)) != null && !patternCache.containsKey(e.getId()))
        {
            com.drarorel.tika.asp.words.internal.NodeUtils.put(patternCache, e.getId(), pattern);
        }
        return pattern;
    }

    /**
     * Unlike getClipPath, the result is passed to the cache whenever the element is found, without a
     * null check.
     */
    final Marker getMarker(String elementId) throws Exception
    {
        elementId = extractUrl(elementId);
        // As in getClipPath, url(#m) and #m share one cache entry, and Marker.create runs once per
        // id that is found.
        if (markerCache.containsKey(elementId))
        {
            return markerCache.get(elementId);
        }
        Marker marker = null;
        SvgNode e = null;
        if ((e = findElement(elementId)) != null)
        {
            marker = Marker.create(this, e);
            com.drarorel.tika.asp.words.internal.NodeUtils.put(markerCache, elementId, marker);
        }
        return marker;
    }

    final SvgNode findElement(String elementId)
    {
        SvgNode e = null;
        com.drarorel.tika.asp.words.internal.StringUtil2.checkNotEmpty(elementId);
        elementId = extractUrl(elementId);
        // The normalized key is tried first; if it is absent, the key with '#' trimmed from its
        // start is tried, so url(#a) becomes #a and then falls back to a.
        elementId = com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(elementId);
        if (elementsById.containsKey(elementId))
        {
            e = elementsById.get(elementId);
        } else
        {
            elementId = com.drarorel.tika.asp.words.internal.MessageFormatter.trimStart(elementId, '#');
            if (elementsById.containsKey(elementId))
            {
                e = elementsById.get(elementId);
            }
        }
        return e;
    }

    /**
     * Must run before the tree is parsed for drawing: it records e as current, picks the resolver,
     * resolves e and all descendants while registering the descendants' ids (not e's own), then
     * sizes e from the tile.
     */
    final void prepareElement(SvgNode e, SizeF tileSize) throws Exception
    {
        currentElement = e;
        final CssStyleStack context = resolveStyles(e);
        applyStyle(e, context);
        applySize(e, tileSize);
    }

    /**
     * With addToOutput the new canvas is first nested in the current top so its drawing lands in
     * the output tree; otherwise it is not attached to the current layer.
     */
    final com.drarorel.tika.asp.words.internal.DrawCanvas pushLayer(boolean addToOutput)
    {
        com.drarorel.tika.asp.words.internal.DrawCanvas group = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        if (addToOutput)
        {
            currentLayer().append(group);
        }
        layerStack.push(group);
        dirty = true;
        return group;
    }

    /**
     * Sets dirty like pushLayer, so the text renderer is reset before the next text element.
     */
    final void popLayer()
    {
        layerStack.pop();
        dirty = true;
    }

    final byte[] loadResource(String href) throws Exception
    {
        return resourceLoader.loadResource(baseUri, href);
    }

    final void processElement(SvgNode e) throws Exception
    {
        // The reset is deferred until text is actually processed and happens once per run of layer
        // changes.
        if (dirty)
        {
            dirty = false;
            processor.reset();
        }
        processor.processTspan(e);
    }

    final void pushElement(SvgNode e)
    {
        // Only symbol-like nodes enter the viewport stack; popElement applies the same test,
        // keeping pushes and pops paired.
        if (e.isSymbolLike())
        {
            elementStack.push(e);
        }
    }

    /**
     * The innermost viewport element: gradients in user space (gradientUnits="userSpaceOnUse")
     * span its size. Null outside any viewport.
     */
    final SvgNode getPaintServer()
    {
        return elementStack.size() > 0 ? elementStack.peek() : null;
    }

    final double getPercentWidth(double percent)
    {
        elementStack.size();
        if (percent < 0.0D)
        {
            return 0.0D;
        }
        // Uses the innermost viewport's viewBox width when it has one, else its computed width; a
        // viewBox 200 wide at 25 percent gives 200/100*25 = 50. A negative percent, null top
        // element or zero base gives 0.
        SvgNode context = elementStack.peek();
        if (context == null)
        {
            return 0.0D;
        }
        boolean useBoxWidth = false;
        double baseValue;
        if (useBoxWidth = context.hasViewBox() && context.getViewBox() != null)
        {
            baseValue = context.getViewBox().getWidth();
        } else
        {
            baseValue = context.getDx();
        }
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(baseValue))
        {
            return 0.0D;
        } else
        {
            return (baseValue / 100D) * percent;
        }
    }

    final double getPercentHeight(double percent)
    {
        elementStack.size();
        if (percent < 0.0D)
        {
            return 0.0D;
        }
        // Mirrors getPercentWidth with the viewBox height or computed height; a height of 300 at
        // 10 percent gives 30.
        SvgNode context = elementStack.peek();
        if (context == null)
        {
            return 0.0D;
        }
        boolean useBoxHeight = false;
        double baseValue;
        if (useBoxHeight = context.hasViewBox() && context.getViewBox() != null)
        {
            baseValue = context.getViewBox().getHeight();
        } else
        {
            baseValue = context.getDy();
        }
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(baseValue))
        {
            return 0.0D;
        } else
        {
            return (baseValue / 100D) * percent;
        }
    }

    final void popElement(SvgNode e)
    {
        // Non-symbol-like nodes were never pushed, so they are ignored here.
        if (!e.isSymbolLike())
        {
            return;
        }
        e.equals(elementStack.peek());
        elementStack.pop();
        return;
    }

    /**
     * Returns null only when the layer stack is empty.
     */
    final com.drarorel.tika.asp.words.internal.DrawCanvas currentLayer()
    {
        if (layerStack.size() > 0)
        {
            return layerStack.peek();
        } else
        {
            return null;
        }
    }

    final SvgNode getCurrentElement()
    {
        return currentElement;
    }

    final IWarningCallback getWarningCallback()
    {
        return warningCallback;
    }

    final FontResolver getOptions()
    {
        return options;
    }

    /**
     * The element is opened on the resolver before its descendants so they resolve inside it, and
     * closed only after all of them.
     */
    private void applyStyle(SvgNode ylr, CssStyleStack _context)
    {
        resolveStyle(_context, ylr);
        applyToChildren(_context, ylr);
        finishStyle(_context, ylr);
    }

    /**
     * Rules are collected once from the first element passed in and kept for later calls; a shared
     * resolver is reused as is, otherwise a new one is built from the rules.
     */
    private CssStyleStack resolveStyles(SvgNode ylr) throws Exception
    {
        if (styleRules == null)
        {
            StylesheetCollector collector = StylesheetFactory.getInstance().create(baseUri, resourceLoader);
            collector.collect(ylr);
            styleRules = collector.getCollectedRules();
        }
        CssStyleStack styleResolver2;
        if (sharedResolver == null)
        {
            styleResolver2 = StylesheetFactory.getInstance().createContext(styleRules);
        } else
        {
            styleResolver2 = sharedResolver;
        }
        return styleResolver2;
    }

    /**
     * Skipped for elements with a viewBox. Below the computed minimum, the min-width or min-height
     * declaration takes over. A missing declaration sets fixed defaults of dx 225 or dy 112.5; one
     * of type 5 is scaled against the tile, e.g. tile width 400 and value 50 give 400/100*50 =
     * 200; other declarations leave dx or dy as resolved. Without a tile, relW and relH stay 0, so
     * such sizes become 0.
     */
    private static void applySize(SvgNode ylr, SizeF tileSize)
    {
        if (ylr.hasViewBox())
        {
            return;
        }
        double relW = 0.0D;
        double relH = 0.0D;
        if (tileSize != null)
        {
            relW = tileSize.getWidth();
            relH = tileSize.getHeight();
        }
        CssDeclaration styleWidth = ylr.getStyle().get("width");
        CssDeclaration styleMinWidth = ylr.getStyle().get("min-width");
        CssDeclaration styleHeight = ylr.getStyle().get("height");
        CssDeclaration styleMinHeight = ylr.getStyle().get("min-height");
        if (ylr.getWidth() < ylr.getMinWidth())
        {
            styleWidth = styleMinWidth;
        }
        if (ylr.getHeight() < ylr.getMinHeight())
        {
            styleHeight = styleMinHeight;
        }
        if (styleWidth == null)
        {
            ylr.setDx(225D);
        } else
        {
            if (styleWidth.hasType(5))
            {
                ylr.setDx((relW / 100D) * styleWidth.getValue().getFirstTerm().getNumericValue());
            }
        }
        if (styleHeight == null)
        {
            ylr.setDy(112.5D);
        } else
        {
            if (styleHeight.hasType(5))
            {
                ylr.setDy((relH / 100D) * styleHeight.getValue().getFirstTerm().getNumericValue());
            }
        }
    }

    /**
     * A linked node copies its linked node's style and is never opened on the resolver, which is
     * why finishStyle skips closing it. Otherwise the cascaded style fills a missing style or is
     * added first and then replaced by the node's own entries; size and viewBox are derived
     * afterwards.
     */
    private static void resolveStyle(CssStyleStack _context, SvgNode ylr)
    {
        if (ylr.isLinked())
        {
            ylr.setStyle(ylr.getLinkedNode().getStyle());
            return;
        }
        _context.openElement(ylr);
        ylr.setBoxStyle(_context.currentBoxStyle());
        if (ylr.getStyle() == null)
        {
            ylr.setStyle(_context.currentStyle());
        } else
        {
            final PropertyMapBuilder sg = new PropertyMapBuilder();
            sg.addAll(_context.currentStyle());
            sg.replaceAll(ylr.getStyle());
            ylr.setStyle(sg.build());
        }
        SvgAttributeParser.resolveSize(null, ylr);
        SvgAttributeParser.applyViewBox(ylr);
    }

    private static void finishStyle(CssStyleStack _context, SvgNode ylr)
    {
        if (ylr.isLinked())
        {
            return;
        } else
        {
            _context.closeElement();
            return;
        }
    }

    /**
     * Depth-first: each child subtree is resolved while its parent stays open on the resolver.
     */
    private static void applyStylesRecursive(CssStyleStack _context, SvgNode e)
    {
        resolveStyle(_context, e);
        SvgNode child;
        for (Iterator iterator = e.getChildList().iterator(); iterator.hasNext(); applyStylesRecursive(_context, child))
        {
            child = (SvgNode)iterator.next();
        }

        finishStyle(_context, e);
    }

    /**
     * Each child's id is registered before its styles; the loop's update step closes a child only
     * after its own subtree is done, keeping opens and closes balanced.
     */
    private void applyToChildren(CssStyleStack _context, SvgNode ylr)
    {
        SvgNode child;
        for (Iterator iterator = ylr.getChildList().iterator(); iterator.hasNext(); finishStyle(_context, child))
        {
            child = (SvgNode)iterator.next();
            registerId(child);
            resolveStyle(_context, child);
            applyToChildren(_context, child);
        }

    }

    private void registerId(SvgNode ylr)
    {
        // First registration wins: a later node with the same id never replaces the earlier one,
        // and nodes without a valid id are skipped.
        if (!ylr.hasValidId() || elementsById.containsKey(ylr.getId()))
        {
            return;
        } else
        {
            com.drarorel.tika.asp.words.internal.NodeUtils.put(elementsById, ylr.getId(), ylr);
            return;
        }
    }

    // Unwraps a url(...) reference to the text between the parentheses
    private static String extractUrl(String url)
    {
        // Any string starting with url goes through the regex; for url(#clip) group 1 is #clip.
        if (url.startsWith("url"))
        {
            com.drarorel.tika.asp.words.internal.RegexPattern pattern = new com.drarorel.tika.asp.words.internal.RegexPattern("url\\(([^\\(\\)]+)\\)");
            com.drarorel.tika.asp.words.internal.RegexMatcher match = pattern.match(url);
            url = match.getGroups().getGroup(1).getValue();
        }
        return url;
    }

    /**
     * Id-to-node map read by findElement; the first constructor lets a caller supply it, sharing
     * ids across contexts.
     */
    private Map<String, SvgNode> elementsById;
    private ArrayList<RuleSet> styleRules;
    private CssStyleStack sharedResolver;
    private ResourceLoader resourceLoader;
    private String baseUri;
    private TextElementRenderer processor;
    private FontResolver options;
    private IWarningCallback warningCallback;
    private SvgNode currentElement;
    /**
     * Set by every layer push or pop and cleared by processElement when it resets the text
     * renderer.
     */
    private boolean dirty;
    private Map<String, com.drarorel.tika.asp.words.internal.Path> clipPathCache;
    private Map<String, Marker> markerCache;
    private Map<String, com.drarorel.tika.asp.words.internal.FillFormat2> patternCache;
    private com.drarorel.tika.asp.words.internal.ObjectStack<SvgNode> elementStack;
    private com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.internal.DrawCanvas> layerStack;
}
