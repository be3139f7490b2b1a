package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/** Walks the shape definition tree and builds the info tree. */
final class TreeWalker implements LayoutDefVisitor {
   // Input builder context.
   private RenderContext2 context;
   // Current group element.
   private DiagramNode currentElement;
   // Root info element.
   private ShapeElement root;
   // Current info element.
   private ShapeElement current;
   // Initial buffer margin.
   private DiagramVariableList rootMargin;

   /**
    * Private constructor.
    * 
    * @param context the builder context.
    */
   private TreeWalker(RenderContext2 context) {
      this.context = context;
   }

   /**
    * Create info tree.
    * 
    * @param context the builder context.
    * @return the root node.
    */
   public static ShapeElement create(RenderContext2 context) {
      TreeWalker walker = new TreeWalker(context);
      DiagramLayoutNode root = context.getStyleHelper().resolveLayout();
      walker.currentElement = context.getDataMap().getDocumentPoint();
      // Looked up before visiting so that currentMargin has a base. marginOf substitutes an empty
      // format when the data has none.
      walker.rootMargin = marginOf(context.getDataMap().findNamedPoint(context.getDataMap().getDocumentPoint().getOwner(), root.getName()));
      walker.visitShape(root);
      return walker.root;
   }

   /**
    * Implementation of {@linkplain LayoutDefVisitor#visitShape(DiagramLayoutNode)}.
    */
   @Override
   public final void visitShape(DiagramLayoutNode node) {
      ShapeElement info = new ShapeElement();
      // register shape nodes
      info.startPoint = currentElement;
      info.endPoint = context.getDataMap().findNamedPoint(currentElement.getOwner(), node.getName());
      info.brush = node;
      info.outline = marginOf(info.endPoint);

      // The first shape visited becomes the root; later ones attach to the shape currently being
      // visited.
      if (current == null)
         root = info;
      else {
         com.drarorel.tika.asp.words.internal.NodeUtils.append(current.children, info);
         info.parent = current;
      }
      // Saved and restored so that siblings attach to the same parent after a subtree has been
      // walked.
      ShapeElement prev = current;
      current = info;
      for (DiagramLayoutItem child : node.getChildren()) {
         child.accept(this);
      }
      current = prev;
   }

   /**
    * Implementation of {@linkplain LayoutDefVisitor#visitTable(DiagramAlgorithm)}.
    */
   @Override
   public final void visitTable(DiagramAlgorithm node) {
      // Must be reached inside a visitShape, since current is null before the first shape. A later
      // visit replaces the earlier value.
      current.layout = node;
   }

   /**
    * Implementation of {@linkplain LayoutDefVisitor#visitField(ColorScheme)}.
    */
   @Override
   public final void visitField(ColorScheme node) {
      // Conditions are tried in order, and only the first match's children are visited. With no
      // match, the extension list's children are visited; with neither, nothing is.
      for (CloneableNode cond : node.getColors()) {
         int value = context.getTextBuilder().evaluate(
               cond.getFunction(), cond.getArgument(), cond.getAdjustments(),
               currentElement, currentMargin());
         int type = FunctionFactory.parseFunctionType(cond.getValue());
         if (FunctionFactory.compare(cond.getOperator(), value, type)) {
            visitAll(cond.getChildren());
            return;
         }
      }
      // no condition matched: fall back to the default branch
      if (node.getExtLst() != null) {
         visitAll(node.getExtLst().getItems());
         return;
      }
   }

   /**
    * Visit all child nodes.
    * 
    * @param iterable child list.
    */
   private void visitAll(Iterable<DiagramLayoutItem> iterable) {
      if (iterable == null)
         return;
      for (DiagramLayoutItem child : iterable) {
         child.accept(this);
      }
   }

   /**
    * Implementation of {@linkplain LayoutDefVisitor#visitSection(KeyframeTrack)}.
    */
   @Override
   public final void visitSection(KeyframeTrack node) {
      current.effects = node;
   }

   /**
    * Implementation of
    * {@linkplain LayoutDefVisitor#visitRun(PointList)}.
    */
   @Override
   public final void visitRun(PointList node) {
      current.geometry = node;
   }

   /**
    * Implementation of
    * {@linkplain LayoutDefVisitor#visitHyperlink(ShapeInfo)}.
    */
   @Override
   public final void visitHyperlink(ShapeInfo node) {
      current.style = node;
   }

   /**
    * Implementation of {@linkplain LayoutDefVisitor#visitComment(DiagramForEach)}.
    */
   @Override
   public final void visitComment(DiagramForEach node) {
      ArrayList<DiagramNode> children = context
            .getStyleResolver().resolveTargets(node.getAdjustments(), currentElement);
      DiagramNode prev = currentElement;
      Iterator<DiagramNode> iterator = children.iterator();
      // The same child shapes are walked once per resolved target, so one definition can produce
      // several infos. An empty target list visits nothing.
      while (iterator.hasNext()) {
         currentElement = iterator.next();
         for (DiagramLayoutItem shape : node.getChildren()) {
            shape.accept(this);
         }
      }
      currentElement = prev;
   }

   /**
    * Implementation of
    * {@linkplain LayoutDefVisitor#visitFootnote(DiagramVariableList)}.
    */
   @Override
   public final void visitFootnote(DiagramVariableList node) {
      current.shadowFormat = node;
   }

   /**
    * Implementation of {@linkplain LayoutDefVisitor#visitNote(ContainerElement)}.
    */
   @Override
   public final void visitNote(ContainerElement node) {
      current.points = context.getStyleResolver().resolveTargets(node.getChildren(), currentElement);
   }

   /**
    * Project effective margin.
    * 
    * @return the current margin.
    */
   private DiagramVariableList currentMargin() {
      DiagramVariableList margin = rootMargin;
      // Formats are layered on copies so that rootMargin and the shape's outline are never
      // changed. The root comes first, then the shape's shadow format, then that result over the
      // shape's outline.
      if (current.shadowFormat != null) {
         (margin = margin.deepCopy()).assignFrom(current.shadowFormat);
      }
      DiagramVariableList outline = margin;
      // This is a reference comparison: the outline is used only when it is a different object
      // from rootMargin.
      if (current.outline != rootMargin) {
         (outline = current.outline.deepCopy()).assignFrom(margin);
      }
      return outline;
   }

   /**
    * Get the margin of a node.
    * 
    * @param node the node to examine.
    * @return the shape outline.
    */
   private static DiagramVariableList marginOf(DiagramNode node) {
      // Returns a new empty format each time data is missing, so such a result never equals
      // rootMargin by reference.
      if (node != null && node.getEffectStyle() != null
            && node.getEffectStyle().getFill() != null)
         return node.getEffectStyle().getFill();
      return new DiagramVariableList();
   }
}
