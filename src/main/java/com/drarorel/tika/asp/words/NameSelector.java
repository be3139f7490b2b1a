/*
 * Type selector term: it matches elements by exact tag name within the namespaces its
 * NamespaceResolver accepts. Its specificity of (0, 0, 1) ranks it above the universal selector,
 * and it serializes its escaped name either bare or resolved through the namespace context.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class NameSelector extends AbstractTermBase {
   private NamespaceResolver context;
   private String name;

   NameSelector(NamespaceResolver context, String name) {
      StringUtil2.isNotEmpty(name);
      MessageFormatter.areEqual(MessageFormatter.normalize(name), name);
      this.context = context;
      this.name = name;
   }

   final ChainedSelector createSelector(String className) {
      // Chains this type selector with a class selector from GlyfCompiler, giving the name.class
      // form.
      ClassSelector classSelector = GlyfCompiler.classSelector(className);
      return new ChainedSelector(this, classSelector);
   }

   @Override
   final boolean matches(XmlNode node, int flags) {
      // Both the node's getTagName() value and its namespace must match.
      return MessageFormatter.areEqual(node.getTagName(), this.name) && this.context.matchesUri(node.getElementNamespace());
   }

   @Override
   final Version getSpecificity() {
      return specificity;
   }

   @Override
   final String toCss(boolean omitDefaultNamespace) {
      // The bare form is used only for the shared AnyNamespacePrefix instance when the caller
      // omits the default namespace; the name is escaped in both cases.
      boolean useBareName = omitDefaultNamespace && this.context == AnyNamespacePrefix.INSTANCE;
      String escapedName = CssEscaper.escapeIdentifier(this.name);
      return useBareName ? escapedName : this.context.resolveUri(escapedName);
   }

   final String getName() {
      return this.name;
   }

   @Override
   protected final String buildKey() {
      return this.name;
   }

   private static Version specificity = new Version(0, 0, 1);
}
