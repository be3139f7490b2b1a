/*
 * Matches an element when a fixed value equals any one of the words in its named attribute, and
 * renders itself as CSS [name~="value"]. Matching splits the attribute value with
 * CssValueUtils.splitWords and compares each word in turn, stopping at the first hit, while the
 * text methods resolve the name through the stored scope.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class AttributeWordSelector extends AttributeSelectorBase {
   private NamespaceResolver scope;
   private String attribute;
   private String value;

   AttributeWordSelector(NamespaceResolver scope, String attributeName, String attributeValue) {
      StringUtil.checkNotEmpty(attributeName);
      MessageFormatter.areEqual(MessageFormatter.normalize(attributeName), attributeName);
      this.scope = scope;
      this.attribute = attributeName;
      this.value = attributeValue;
   }

   @Override
   final boolean matches(XmlNode element, int pseudoClass) {
      // A PrefixedSelector scope makes the selector match nothing.
      if(this.scope instanceof PrefixedSelector) {
         return false;
      } else {
         String attrVal = null;
         if((attrVal = element.resolveName(this.attribute)) == null) {
            return false;
         } else {
            // For value "b" and an attribute that splits into "a", "b", "c", the second word
            // returns true; a split that yields no words ends the loop at once and returns false.
            String[] words = CssValueUtils.splitWords(attrVal);

            for(int i = 0; i < words.length; ++i) {
               // The case rule depends only on the attribute name, so every word takes the same
               // branch.
               if(isCaseInsensitive(this.attribute)) {
                  if(StringUtil.equalsIgnoreCase(this.value, words[i])) {
                     return true;
                  }
               } else if(MessageFormatter.areEqual(this.value, words[i])) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   @Override
   final String toCssText(boolean filterArtificialSelectorsOut) {
      // The namespace part is omitted only when filtering is on and the scope is
      // NamespacePrefix.INSTANCE.
      boolean skipNamespace = filterArtificialSelectorsOut && this.scope == NamespacePrefix.INSTANCE;
      String attr = NodeUtils.escapeIdentifier(this.attribute);
      String val = NodeUtils.escapeString(this.value);
      String ns = skipNamespace?attr:this.scope.resolve(attr);
      return new StringBuilder("[").append(ns).append("~=\"").append(val).append("\"]").toString();
   }

   @Override
   protected final String getDebugText() {
      return this.scope.resolve(this.attribute) + "~=" + this.value;
   }
}
