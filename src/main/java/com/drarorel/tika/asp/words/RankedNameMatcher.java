/*
 * Scores a probe 1 when it matches the title, 2 when it matches only the short name, and 0
 * otherwise; copies are field-by-field clones.
 */
package com.drarorel.tika.asp.words;

final class RankedNameMatcher extends NameMatcher implements Cloneable
{
   private String title;
   private String shortName;

   @Override
   public final int matchScore(String probe)
   {
      // The title is tested first, so a probe matching both, as with title and short name both
      // "Report", scores 1, not 2.
      return NameMatcher.matchStrings(probe, this.title)
                  ? 1 
                  : NameMatcher.matchStrings(probe, this.shortName)
                        ? 2 
                        : 0;
   }

   @Override
   final NameMatcher copy()
   {
      return (NameMatcher)this.memberwiseClone();
   }

   public final void setTitle(String value)
   {
      this.title = value;
   }

   public final void setShortName(String value)
   {
      this.shortName = value;
   }
   
   private Object memberwiseClone()
   {
      try
      {
         return clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
