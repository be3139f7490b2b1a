/*
 * Base for matchers that score a probe string against stored names; subclasses give matchScore and
 * copy and share matchStrings.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

abstract class NameMatcher
{
   /**
    * In the shown subclasses 0 means no match and 1 or 2 a match.
    */
   public abstract int matchScore(String probe);

   abstract NameMatcher copy();

   /**
    * An empty probe or candidate never matches. Otherwise MessageFormatter.areEqual decides.
    */
   protected static boolean matchStrings(String probe, String candidate)
   {
      if (!StringUtil2.isNotEmpty(probe)) 
      {
         return false;
      }
      if (!StringUtil2.isNotEmpty(candidate)) 
      {
         return false;
      }
      return MessageFormatter.areEqual(probe, candidate);
   }
}
