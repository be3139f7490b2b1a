package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/** Constraint Graph */
final class ConstraintGraph {
   /**
    * Default constructor.
    * 
    * @param graph   the layout node.
    * @param context the builder context.
    */
   public ConstraintGraph(AnimationNode graph, RenderContext2 context) {
      owner = graph;
      records = new ArrayList<WeightedEdge>();
      indexedItems = new com.drarorel.tika.asp.words.internal.IdMap2<SolverVariable>();
      keyedItems = new com.drarorel.tika.asp.words.internal.EndMarkerMap<KeyedVariable>();
      edges = new ArrayList<SolverLink>();
      links = new ArrayList<SolverConstraint>();
      this.context = context;
   }

   /**
    * Get the numbered item.
    * 
    * @param id the index of the item.
    * @return the item, or {@code null}.
    */
   public final SolverVariable getIndexed(int id) {
      return indexedItems.get(id);
   }

   /**
    * Create a numbered item.
    * 
    * @param id the assigned index.
    * @return the item.
    */
   public final SolverVariable createIndexed(int id) {
      // Replaces any item already stored under this id.
      indexedItems.set(id, new SolverVariable(id, owner));
      return indexedItems.get(id);
   }

   /**
    * Leave a numbered item out of the solution: it is deactivated, as disableAll does for a
    * chain. Nothing happens when no item has the id.
    * 
    * @param id the index of the item.
    */
   public final void exclude(int id) {
      SolverVariable item = indexedItems.get(id);
      if (item != null) {
         item.clearHeaders();
      }
   }

   /**
    * Get the designated style.
    * 
    * @param token the style query.
    * @return the style object.
    */
   public final KeyedVariable getKeyed(TokenKey token) {
      return keyedItems.get(keyOf(token));
   }

   /**
    * Register a new style.
    * 
    * @param list the style list to register.
    */
   public final void putKeyed(KeyedVariable list) {
      // Lists with the same type, kind, suffix and index share one key, so a later list replaces
      // an earlier one.
      keyedItems.put(keyOf(list.getKey()), list);
   }

   /**
    * Lookup the page object designated by a numbering.
    * 
    * @param numbering the numbering spec.
    * @return the page object.
    */
   public final ConstraintVariable lookup(TokenKey numbering) {
      // Kind 2 selects the numbered item by the spec's type, and getIndexed returns null when it
      // is absent. Every other kind uses the keyed map.
      if (numbering.getScope() == 2)
         return getIndexed(numbering.getType());
      return getKeyed(numbering);
   }

