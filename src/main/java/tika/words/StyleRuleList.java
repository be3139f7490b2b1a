/*
 * Keeps style rules in insertion order in an ArrayList and iterates them through that list's own
 * iterator.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;
import java.util.Iterator;

final class StyleRuleList implements Iterable<StyleRule> {
   private ArrayList<StyleRule> rules;

   @Override
   public final Iterator<StyleRule> iterator() {
      return this.rules.iterator();
   }

   final void addRule(StyleRule rule) {
      CollectionUtil.add(this.rules, rule);
   }

   StyleRuleList() {
      this.rules = new ArrayList<>();
   }
}
