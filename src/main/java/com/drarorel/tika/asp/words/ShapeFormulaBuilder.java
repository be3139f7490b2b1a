/*
 * Turns a shape's stored guide formulas into Formula objects keyed by newly allocated integer ids,
 * starting from one guide and walking every guide it references. walkFormula first lets
 * expandFormula split types 14 and 15 into chains of simpler formulas kept in extraFormulas, the
 * last of which replaces the original index. buildFormula then reads each argument as a literal, a
 * shape-derived parameter from resolveParameter, or a reference to another guide. References are
 * walked depth first and renamed by assignNamedRef to T plus the target's id, after which
 * setFormulaText fills each formula's format string. idMap, nextId and extraCount persist across
 * calls, so ids and synthetic indices keep growing for the builder's lifetime.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ShapeFormulaBuilder
{
	/**
	 * Synthetic formulas get indices from formulas.length upward, after every original guide; a
	 * replacement for an original index is put in extraFormulas under that index and shadows the
	 * guide.
	 */
	ShapeFormulaBuilder(Shape shape, int nextId)
	{
		this.nextId = nextId;
		formulas = shape.getGuides();
		this.shape = shape;
		idMap = new IntMap();
		extraFormulas = new IdMap2<ShapeFormula>();
		extraCount = formulas != null ? formulas.length : 0;
	}

	final IntKeyMap<Formula> collectFormulas(int index)
	{
		// Returns an empty map when the shape has no guides or the index is outside 0..length-1;
		// the root walk passes no parent and slot 0, so the starting formula itself is never
		// renamed into anything.
		IntKeyMap result = new IntKeyMap();
		if (formulas == null)
		{
			return result;
		}
		else if (index >= 0 && index <= formulas.length - 1)
		{
			walkFormula((Formula)null, result, index, 0);
			return result;
		}
		else
		{
			return result;
		}
	}

	final int allocateId()
	{
		// Shares the counter that walkFormula and assignNamedRef use, so an id taken here never
		// matches a formula id.
		return nextId++;
	}

	// A reference to another formula is stored as its index plus 1024.
	final int resolveParameter(int param, boolean isFormulaRef)
	{
		// Without the reference flag, param is a code for a shape value: 327 to 334 read
		// adjustment values 1 to 8, and 320 and 321 add half of the 322 and 323 values to the
		// layout origin by integer division, so origin X 100 with a 322 value of 51 gives 100 + 25
		// = 125; any other unlisted code warns and yields 0.
		if (isFormulaRef)
		{
			return param - 1024;
		}

		switch (param)
		{
			case 320:
				return shape.getLayoutOriginX() + shape.getPictureTypeAttr() / 2;
			case 321:
				return shape.getLayoutOriginY() + shape.getCropModeAttr() / 2;
			case 322:
				return shape.getPictureTypeAttr();
			case 323:
				return shape.getCropModeAttr();
			case 327:
				return shape.getAdjustmentValue(1);
			case 328:
				return shape.getAdjustmentValue(2);
			case 329:
				return shape.getAdjustmentValue(3);
			case 330:
				return shape.getAdjustmentValue(4);
			case 331:
				return shape.getAdjustmentValue(5);
			case 332:
				return shape.getAdjustmentValue(6);
			case 333:
				return shape.getAdjustmentValue(7);
			case 334:
				return shape.getAdjustmentValue(8);
			case 339:
				return shape.getWrapDistanceTop();
			case 340:
				return shape.getWrapDistanceBottom();
			case 508:
				return shape.getStroked() ? 1 : 0;
			case 1271:
				// The stroke weight is truncated to int before pointToPixel, so any fraction is
				// lost before conversion.
				return (int)ConvertUtil.pointToPixel((int)shape.getStrokeWeight());
			case 1272:
				return (int)ConvertUtil.pointToPixel(shape.getWidth());
			case 1273:
				return (int)ConvertUtil.pointToPixel(shape.getHeight());
			case 1276:
				return NodeUtils.toInt(shape.getWidth());
			case 1277:
				return NodeUtils.toInt(shape.getHeight());
			case 1278:
				return NodeUtils.toInt(shape.getWidth() * 0.5D);
			case 1279:
				return NodeUtils.toInt(shape.getHeight() * 0.5D);
			default:
				com.drarorel.tika.asp.words.NodeUtils.warn(shape.getDocument().getWarningCallback(), WarningType.MINOR_FORMATTING_LOSS, WarningSource.SHAPES, "Calculated parameter of an unexpected type was replaced with value.");
				return 0;
		}
	}

	static int findMaxTIndex(AdjustmentSet adjustments)
	{
		// Only names that start with T and have a non-empty remainder are parsed; a bare T or a
		// remainder that parses to NaN is skipped, and with no qualifying entry the result stays
		// 0.
		int maxIndex = 0;

		for (AdjustmentEntry entry : adjustments.getEntries())
		{
			if (StringUtil2.startsWith(entry.getName(), "T"))
			{
				int start = 1;
				int length = entry.getName().length();
				String digits;
				if (start < length)
				{
					// Takes everything from index 1 to the end of the name.
					digits = entry.getName().substring(start, start + (length - start));
				}
				else
				{
					digits = "";
				}

				if (StringUtil2.isNotEmpty(digits))
				{
					double value = IntParser.parseDouble(digits);
					if (!Double.isNaN(value))
					{
						int index = IntParser.toInt((long)value, 1);
						if (maxIndex < index)
						{
							maxIndex = index;
						}
					}
				}
			}
		}

		return maxIndex;
	}

	static String makeTName(int index)
	{
		// Builds the reference name that assignNamedRef writes into a parent's slot, T followed by
		// the id.
		return MessageFormatter.format("T{0}", index);
	}

	final IntMap getIdMap()
	{
		return idMap;
	}

	private void walkFormula(Formula parent, IntKeyMap<Formula> result, int index, int slot)
	{
		// For types 14 and 15 the list holds the helper indices first and the original index last,
		// so each helper is built and given an id before the replacement that references it; any
		// other type gives just [index].
		int[] indices = expandFormula(getFormulaAt(index), index);

		for (int i = 0; i < indices.length; ++i)
		{
			int current = indices[i];
			// Already built or still in progress: only link the parent to its T name, which is
			// also what stops a cycle of references from recursing forever.
			if (idMap.containsKey(current))
			{
				assignNamedRef(parent, current, slot);
			}
			else
			{
				ShapeFormula source = getFormulaAt(current);
				Formula formula = buildFormula(source);
				// -1 marks the index as in progress before its references are walked; if a cycle
				// returns here, assignNamedRef gives it a real id, which the check below then
				// reuses instead of allocating a second one.
				idMap.set(current, -1);
				if (source.isFlagA())
				{
					// A flagged slot holding 1024..1151 is a reference, walked with this formula
					// as parent and the slot number so the child is named into slot 1, 2 or 3;
					// sizeB 1027, for example, walks index 3.
					if (!isNotConstant(source.sizeB))
					{
						walkFormula(formula, result, resolveParameter(source.sizeB, true), 1);
					}
				}

				if (source.isFlagB())
				{
					if (!isNotConstant(source.sizeC))
					{
						walkFormula(formula, result, resolveParameter(source.sizeC, true), 2);
					}
				}

				if (source.isFlagC())
				{
					if (!isNotConstant(source.sizeD))
					{
						walkFormula(formula, result, resolveParameter(source.sizeD, true), 3);
					}
				}

				int id;
				if ((id = idMap.get(current)) < 0)
				{
					id = nextId++;
				}

				// The formula is added only after its references are walked, then linked to its
				// own parent, and only then given its text, because the walks above have renamed
				// its parts.
				result.add(id, formula);
				idMap.set(current, id);
				assignNamedRef(parent, current, slot);
				setFormulaText(formula);
			}
		}
	}

	/**
	 * The formula's name still holds the format string from createOperation, such as "min {0}
	 * {1}", and is replaced by the text with the current parts filled in.
	 */
	private static void setFormulaText(Formula formula)
	{
		FormulaValue value;
		if ((value = NodeUtils.asType(formula, FormulaValue.class)) != null)
		{
			formula.setName(MessageFormatter.format(formula.getName(), value.getFormulaPart()));
		}

		BinaryFormula binary;
		if ((binary = NodeUtils.asType(formula, BinaryFormula.class)) != null)
		{
			formula.setName(MessageFormatter.format(formula.getName(), binary.getOperand1(), binary.getOperand2()));
		}

		FormulaExpression expression;
		if ((expression = NodeUtils.asType(formula, FormulaExpression.class)) != null)
		{
			formula.setName(MessageFormatter.format(formula.getName(), new Object[]{expression.getFirstPart(), expression.getSecondPart(), expression.getThirdPart()}));
		}

	}

	private ShapeFormula getFormulaAt(int index)
	{
		// Entries in extraFormulas, whether synthetic or replacements, take precedence over the
		// original guide at the same index.
		return extraFormulas.containsKey(index) ? extraFormulas.get(index) : formulas[index];
	}

	private void assignNamedRef(Formula parent, int index, int slot)
	{
		// The root call (slot 0) or a null parent links nothing; each formula kind then takes only
		// the slots its format uses, one for FormulaValue, two for BinaryFormula and three for
		// FormulaExpression.
		if (slot <= 3 && slot > 0)
		{
			if (parent != null)
			{
				int id;
				// A target still in progress holds -1 and gets its id here, early, so the parent
				// can name it; walkFormula later keeps that same id.
				if ((id = idMap.get(index)) < 0)
				{
					idMap.set(index, nextId);
					id = nextId++;
				}

				String name = makeTName(id);
				FormulaValue value;
				if ((value = NodeUtils.asType(parent, FormulaValue.class)) != null && slot == 1)
				{
					value.setFormulaPart(name);
				}

				BinaryFormula binary;
				if ((binary = NodeUtils.asType(parent, BinaryFormula.class)) != null)
				{
					if (slot == 1)
					{
						binary.setOperand1(name);
					}
					else if (slot == 2)
					{
						binary.setOperand2(name);
					}
				}

				FormulaExpression expression;
				if ((expression = NodeUtils.asType(parent, FormulaExpression.class)) != null)
				{
					if (slot == 1)
					{
						expression.setFirstPart(name);
					}
					else if (slot == 2)
					{
						expression.setSecondPart(name);
					}
					else if (slot == 3)
					{
						expression.setThirdPart(name);
					}
				}

			}
		}
	}

	private Formula buildFormula(ShapeFormula source)
	{
		// A flagged slot outside 1024..1151 becomes a shape parameter, a flagged slot inside it
		// stays as the raw number until assignNamedRef renames it, and an unflagged slot is a
		// literal passed through normalizeAngle.
		int first = source.sizeB;
		int second = source.sizeC;
		int third = source.sizeD;
		if (source.isFlagA())
		{
			if (isNotConstant(source.sizeB))
			{
				first = resolveParameter(source.sizeB, false);
			}
		}

		if (source.isFlagB())
		{
			if (isNotConstant(source.sizeC))
			{
				second = resolveParameter(source.sizeC, false);
			}
		}

		if (source.isFlagC())
		{
			if (isNotConstant(source.sizeD))
			{
				third = resolveParameter(source.sizeD, false);
			}
		}

		if (!source.isFlagA())
		{
			first = normalizeAngle(first);
		}

		if (!source.isFlagB())
		{
			second = normalizeAngle(second);
		}

		if (!source.isFlagC())
		{
			third = normalizeAngle(third);
		}

		String firstText = IntParser.formatInt(first);
		String secondText = IntParser.formatInt(second);
		String thirdText = IntParser.formatInt(third);
		return createOperation(source.sizeA, firstText, secondText, thirdText);
	}

	private static int normalizeAngle(int value)
	{
		// Reduces the magnitude mod 65536: 70000 gives 4464, -1 gives 65535, and a negative
		// multiple such as -65536 gives 65536 rather than 0.
		int remainder = Math.abs(value) % 65536;
		if (value >= 0)
		{
			return remainder;
		}
		else
		{
			return 65536 - remainder;
		}
	}

	/**
	 * Each code picks a format string and an evaluator; buildArgs leaves args[0] empty and puts
	 * the parts at 1 to 3. Types 14 and 15 never arrive here from walkFormula, since expandFormula
	 * has already rewritten them into types 0, 1 and 13.
	 */
	private Formula createOperation(int operation, String first, String second, String third)
	{
		String format = "";
		Object result = null;
		String[] args = null;
		switch (operation)
		{
			case 0:
				format = "+- {0} {1} {2}";
				args = buildArgs(first, second, third);
				result = new FormulaExpression(args, new DocxPartWriter(), format);
				break;
			case 1:
				format = "*/ {0} {1} {2}";
				args = buildArgs(first, second, third);
				// A zero divisor becomes 0 / 1.
				if (IntParser.parseInt(third) == 0)
				{
					// For example, the parts 5, 7, 0 become 5, 0, 1.
					args[2] = "0";
					args[3] = "1";
				}

				result = new FormulaExpression(args, new ProportionCalculator(), format);
				break;
			case 2:
				format = "+/ {0} {1} {2}";
				// This code always gets 2 as its third part, whatever the guide held.
				args = buildArgs(first, second, "2");
				result = new FormulaExpression(args, new OoxmlPartWriter(), format);
				break;
			case 3:
				format = "abs {0}";
				args = buildArgs(first, (String)null, (String)null);
				result = new FormulaValue(args, new AbsFunction(), format);
				break;
			case 4:
				format = "min {0} {1}";
				args = buildArgs(first, second, (String)null);
				result = new BinaryFormula(args, new MinFunction(), format);
				break;
			case 5:
				format = "max {0} {1}";
				args = buildArgs(first, second, (String)null);
				result = new BinaryFormula(args, new MaxOperator(), format);
				break;
			case 6:
				format = "?: {0} {1} {2}";
				args = buildArgs(first, second, third);
				result = new FormulaExpression(args, new SignSelector(), format);
				break;
			case 7:
				format = "mod {0} {1} {2}";
				args = buildArgs(first, second, third);
				result = new FormulaExpression(args, new ModFunction(), format);
				break;
			case 8:
				format = "at2 {0} {1}";
				args = buildArgs(first, second, (String)null);
				result = new BinaryFormula(args, new TextJustifier(), format);
				break;
			case 9:
				format = "sin {0} {1}";
				args = buildArgs(first, second, (String)null);
				result = new BinaryFormula(args, new SinEvaluator(), format);
				break;
			case 10:
				format = "cos {0} {1}";
				args = buildArgs(first, second, (String)null);
				result = new BinaryFormula(args, new CosineScaler(), format);
				break;
			case 11:
				format = "cat2 {0} {1} {2}";
				args = buildArgs(first, second, third);
				result = new FormulaExpression(args, new CosineAtan2Scaler(), format);
				break;
			case 12:
				format = "sat2 {0} {1} {2}";
				args = buildArgs(first, second, third);
				result = new FormulaExpression(args, new SinAtan2Evaluator(), format);
				break;
			case 13:
				format = "sqrt {0}";
				args = buildArgs(first, (String)null, (String)null);
				result = new FormulaValue(args, new SqrtFunction(), format);
				break;
			case 16:
				format = "tan {0} {1}";
				args = buildArgs(first, second, (String)null);
				result = new BinaryFormula(args, new TangentOperation(), format);
				break;
			default:
				// An unknown code still yields a formula, a value of 0 with a warning, so the walk
				// can go on.
				args = buildArgs("0", (String)null, (String)null);
				format = "val {0}";
				com.drarorel.tika.asp.words.NodeUtils.warn(shape.getDocument().getWarningCallback(), WarningType.MINOR_FORMATTING_LOSS, WarningSource.SHAPES, "Formula of an unexpected type was replaced to value.");
				result = new FormulaValue(args, new IdentityFunction(), format);
		}

		return (Formula) result;
	}

	private int[] expandFormula(ShapeFormula source, int index)
	{
		if (source.sizeA == 15)
		{
			return expandType15(source, index);
		}
		else
		{
			int[] indices;
			if (source.sizeA == 14)
			{
				indices = expandType14(source, index);
			}
			else
			{
				(indices = new int[1])[0] = index;
			}

			return indices;
		}
	}

	// Splits the formula into simpler formulas; the last one replaces the original at its index.
	private int[] expandType14(ShapeFormula source, int index)
	{
		// Builds type-1 helpers over (C, 255, 1) and (D, 255, 1), then a type-0 formula over B and
		// references to both helpers, stored at the original index; with 10 guides and index 4 the
		// helpers go to 10 and 11, the replacement references 1034 and 1035, and [10, 11, 4] is
		// returned.
		int[] indices = new int[3];
		ShapeFormula created = newFormula(1, source.sizeC, 255, 1);
		setFlag(source, 2, created, 1);
		extraFormulas.set(extraCount, created);
		indices[0] = extraCount++;
		created = newFormula(1, source.sizeD, 255, 1);
		setFlag(source, 3, created, 1);
		extraFormulas.set(extraCount, created);
		indices[1] = extraCount++;
		created = newFormula(0, source.sizeB, 1024 + extraCount - 2, 1024 + extraCount - 1);
		setFlag(source, 1, created, 1);
		setFlag(null, 1, created, 2);
		setFlag(null, 1, created, 3);
		extraFormulas.set(index, created);
		indices[2] = index;
		return indices;
	}

	// Splits the formula into simpler formulas; the last one replaces the original at its index.
	private int[] expandType15(ShapeFormula source, int index)
	{
		// Produces type 1 over (C, C, 1), type 1 over (B, B, 1), type 0 over a literal 0 and both
		// of those, type 13 over that result, and finally type 1 over (D, the type-13 result, C)
		// at the original index; with extraCount 10 and index 4 the helpers land at 10 to 13 and
		// [10, 11, 12, 13, 4] is returned.
		int[] indices = new int[5];
		ShapeFormula created = newFormula(1, source.sizeC, source.sizeC, 1);
		setFlag(source, 2, created, 1);
		setFlag(source, 2, created, 2);
		extraFormulas.set(extraCount, created);
		indices[0] = extraCount++;
		created = newFormula(1, source.sizeB, source.sizeB, 1);
		setFlag(source, 1, created, 1);
		setFlag(source, 1, created, 2);
		extraFormulas.set(extraCount, created);
		indices[1] = extraCount++;
		created = newFormula(0, 0, 1024 + extraCount - 2, 1024 + extraCount - 1);
		setFlag(null, 1, created, 2);
		setFlag(null, 1, created, 3);
		extraFormulas.set(extraCount, created);
		indices[2] = extraCount++;
		created = newFormula(13, 1024 + extraCount - 1, 0, 0);
		setFlag(null, 1, created, 1);
		extraFormulas.set(extraCount, created);
		indices[3] = extraCount++;
		created = newFormula(1, source.sizeD, 1024 + extraCount - 1, source.sizeC);
		setFlag(source, 3, created, 1);
		setFlag(null, 1, created, 2);
		setFlag(source, 2, created, 3);
		extraFormulas.set(index, created);
		indices[4] = index;
		return indices;
	}

	/**
	 * Sets no flags; callers add them afterwards with setFlag.
	 */
	private static ShapeFormula newFormula(int type, int first, int second, int third)
	{
		ShapeFormula formula = new ShapeFormula();
		formula.sizeA = type;
		formula.sizeB = first;
		formula.sizeC = second;
		formula.sizeD = third;
		return formula;
	}

	private static void setFlag(ShapeFormula source, int sourceSlot, ShapeFormula target, int targetSlot)
	{
		// Slots 1, 2 and 3 map to bits 32, 64 and 128; a bit is only ever added, never cleared,
		// and any other slot changes nothing.
		switch (targetSlot)
		{
			case 1:
				target.flags |= checkFlag(source, sourceSlot) ? 32 : 0;
				break;
			case 2:
				target.flags |= checkFlag(source, sourceSlot) ? 64 : 0;
				break;
			case 3:
				target.flags |= checkFlag(source, sourceSlot) ? 128 : 0;
				break;
			default:
				break;
		}
	}

	private static boolean checkFlag(ShapeFormula source, int slot)
	{
		// A null source counts as flagged, which is how the expansions force a slot to be read as
		// a reference; an unknown slot reports false.
		switch (slot)
		{
			case 1:
				if (source != null && !source.isFlagA())
				{
					return false;
				}

				return true;
			case 2:
				if (source != null && !source.isFlagB())
				{
					return false;
				}

				return true;
			case 3:
				if (source != null && !source.isFlagC())
				{
					return false;
				}

				return true;
			default:
				return false;
		}
	}

	private static String[] buildArgs(String first, String second, String third)
	{
		String[] args;
		// Length is 2 when only first is given, 3 when first and second are given, and 4
		// otherwise; ("7", null, null) gives [null, "7"].
		if (first != null && second == null && third == null)
		{
			(args = new String[2])[1] = first;
		}
		else if (first != null && second != null && third == null)
		{
			(args = new String[3])[1] = first;
			args[2] = second;
		}
		else
		{
			(args = new String[4])[1] = first;
			args[2] = second;
			args[3] = third;
		}

		return args;
	}

	private static boolean isNotConstant(int value)
	{
		// Returns false only for the 128 values 1024 to 1151, which resolveParameter maps to guide
		// indices 0 to 127.
		if (value >= 1024 && value <= 1151)
		{
			return false;
		}

		return true;
	}

	private Shape shape;
	/**
	 * Formula index to output id, holding -1 while that formula is being walked.
	 */
	private IntMap idMap;
	private ShapeFormula [] formulas;
	private int nextId = 0;
	/**
	 * Synthetic formulas and replacements for expanded indices, keyed by formula index.
	 */
	private IdMap2<ShapeFormula> extraFormulas;
	private int extraCount = 0;
}
