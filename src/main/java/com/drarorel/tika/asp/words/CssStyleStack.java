/*
 * Computes CSS styles during a tree walk. Each opened element gets a frame holding its resolved
 * style and its matched rules split by level, and each close pops that frame. openElementWithStyle
 * builds a base style from level-0 rules and the node's own styles when the node qualifies, then
 * adds inherited and page styles. It resolves that style against the parent and first frames,
 * pushes the frame, and stores styles computed from level-1 and level-2 rules as overrides on it.
 * The shared styleBuffer is cleared and refilled for each cascade, and currentStyle, styleAt,
 * currentRules and currentBoxStyle always read the newest frame.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collection;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Keeps one style frame per open element. Frame offset 1 is the most recent; an offset equal to
 * the stack size is the first frame pushed.
 */
final class CssStyleStack {
	/**
	 * The frame list starts empty, so until the first open every reader sees ListLevelSet.DEFAULT
	 * through frameAt.
	 */
	CssStyleStack(Collection<RuleSet> rules, StyleLookup inlineStyleParser, HtmlElementConverter elemStyleConv, CascadeMap styleBuffer, PropertyValidator inheritedStyleApplier, SizingPolicy pageStyleApplier, ComputedStyleResolver computedStyleFactory, int renderMode, com.drarorel.tika.asp.words.internal.Color2 renderColor) {
		this.selectorMatcher = new RuleSetCollection(rules, renderMode);
		this.inlineStyleParser = inlineStyleParser;
		this.elementStyleSource = elemStyleConv;
		this.styleBuffer = styleBuffer;

		this.inheritedStyleApplier = inheritedStyleApplier;
		this.pageStyleApplier = pageStyleApplier;

		this.renderMode = renderMode;
		this.defaultColor = renderColor;
		this.computedStyleFactory = computedStyleFactory;
		this.styleFrames = new ArrayList<ListLevelSet>();
	}
	/**
	 * Matched again on each open and reset on each close.
	 */
	private RuleSetCollection selectorMatcher;
	private StyleLookup inlineStyleParser;
	private HtmlElementConverter elementStyleSource;
	/**
	 * Scratch cascade shared by fillStyleBuffer and styleForRules; both clear it first, so nothing
	 * carries over between elements or between levels.
	 */
	private CascadeMap styleBuffer;

	private PropertyValidator inheritedStyleApplier;
	private SizingPolicy pageStyleApplier;
	private ComputedStyleResolver computedStyleFactory;

	private ArrayList<ListLevelSet> styleFrames;

	final void openElement(XmlNode node) {
		this.openElementWithStyle(node, null);
	}

	/**
	 * Calls must pair with closeElement: each open pushes exactly one frame and each close pops
	 * one.
	 */
	final void openElementWithStyle(XmlNode node, PropertySet inlineStyle) {
		PropertyMapBuilder buffer = new PropertyMapBuilder();
		// The result groups matches by level: level 0 feeds the base style, and levels 1 and 2
		// become overrides on the frame.
		RuleDistributor rules = this.selectorMatcher.match(node);

		// Level-0 rules, the element's own style and the given inline style reach the buffer only
		// when isElement() is false. Otherwise the buffer holds only inherited and page styles.
		if (node.isElement() == false) {
			this.fillStyleBuffer(buffer, node, rules.getLevel(0), inlineStyle);
		}

		// inheritance
		this.applyInheritedStyle(buffer);
		// default page style
		this.applyPageStyle(buffer, node);
		// apply style buffer, resolve styles
		PropertySet root = this.computeStyle(buffer, false);

		// The body color is kept for later tables in render mode 2. It stays until another body
		// element is opened.
		if ("body".equals(node.getTagName())) {
			bodyColor = root.getColor("color");
		}

		// The frame is pushed before the overrides because applyRuleSet writes into frameAt(1),
		// and styleForRules inherits from it.
		ListLevelSet afFrame = new ListLevelSet(root, rules);
		com.drarorel.tika.asp.words.internal.NodeUtils.addToList(this.styleFrames, afFrame);

		// apply overrides 1 and 2
		this.applyRuleSet(rules, 1);
		this.applyRuleSet(rules, 2);
	}

	/**
	 * A level with no matches leaves that level's override on the frame untouched.
	 */
	private void applyRuleSet(RuleDistributor rules, int level) {
		ArrayList<RuleSet> matches;
		PropertySet vs;

		if ((matches = rules.getLevel(level)).size() > 0) {
			vs = this.styleForRules(matches);
			this.styleFrames.size();
			this.frameAt(1).setOverride(level, vs);
		}
	}

	final void closeElement() {
		this.styleFrames.size();
		// ArrayList.remove(-1) throws when no frame is open. The matcher is reset after every
		// close.
		this.styleFrames.remove(this.styleFrames.size() - 1);
		this.selectorMatcher.reset();
	}

	final PropertySet currentStyle() {
		return this.styleAt(0);
	}

	/**
	 * The offset goes to the newest frame's getSettings, not to frameAt, so it never reaches older
	 * frames.
	 */
	final PropertySet styleAt(int offset) {
		return this.frameAt(1).getSettings(offset);
	}

	final ArrayList<CssSelector> currentRules() {
		return this.frameAt(1).getLevels();
	}

	final PropertySet currentBoxStyle() {
		return this.frameAt(1).mergeSettings();
	}

	final HtmlElementConverter getElementStyleSource() { return this.elementStyleSource; }

