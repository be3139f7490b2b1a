/*
 * Universal selector term: it matches any element whose namespace its NamespaceResolver accepts,
 * ignoring the tag name and flags, and it has zero specificity.
 */
package com.drarorel.tika.asp.words;

final class AnySelector extends AbstractTermBase {
   private NamespaceResolver context;

   AnySelector(NamespaceResolver context) {
      this.context = context;
   }

   @Override
   final boolean matches(XmlNode node, int flags) {
      return this.context.matchesUri(node.getElementNamespace());
   }

   @Override
   final Version getSpecificity() {
      return anySpecificity;
   }

   @Override
   final String toCss(boolean omitDefaultNamespace) {
      // This is a reference comparison, so only the shared AnyNamespacePrefix instance allows a
      // bare star; every other context goes through resolveUri.
      boolean useBareStar = omitDefaultNamespace && this.context == AnyNamespacePrefix.INSTANCE;
      return useBareStar ? "*" : this.context.resolveUri("*");
   }

   @Override
   protected final String buildKey() {
      return "any";
   }

   private static Version anySpecificity = new Version(0, 0, 0);
}
