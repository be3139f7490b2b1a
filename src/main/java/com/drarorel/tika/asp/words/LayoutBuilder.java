package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;

/** Builds the layout node tree from the shape element tree. */
final class LayoutBuilder {
   // Input builder context.
   private RenderContext2 context;

   /**
    * Default constructor.
    * 
    * @param context the builder context.
    */
   public LayoutBuilder(RenderContext2 context) {
      this.context = context;
   }

   /**
    * Construct the layout tree.
    * 
    * @return the layout tree root node.
    */
   public final AnimationNode build() {
      // Order matters: creation fills nodeInfo, branchNodes and leafNodes and sets each info's
      // owner, which attachChildren and finishLayout then read. The root is returned through
      // info.owner, not through the createByType result.
      ShapeElement info = TreeWalker.create(context);
      createByType(info);
      context.getErrorReporter().logTree(info);
      // Runs only after the whole tree exists, because it reads the owner of every visible child.
      attachChildren();
      finishLayout(info);
      return info.owner;
   }

   /**
    * Attach all children to containers.
    */
   private void attachChildren() {
      for (ShapeElement info : branchNodes) {
         // The cast holds because only createBranch adds to branchNodes, and it sets the owner to
         // a PageLayout.
         PageLayout page = (PageLayout) info.owner;
         page.findPages(collectChildren(info));
      }
   }

   /**
    * Project list of visible children.
    * 
    * @param info container node.
    * @return the children list.
    */
   private static ArrayList<AnimationNode> collectChildren(ShapeElement info) {
      ArrayList<AnimationNode> list = new ArrayList<AnimationNode>();
      // Children are taken from the visible elements of the container's parent, not from the
      // container itself.
      for (ShapeElement child : info.parent.collectVisible(false)) {
         com.drarorel.tika.asp.words.internal.NodeUtils.append(list, child.owner);
      }
      return list;
   }

   /**
    * Finish all nodes.
    * 
    * @param info root node.
    */
   private void finishLayout(ShapeElement info) {
      // resolve style markers
      for (ShapeElement child : info.collectDescendants(false)) {
         // Each phase below runs over the whole tree before the next starts, so a handler can rely
         // on every node having finished the previous phase. Descendants are collected again for
         // each pass.
         child.owner.resolveMarkers();
      }

      // initialise root node
      info.handler.clearUsedEnd(61);
      info.handler.clearUsedEnd(16);

      for (ShapeElement child : info.collectDescendants(false)) {
         child.handler.buildBounds();
      }

      // translate leaves
      for (ShapeElement leaf : leafNodes) {
         // Only leaf nodes receive the layout-node-to-info map here; every node receives it later
         // in the apply pass.
         leaf.handler.buildAnchors(nodeInfo);
      }

      // apply transformation
      for (ShapeElement child : info.collectDescendants(true)) {
         child.handler.markUsedStarts(nodeInfo);
      }
      for (ShapeElement child : info.collectDescendants(true)) {
         child.handler.buildConstraints();
      }
      for (ShapeElement child : info.collectDescendants(true)) {
         child.handler.buildSizes();
      }
   }

   /**
    * Create node by layout algorithm type.
    * 
    * @param info the builder data.
    * @return the layout node.
    */
   private AnimationNode createByType(ShapeElement info) {
      // Every info must have a layout before creation. Kinds 2, 3, 4 and 6 are rejected, as is any
      // unknown kind.
      if (info.layout == null)
         throw new IllegalStateException("Missing node algorithm.");
      switch (info.layout.getType()) {
      case 0:
         return createLeafNode(info);
      case 1:
         return createBranch(info);
      case 2:
      case 3:
      case 4:
      case 6:
         throw new IllegalStateException("Unsupported layout algorithm.");
      case 5:
         return createSimpleNode(info);
      case 7:
         return createAnchor(info);
      case 8:
         return createGroup(info);
      case 9:
         return createSequence(info);
      default:
         throw new IllegalStateException("Unexpected layout algorithm type.");
      }
   }

   /**
    * Create list of children owned by parent.
    * 
    * @param target the parent node.
    * @param info   the render data.
    */
   private void addChildNodes(AnimationNode target, ShapeElement info) {
      for (ShapeElement child : info.children) {
         // Creation is depth-first, so a child's whole subtree is built before its next sibling. A
         // leaf is added to leafNodes only after its own descendants.
         AnimationNode owned = createByType(child);
         // Only iterative layouts keep a child list to lay out and draw. The space and text
         // stages (AutoSizeLayout) size themselves alone: their children are linked to them by
         // the parent only, which places them relative to the stage.
         if (target instanceof IterativeLayout)
            com.drarorel.tika.asp.words.internal.NodeUtils.append(((IterativeLayout) target).getChildNodes(), owned);
         owned.setParent(target);
      }
   }

   /**
    * Create group node.
    * 
    * @param info the render data.
    * @return the group node.
    */
   private AnimationNode createGroup(ShapeElement info) {
      // Group and sequence nodes skip initNode, so their info gets no owner and no nodeInfo entry
      // here.
      FinishLayoutStage stage = new FinishLayoutStage(context);
      addChildNodes(stage, info);
      return stage;
   }

   /**
    * Create sequence node.
    * 
    * @param info the render data.
    * @return the sequence node.
    */
   private AnimationNode createSequence(ShapeElement info) {
      BulletLayoutStage stage = new BulletLayoutStage(context);
      addChildNodes(stage, info);
      return stage;
   }

