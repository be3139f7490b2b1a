/*
 * Translates one ShapeElement's effects and extensions into variables, limits and ratio links on
 * the owner's ConstraintGraph. buildBounds must run first: it registers keyed and auto-created
 * indexed variables, and addConstraint throws for any token still unresolved. buildAnchors and
 * markUsedStarts append extensions and call markUsed on child builders from the map, so they
 * belong before those children build. buildConstraints then emits SolverLink and SolverConstraint
 * objects and seeds the graph, and buildSizes adds WeightedEdge records. usedStarts and usedEnds
 * act as type sets: only key presence is read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class SolverBuilder
{
	private ShapeElement system;
	private IntMap usedStarts;
	private IntMap usedEnds;

	public SolverBuilder(ShapeElement node)
	{
		this.usedStarts = new IntMap();
		this.usedEnds = new IntMap();
		this.system = node;
	}

	/**
	 * Ensures both tokens of every effect, operator-0 ones included, but enables keyed variables
	 * only for effects with a non-zero operator.
	 */
	public final void buildBounds()
	{
		for (CurvePoint line : system.effects.getItems())
		{
			this.ensureNode(line.getFirst());
			this.ensureNode(line.getSecond());
			if (line.getOperator() == 0)
				continue;
			this.enableIfPresent(line.getFirst());
			this.enableIfPresent(line.getSecond());
		}
	}

	private void enableIfPresent(TokenKey var)
	{
		if (isIndexed(var))
			return;
		KeyedVariable entry = this.getSolver().getKeyed(var);
		if (entry != null)
			entry.setEnabled(true);
	}

	/**
	 * Ensures that the specified variable has an instance registered, if it
	 * should be registered on this solver system.
	 */
	private void ensureNode(TokenKey var)
	{
		// Type 0 marks an absent token, such as the missing second token of a single-value
		// constraint.
		if (var.getType() == 0)
			return;
		if (isIndexed(var))
		{
			// Indexed variables are created only for auto-created types and at most once per type;
			// other indexed types must already exist on the graph.
			if (!NodeUtils.isAutoCreatedType(var.getType()))
				return;
			if (this.getSolver().getIndexed(var.getType()) != null)
				return;
			this.getSolver().createIndexed(var.getType());
		}
		else if (this.getSolver().getKeyed(var) == null)
		{
			// The new keyed variable is registered before its entries are filled from the matching
			// visible systems.
			BoundedItem layout = new BoundedItem(var, this.system.owner);
			this.getSolver().putKeyed(layout);
			NodeUtils.addAll(layout.getEntries(), this.collectCandidates(layout.getKey()));
		}
	}

	private ArrayList<SolverVariable> collectCandidates(TokenKey var)
	{
		ArrayList<SolverVariable> names = new ArrayList<SolverVariable>();
		// Only tokens with scope 0 pass true to collectVisible. A system contributes when its
		// owner passes matchesScope and has an indexed variable of the token's type.
		for (ShapeElement node : this.system.collectVisible(var.getScope() == 0))
		{
			if (!matchesScope(node.owner, var))
				continue;
			SolverVariable entry = node.owner.getAnimations()
			        .getIndexed(var.getType());
			if (entry == null)
				continue;
			NodeUtils.add(names, entry);
		}

		return names;
	}

	private static boolean matchesScope(AnimationNode sec, TokenKey variable)
	{
		// A non-empty scope name must equal the section name. Modifier 0 then accepts the section;
		// otherwise the section's first point type must be an allowed transition, and a section
		// without points is rejected.
		if (StringUtil2.isNotEmpty(variable.getScopeName()))
			if (!MessageFormatter.areEqual(variable.getScopeName(), sec.getName()))
				return false;
		if (variable.getModifier() == 0)
			return true;
		if (sec.getPoints().size() == 0)
			return false;
		return DataModel.isAllowedTransition(variable.getModifier(),
		        sec.getPoints().get(0).getType());
	}

	/**
	 * Stores the type as a key in usedEnds. isEndUsed reads only key presence, so the 0 value
	 * plays no part and the type counts as used from then on.
	 */
	public final void clearUsedEnd(int type)
	{
		this.usedEnds.set(type, 0);
	}

	/**
	 * For each supported keyed constraint whose first token is a BoundedItem, marks each entry's
	 * type as used in the builder of that entry's section. The map must contain every such
	 * section.
	 */
	public final void markUsedStarts(HashMap<AnimationNode, ShapeElement> map)
	{
		for (CurvePoint effect : this.system.effects.getItems())
		{
			if (!isStartDirect(effect) || !isSupportedOp(effect))
				continue;
			BoundedItem entry = NodeUtils.safeCast(this.resolveVariable(effect.getFirst()),
			        BoundedItem.class);
			if (entry == null)
				continue;
			for (SolverVariable var : entry.getEntries())
			{
				ShapeElement child = map.get(var.getBorders());
				child.handler.markUsed(var.getType());
			}
		}
	}

	/**
	 * Marks the type in both sets, so this builder skips its own indexed constraints and fixed
	 * extensions for that type.
	 */
	private void markUsed(int type)
	{
		this.usedStarts.set(type, 0);
		this.clearUsedEnd(type);
	}

	public final void buildConstraints()
	{
		// Effects are processed before extensions, and seeding runs only after both are in the
		// graph.
		for (CurvePoint pair : this.system.effects.getItems())
			this.addConstraint(pair);
		for (CurvePoint constraint : this.system.extensions)
			this.addFixedOrRatio(constraint);
		this.getSolver().seedAll();
	}

	private void addConstraint(CurvePoint constraint)
	{
		// Every first token, and any present second token, must already resolve; buildBounds
		// ensures this for effect tokens.
		if (this.resolveVariable(constraint.getFirst()) == null)
			throw new IllegalStateException("Invalid constraint.");
		if (hasSecondNode(constraint)
				&& this.resolveVariable(constraint.getSecond()) == null)
			throw new IllegalStateException("Invalid constraint.");
		// Indexed constraints on a type that another builder claimed through markUsed are dropped.
		if (this.hasUsedStart(constraint))
			return;
		if (isSingleNode(constraint))
			this.addBoundFromValue(constraint);
		else
			this.addOperatorConstraint(constraint);
	}

	private boolean hasUsedStart(CurvePoint constraint)
	{
		if (!isIndexed(constraint.getFirst()))
			return false;
		if (!isSupportedOp(constraint))
			return false;
		return this.usedStarts.containsKey(constraint.getFirst().getType());
	}

	private void addBoundFromValue(CurvePoint constraint)
	{
		if (!isSupportedOp(constraint))
			return;
		this.addLimit(constraint.getFirst(), (float) constraint.getValue());
	}

	private void addOperatorConstraint(CurvePoint constraint)
	{
		TokenKey var1 = constraint.getFirst();
		TokenKey var2 = constraint.getSecond();
		float factor = (float) constraint.getFactor();
		// Operator 0 links var1 to var2 on the start side. Operator 1 makes them proportional on
		// both sides in both directions: factor 2 gives var1 = 2 * var2 and var2 = 0.5 * var1.
		// Operator 2 links var2 to var1 by the inverse factor on the end side. Operator 3 links
		// var1 to var2 on the end side.
		switch (constraint.getOperator())
		{
			case 0:
				this.addRatioLink(var1, var2, factor, true);
				break;
			case 1:
				this.addRatioLink(var1, var2, factor, true);
				this.addRatioLink(var1, var2, factor, false);
				this.addRatioLink(var2, var1, 1 / factor, true);
				this.addRatioLink(var2, var1, 1 / factor, false);
				break;
			case 2:
				this.addRatioLink(var2, var1, 1 / factor, false);
				break;
			case 3:
				this.addRatioLink(var1, var2, factor, false);
				break;
			default:
				throw new IllegalStateException("Unexpected boolean operator.");
		}
	}

	private void addLimit(TokenKey var, float value)
	{
		ConstraintVariable layout = this.resolveVariable(var);
		// Indexed types that NodeUtils marks unlimited get no limit.
		if (isIndexed(var) && NodeUtils.isUnlimitedType(var.getType()))
			return;
		NodeUtils.add(this.getSolver().getEdges(), new SolverLink(layout, value));
	}

	private void addRatioLink(TokenKey start, TokenKey end, float ratio,
	        boolean startMargin)
	{
		ConstraintVariable var1 = this.resolveVariable(start);
		ConstraintVariable var2 = this.resolveVariable(end);
		NodeUtils.add(this.getSolver().getLinks(), new SolverConstraint(var1, var2, ratio, startMargin));
	}

	private void addFixedOrRatio(CurvePoint constraint)
	{
		// An extension is ignored when its first token's end is already used or already
		// constrained by a supported effect, so effects take precedence over extensions.
		if (this.isEndUsed(constraint.getFirst()))
			return;
		if (isSingleNode(constraint))
			this.addLimit(constraint.getFirst(), (float) constraint.getValue());
		else
			this.addRatioLink(constraint.getFirst(), constraint.getSecond(),
			        (float) constraint.getFactor(), true);
	}

	public final void buildSizes()
	{
		for (DataPoint item : this.system.geometry.getPoints())
		{
			// Geometry points whose anchor has no variable in the graph are skipped.
			ConstraintVariable var = this.getSolver().lookup(item.getAnchor());
			if (var == null)
				continue;
			NodeUtils.add(this.getSolver().getRecords(), new WeightedEdge(var,
			        item.getLowerBound(), item.getUpperBound(), item.getValue(),
			        item.getAnchor()));
		}
	}

	private static boolean hasSecondNode(CurvePoint constraint)
	{
		if (constraint.getSecond().getType() != 0)
			return true;
		return false;
	}

	private static boolean isSingleNode(CurvePoint equation)
	{
		if (!hasSecondNode(equation))
			return true;
		return false;
	}

	private static boolean isIndexed(TokenKey var)
	{
		if (var.getScope() == 2)
			return true;
		return false;
	}

	private static boolean isStartDirect(CurvePoint constraint)
	{
		if (!isIndexed(constraint.getFirst()))
			return true;
		return false;
	}

	private static boolean isSupportedOp(CurvePoint constraint)
	{
		// Only operators 0 and 1 count, and a keyed single-token operator-1 constraint with value
		// 0 is treated as a no-op.
		if (isNoOpConstraint(constraint))
			return false;
		if (constraint.getOperator() != 1 && constraint.getOperator() != 0)
			return false;
		return true;
	}

	private static boolean isNoOpConstraint(CurvePoint constraint)
	{
		if (isStartDirect(constraint) && constraint.getOperator() == 1
				&& isSingleNode(constraint)
		        && DoubleUtil.areEqual(constraint.getValue(), 0.0))
			return true;
		return false;
	}

	private ConstraintVariable resolveVariable(TokenKey var)
	{
		if (var.getType() == 0)
			return null;
		if (isIndexed(var))
			return this.getSolver().getIndexed(var.getType());
		return this.getSolver().getKeyed(var);
	}

	private boolean isEndUsed(TokenKey var)
	{
		// An indexed token counts as used when its type is in usedEnds or a supported indexed
		// effect has that type. A keyed token counts as used when any supported effect's first
		// token matches it.
		if (isIndexed(var))
		{
			if (this.usedEnds.containsKey(var.getType()))
				return true;
			return this.hasIndexedConstraint(var.getType());
		}
		return this.hasKeyedConstraint(var);
	}

	private boolean hasIndexedConstraint(int type)
	{
		for (CurvePoint pair : this.system.effects.getItems())
		{
			if (!isIndexed(pair.getFirst()))
				continue;
			if (!isSupportedOp(pair))
				continue;
			if (pair.getFirst().getType() == type)
				return true;
		}

		return false;
	}

	private boolean hasKeyedConstraint(TokenKey var)
	{
		for (CurvePoint entry : this.system.effects.getItems())
		{
			if (!isSupportedOp(entry))
				continue;
			if (entry.getFirst().sameAs(var))
				return true;
		}

		return false;
	}

	private static final int EndStartType = 2;
	private static final int TopLeftAnchorType = 16;
	private static final int BottomLeftStartType = 19;
	private static final int TopAnchorType = 9;
	private static final int TopAnchorEndType = 61;
	private static final int SouthAnchorStartType = 24;
	private static final int RightAnchorEndType = 63;
	private static final int OuterRightTopStartType = 34;
	private static final int RightAnchorType = 10;
	private static final int LeftStartType = 18;
	private static final int BottomRightEndType = 7;
	private static final int TopRightEndType = 21;
	private static final int LeftAnchorType = 11;
	private static final int BottomAnchorType = 32;
	private static final int MarkerLeftHorzType = 12;
	private static final int TopRightStartType = 26;

	public final void buildAnchors(HashMap<AnimationNode, ShapeElement> map)
	{
		// The owner must be a TableLayout. Each page layout gets start/end pairs for both
		// directions, then eight fixed anchor extensions, each with only a first token scoped to
		// the layout's height source name.
		TableLayout node = (TableLayout) this.system.owner;
		for (ConstraintSet layout : node.pageMap.values())
		{
			this.addPairConstraints(layout, true, map);
			this.addPairConstraints(layout, false, map);
			this.addAnchor(layout, RightAnchorEndType);
			this.addAnchor(layout, TopRightEndType);
			this.addAnchor(layout, RightAnchorType);
			this.addAnchor(layout, TopRightStartType);
			this.addAnchor(layout, LeftStartType);
			this.addAnchor(layout, OuterRightTopStartType);
			this.addAnchor(layout, MarkerLeftHorzType);
			this.addAnchor(layout, BottomRightEndType);
		}
	}

	private void addAnchor(ConstraintSet layout, int type)
	{
		CurvePoint constraint = new CurvePoint();
		constraint.setFirst(anchorToken(layout, type));
		NodeUtils.add(this.system.extensions, constraint);
	}

	private static TokenKey anchorToken(ConstraintSet layout, int type)
	{
		return new TokenKey(type, 0, layout.getHeightSource()
		        .getName());
	}

	private void addPairConstraints(ConstraintSet layout, boolean fromSouth,
	        HashMap<AnimationNode, ShapeElement> map)
	{
		ShapeElement child = map.get(layout.getHeightSource());
		int type2 = 0;
		int type3 = 0;
		// Collects the first two distinct first-token types among supported effects that match
		// this layout and direction; a third distinct type is never examined.
		for (CurvePoint cnst : this.system.effects.getItems())
		{
			if (!matchesAnchor(cnst, layout, fromSouth))
				continue;
			if (!isSupportedOp(cnst))
				continue;
			if (type2 == 0)
				type2 = cnst.getFirst().getType();
			else if (cnst.getFirst().getType() != type2)
			{
				type3 = cnst.getFirst().getType();
				break;
			}
		}

		boolean addEnd;
		int start, end;
		// With no match, the default start and end anchors are used. With one non-end type, the
		// default end anchor completes the pair. With one end type, the default start anchor is
		// added as an extension. With two types, both are used and no end anchor is added. For
		// example, fromSouth with a single SouthAnchorStartType match gives start
		// SouthAnchorStartType and end TopAnchorEndType.
		if (type2 == 0)
		{
			addEnd = true;
			start = startAnchorType(fromSouth);
			NodeUtils.add(this.system.extensions, startAnchor(
			        fromSouth, layout));
			end = endAnchorType(fromSouth);
		}
		else if (type3 == 0)
		{
			addEnd = !isEndType(type2);
			if (addEnd)
			{
				start = type2;
				end = endAnchorType(fromSouth);
			}
			else
			{
				// the found end type keeps the first slot, the start anchor takes the second
				start = type2;
				end = startAnchorType(fromSouth);
				NodeUtils.add(this.system.extensions, startAnchor(
				        fromSouth, layout));
			}
		}
		else
		{
			addEnd = false;
			start = type2;
			end = type3;
		}

		layout.setTypes(start, end, fromSouth);
		// If the child system already constrains the end anchor type itself, no extension is
		// added. In every other case the child's end anchor type is marked used, so the child
		// drops its own constraints on it.
		if (addEnd && child.handler.hasIndexedConstraint(endAnchorType(fromSouth)))
			addEnd = false;
		else
			child.handler.markUsed(endAnchorType(fromSouth));
		if (addEnd)
			NodeUtils.add(this.system.extensions, endAnchor(
			        fromSouth, layout));
	}

	private static boolean matchesAnchor(CurvePoint constraint, ConstraintSet layout,
	        boolean fromSouth)
	{
		// Only scope-0 tokens scoped to the layout's height source name match. The first four
		// listed types match when fromSouth is false, and the other four when it is true.
		if (constraint.getFirst().getScope() != 0)
			return false;
		if (!MessageFormatter.areEqual(constraint.getFirst().getScopeName(), layout
		        .getHeightSource().getName()))
			return false;
		switch (constraint.getFirst().getType())
		{
			case EndStartType:
			case LeftAnchorType:
			case TopLeftAnchorType:
			case BottomAnchorType:
				return !fromSouth;
			case TopAnchorType:
			case BottomLeftStartType:
			case SouthAnchorStartType:
			case TopAnchorEndType:
				return fromSouth;
			default:
				return false;
		}
	}

	private static boolean isEndType(int type)
	{
		if (type == TopAnchorEndType || type == TopLeftAnchorType)
			return true;
		return false;
	}

	private static int endAnchorType(boolean fromSouth)
	{
		return fromSouth ? TopAnchorEndType : TopLeftAnchorType;
	}

	private static int startAnchorType(boolean fromSouth)
	{
		return fromSouth ? BottomLeftStartType : BottomAnchorType;
	}

	private static CurvePoint startAnchor(boolean fromSouth, ConstraintSet layout)
	{
		CurvePoint item = new CurvePoint();
		item.setFirst(anchorToken(layout, startAnchorType(fromSouth)));
		return item;
	}

	private static CurvePoint endAnchor(boolean fromSouth, ConstraintSet layout)
	{
		// Pairs the layout-scoped end anchor token with a token that carries only the end anchor
		// type, so addFixedOrRatio turns the pair into a start-side ratio link.
		CurvePoint item = new CurvePoint();
		item.setFirst(anchorToken(layout, endAnchorType(fromSouth)));
		item
		        .setSecond(new TokenKey(endAnchorType(fromSouth)));
		return item;
	}

	private ConstraintGraph getSolver()
	{
		return this.system.owner.getAnimations();
	}
}
