/*
 * Matches an element whose named attribute equals a fixed value, and writes itself back as CSS
 * text of the form [name="value"]. The constructor rejects an empty attribute name, and matches
 * and both text methods then read the same three fields, which are set once at construction.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class AttributeEqualsSelector extends AttributeSelectorBase {
   private NamespaceResolver scope;
   private String attribute;
   private String value;

   AttributeEqualsSelector(NamespaceResolver scope, String attributeName, String attributeValue) {
      StringUtil.checkNotEmpty(attributeName);
      MessageFormatter.areEqual(MessageFormatter.normalize(attributeName), attributeName);
      this.scope = scope;
      this.attribute = attributeName;
      this.value = attributeValue;
   }

   @Override
   final boolean matches(XmlNode element, int pseudoClass) {
      // A PrefixedSelector scope makes this selector match nothing, whatever attributes the
      // element holds.
      if(this.scope instanceof PrefixedSelector) {
         return false;
      } else {
         String attrVal = null;
         // An element without the attribute never matches; otherwise the base class's
         // isCaseInsensitive check on the attribute name picks case-folded or exact comparison, so
         // for such a name "Foo" matches "foo".
         if((attrVal = element.resolveName(this.attribute)) == null) {
            return false;
         } else {
            return isCaseInsensitive(this.attribute)?StringUtil.equalsIgnoreCase(this.value, attrVal):MessageFormatter.areEqual(this.value, attrVal);
         }
      }
   }

   @Override
   final String toCssText(boolean filterArtificialSelectorsOut) {
      // The namespace part is dropped only when artificial selectors are filtered out and the
      // scope is NamespacePrefix.INSTANCE; in every other case the scope resolves the escaped
      // name.
      boolean skipNamespace = filterArtificialSelectorsOut && this.scope == NamespacePrefix.INSTANCE;
      String attr = NodeUtils.escapeIdentifier(this.attribute);
      String val = NodeUtils.escapeString(this.value);
      String ns = skipNamespace?attr:this.scope.resolve(attr);
      return new StringBuilder("[").append(ns).append("=\"").append(val).append("\"]").toString();
   }

   @Override
   protected final String getDebugText() {
      return this.scope.resolve(this.attribute) + "=" + this.value;
   }
}
