/*
 * Handles a border shorthand that sets style and width for all four sides. parseTerms splits a
 * term list into per-side style and width properties with two resolveSides passes. combine folds
 * four matching side declarations back into the single shorthand, and getSubProperties lists the
 * eight longhands. The PropertyRegistry given at construction supplies every side definition,
 * cachedValues holds the lazily built longhand list, and buildValue always returns null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

/**
 * The "-aw-border" shorthand covering style and width for all four sides at once.
 */
final class AwBorderShorthand extends AbstractSequenceMatcher {
   private PropertyRegistry borders;
   private ShapeFinder[] cachedValues = null;

   AwBorderShorthand(final PropertyRegistry borders) {
      super("-aw-border", false);
      this.borders = borders;
   }

   /**
    * Collapses the four side properties into this shorthand only when all four are present, their
    * values are sameAs each other and their importance flags match. Otherwise the builder is left
    * untouched. The cast assumes the top side's value is a LinearGradientValue.
    */
   final void combine(PropertyMapBuilder builder) {
      CssDeclaration top = builder.get(this.borders.getAwBorderTop().getName());
      CssDeclaration right = builder.get(this.borders.getAwBorderRight().getName());
      CssDeclaration bottom = builder.get(this.borders.getAwBorderBottom().getName());
      CssDeclaration left = builder.get(this.borders.getAwBorderLeft().getName());
      // four identical sides collapse into the shorthand property
      if (top != null && right != null && bottom != null && left != null && top.getValue().sameAs(right.getValue()) && top.getValue().sameAs(bottom.getValue()) && top.getValue().sameAs(left.getValue()) && top.isImportant() == right.isImportant() && top.isImportant() == bottom.isImportant() && top.isImportant() == left.isImportant()) {
         top.getValue();
         right.getValue();
         bottom.getValue();
         left.getValue();
         // The four side entries are removed before the shorthand goes in, so the builder ends up
         // holding only the shorthand for these sides.
         builder.remove(top.getName());
         builder.remove(right.getName());
         builder.remove(bottom.getName());
         builder.remove(left.getName());
         LinearGradientValue topValue = (LinearGradientValue)top.getValue();
         // The shorthand takes its value from the top side alone, which stands for all four
         // because each side was sameAs it, and it keeps the shared importance flag.
         builder.replace(new StyleProperty(this.getName(), new LinearGradientValue(topValue), top.isImportant()));
      }
   }

   protected final PropertySet parseTerms(ValueList terms, boolean flag) {
      // An empty term list yields null rather than an empty set.
      if (terms.getCount() == 0) {
         return null;
      } else {
         PropertyMapBuilder builder = new PropertyMapBuilder();
         ValueList remaining = new ValueList(terms);
         PropertySet sides;
         // Styles are resolved before widths. Each pass removes the terms it consumed from
         // remaining, so the width pass only sees what the style pass left.
         if ((sides = resolveSides(this.borders.getAwBorderTopStyle(), this.borders.getAwBorderRightStyle(), this.borders.getAwBorderBottomStyle(), this.borders.getAwBorderLeftStyle(), remaining, flag)).getCount() != 0) {
            builder.replaceAll(sides);
         }

         if ((sides = resolveSides(this.borders.getAwBorderTopWidth(), this.borders.getAwBorderRightWidth(), this.borders.getAwBorderBottomWidth(), this.borders.getAwBorderLeftWidth(), remaining, flag)).getCount() != 0) {
            builder.replaceAll(sides);
         }

         // Any term that neither pass consumed makes the whole shorthand invalid, so null is
         // returned.
         return remaining.getCount() == 0 ? builder.build() : null;
      }
   }

   /**
    * The first term that the top definition accepts sets the value for all four sides. The
    * consumed terms are removed from terms and re-parsed by right, bottom and left. Only that
    * first match is used; later terms stay for the next pass. If no term matches, each side falls
    * back to its initial value where createInitial gives one.
    */
   private static PropertySet resolveSides(AttributeDefinition top, AttributeDefinition right, AttributeDefinition bottom, AttributeDefinition left, ValueList terms, boolean flag) {
      PropertyMapBuilder builder = new PropertyMapBuilder();

      // Every index is tried, so the match need not come first: for [thin, solid] in the style
      // pass, if index 0 is rejected and index 1 accepted, solid is removed and thin stays in
      // terms.
      for(int index = 0; index < terms.getCount(); ++index) {
         RefInt consumed = new RefInt(0);
         CssDeclaration property;
         if ((property = top.parse(terms, index, flag, consumed)) != null) {
            // consumed now holds how many terms the top definition used, starting at index; that
            // many are moved into taken below.
            int remaining = consumed.get();
            ValueList taken = new ValueList();
            // Removing at the same index shifts the following term into place, so the consumed
            // terms are taken in order starting at index.
            while(remaining != 0) {
               taken.add(terms.get(index));
               terms.removeAt(index);
               --remaining;
            }

            builder.replace(property);
            AttributeDefinition[] others;
            int othersCount = (others = new AttributeDefinition[]{right, bottom, left}).length;

            PropertySet parsed;
            for(int otherIndex = 0; otherIndex < othersCount; ++otherIndex) {
               AttributeDefinition definition = others[otherIndex];
               // The other sides parse only the taken terms, so each of the four sides is set from
               // the same terms as top.
               parsed = definition.computeValue(taken, flag);
               builder.replaceAll(parsed);
            }

            return builder.build();
         }
      }

      AttributeDefinition[] all;
      int allCount = (all = new AttributeDefinition[]{top, right, bottom, left}).length;

      for(int sideIndex = 0; sideIndex < allCount; ++sideIndex) {
         AttributeDefinition definition = all[sideIndex];
         CssDeclaration initial;
         // Sides whose definition gives no initial value are skipped, so the fallback set can hold
         // fewer than four properties, or none, and the caller then adds nothing for that pass.
         if ((initial = definition.createDefaultValue(flag)) != null) {
            builder.replace(initial);
         }
      }

      return builder.build();
   }

   protected final CssPropertyValue buildValue(PropertySet properties) {
      // The shorthand never builds a combined value of its own, so callers always get null here.
      return null;
   }

   /**
    * Built once on first call and then reused. The order is the four styles (flag true) followed
    * by the four widths (flag false).
    */
   protected final ShapeFinder[] getSubProperties() {
      if (this.cachedValues != null) {
         return this.cachedValues;
      } else {
         this.cachedValues = new ShapeFinder[]{new ShapeFinder(this.borders.getAwBorderTopStyle(), true), new ShapeFinder(this.borders.getAwBorderRightStyle(), true), new ShapeFinder(this.borders.getAwBorderBottomStyle(), true), new ShapeFinder(this.borders.getAwBorderLeftStyle(), true), new ShapeFinder(this.borders.getAwBorderTopWidth(), false), new ShapeFinder(this.borders.getAwBorderRightWidth(), false), new ShapeFinder(this.borders.getAwBorderBottomWidth(), false), new ShapeFinder(this.borders.getAwBorderLeftWidth(), false)};
         return this.cachedValues;
      }
   }
}
