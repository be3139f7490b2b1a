/*
 * Keeps an optional map of drawing extensions keyed by URI, so a node can expose it and its copies
 * get their own extension elements.
 */
package com.drarorel.tika.asp.words;

abstract class BaseNode implements ExtensionsHolder {
   private com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extensions;

   @Override
   public com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> getExtensions() {
      return this.extensions;
   }

   @Override
   public void setExtensions(com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> value) {
      this.extensions = value;
   }

   /**
    * For use when copying a node: the copy gets a new map holding a copy of every element, so
    * changing one node's extensions does not touch the other's.
    */
   protected final com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> copyExtensions() {
      return cloneExtensions(this.extensions);
   }

   /**
    * Null input gives null, not an empty map, so a copy keeps the "no extensions" state. Each
    * element's copy is stored under its own getUri() key.
    */
   static com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> cloneExtensions(com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extentionList) {
      if (extentionList == null) {
         return null;
      } else {
         com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> result = new com.drarorel.tika.asp.words.internal.EndMarkerMap<>();

         for(DrawingElement current : extentionList.values()) {
            result.put(current.getUri(), current.copy());
         }

         return result;
      }
   }

   /**
    * An empty but non-null map still counts as having extensions.
    */
   final boolean hasExtensions() {
      return this.extensions != null;
   }
}
