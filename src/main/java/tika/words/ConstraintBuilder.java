/*
 * Builds the layout constraints for one ChartElement group and loads them into the solver returned
 * by the group document's getChildren(). registerEndpoints must run first: it creates solver
 * vertices for every constraint endpoint, and later steps only look vertices up.
 * propagateToParents and addDefaultConstraints then record types on other groups' builders through
 * markIndex, and addDefaultConstraints adds synthesized constraints to group.addedConstraints.
 * prepareSystem turns the group's own constraints and then the synthesized ones into
 * LimitConstraint and RelationConstraint entries, and finally calls solveAll. The two ChangeSets
 * are written by markIndex and clearFlag, and are read by isHandledDirectly and isFixedNode.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class ConstraintBuilder {
  /**
   * Source of the constraints, guides, children and document that this builder reads.
   */
  private ChartElement group;
  /**
   * Types recorded by markIndex; isHandledDirectly skips valid special-node constraints whose type
   * appears here.
   */
  private ChangeSet resolvedFlags;
  /**
   * Types recorded by markIndex and clearFlag; isFixedNode reads it to decide which synthesized
   * constraints to drop.
   */
  private ChangeSet fixedFlags;

  public ConstraintBuilder(final ChartElement group) {
    this.resolvedFlags = new ChangeSet();
    this.fixedFlags = new ChangeSet();
    this.group = group;
  }

  /**
   * Every constraint gets vertices for both endpoints. Only constraints with a nonzero index also
   * lock those endpoints through markResolved.
   */
  public final void registerEndpoints() {
    for (final Sample constraint : this.group.constraints.all()) {
      this.ensureNode(constraint.getFirst());
      this.ensureNode(constraint.getSecond());
      if (constraint.getIndex() != 0) {
        this.markResolved(constraint.getFirst());
        this.markResolved(constraint.getSecond());
      }
    }
  }

  /**
   * Level 2 nodes have no pair vertex, so they are skipped. For other nodes, setLocked2 on a
   * ResolvedNode marks it resolved, which getOwner requires.
   */
  private void markResolved(final TextToken node) {
    if (isSpecialNode(node)) {
      return;
    }
    final SectionNode2 resolved;
    if ((resolved = this.getSystem().getPairVertex(node)) != null) {
      resolved.setLocked2(true);
    }
  }

  /**
   * Type 0 means no node, for example an absent second endpoint. A level 2 node gets one shared
   * vertex per type, and only when NodeUtils reports the type as special. Any other token gets its
   * own ResolvedNode, created once, whose entries are the matching child vertices.
   */
  private void ensureNode(final TextToken node) {
    if (node.getType() == 0) {
      return;
    }
    if (isSpecialNode(node)) {
      if (!NodeUtils.isSpecialType(node.getType()) || this.getSystem().getVertex(node.getType()) != null) {
        return;
      }
      this.getSystem().createVertex(node.getType());
    }
    else {
      if (this.getSystem().getPairVertex(node) != null) {
        return;
      }
      final ResolvedNode shape = new ResolvedNode(node, this.group.document);
      this.getSystem().addPairVertex(shape);
      CollectionUtil.add(shape.getEntries(), this.collectCandidates(shape.getBorder()));
    }
  }

  /**
   * Reads the group's children (the argument is true for level 0 nodes) and collects each
   * applicable child's solver vertex of the node's type. Children without one are skipped, so the
   * list can be empty.
   */
  private Iterable<LayoutVertex> collectCandidates(final TextToken node) {
    final ArrayList<LayoutVertex> list = new ArrayList<LayoutVertex>();
    for (final ChartElement child : this.group.getChildren(node.getLevel() == 0)) {
      if (isApplicable(child.document, node)) {
        final LayoutVertex vertex;
        if ((vertex = child.document.getChildren().getVertex(node.getType())) == null) {
          continue;
        }
        CollectionUtil.add(list, vertex);
      }
    }
    return list;
  }

  /**
   * If the descriptor text is an alias, it must match the owner's name. An extra value of 0
   * accepts any owner; otherwise the owner needs at least one point, and its first point's type
   * must be an allowed parent for the extra value.
   */
  private static boolean isApplicable(final Element2 owner, final TextToken nodeDescriptor) {
    if (StringUtil.isAlias(nodeDescriptor.getText()) && !MessageFormatter.matches(nodeDescriptor.getText(), owner.getName())) {
      return false;
    }
    if (nodeDescriptor.getExtra() == 0) {
      return true;
    }
    if (owner.getPoints().size() == 0) {
      return false;
    }
    return DiagramNavigator.isAllowedParentType(nodeDescriptor.getExtra(), owner.getPoints().get(0).getType());
  }

  public final void clearFlag(final int index) {
    this.fixedFlags.set(index, 0);
  }

  /**
   * isFirstSpecial is true when the first node is not level 2. For each such valid constraint,
   * each entry of its ResolvedNode causes the entry's type to be marked on the builder of the
   * ChartElement mapped from the entry's element. The map must hold every such element, or map.get
   * yields null and the builder access throws.
   */
  public final void propagateToParents(final HashMap<Element2, ChartElement> map) {
    for (final Sample constraint : this.group.constraints.all()) {
      if (isFirstSpecial(constraint) && isValidConstraint(constraint)) {
        final ResolvedNode block;
        if ((block = CollectionUtil.castOrNull(this.resolveVariable(constraint.getFirst()), ResolvedNode.class)) == null) {
          continue;
        }
        for (final LayoutVertex requirement : block.getEntries()) {
          map.get(requirement.getElement()).builder.markIndex(requirement.getType());
        }
      }
    }
  }

  private void markIndex(final int index) {
    this.resolvedFlags.set(index, 0);
    this.clearFlag(index);
  }

  /**
   * Order matters: original constraints go in first, and they throw on missing vertices.
   * Synthesized ones follow, filtered by isFixedNode, and only then does the solver run.
   */
  public final void prepareSystem() {
    for (final Sample constraint : this.group.constraints.all()) {
      this.addConstraint(constraint);
    }
    for (final Sample constraint : this.group.addedConstraints) {
      this.addRelationOrLimit(constraint);
    }
    this.getSystem().solveAll();
  }

  /**
   * Throws IllegalStateException when the first endpoint, or a second endpoint that is present,
   * has no vertex, as happens if registerEndpoints was not called.
   */
  private void addConstraint(final Sample constraint) {
    if (this.resolveVariable(constraint.getFirst()) == null) {
      throw new IllegalStateException("Invalid constraint.");
    }
    if (hasSecondaryNode(constraint) && this.resolveVariable(constraint.getSecond()) == null) {
      throw new IllegalStateException("Invalid constraint.");
    }
    if (this.isHandledDirectly(constraint)) {
      return;
    }
    if (isSingleNode(constraint)) {
      this.addBoundConstraint(constraint);
    }
    else {
      this.addBooleanConstraint(constraint);
    }
  }

  /**
   * Returns true only for a valid constraint on a level 2 node whose type markIndex recorded. Such
   * a constraint adds nothing to the solver.
   */
  private boolean isHandledDirectly(final Sample constraint) {
    if (!isSpecialNode(constraint.getFirst())) {
      return false;
    }
    if (!isValidConstraint(constraint)) {
      return false;
    }
    return this.resolvedFlags.contains(constraint.getFirst().getType());
  }

  /**
   * Only index 0 or 1 constraints that are not no-ops become a limit, with the constraint's value
   * as the target.
   */
  private void addBoundConstraint(final Sample constraint) {
    if (!isValidConstraint(constraint)) {
      return;
    }
    this.addLimit(constraint.getFirst(), (float) constraint.getValue());
  }

  /**
   * The index chooses the direction and axis: 0 sets first from second on left values, 3 does the
   * same on top values, and 2 sets second from first on top values with the reciprocal factor.
   * Index 1 does all four combinations: with weight 2, first = 2 × second and second = 0.5 ×
   * first, on both axes. A weight of 0 gives an infinite float reciprocal, and any other index
   * throws.
   */
  private void addBooleanConstraint(final Sample constraint) {
    final TextToken first = constraint.getFirst();
    final TextToken second = constraint.getSecond();
    final float value = (float) constraint.getWeight();
    switch (constraint.getIndex()) {
      case 0: {
        this.addRelation(first, second, value, true);
        break;
      }
      case 1: {
        this.addRelation(first, second, value, true);
        this.addRelation(first, second, value, false);
        this.addRelation(second, first, 1.0f / value, true);
        this.addRelation(second, first, 1.0f / value, false);
        break;
      }
      case 2: {
        this.addRelation(second, first, 1.0f / value, false);
        break;
      }
      case 3: {
        this.addRelation(first, second, value, false);
        break;
      }
      default: {
        throw new IllegalStateException("Unexpected boolean operator.");
      }
    }
  }

  /**
   * Level 2 types that NodeUtils marks as skippable add no limit. Any other node appends a
   * LimitConstraint to the solver's constraints.
   */
  private void addLimit(final TextToken node, final float target) {
    final BoxShape shape = this.resolveVariable(node);
    if (isSpecialNode(node) && NodeUtils.isSkippable(node.getType())) {
      return;
    }
    CollectionUtil.add(this.getSystem().getConstraints(), new LimitConstraint(shape, target));
  }

  /**
   * Both endpoints are looked up, not created. The relation goes to the solver's edges, and
   * RelationConstraint.apply sets the source from the target.
   */
  private void addRelation(final TextToken sourceNode, final TextToken targetNode, final float factor, final boolean useY) {
    final BoxShape source = this.resolveVariable(sourceNode);
    final BoxShape target = this.resolveVariable(targetNode);
    CollectionUtil.add(this.getSystem().getEdges(), new RelationConstraint(source, target, factor, useY));
  }

  /**
   * A synthesized constraint is dropped when its first node is already fixed, so a default never
   * adds to a type that is already constrained or recorded. A pair always becomes a relation on
   * left values.
   */
  private void addRelationOrLimit(final Sample proto) {
    if (this.isFixedNode(proto.getFirst())) {
      return;
    }
    if (isSingleNode(proto)) {
      this.addLimit(proto.getFirst(), (float) proto.getValue());
    }
    else {
      this.addRelation(proto.getFirst(), proto.getSecond(), (float) proto.getWeight(), true);
    }
  }

  /**
   * Each guide whose formula resolves to a solver vertex becomes a PathEntry on the solver's arcs.
   * Guides that do not resolve are ignored.
   */
  public final void addGroupConstraints() {
    for (final Guide required : this.group.guides.all()) {
      final BoxShape block;
      if ((block = this.getSystem().resolveVariable(required.getFormula())) == null) {
        continue;
      }
      CollectionUtil.add(this.getSystem().getArcs(), new PathEntry(block, required.getMin(), required.getMax(), required.getValue(), required.getFormula()));
    }
  }

  private static boolean hasSecondaryNode(final Sample constraint) {
    return constraint.getSecond().getType() != 0;
  }

  private static boolean isSingleNode(final Sample constraint) {
    return !hasSecondaryNode(constraint);
  }

  private static boolean isSpecialNode(final TextToken node) {
    return node.getLevel() == 2;
  }

  private static boolean isFirstSpecial(final Sample constraint) {
    return !isSpecialNode(constraint.getFirst());
  }

  /**
   * Valid means index 0 or 1 and not a no-op; for example, index 2 or 3 is never valid.
   */
  private static boolean isValidConstraint(final Sample constraint) {
    if (isNoOp(constraint)) {
      return false;
    }
    if (constraint.getIndex() != 1) {
      if (constraint.getIndex() != 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * A no-op is an index 1 single-node constraint whose first node is not level 2 and whose value
   * is almost zero.
   */
  private static boolean isNoOp(final Sample constraint) {
    if (!isFirstSpecial(constraint)) {
      return false;
    }
    if (constraint.getIndex() != 1) {
      return false;
    }
    if (!isSingleNode(constraint)) {
      return false;
    }
    return MathUtil.almostEquals(constraint.getValue(), 0.0);
  }

  /**
   * Never creates a vertex: it returns null for type 0, looks up level 2 nodes by type, and looks
   * up other nodes by token.
   */
  private BoxShape resolveVariable(final TextToken node) {
    if (node.getType() == 0) {
      return null;
    }
    if (isSpecialNode(node)) {
      return this.getSystem().getVertex(node.getType());
    }
    return this.getSystem().getPairVertex(node);
  }

  /**
   * A level 2 node is fixed if its type is in fixedFlags or a valid constraint starts at that
   * type. Any other node is fixed if a valid constraint starts at the same token, compared with
   * sameAs.
   */
  private boolean isFixedNode(final TextToken node) {
    if (isSpecialNode(node)) {
      if (this.fixedFlags.contains(node.getType())) {
        return true;
      }
      return this.hasNodeOfType(node.getType());
    }
    return this.isReferenced(node);
  }

  private boolean hasNodeOfType(final int type) {
    for (final Sample constraint : this.group.constraints.all()) {
      if (!isSpecialNode(constraint.getFirst())) {
        continue;
      }
      if (!isValidConstraint(constraint)) {
        continue;
      }
      if (constraint.getFirst().getType() != type) {
        continue;
      }
      return true;
    }
    return false;
  }

  private boolean isReferenced(final TextToken node) {
    for (final Sample constraint : this.group.constraints.all()) {
      if (!isValidConstraint(constraint)) {
        continue;
      }
      if (!constraint.getFirst().sameAs(node)) {
        continue;
      }
      return true;
    }
    return false;
  }

  /**
   * The cast requires the group document to be a ParagraphLayout. For each constraint set, both
   * sides get their node types, and eight single-node defaults are queued. These reach the solver
   * only through prepareSystem.
   */
  public final void addDefaultConstraints(final HashMap<Element2, ChartElement> map) {
    for (final ConstraintSet set : ((ParagraphLayout) this.group.document).nodeMap.values()) {
      this.addPairConstraints(set, true, map);
      this.addPairConstraints(set, false, map);
      this.addConstantConstraint(set, 63);
      this.addConstantConstraint(set, 21);
      this.addConstantConstraint(set, 10);
      this.addConstantConstraint(set, 26);
      this.addConstantConstraint(set, 18);
      this.addConstantConstraint(set, 34);
      this.addConstantConstraint(set, 12);
      this.addConstantConstraint(set, 7);
    }
  }

  /**
   * Queues a constraint whose only endpoint is a level 0 node of the given type, named after the
   * set's height source.
   */
  private void addConstantConstraint(final ConstraintSet set, final int type) {
    final Sample localConstraint;
    (localConstraint = new Sample()).setFirst(createNode(set, type));
    CollectionUtil.add(this.group.addedConstraints, localConstraint);
  }

  private static TextToken createNode(final ConstraintSet set, final int type) {
    return new TextToken(type, 0, set.getHeightSource().getName());
  }

  /**
   * The map must contain the set's height source. Example for the primary side: if only type 9
   * constraints match, node1 = 9. That is not 61, so node2 = 61 and useLocal stays true. If the
   * source's builder has no valid level 2 constraint of type 61, it records 61 through markIndex
   * and a 61-to-61 equation is queued. If nothing matches, node1 = 19, a type 19 default is
   * queued, and node2 = 61.
   */
  private void addPairConstraints(final ConstraintSet set, final boolean isPrimary, final HashMap<Element2, ChartElement> map) {
    final ChartElement part = map.get(set.getHeightSource());
    boolean useLocal = false;
    int node1 = 0;
    int node2 = 0;
    // Find the first two distinct node types constraining this side.
    for (final Sample constraint : this.group.constraints.all()) {
      if (!matchesRole(constraint, set, isPrimary)) {
        continue;
      }
      if (!isValidConstraint(constraint)) {
        continue;
      }
      if (node1 == 0) {
        node1 = constraint.getFirst().getType();
      }
      else {
        if (constraint.getFirst().getType() == node1) {
          continue;
        }
        node2 = constraint.getFirst().getType();
        break;
      }
    }
    if (node1 == 0) {
      useLocal = true;
      node1 = getOtherType(isPrimary);
      CollectionUtil.add(this.group.addedConstraints, createEquation(isPrimary, set));
      node2 = getTypeFor(isPrimary);
    }
    else if (node2 == 0) {
      if (useLocal = !isHandleType(node1)) {
        node2 = getTypeFor(isPrimary);
      }
      else {
        node2 = getOtherType(isPrimary);
        CollectionUtil.add(this.group.addedConstraints, createEquation(isPrimary, set));
      }
    }
    set.setTypes(node1, node2, isPrimary);
    // markIndex runs whenever the local equation is not dropped here, including when useLocal was
    // already false.
    if (useLocal && part.builder.hasNodeOfType(getTypeFor(isPrimary))) {
      useLocal = false;
    }
    else {
      part.builder.markIndex(getTypeFor(isPrimary));
    }
    if (useLocal) {
      CollectionUtil.add(this.group.addedConstraints, createEquationWithTerm(isPrimary, set));
    }
  }

  /**
   * Only level 0 first nodes named after the height source qualify. Types 9, 19, 24 and 61 belong
   * to the primary side, types 2, 11, 16 and 32 to the other side, and any other type to neither.
   */
  private static boolean matchesRole(final Sample constraint, final ConstraintSet set, final boolean isPrimary) {
    if (constraint.getFirst().getLevel() != 0) {
      return false;
    }
    if (!MessageFormatter.matches(constraint.getFirst().getText(), set.getHeightSource().getName())) {
      return false;
    }
    switch (constraint.getFirst().getType()) {
      case 9:
      case 19:
      case 24:
      case 61:
        return isPrimary;
      case 2:
      case 11:
      case 16:
      case 32:
        return !isPrimary;
      default:
        return false;
    }
  }

  private static boolean isHandleType(final int type) {
    return type == 61 || type == 16;
  }

  private static int getTypeFor(final boolean isPrimary) {
    return isPrimary ? 61 : 16;
  }

  private static int getOtherType(final boolean isPrimary) {
    return isPrimary ? 19 : 32;
  }

  private static Sample createEquation(final boolean isPrimary, final ConstraintSet set) {
    final Sample localConstraint;
    (localConstraint = new Sample()).setFirst(createNode(set, getOtherType(isPrimary)));
    return localConstraint;
  }

  /**
   * The first endpoint is named after the height source, while the second is a bare token of the
   * same type.
   */
  private static Sample createEquationWithTerm(final boolean isPrimary, final ConstraintSet set) {
    final Sample localConstraint;
    (localConstraint = new Sample()).setFirst(createNode(set, getTypeFor(isPrimary)));
    localConstraint.setSecond(new TextToken(getTypeFor(isPrimary)));
    return localConstraint;
  }

  /**
   * Every vertex lookup and every constraint addition in this builder goes through this solver.
   */
  private LayoutSolver getSystem() {
    return this.group.document.getChildren();
  }
}
