/*
 * Gathers style rule groups and the results of buildPageRule from a document's style and link
 * elements, fetching linked and imported sheets recursively. collect resets the result lists,
 * walks the tree depth first, and pushes a MatchState for each stylesheet, so namespace prefixes
 * and the import cut-off are tracked per sheet. Fetched URLs are remembered in visitedUrls, which
 * ends import cycles. When no namespace rule was seen, groups with the same selector text are
 * merged into one group per selector.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.FileNameUtils;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;
import java.util.ArrayList;
import java.util.Iterator;

final class StylesheetCollector {
   StylesheetCollector(String baseHref, ResourceResolver resourceLoader, RuleBuilder ruleFactory, StylesheetParser ruleParser) {
      this.resourceLoader = resourceLoader;
      this.ruleFactory = ruleFactory;
      this.ruleParser = ruleParser;
      this.visitedUrls = new UniqueSet<>();
      this.baseHref = baseHref;
      if (this.baseHref == null) {
         this.baseHref = "";
      }

   }

   final void collect(XmlNode root) throws Exception {
      // visitedUrls and baseHref are not reset here, so a URL loaded by an earlier collect on this
      // instance is skipped, and an earlier base element's href still applies until a new one is
      // seen.
      this.ruleSets = new ArrayList<>();
      this.fontFaces = new ArrayList<>();
      this.directDeclared = false;
      this.stateStack.clear();
      this.walkElements(root);
      // Merging is skipped once any namespace rule has been recorded, and the groups are kept as
      // built.
      if (!this.directDeclared) {
         this.mergeRuleSets();
      }

   }

   private void mergeRuleSets() {
      ExtensionList merged = new ExtensionList<>();
      boolean changed = false;

      for (RuleGroup group : this.ruleSets) {
         Selector[] selectors = group.getSelectors();
         int count = selectors.length;

         for (int i = 0; i < count; ++i) {
            Selector selector = selectors[i];
            // Each selector becomes its own group keyed by its CSS text; a repeated key gets a new
            // map of the earlier style merged with this group's style. For a, b {x} followed by a
            // {y}, the result is a with x and y combined, and b with x.
            String key = selector.toCssText(false);
            RuleGroup existing;
            CssDeclarations style;
            if ((existing = (RuleGroup) merged.get(key)) != null) {
               CopyOnWritePropertyMap combined = new CopyOnWritePropertyMap(existing.getStyle());
               combined.mergeAll(group.getStyle());
               style = combined.toImmutable();
               changed = true;
            } else {
               style = group.getStyle();
            }

            merged.set(key, new RuleGroup(selector, style));
         }
      }

      // The list is replaced only when a selector repeated; otherwise the original multi-selector
      // groups are kept.
      if (changed) {
         this.ruleSets.clear();
         CollectionUtil.addAll(this.ruleSets, merged.values());
      }

   }

   // Visits every descendant of the root in document order.
   private void walkElements(XmlNode root) throws Exception {
      // The walk steps down through getPrevious and across through getRoot. When neither exists,
      // it climbs through getNext until an ancestor other than root has a getRoot node; reaching
      // root ends the walk.
      XmlNode current = root.getPrevious();
      while (current != null) {
         this.visitElement(current);
         XmlNode child;
         if ((child = current.getPrevious()) != null) {
            current = child;
            continue;
         }

         XmlNode sibling;
         if ((sibling = current.getRoot()) != null) {
            current = sibling;
            continue;
         }

         XmlNode ancestor = current.getNext();
         current = null;
         for (; ancestor != null && ancestor != root; ancestor = ancestor.getNext()) {
            XmlNode ancestorSibling;
            if ((ancestorSibling = ancestor.getRoot()) != null) {
               current = ancestorSibling;
               break;
            }
         }
      }

   }

   private void fetchStylesheet(String baseUrl, String href) throws Exception {
      StringUtil.isNotEmpty(href);
      String url = FileNameUtils.combine(baseUrl, href);
      if (this.visitedUrls.contains(url)) {
         return;
      }

      // The URL is recorded before loading, so a sheet that imports itself, directly or through
      // other sheets, is not fetched again and the recursion ends.
      this.visitedUrls.add(url);
      String text;
      if ((text = this.resourceLoader.loadText(baseUrl, href)) != null) {
         // A nested sheet resolves its own relative URLs against the directory of its own URL.
         this.processStylesheet(text, FileNameUtils.getDirectoryName(url));
      }

   }

   private void visitElement(XmlNode node) throws Exception {
      // The case numbers follow the order style, link, base given to elementKinds; any other
      // element is ignored.
      switch(elementKinds.indexOf(node.getPrefix())) {
      case 0:
         this.readStyleElement(node);
         return;
      case 1:
         this.readLinkElement(node);
         return;
      case 2:
         // A later base element replaces the base for elements visited after it; one without href
         // sets the base to the empty string.
         this.baseHref = getQuotedAttribute(node, "href");
         break;
      default:
         break;
      }
   }

   private void readStyleElement(XmlNode node) throws Exception {
      // A missing type counts as text/css, and the comparison ignores case.
      if (StringUtil.equalsIgnoreCase(node.getAttributeValue("type", "text/css"), "text/css")) {
         String text = node.getNamespace2();
         String base = this.baseHref;
         this.processStylesheet(text, base);
      }

   }

   private void readLinkElement(XmlNode node) throws Exception {
      if (StringUtil.equalsIgnoreCase(node.getAttributeValue("type", "text/css"), "text/css")
            && StringUtil.equalsIgnoreCase(node.getAttributeValue("rel", ""), "stylesheet")) {
         // A disabled value that resolves to the empty string skips the link.
         if (MessageFormatter.areEqual(node.resolveName("disabled"), "")) {
            return;
         }

         String href;
         if ((href = getQuotedAttribute(node, "href")).length() > 0) {
            String media = getQuotedAttribute(node, "media");
            TokenList mediaTypes;
            if (mediaMatches(mediaTypes = this.ruleParser.parseValues(media))) {
               // Linked sheets resolve against the document base, not against a sheet's base.
               this.fetchStylesheet(this.baseHref, href);
            }
         }
      }
   }

   private void processStylesheet(String text, String base) throws Exception {
      // The state is popped in finally, so the stack stays balanced even when parsing or a nested
      // fetch throws.
      MatchState state = this.pushState();

      try {
         ArrayList rules = this.ruleParser.parseRules(text);
         Iterator iterator = rules.iterator();

         while(iterator.hasNext()) {
            CssRule rule;
            switch((rule = (CssRule)iterator.next()).getType()) {
            case 1:
               // Only a type 5 rule sets matched, so import and namespace rules are ignored after
               // the first style rule but not after media or type 4 rules. Style rules inside a
               // media rule do not set it either.
               if (!state.isMatched()) {
                  this.applyImportRule((ImportRule)rule, base);
               }
               break;
            case 2:
               if (!state.isMatched()) {
                  this.recordDeclaration((NamespaceRule)rule);
               }
               break;
            case 3:
               this.applyMediaRule((MediaRule)rule, base);
               break;
            case 5:
               state.setMatched(true);
               this.applyStyleRule((StyleRule)rule, base);
               break;
            case 4:
               this.collectFontFaceRule((PageRule)rule);
               break;
            default:
               break;
            }
         }
      } finally {
         this.popState();
      }

   }

   private void applyMediaRule(MediaRule mediaRule, String base) {
      if (mediaMatches(mediaRule.getMediaTypes())) {
         for (StyleRule styleRule : mediaRule.getRuleSets()) {
            this.applyStyleRule(styleRule, base);
         }
      }

   }

   /**
    * An empty list matches; otherwise one token equal to all or screen, ignoring case, is enough.
    * For print, SCREEN the result is true; for print alone it is false.
    */
   private static boolean mediaMatches(TokenList mediaTypes) {
      if (mediaTypes.getCount() == 0) {
         return true;
      } else {
         boolean matches = false;

         for (Token token : mediaTypes) {
            if (StringUtil.equalsIgnoreCase(token.getText(), "all") || StringUtil.equalsIgnoreCase(token.getText(), "screen")) {
               matches = true;
               break;
            }
         }

         return matches;
      }
   }

   private void applyImportRule(ImportRule importRule, String base) throws Exception {
      // Imports resolve against the importing sheet's base. Only URL tokens of type 14 or 5 whose
      // media match are fetched.
      if ((importRule.getUrl().getType() == 14 || importRule.getUrl().getType() == 5) && mediaMatches(importRule.getMediaTypes())) {
         this.fetchStylesheet(base, importRule.getUrl().getText());
      }

   }

   private void recordDeclaration(NamespaceRule namespaceRule) {
      // A rule without a prefix registers its URI under the empty prefix, and only in the current
      // sheet's registry.
      String prefix = namespaceRule.getPrefix() != null ? namespaceRule.getPrefix().getText() : "";
      namespaceRule.getUri();
      this.currentState().getRules().addNamespace(prefix, namespaceRule.getUri().getText());
      // Recording any namespace disables merging for the whole collect.
      this.directDeclared = true;
   }

   private void applyStyleRule(StyleRule styleRule, String base) {
      NamespaceRegistry namespaces = this.currentState().getRules();
      RuleGroup group;
      if ((group = this.ruleFactory.buildRule(styleRule, namespaces)) != null) {
         // A null from buildRule drops the rule; otherwise the group is scoped to the sheet base
         // before it is appended.
         RuleGroup scoped = this.ruleFactory.scopeRule(group, base);
         CollectionUtil.add(this.ruleSets, scoped);
      }

   }

   private void collectFontFaceRule(PageRule pageRule) {
      PageRule2 built;
      if ((built = this.ruleFactory.buildPageRule(pageRule)) != null) {
         this.fontFaces.add(built);
      }

   }

   /**
    * A missing attribute gives the empty string, and each double quote becomes %22, so a"b becomes
    * a%22b.
    */
   private static String getQuotedAttribute(XmlNode node, String name) {
      String value;
      return (value = node.getAttributeValue(name, "")).replace("\"", "%22");
   }

   /**
    * Null until collect has run once.
    */
   final ArrayList<RuleGroup> getRuleSets() {
      return this.ruleSets;
   }

   final ArrayList<PageRule2> getFontFaces() {
      return this.fontFaces;
   }

   private MatchState pushState() {
      MatchState state = new MatchState();
      this.stateStack.push(state);
      return state;
   }

   private void popState() {
      this.stateStack.size();
      this.stateStack.pop();
   }

   private MatchState currentState() {
      this.stateStack.size();
      return this.stateStack.peek();
   }

   /**
    * Holds one state per stylesheet currently being processed, innermost on top; collect clears
    * it.
    */
   private ObjectStack<MatchState> stateStack = new ObjectStack<>();
   private UniqueSet<String> visitedUrls;
   private ArrayList<RuleGroup> ruleSets;
   private boolean directDeclared;
   private ArrayList<PageRule2> fontFaces;
   private ResourceResolver resourceLoader;
   private RuleBuilder ruleFactory;
   private StylesheetParser ruleParser;
   private String baseHref;
   private static final KeywordTable elementKinds;

   static {
      elementKinds = new KeywordTable("style", "link", "base");
   }
}
