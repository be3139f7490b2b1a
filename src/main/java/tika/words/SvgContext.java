/*
 * Holds the shared state for turning a parsed SVG node tree into drawing nodes. It keeps a map
 * from ids to elements for resolving references, caches for patterns, gradients and filters, and a
 * stack of Canvas2 groups that receive new nodes. It also keeps a stack of container elements that
 * percentage lengths are resolved against. processElement must style and size the root before its
 * elements are parsed. pushState/popState and pushElement/popElement have to be called in pairs.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FillStyle;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Node;
import tika.words.internal.ObjectStack;
import tika.words.internal.PathList;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class SvgContext
{
	/**
	 * Starts with an empty id map and no rule sets or tracker, so rule sets are collected from the
	 * document the first time an element is styled.
	 */
	SvgContext(String baseUri, ResourceResolver loader, IWarningCallback warningCallback, FontResolver settings)
	{
		this(baseUri, loader, new HashMap<String, SvgNode>(), null, null, warningCallback, settings);
	}

	SvgContext(String baseUri, ResourceResolver loader, Map<String, SvgNode> elementsById, ArrayList<RuleGroup> stylesheets, StyleTracker styleSheet, IWarningCallback warningCallback, FontResolver settings)
	{
		this.warningCallback = warningCallback;
		this.settings = settings;

		this.baseUri = baseUri;
		// A null loader is replaced with a default ResourceResolver, so loadResource always has a
		// resolver to call.
		this.resourceLoader = (loader == null) ? new ResourceResolver() : loader;
		this.elementsById = elementsById;

		layoutTracker = new TextRenderer(this, settings);

		// Pushes the root canvas without attaching it anywhere, so currentState and addNode have a
		// target from the start; later pushes with addGroup nest under it.
		pushState(false);
		this.stylesheets = stylesheets;
		this.styleSheet = styleSheet;
	}

	final void warn(int code, String warning)
	{
		if (warningCallback != null)
			warningCallback.warning(new WarningInfo(code, 22, warning));
	}

	final void addNode(Node node)
	{
		currentState().addChild(node);
	}
	
	/**
	 * Accepts either url(...) or a bare reference and answers from the cache when possible.
	 * Otherwise it converts the referenced element through SvgShapeConverter. Only non-null
	 * results are cached, so a missing element or a failed conversion is looked up again on every
	 * call.
	 */
	final PathList getPattern(String elementUrl) throws Exception
	{
		PathList pathList = null;
		String url = unwrapUrl(elementUrl);

		if (patternCache.containsKey(url))
			return patternCache.get(url);

		SvgNode element;

		if ((element = findElement(url)) != null)
			if ((pathList = SvgShapeConverter.getElementPath(this, element)) != null)
				CollectionUtil.put(patternCache, url, pathList);

		return pathList;
	}

	/**
	 * The cache is consulted only for nodes that have a clip path; otherwise a filter is built
	 * each time. Only the first filter built for an id is stored.
	 */
	final FillStyle getFilter(SvgNode node) throws Exception
	{
		FillStyle filter;

		if (node.getClipPath() != null && filterCache.containsKey(node.getId()))
			return filterCache.get(node.getId());

		if ((filter = SvgElementParser.createElement(this, node)) != null)
			if (!filterCache.containsKey(node.getId()))
				CollectionUtil.put(filterCache, node.getId(), filter);

		return filter;
	}

	/**
	 * Unlike getPattern, whatever parseMarker returns is cached, null included, once the element
	 * is found; an unknown reference is not cached.
	 */
	final Marker getGradient(String elementUrl) throws Exception
	{
		Marker marker = null;
		String url = unwrapUrl(elementUrl);

		if (gradientCache.containsKey(url))
			return gradientCache.get(url);

		SvgNode element;

		if ((element = findElement(url)) != null)
		{
			marker = Marker.parseMarker(this, element);

			CollectionUtil.put(gradientCache, url, marker);
		}

		return marker;
	}

	/**
	 * For example "url(#logo)" is unwrapped to "#logo" and normalized before both lookups; null
	 * means neither form is registered.
	 */
	final SvgNode findElement(String elementUrl)
	{
		StringUtil.validate(elementUrl);

		// Look the id up as given first, then without a leading '#'
		if (elementsById.containsKey(FileNameUtils.normalize(unwrapUrl(elementUrl))))
			return elementsById.get(FileNameUtils.normalize(unwrapUrl(elementUrl)));
		else if (elementsById.containsKey(MessageFormatter.trimStart(FileNameUtils.normalize(unwrapUrl(elementUrl)), '#')))
			return elementsById.get(MessageFormatter.trimStart(FileNameUtils.normalize(unwrapUrl(elementUrl)), '#'));

		return null;
	}

	/**
	 * Must run before the tree is parsed. It styles the element and all its descendants,
	 * registering their ids, and then sizes the element.
	 */
	final void processElement(SvgNode element, Dimensions size) throws Exception
	{
		currentElement = element;

		applyElementStyle(element, getStyleSheet(element));
		applySize(element, size);
	}

	/**
	 * With addGroup the new canvas is first attached as a child of the current one, so later
	 * addNode calls nest inside it.
	 */
	final Canvas2 pushState(boolean addGroup)
	{
		Canvas2 canvas = new Canvas2();

		if (addGroup) currentState().addChild(canvas);
		stateStack.push(canvas);
		// Marks text layout as stale so the next addElement resets it.
		dirty = true;

		return canvas;
	}

	final void popState()
	{
		stateStack.pop();
		dirty = true;
	}

	final byte[] loadResource(String path) throws Exception
	{
		return resourceLoader.loadResource(baseUri, path);
	}

	/**
	 * Renders a placeholder g element with the given declarations, so they become the inherited
	 * parent style for whatever is styled with this tracker next.
	 */
	private static StyleTracker createRootStyle(CssDeclarations rootStyle)
	{
		StyleTracker tracker = ParserFactory.getInstance().createStyleSheet(new ArrayList<RuleGroup>());

		tracker.renderElementWithStyle(new SvgNode("g", "", new HashMap<String, String>(), null), rootStyle);

		return tracker;
	}

	/**
	 * Unlike processElement, this does not register ids and uses a tracker with no rule sets.
	 */
	static void applyToRoot(CssDeclarations rootStyle, SvgNode element)
	{
		applyRecursive(createRootStyle(rootStyle), element);
	}

	/**
	 * Layout is reset lazily on the first text element after any state push or pop, so text within
	 * one canvas continues the same layout.
	 */
	final void addElement(SvgNode element) throws Exception
	{
		if (dirty)
		{
			dirty = false;
			layoutTracker.reset();
		}

		layoutTracker.processTextElement(element);
	}

	final void pushElement(SvgNode element)
	{
		// Only render containers are tracked, matching popElement, so percentages resolve against
		// the nearest container.
		if (element.isRenderContainer()) elementStack.push(element);
	}

	/**
	 * Takes a percentage of the top container's viewBox width, or its Dx without one; for example
	 * a viewBox width of 200 and 25 gives 50. A negative percentage, a null top or a zero base
	 * yields 0.
	 */
	final double resolveWidth(double percentage)
	{
		elementStack.size();

		if (percentage < 0.0)
			return 0;

		SvgNode current = elementStack.peek();
		if (current == null) return 0;

		double val = current.hasViewBox() && current.getViewBox() != null
			? current.getViewBox().getWidth()
			: current.getDx();

		if (MathUtil.isZero(val)) return 0;

		return (val / 100.0) * percentage;
	}

	/**
	 * Same as resolveWidth but against the viewBox height or Dy.
	 */
	final double resolveHeight(double percentage)
	{
		elementStack.size();

		if (percentage < 0.0)
			return 0;

		SvgNode current = elementStack.peek();
		if (current == null) return 0;

		double val = current.hasViewBox() && current.getViewBox() != null
			? current.getViewBox().getHeight() : current.getDy();

		if (MathUtil.isZero(val)) return 0;

		return (val / 100.0) * percentage;
	}

	final void popElement(SvgNode append)
	{
		// Non-containers were never pushed, so they must not pop.
		if (!append.isRenderContainer())
			return;

		append.equals(elementStack.peek());
		elementStack.pop();
	}

	final Canvas2 currentState()
	{
		// The constructor's push keeps this non-null unless pops outnumber pushes.
		if (stateStack.size() > 0)
			return stateStack.peek();

		return null;
	}

	final SvgNode getCurrentElement()
	{
		return currentElement;
	}

	final IWarningCallback getWarningCallback()
	{
		return warningCallback;
	}

	final FontResolver getSettings()
	{
		return settings;
	}

	/**
	 * The element's frame is popped only after its descendants are styled, so they inherit from
	 * it.
	 */
	private void applyElementStyle(SvgNode element, StyleTracker tracker)
	{
		applyStyleRules(tracker, element);
		applyChildren(tracker, element);
		finishStyle(tracker, element);
	}

	/**
	 * Rule sets are collected once and reused. When no tracker was supplied, a new one is built on
	 * each call.
	 */
	private StyleTracker getStyleSheet(SvgNode element) throws Exception
	{
		if (stylesheets == null)
		{
			StylesheetCollector collector = ParserFactory.getInstance().createParser(baseUri, resourceLoader);
			collector.collect(element);
			stylesheets = collector.getRuleSets();
		}

		return styleSheet == null
			? ParserFactory.getInstance().createStyleSheet(stylesheets)
			: styleSheet;
	}

	/**
	 * Skipped for elements with a viewBox. When the element's width is less than its x, min-width
	 * is used instead of width; height works the same way. A declaration of type 5 is a percentage
	 * of the given size: a width of 400 and 50 gives Dx 200. Other types leave Dx and Dy as they
	 * are.
	 */
	private static void applySize(SvgNode element, Dimensions size)
	{
		if (element.hasViewBox())
			return;

		Declaration width = element.getStyle().getProperty("width");
		Declaration min_width = element.getStyle().getProperty("min-width");
		Declaration height = element.getStyle().getProperty("height");
		Declaration min_height = element.getStyle().getProperty("min-height");

		if (element.getWidth() < element.getX())
			width = min_width;

		if (element.getHeight() < element.getY())
			height = min_height;

		double dx = 0.0, dy = 0.0;

		if (size != null)
		{
			dx = size.getWidth();
			dy = size.getHeight();
		}

		// Without an explicit size fixed defaults are used; percentages are resolved against the given size
		if (width == null)
			element.setDx(225.0);
		else if (width.hasSingleType(5))
			element.setDx(dx / 100.0 * width.getValue().getPrimitiveValue().getDoubleValue());

		if (height == null)
			element.setDy(112.5);
		else if (height.hasSingleType(5))
			element.setDy(dy / 100.0 * height.getValue().getPrimitiveValue().getDoubleValue());
	}

	private static void applyStyleRules(StyleTracker tracker, SvgNode element)
	{
		// Blank elements share their parent's style and push no tracker frame, which is why
		// finishStyle skips them.
		if (element.isBlank())
		{
			element.setStyle(element.getParentElement().getStyle());
		}
		else
		{
			tracker.renderElement(element);


			// The parent's style is kept as the computed style before the element's own style is
			// merged.
			element.setComputedStyle(tracker.parentStyle());

			if (element.getStyle() == null)
			{
				element.setStyle(tracker.currentStyle());
			}
			else
			{
				// Cascaded properties go in first and the element's own properties replace them,
				// so inline values win.
				CopyOnWritePropertyMap map = new CopyOnWritePropertyMap();
				map.addAll(tracker.currentStyle());
				map.replaceAll(element.getStyle());

				element.setStyle(map.toImmutable());
			}

			// Dimensions and viewBox are derived only after the final style is set.
			SvgValues.applyDimensions(null, element);
			SvgValues.applyViewBox(element);
		}
	}

	private static void finishStyle(StyleTracker tracker, SvgNode element)
	{
		if (!element.isBlank())
			tracker.popFrame();
	}

	/**
	 * Styles the element itself as well as its subtree, but registers no ids.
	 */
	private static void applyRecursive(StyleTracker tracker, SvgNode element)
	{
		applyStyleRules(tracker, element);
		for (SvgNode node : element.getChildList())
			applyRecursive(tracker, node);
		finishStyle(tracker, element);
	}

	private void applyChildren(StyleTracker tracker, SvgNode element)
	{
		// Depth-first: each child's id is registered before it is styled, and its frame is popped
		// after its own children.
		for (SvgNode node : element.getChildList())
		{
			registerId(node);

			applyStyleRules(tracker, node);
			applyChildren(tracker, node);
			finishStyle(tracker, node);
		}
	}

	private void registerId(SvgNode element)
	{
		// The first element registered under an id wins; later duplicates are ignored.
		if (!element.hasValidId())
			return;

		if (!elementsById.containsKey(element.getId()))
			CollectionUtil.put(elementsById, element.getId(), element);
	}

	// Extracts the reference from a url(...) value
	private static String unwrapUrl(String url)
	{
		// For example "url(#grad)" yields "#grad"; any value not starting with "url" is returned
		// unchanged.
		if (url.startsWith("url"))
			url = new RegexPattern("url\\(([^\\(\\)]+)\\)").match(url)
				.getGroups().get(1).getValue();
		return url;
	}

	/**
	 * Keyed by the unwrapped reference, except filterCache, which is keyed by node id; entries
	 * live as long as the context.
	 */
	private Map<String, PathList> patternCache = new HashMap<String, PathList>();
	private Map<String, Marker> gradientCache = new HashMap<String, Marker>();
	private Map<String, FillStyle> filterCache = new HashMap<String, FillStyle>();

	/**
	 * Shared with any nested context built from the same map.
	 */
	private Map<String, SvgNode> elementsById;
	private ObjectStack<Canvas2> stateStack = new ObjectStack<Canvas2>();

	private ResourceResolver resourceLoader;

	private String baseUri;
	private StyleTracker styleSheet;
	private TextRenderer layoutTracker;
	private IWarningCallback warningCallback;
	private FontResolver settings;
	private SvgNode currentElement;
	/**
	 * Set by every state push and pop and cleared by addElement when it resets text layout.
	 */
	private boolean dirty;

	/**
	 * Stays null until getStyleSheet first collects rule sets.
	 */
	private ArrayList<RuleGroup> stylesheets;
	/**
	 * Holds only render containers; it is the base for resolveWidth and resolveHeight.
	 */
	private ObjectStack<SvgNode> elementStack = new ObjectStack<SvgNode>();
}