   /**
    * Format the key of a numbering spec.
    * 
    * @param numbering the spec to dispatch.
    * @return the key string.
    */
   private static String keyOf(TokenKey numbering) {
      // Example: type 3, kind 1, suffix "a" and index 0 give "3-1-a-0".
      return com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}-{1}-{2}-{3}",
            Integer.valueOf(numbering.getType()),
            Integer.valueOf(numbering.getScope()),
            numbering.getScopeName(), Integer.valueOf(numbering.getModifier()));
   }

   /**
    * Propagate from every indexed and keyed item.
    */
   public final void seedAll() {
      // Every item starts its own walk with a one-element chain and ratio 1.
      for (SolverVariable header : indexedItems.values()) {
         ArrayList<ConstraintVariable> chain = new ArrayList<ConstraintVariable>();
         chain.add(header);
         propagate(chain, 1);
      }
      for (KeyedVariable header : keyedItems.values()) {
         ArrayList<ConstraintVariable> chain = new ArrayList<ConstraintVariable>();
         chain.add(header);
         propagate(chain, 1);
      }
   }

   /**
    * Traverse nodes in the constraint graph.
    * 
    * @param chain  the current connection chain.
    * @param ratio  the end-to-end ratio.
    */
   private void propagate(ArrayList<ConstraintVariable> chain, float ratio) {
      ConstraintVariable first = chain.get(0);
      ConstraintVariable second = chain.get(chain.size() - 1);

      // starting node: nothing to check
      if (chain.size() == 1) {
      } else if (second == first) {
         // A chain that returns to its start is a cycle. If the product of its ratios is below 1,
         // every item on it is disabled. Example: ratios 0.5 and 1.5 give 0.75, so both items are
         // disabled; a product of exactly 1 is left alone.
         if (ratio < 1) {
            disableAll(chain);
         }
         return;
      } else {
         // node visited
         for (int i = 1; i < chain.size() - 2; i++) {
            if (chain.get(i) == second)
               return;
         }
      }

      // traverse connections
      for (SolverConstraint item : linksFrom(second)) {
         // The chain is extended in place and trimmed after each recursive call, so on return it
         // matches the current path. Every path is explored, so cost grows with the number of
         // paths.
         com.drarorel.tika.asp.words.internal.NodeUtils.append(chain, item.getSecond());
         propagate(chain, ratio * item.getRatio());
         chain.remove(chain.size() - 1);
      }
   }

   /**
    * Disable all items in a chain.
    */
   private static void disableAll(ArrayList<ConstraintVariable> chain) {
      for (ConstraintVariable variable : chain) {
         variable.clearHeaders();
      }
   }

   /**
    * Collect all links leaving from an item.
    * 
    * @param from the source item.
    * @return the links list.
    */
   private ArrayList<SolverConstraint> linksFrom(ConstraintVariable from) {
      ArrayList<SolverConstraint> dest = new ArrayList<SolverConstraint>();
      for (SolverConstraint item : links) {
         if (item.getFirst() == from) {
            com.drarorel.tika.asp.words.internal.NodeUtils.append(dest, item);
         }
      }
      return dest;
   }

   /**
    * Construct the solver model.
    */
   public final void solve() {
      // Order matters: values are reset first, then keyframes inside the node are updated, then
      // those on its start and end markers, then edge limits are applied, and finally the links
      // are applied repeatedly.
      resetAll();
      linkChildElements();
      linkOwnerElements();
      applyRecords();
      iterateUntilStable();
   }

   /**
    * Link all keyframes with the current node as borders.
    */
   private void linkOwnerElements() {
      // Start-marker peak keyframes are updated before end-marker ones.
      for (Keyframe frame : context.getRelationResolver().getKeyframes()) {
         if (frame.getTarget() == owner.getStartMarker() && frame instanceof PeakKeyframe) {
            frame.apply();
         }
      }
      for (Keyframe frame : context.getRelationResolver().getKeyframes()) {
         if (frame.getTarget() == owner.getEndMarker() && frame instanceof PeakKeyframe) {
            frame.apply();
         }
      }
   }

   /**
    * Link all keyframes within the current node.
    */
   private void linkChildElements() {
      for (Keyframe frame : context.getRelationResolver().getKeyframes()) {
         if (frame.getTarget().getBorders() == owner && !(frame instanceof PeakKeyframe)) {
            frame.apply();
         }
      }
   }

   /**
    * Backpatch the graph until no changes can be done.
    */
   private void iterateUntilStable() {
      // At most links.size() + 1 passes run. It returns early after a pass in which no link
      // changed anything; otherwise it stops without reaching stability. With no links it makes
      // one pass.
      boolean satisfied;
      int count = 0;
      do {
         satisfied = true;
         for (SolverConstraint item : links) {
            if (item.apply()) {
               satisfied = false;
            }
         }
         if (satisfied)
            return;
      } while ((++count) <= links.size());
   }

   /**
    * Apply all unsatisfied edge limits.
    */
   private void applyRecords() {
      for (SolverLink item : edges) {
         if (!item.isSatisfied()) {
            // Only unsatisfied limits are applied. For numbered variables, setTopMargin quantizes
            // finite values.
            item.getVariable().setTopMargin(item.getLimit());
         }
      }
   }

   /**
    * Reinitialise graph nodes.
    */
   private void resetAll() {
      for (ConstraintVariable header : indexedItems.values()) {
         // Disabled items reset differently from active ones, so seedAll must run before solve for
         // a disable to take effect.
         header.clearFooters();
      }
      for (KeyedVariable header : keyedItems.values()) {
         header.clearFooters();
      }
   }

   /**
    * Commit all changes to the page.
    */
   public final void commit() {
      // Lists are applied between render and flush, with disabled lists applied before enabled
      // ones.
      owner.getRenderer().logParentConstraints(owner);

      for (KeyedVariable list : keyedItems.values()) {
         if (!list.isEnabled())
            context.getRelationResolver().applyAll(list.getKeyframes());
      }
      for (KeyedVariable list : keyedItems.values()) {
         if (list.isEnabled())
            context.getRelationResolver().applyAll(list.getKeyframes());
      }
      owner.getRenderer().onConstraintsEnd();
   }

   /**
    * Commit a group of keyframes.
    * 
    * @param horizontal the target category.
    */
   public final void commitGroup(boolean horizontal) {
      context.getRelationResolver().applyAll(collectGroup(horizontal));
   }

   /**
    * Examine if there are styles in a category.
    * 
    * @param horizontal the target category.
    * @return {@code true} if there are items in that category; otherwise {@code false}.
    */
   public final boolean hasGroup(boolean horizontal) {
      // Builds the full list only to test whether it is empty.
      return collectGroup(horizontal).size() > 0;
   }

   /**
    * Project a list of styles within a category.
    * 
    * @param horizontal the target category.
    * @return the final styles list.
    */
   private ArrayList<Keyframe> collectGroup(boolean horizontal) {
      ArrayList<Keyframe> list = new ArrayList<Keyframe>();
      for (KeyedVariable item : keyedItems.values()) {
         ValueKeyframe frame;
         // Only keyed variables whose type matches the category, and whose value keyframe exists and
         // is not excluded, are included.
         if (horizontal == NodeUtils.isHorizontal(item.getType())) {
            if ((frame = item.getValueKeyframe()) != null && !context.getRelationResolver().isExcluded(frame)) {
               com.drarorel.tika.asp.words.internal.NodeUtils.append(list, frame);
            }
         }
      }
      return list;
   }

   /**
    * Get the [indexed layouts] fields.
    * 
    * @return the property value.
    */
   public final com.drarorel.tika.asp.words.internal.IdMap2<SolverVariable> getIndexedMap() {
      // Getters return the live collections, so changes made through them affect the graph.
      return indexedItems;
   }

   /**
    * Get the [layout edges] field.
    * 
    * @return the property value.
    */
   public final ArrayList<SolverLink> getEdges() {
      return edges;
   }

   /**
    * Get the [layout links] field.
    * 
    * @return the property value.
    */
   public final ArrayList<SolverConstraint> getLinks() {
      return links;
   }

   /**
    * Get the [weighted edges] field.
    * 
    * @return the property value.
    */
   public final ArrayList<WeightedEdge> getRecords() {
      return records;
   }

   // Input node.
   private AnimationNode owner;
   // Input builder context.
   private RenderContext2 context;
   // Weighted edges list.
   private ArrayList<WeightedEdge> records;
   // Edge limits.
   private ArrayList<SolverLink> edges;
   // Solved connections.
   private ArrayList<SolverConstraint> links;
   // Numbered segments.
   private com.drarorel.tika.asp.words.internal.IdMap2<SolverVariable> indexedItems;
   // Designated segments.
   private com.drarorel.tika.asp.words.internal.EndMarkerMap<KeyedVariable> keyedItems;
}
