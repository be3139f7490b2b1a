/*
 * Declares the callbacks a subclass must supply to read characters of spans, measure spans and
 * text nodes, and merge pairs of text or spacing entities; buildClusters is the one method with a
 * default.
 */
package com.drarorel.tika.asp.words;

abstract class SequenceVisitor
{
   abstract char charAtItem(SpanEntity span, int charIndex) throws Exception;

   abstract int measureItem(SpanEntity span) throws Exception;

   abstract int measureItemAt(SpanEntity span, int itemIndex) throws Exception;

   abstract void mergeFramePair(SpacesEntity aFrame, SpacesEntity aFrame2) throws Exception;

   abstract void mergeNodePair(TextEntity aNode, TextEntity aNode2) throws Exception;

   abstract int measureNode(TextEntity node) throws Exception;

   abstract int measureNodeRange(TextEntity node, int fromIndex, int toIndex) throws Exception;

   abstract void mergeFrames(SpacesEntity sourceFrame, SpacesEntity targetFrame, int position) throws Exception;

   abstract void mergeNodes(TextEntity sourceNode, TextEntity targetNode, int position) throws Exception;

   abstract void prepareItem(SpanEntity span);

   /**
    * Returns null unless a subclass overrides it, so callers get no clusters by default.
    */
   Cluster[] buildClusters(SpanEntity span) throws Exception
   {
      return null;
   }
}
