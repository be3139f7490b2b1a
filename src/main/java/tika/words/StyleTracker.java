/*
 * Computes and stacks the style of each element during a document walk. A render call collects
 * rule groups for the node from ruleIndex and builds declarations in the shared RuleCascade
 * buffer. It then inherits from the enclosing frame, applies attributeStyler, resolves the cascade
 * and pushes a ListStyleHolder frame; levels 1 and 2 of the collected groups are resolved
 * afterwards against that new frame. Each render pushes one frame and popFrame removes one, so
 * balanced calls keep frameAt(1) on the innermost open element.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.StringUtil;
import java.util.ArrayList;
import java.util.Collection;

final class StyleTracker {
   private RuleSet ruleIndex;
   private StyleLookup styleResolver;
   private HtmlElementConverter styleFactory;
   private RuleCascade propertyBuffer;
   private StyleInheritance inheritance;
   private AttributeStyler attributeStyler;
   private ArrayList<ListStyleHolder> frames;
   /**
    * Color computed for the most recent body element. It is never cleared, so later tables
    * rendered by this tracker reuse it.
    */
   private ColorValue bodyColor;
   private int renderMode;
   private ColorValue defaultColor;
   private StyleResolver cascade;

   StyleTracker(
      Collection<RuleGroup> groups,
      StyleLookup styleResolver,
      HtmlElementConverter styleFactory,
      RuleCascade propertyBuffer,
      StyleInheritance inheritance,
      AttributeStyler attributeStyler,
      StyleResolver cascade,
      int renderMode,
      ColorValue defaultColor
   ) {
      this.ruleIndex = new RuleSet(groups, renderMode);
      this.styleResolver = styleResolver;
      this.styleFactory = styleFactory;
      this.propertyBuffer = propertyBuffer;
      this.inheritance = inheritance;
      this.attributeStyler = attributeStyler;
      this.renderMode = renderMode;
      this.defaultColor = defaultColor;
      this.cascade = cascade;
      this.frames = new ArrayList<>();
   }

   final void renderElement(XmlNode node) {
      this.renderElementWithStyle(node, null);
   }

   final void renderElementWithStyle(XmlNode node, CssDeclarations extraStyle) {
      CopyOnWritePropertyMap declarations = new CopyOnWritePropertyMap();
      ResultBuckets buckets = this.ruleIndex.collect(node);
      // A node with content gets no rule, element or inline declarations here, only what
      // inheritance and attributeStyler add.
      if (!node.hasContent()) {
         this.buildDeclarations(declarations, node, buckets.getGroups(0), extraStyle);
      }

      // This runs before the element's frame is pushed, so frameAt(1) is still the enclosing
      // element's frame, or the empty holder for the first element.
      this.inheritFromParent(declarations);
      this.applyPresentationalHints(declarations, node);
      CssDeclarations computed = this.resolveCascade(declarations, false);
      if ("body".equals(node.getPrefix())) {
         this.bodyColor = computed.getColor("color");
      }

      // The frame is pushed before levels 1 and 2 are resolved, because computeRuleStyle inherits
      // from and cascades against the top frame, which must by then be this element.
      ListStyleHolder frame = new ListStyleHolder(computed, buckets);
      CollectionUtil.add(this.frames, frame);
      this.applyRuleBucket(buckets, 1);
      this.applyRuleBucket(buckets, 2);
   }

   private void applyRuleBucket(ResultBuckets buckets, int level) {
      ArrayList groups;
      if ((groups = buckets.getGroups(level)).size() > 0) {
         CssDeclarations style = this.computeRuleStyle(groups);
         this.frames.size();
         this.frameAt(1).setStyleForLevel(level, style);
      }
   }

   /**
    * Must follow a matching render call; with no frames, remove(-1) throws
    * IndexOutOfBoundsException. The rule index is reset on every pop.
    */
   final void popFrame() {
      this.frames.size();
      this.frames.remove(this.frames.size() - 1);
      this.ruleIndex.reset();
   }

   final CssDeclarations currentStyle() {
      return this.styleAt(0);
   }

   final CssDeclarations styleAt(int level) {
      return this.frameAt(1).getStyleForLevel(level);
   }

   final ArrayList<Selector> currentDeclarations() {
      return this.frameAt(1).getLevels();
   }

   /**
    * Reads the default style of the most recently pushed frame, not the frame below it.
    */
   final CssDeclarations parentStyle() {
      return this.frameAt(1).getDefaultStyle();
   }

   final HtmlElementConverter getStyleFactory() {
      return this.styleFactory;
   }

   private void buildDeclarations(CopyOnWritePropertyMap target, XmlNode node, Iterable<RuleGroup> groups, CssDeclarations extraStyle) {
      // The buffer is shared with computeRuleStyle, so it is cleared first; otherwise rules from
      // another element would still be in it.
      this.propertyBuffer.clear();
      CssDeclarations elementStyle = this.styleFactory.convert(node);
      this.propertyBuffer.addRules(elementStyle, 2, InlineVersion.ZERO_VERSION);
      // In render mode 2, a table gets a color rule at origin 2 with MAX_VERSION. The color is the
      // last body color, or defaultColor if no body has been seen; if neither exists, nothing is
      // added.
      if (this.renderMode == 2 && "table".equals(node.getPrefix())) {
         ColorValue tableColor;
         if ((tableColor = this.bodyColor) == null) {
            tableColor = this.defaultColor;
         }

         if (tableColor != null) {
            CopyOnWritePropertyMap colorDeclarations = new CopyOnWritePropertyMap();
            colorDeclarations.add(new Property("color", new ColorValue3(tableColor)));
            this.propertyBuffer.addRules(colorDeclarations.toImmutable(), 2, InlineVersion.MAX_VERSION);
         }
      }

      for (RuleGroup group : groups) {
         Selector[] selectors = group.getSelectors();
         int count = selectors.length;

         // A group's style is added once per selector, each time with that selector's specificity,
         // so a group with selectors a and .b is added twice.
         for (int i = 0; i < count; ++i) {
            Selector selector = selectors[i];
            this.propertyBuffer.addRules(group.getStyle(), 0, selector.getSpecificity());
         }
      }

      CssDeclarations inlineStyle = null;
      SectionProvider provider;
      // A SectionProvider supplies its inline style directly; for any other node, a non-empty
      // style attribute is parsed through styleResolver.
      if ((provider = CollectionUtil.safeCast(node, SectionProvider.class)) != null) {
         inlineStyle = provider.getInlineStyle();
      } else {
         String styleAttribute;
         if (StringUtil.isNotEmpty(styleAttribute = node.resolveName("style"))) {
            inlineStyle = this.styleResolver.lookup(styleAttribute);
         }
      }

      // An empty inline style adds nothing. extraStyle follows it with the same origin and
      // version.
      if (inlineStyle != null && inlineStyle.getCount() != 0) {
         this.propertyBuffer.addRules(inlineStyle, 0, InlineVersion.MAX_VERSION);
      }

      if (extraStyle != null) {
         this.propertyBuffer.addRules(extraStyle, 0, InlineVersion.MAX_VERSION);
      }

      this.propertyBuffer.writeTo(target);
   }

   private void inheritFromParent(CopyOnWritePropertyMap declarations) {
      if (this.frames.size() == 0) {
         return;
      }

      CssDeclarations parent = this.frameAt(1).getStyle();
      this.inheritance.inherit(declarations, parent);
   }

   /**
    * The root style comes from frameAt(size), the first frame pushed; with three frames that is
    * frames[0], while the parent is frames[2]. With no frames, both come from the empty holder.
    */
   private CssDeclarations resolveCascade(CopyOnWritePropertyMap declarations, boolean forRules) {
      CssDeclarations rootStyle = this.topFrame().getStyle();
      CssDeclarations parent = this.frameAt(1).getStyle();
      return this.cascade.resolve(declarations.toImmutable(), parent, rootStyle, forRules);
   }

   private void applyPresentationalHints(CopyOnWritePropertyMap declarations, XmlNode node) {
      this.attributeStyler.apply(declarations, node);
   }

   private CssDeclarations computeRuleStyle(ArrayList<RuleGroup> groups) {
      groups.size();
      if (groups.size() == 0) {
         return CssDeclarations.EMPTY;
      }

      CopyOnWritePropertyMap declarations = new CopyOnWritePropertyMap();
      this.propertyBuffer.clear();

      for (RuleGroup group : groups) {
         Selector[] selectors = group.getSelectors();
         int count = selectors.length;

         for (int i = 0; i < count; ++i) {
            Selector selector = selectors[i];
            this.propertyBuffer.addRules(group.getStyle(), 0, selector.getSpecificity());
         }
      }

      this.propertyBuffer.writeTo(declarations);
      this.frames.size();
      // styleAt(0) reads level 0 of the frame just pushed for this element, so these rules inherit
      // from the element itself, not from its parent.
      CssDeclarations current = this.styleAt(0);
      this.inheritance.inherit(declarations, current);
      return this.resolveCascade(declarations, true);
   }

   private ListStyleHolder topFrame() {
      return this.frameAt(this.frames.size());
   }

   private ListStyleHolder frameAt(int depth) {
      // Depth 1 is the last frame and depth size is the first. Depth 0, a negative depth or a
      // depth beyond the stack gives ListStyleHolder.EMPTY; for two frames, frameAt(2) is
      // frames[0] and frameAt(3) is EMPTY.
      return depth > 0 && depth <= this.frames.size() ? this.frames.get(this.frames.size() - depth) : ListStyleHolder.EMPTY;
   }
}