	/**
	 * styleBuffer is shared with styleForRules, so it is cleared first. Declarations go in from
	 * lowest to highest precedence: element-derived, table color, matched rules, attached or
	 * attribute style, then the given inline style.
	 */
	private void fillStyleBuffer(PropertyMapBuilder buffer, XmlNode node, Iterable<RuleSet> rules, PropertySet inlineStyle) {
		this.styleBuffer.clear();

		// first: values derived from the element itself
		PropertySet elStyle = this.elementStyleSource.convert(node);
		this.styleBuffer.addDeclarations(elStyle, 2, Version.ZERO);

		if (this.renderMode == 2 && "table".equals(node.getTagName())) {
			com.drarorel.tika.asp.words.internal.Color2 localColor;
			// Example: in render mode 2, after a body whose resolved color is red, each table gets
			// color red at Version.INLINE; before any body, defaultColor is used, and if both are
			// null no color is added.
			if ((localColor = this.bodyColor != null ? this.bodyColor : this.defaultColor) != null) {
				PropertyMapBuilder builder = new PropertyMapBuilder();
				builder.add(new StyleProperty("color", new ColorValue(localColor)));
				this.styleBuffer.addDeclarations(builder.build(), 2, Version.INLINE);
			}
		}

		// then: matching styles, in rule order
		for (RuleSet items : rules) {
			// Declarations are added once per selector of the rule set, each time with that
			// selector's specificity, so a rule with selectors p and #x adds its style twice at
			// two specificities.
			for (CssSelector twoItem : items.getItems()) {
				this.styleBuffer.addDeclarations(items.getStyle(), 0, twoItem.getSpecificity());
			}
		}

		// next: style attached to the node or given in its style attribute
		FormatHolder holder;
		PropertySet classStyle = null;

		// An attached FormatHolder wins, and the style attribute is parsed only when there is
		// none.
		if ((holder = com.drarorel.tika.asp.words.internal.NodeUtils.findByClass(node, FormatHolder.class)) != null) {
			classStyle = holder.getPropertySet();
		} else {
			String classStyleString;
			// A null or empty style attribute skips parsing.
			if (StringUtil2.isNotEmpty(classStyleString = node.resolvePrefix("style"))) {
				classStyle = this.inlineStyleParser.lookupStyle(classStyleString);
			}
		}

		// A set with no properties adds nothing.
		if (classStyle != null && classStyle.getCount() != 0) {
			this.styleBuffer.addDeclarations(classStyle, 0, Version.INLINE);
		}

		// finally: the given inline style
		if (inlineStyle != null) {
			this.styleBuffer.addDeclarations(inlineStyle, 0, Version.INLINE);
		}

		// Only here does the cascaded result reach the caller's buffer.
		this.styleBuffer.writeTo(buffer);
	}

	private void applyInheritedStyle(PropertyMapBuilder buffer) {
		// The first element opened has no parent frame and inherits nothing.
		if (this.styleFrames.size() == 0) {
			return;
		} else {
			PropertySet styles;

			// The parent frame's root settings supply the inherited values; the frame being built
			// is not pushed yet.
			styles = this.frameAt(1).getRootSettings();
			this.inheritedStyleApplier.apply(buffer, styles);
		}
	}

	private PropertySet computeStyle(PropertyMapBuilder buffer, boolean ignoreEms) {
		PropertySet self;
		PropertySet parent;

		// topFrame() is the first frame pushed, or DEFAULT when none is; frameAt(1) is the latest.
		// When called before the push, the parent is the enclosing element; when called from
		// styleForRules, it is the element being opened.
		self = this.topFrame().getRootSettings();

		parent = this.frameAt(1).getRootSettings();

		// Example: with frames for html and body, opening p resolves with parent body and self
		// html; inside styleForRules for p, parent is p.
		return this.computedStyleFactory.resolveWithParents(buffer.build(), parent, self, ignoreEms);
	}

	private void applyPageStyle(PropertyMapBuilder buffer, XmlNode node) {
		this.pageStyleApplier.apply(buffer, node);
	}

	/**
	 * Override styles use only one level's matched rules, with no element, table-color or inline
	 * declarations, and are resolved with ignoreEms true.
	 */
	private PropertySet styleForRules(ArrayList<RuleSet> rules) {
		PropertyMapBuilder buffer;

		rules.size();
		// An empty match list gives PropertySet.EMPTY without touching the shared buffer.
		if (rules.size() == 0) {
			return PropertySet.EMPTY;
		}

		buffer = new PropertyMapBuilder();

		this.styleBuffer.clear();

		for (RuleSet items : rules) {
			for (CssSelector twoItem : items.getItems()) {
				this.styleBuffer.addDeclarations(items.getStyle(), 0, twoItem.getSpecificity());
			}
		}

		this.styleBuffer.writeTo(buffer);

		this.styleFrames.size();
		// Here frameAt(1) is the frame just pushed, so overrides inherit from the element's own
		// computed style.
		PropertySet inherited = this.currentStyle();

		this.inheritedStyleApplier.apply(buffer, inherited);
		return this.computeStyle(buffer, true);
	}

	private ListLevelSet topFrame() {
		// With three frames this is frameAt(3), which reads index 0.
		return this.frameAt(this.styleFrames.size());
	}

	/**
	 * Offsets count from the newest frame. With three frames, offset 1 reads index 2 and offset 3
	 * reads index 0; an offset of 0 or above the size gives ListLevelSet.DEFAULT.
	 */
	private ListLevelSet frameAt(int offset) {
		return offset > 0 && offset <= this.styleFrames.size() ? this.styleFrames.get(this.styleFrames.size() - offset) : ListLevelSet.DEFAULT;
	}

	/**
	 * Null until a body element is opened.
	 */
	private com.drarorel.tika.asp.words.internal.Color2 bodyColor;
	/**
	 * Only the value 2 is tested here; the value also goes to RuleSetCollection.
	 */
	private int renderMode;
	private com.drarorel.tika.asp.words.internal.Color2 defaultColor;
}