   /**
    * Create branch node.
    * 
    * @param info the branch info.
    * @return the branch node.
    */
   private AnimationNode createBranch(ShapeElement info) {
      PageLayout page = new PageLayout(context);
      // Branch children are not created through addChildNodes. Only a leading sequence child is
      // built here, and children are attached later by attachChildren.
      initNode(page, info);
      page.buildGrid();
      // Replaces the label set by initNode. It uses the page's border and isComplete() instead of
      // the fixed 2D choice.
      page.setStyleName(nodeLabel(page.getBorder(), info.brush.getDescription(), page.isComplete()));

      // Must follow setStyleName above, since the transition copies the page's final label.
      addTrailingTransition(info.children, page);
      com.drarorel.tika.asp.words.internal.NodeUtils.append(branchNodes, info);
      return page;
   }

   /**
    * Add trailing transition.
    * 
    * @param children the children list.
    * @param page     the target page node.
    */
   private void addTrailingTransition(ArrayList<ShapeElement> children, PageLayout page) {
      if (children == null || children.size() == 0)
         return;
      ShapeElement info = children.get(0);
      // Only the first child is considered, and only when it is a sequence (kind 9). initNode then
      // makes the transition that child's owner.
      if (info.layout.getType() != 9)
         return;
      // transition node
      LineLayout transition = new LineLayout(context);
      initNode(transition, info);
      // add transition layout
      transition.setStyleName(page.getStyleName());
      page.setLineLayout(transition);
      transition.setParent(page);
   }

   /**
    * Create simple node.
    * 
    * @param info the node info.
    * @return the simple node.
    */
   private AnimationNode createSimpleNode(ShapeElement info) {
      LineFlowLayout simple = new LineFlowLayout(context);
      initNode(simple, info);
      addChildNodes(simple, info);
      return simple;
   }

   /**
    * Create anchor node.
    * 
    * @param info the node info.
    * @return the anchor node.
    */
   private AnimationNode createAnchor(ShapeElement info) {
      BreakpointLineLayout simple = new BreakpointLineLayout(context);
      initNode(simple, info);
      addChildNodes(simple, info);
      return simple;
   }

   /**
    * Create leaf node with no particular layout algorithm.
    * 
    * @param info the leaf info.
    * @return the leaf node.
    */
   private AnimationNode createLeafNode(ShapeElement info) {
      TableLayout simple = new TableLayout(context);
      initNode(simple, info);
      addChildNodes(simple, info);
      com.drarorel.tika.asp.words.internal.NodeUtils.append(leafNodes, info);
      return simple;
   }

   /**
    * Init the node.
    * 
    * @param target the node to init.
    * @param info   the node info.
    */
   private void initNode(AnimationNode target, ShapeElement info) {
      target.setBorder(info.startPoint);
      target.setFill(info.endPoint);
      target.setName(info.brush.getName());
      target.setStyleName(nodeLabel(info.startPoint, info.brush.getDescription(), false));
      target.setLayer(info.style);
      // With no resolved points, the node's points list holds just its start point.
      target.setPoints(info.points != null ? info.points : newChildList(info.startPoint));
      target.collectText(info.layout.getAttributes());
      // Registers the pairing both ways: info to layout node through owner, and layout node to
      // info through nodeInfo.
      info.owner = target;
      nodeInfo.put(target, info);
   }

   /**
    * Create a list containing one item.
    * 
    * @param node the item to add to the list.
    */
   private static ArrayList<DiagramNode> newChildList(DiagramNode node) {
      ArrayList<DiagramNode> list;
      com.drarorel.tika.asp.words.internal.NodeUtils.append(list = new ArrayList<DiagramNode>(), node);
      return list;
   }

   /**
    * Format the node label.
    * 
    * @param node  the data node.
    * @param label the label format.
    * @return the final label.
    */
   private String nodeLabel(DiagramNode node, String label, boolean dimension1) {
      // An empty label is returned unchanged. Otherwise only its emptiness matters, and the result
      // depends on the node kind and count.
      if (com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(label))
         return label;
      int count;
      // Count is capped at 4. A node counted 7 times gives node4, and kind 3 with dimension1 and
      // count 2 gives parChTrans1D2. Unlisted kinds give an empty label.
      if ((count = context.getDataMap().getDepth(node)) > 4)
         count = 4;
      String arg = dimension1 ? "1D" : "2D";
      switch (node.getType()) {
      case 1:
         return "node1";
      case 2:
         return com.drarorel.tika.asp.words.internal.MessageFormatter.format("node{0}", Integer.valueOf(count));
      case 3:
         return com.drarorel.tika.asp.words.internal.MessageFormatter.format("parChTrans{0}{1}", arg, Integer.valueOf(count));
      case 5:
         return com.drarorel.tika.asp.words.internal.MessageFormatter.format("sibTrans{0}{1}", arg, Integer.valueOf(count));
      default:
         return "";
      }
   }

   // Map layout nodes to tree nodes.
   private HashMap<AnimationNode, ShapeElement> nodeInfo = new HashMap<AnimationNode, ShapeElement>();
   // List of branch nodes.
   private ArrayList<ShapeElement> branchNodes = new ArrayList<ShapeElement>();
   // List of leaf nodes.
   private ArrayList<ShapeElement> leafNodes = new ArrayList<ShapeElement>();
}
