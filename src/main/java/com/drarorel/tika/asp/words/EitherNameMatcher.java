/*
 * Scores a probe 2 when it matches either the stored name or the alias and 0 otherwise, and copies
 * itself through a field-by-field clone.
 */
package com.drarorel.tika.asp.words;

final class EitherNameMatcher extends NameMatcher implements Cloneable
{
   private String name;
   private String alias;

   @Override
   public final int matchScore(String probe)
   {
      // Both fields score the same, so the order only decides whether the alias gets checked; an
      // empty field never matches.
      return NameMatcher.matchStrings(probe, this.name)
                  ? 2 
                  : NameMatcher.matchStrings(probe, this.alias)
                     ? 2 
                     : 0;
   }

   @Override
   final NameMatcher copy()
   {
      return (NameMatcher)this.memberwiseClone();
   }

   public final void setName(String value)
   {
      this.name = value;
   }

   public final void setAlias(String value)
   {
      this.alias = value;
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
