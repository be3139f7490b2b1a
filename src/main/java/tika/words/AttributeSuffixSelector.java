/*
 * Matches an element whose named attribute value ends with a fixed suffix, and renders itself as
 * CSS [name$="value"]. The constructor rejects an empty attribute name and stores scope, name and
 * suffix, which matches and the two text methods then read unchanged.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class AttributeSuffixSelector extends AttributeSelectorBase {
   private NamespaceResolver scope;
   private String attribute;
   private String value;

   AttributeSuffixSelector(NamespaceResolver scope, String attributeName, String attributeValue) {
      StringUtil.checkNotEmpty(attributeName);
      MessageFormatter.areEqual(MessageFormatter.normalize(attributeName), attributeName);
      this.scope = scope;
      this.attribute = attributeName;
      this.value = attributeValue;
   }

   @Override
   final boolean matches(XmlNode element, int pseudoClass) {
      if(this.scope instanceof PrefixedSelector) {
         return false;
      } else if(this.value.length() == 0) {
         return false;
      } else {
         String attrVal = null;
         if((attrVal = element.resolveName(this.attribute)) == null) {
            return false;
         } else if(attrVal.length() < this.value.length()) {
            return false;
         } else {
            // The end index simplifies to attrVal.length(), so this takes the last value.length()
            // characters: for attrVal "btn-main" and suffix "main", characters 4 to 8 give "main".
            attrVal = attrVal.substring(attrVal.length() - this.value.length(), attrVal.length() - this.value.length() + this.value.length());
            // Whether case is ignored depends only on the attribute name, through the base class's
            // isCaseInsensitive.
            return isCaseInsensitive(this.attribute)?StringUtil.equalsIgnoreCase(attrVal, this.value):MessageFormatter.areEqual(attrVal, this.value);
         }
      }
   }

   @Override
   final String toSelectorString(boolean filterArtificialSelectorsOut) {
      // The namespace part is omitted only when filtering is on and the scope is
      // NamespacePrefix.INSTANCE.
      boolean skipNamespace = filterArtificialSelectorsOut && this.scope == NamespacePrefix.INSTANCE;
      String attr = NodeUtils.escapeIdentifier(this.attribute);
      String val = NodeUtils.escapeString(this.value);
      String ns = skipNamespace?attr:this.scope.resolve(attr);
      return new StringBuilder("[").append(ns).append("$=\"").append(val).append("\"]").toString();
   }

   @Override
   protected final String toDebugString() {
      return this.scope.resolve(this.attribute) + "$=" + this.value;
   }
}
