/*
 * Builds readable trace messages for layout and constraint solving: node names with border type
 * and key range, constraint changes, rule ranges and values, sizes, locations and a pre-order walk
 * of a shape tree. Every public method first checks the shared disabled flag, which starts true,
 * so no message is formatted until setDisabled(false) is called. Private static helpers turn
 * packed sizes, keys, rules and change kinds into text and are reused by the public methods. The
 * hooks onConstraintsEnd, onLayoutBegin, onConnectorsEnd and logException do nothing past that
 * check.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil2;

// =============================================================================
// Class: ConstraintTracer
// =============================================================================

final class ConstraintTracer
{
	public final void logParentConstraints(AnimationNode animation)
	{
		if (disabled) return;
		MessageFormatter.format("{0}: Applying parent constraints to children", formatDocument(animation));
	}

	public final void onConstraintsEnd()
	{
		if (disabled) return;
	}
	// Tracing is off by default; every log method returns early while this is set.
	private boolean disabled = true;

	public final void logConstraintChange(Keyframe constraint, int state)
	{
		if (disabled) return;

		// Argument order differs from display order: the state number {4} comes first in
		// parentheses, then the target's borders, the change kind, the variable description and
		// the keyframe time.
		MessageFormatter.format("({4}) {0}: {1} {2} = {3}",
				formatDocument(constraint.getTarget().getBorders()),
				describeChange(constraint),
				describeType(constraint.getTarget()),
				constraint.getTime(),
				state);
	}

	// -------------------------------------------------------------------------
	// Log: constraint state restored
	// -------------------------------------------------------------------------

	public final void logStateRestored(int state)
	{
		if (disabled) return;

		// The shown state is one less than the argument, so a call with 3 prints "(2)".
		MessageFormatter.format("Constraint state restored to ({0})", state - 1);
	}

	// -------------------------------------------------------------------------
	// Formatting helpers
	// -------------------------------------------------------------------------

	// -------------------------------------------------------------------------
	// AnimationNode description
	// -------------------------------------------------------------------------

	/**
	 * Formats an AnimationNode for trace output.
	 */
	private static String formatDocument(AnimationNode animation)
	{
		// A missing node gives the literal text "null", so tracing a node with no owner does not
		// fail.
		if (animation == null) return "null";
		// Gives "name, BorderType-range", with the range text from formatRange.
		return MessageFormatter.format("{0}, {1}-{2}",
				new Object[]{animation.getName(),
						Alignments.borderTypeName(animation.getBorder().getType()),
						formatRange(animation.getBorder().getOwner())});
	}

	private static String formatRange(Key range)
	{
		if (range == null) return "null";
		// IntKey: printed as is
		IntKey intKey = NodeUtils.castOrNull(range, IntKey.class);
		if (intKey != null) return intKey.toString();

		// Otherwise only the first and last two characters are shown
		String s = ((ObjectKey) range).toString();
		// The end index s.length() - 2 + 2 is just the length, so the second part is the last two
		// characters; "abcdef" prints as "ab..ef".
		return MessageFormatter.format("{0}..{1}", s.substring(0, 2), s.substring(s.length() - 2, s.length() - 2 + 2));
	}

	private static String describeType(ConstraintVariable type)
	{
		// Keyed variables are described by their token key rule, others by their type name alone.
		KeyedVariable listFormat = NodeUtils.castOrNull(type, KeyedVariable.class);
		if (listFormat != null) return formatRule(listFormat.getKey());
		return formatTypeName(type.getType());
	}

	private static String formatSize(float width, float height)
	{
		return MessageFormatter.format("({0:F2};{1:F2})", width, height);
	}

	private static String describeChange(Keyframe change)
	{
		// The first matching check wins, and any other keyframe type gives an empty string, so the
		// message has no change label.
		if (change instanceof FlagKeyframe) return "Algorithm change";
		if (change instanceof BooleanKeyframe) return "Rule change";
		if (change instanceof PeakKeyframe) return "Available extent";
		if (change instanceof ValueKeyframe) return "Parent sync";
		if (change instanceof FloatKeyframe) return "Push to children";
		return "";
	}

	/**
	 * Formats a TokenKey as 'Type-Scope[-ScopeName][-Modifier]', or as '[TypeName]' when its scope is 2.
	 */
	private static String formatRule(TokenKey key)
	{
		// Scope 2 skips the scope, scope name and modifier and gives just the quoted type name.
		if (key.getScope() == 2) return formatTypeName(key.getType());
		StringBuilder sb = new StringBuilder();
		NodeUtils.appendFormat(sb, "'{0}-{1}",
				new Object[]{Alignments.typeName(key.getType()), Alignments.scopeName(key.getScope())});

		// The optional parts are added only when present: a scope name with modifier 0 gives
		// 'Type-Scope-Name', and both gives 'Type-Scope-Name-Modifier'.
		if (StringUtil2.isNotEmpty(key.getScopeName()))
		{
			NodeUtils.append(sb, "-");
			NodeUtils.append(sb, key.getScopeName());
		}
		if (key.getModifier() != 0)
		{
			NodeUtils.append(sb, "-");
			NodeUtils.append(sb, Alignments.modifierName(key.getModifier()));
		}
		NodeUtils.append(sb, "'");
		return sb.toString();
	}

	/**
	 * Formats a type as '[TypeName]'.
	 */
	private static String formatTypeName(int type)
	{
		return MessageFormatter.format("'{0}'", Alignments.typeName(type));
	}

	public final void logLayingOutChildren(AnimationNode animation)
	{
		if (disabled) return;
		MessageFormatter.format("{0}: Laying out children", formatDocument(animation));
	}

	public final void onLayoutBegin()
	{
		if (disabled) return;
	}

	public final void logStartLayout(AnimationNode animation, long targetSize)
	{
		if (disabled) return;
		// The packed size holds the width as float bits in its low 32 bits, and FloatUtil.unpackY
		// reads the height.
		logStartLayoutSize(animation, Float.intBitsToFloat((int) targetSize), FloatUtil.unpackY(targetSize));
	}

	private void logStartLayoutSize(AnimationNode animation, float width, float height)
	{
		if (disabled) return;
		MessageFormatter.format("{0}: Start layout to size {1}", formatDocument(animation), formatSize(width, height));
	}

	/**
	 * Logs the result extent after a layout pass, and whether the text did fit.
	 */
	public final void logLayoutFinished(AnimationNode animation)
	{
		if (disabled) return;
		// isEnabled is the fit result, so a fitting layout reads "text fit" and a failed one "text
		// NOT fit".
		MessageFormatter.format("{0}: Layout finished. Result size {1}, text {2}fit",
				new Object[]{formatDocument(animation),
						formatSizeLong(animation.getExtent()),
						(animation.isEnabled() ? "" : "NOT ")});
	}

	// -------------------------------------------------------------------------
	// Log: scaling algorithm step (before/after size)
	// -------------------------------------------------------------------------

	public final void logScalingAlgorithm(AnimationNode animation, long before, long after)
	{
		if (disabled) return;
		// Both sizes are packed longs in the same layout as in logStartLayout, shown as "(W;H)".
		MessageFormatter.format("{0}: Scaling algorithm from {1} to {2}",
				new Object[]{formatDocument(animation),
						formatSizeLong(before),
						formatSizeLong(after)});
	}

	// -------------------------------------------------------------------------
	// Log: initial rule range
	// -------------------------------------------------------------------------

	/**
	 * Logs the value range a rule is applied with.
	 */
	public final void logRuleRange(TokenKey rule, float min, float max)
	{
		if (disabled) return;

		// The range bounds are passed as floats unformatted, unlike the F2 sizes elsewhere.
		MessageFormatter.format("Applying rule to {0}. Range from {1} to {2}",
				new Object[]{formatRule(rule), min, max});
	}

	// -------------------------------------------------------------------------
	// Log: rule value calculation
	// -------------------------------------------------------------------------

	public final void logRuleValue(TokenKey rule, float value)
	{
		if (disabled) return;
		MessageFormatter.format("Rule on {0} calculated. Value set to {1}",
				formatRule(rule), value);
	}

	// -------------------------------------------------------------------------
	// Log: laying out connectors
	// -------------------------------------------------------------------------

	public final void logLayingOutConnectors(AnimationNode animation)
	{
		if (disabled) return;
		MessageFormatter.format("{0}: Laying out connectors", formatDocument(animation));
	}

	public final void onConnectorsEnd()
	{
		if (disabled) return;

	}

	// -------------------------------------------------------------------------
	// Log: location of a node
	// -------------------------------------------------------------------------

	public final void logLocation(AnimationNode animation, RectF location)
	{
		if (disabled) return;
		MessageFormatter.format("{0}: Location {1}", formatDocument(animation), formatRect(location));
	}

	private static String formatRect(RectF r)
	{
		// The rectangle prints as left, top, width, height, not as two corners.
		return MessageFormatter.format("({0:F2};{1:F2};{2:F2};{3:F2})",
				r.getLeft(), r.getTop(), r.getWidth(), r.getHeight());
	}

	/**
	 * Formats a packed-long size as "(W;H)" with 2 decimal places.
	 */
	private static String formatSizeLong(long size)
	{
		return formatSize(Float.intBitsToFloat((int) size), FloatUtil.unpackY(size));
	}

	public final void logTree(ShapeElement root)
	{
		// The only entry into the recursion; logTreeNode is static and has no flag check of its
		// own.
		if (disabled) return;
		logTreeNode(root);
	}

	/**
	 * Recursively formats the owner of every node of the tree, pre-order.
	 */
	private static void logTreeNode(ShapeElement ro)
	{
		// Each node's owner is formatted before its children, giving pre-order; the recursion
		// depth follows the tree depth.
		formatDocument(ro.owner);
		for (ShapeElement child : ro.children)
		{
			logTreeNode(child);
		}
	}

	public final void logException(Exception exception)
	{
		if (disabled) return;
	}

	/**
	 * The only way to turn tracing on or off; it affects every log method of this instance.
	 */
	public final void setDisabled(boolean value)
	{
		disabled = value;
	}

}
