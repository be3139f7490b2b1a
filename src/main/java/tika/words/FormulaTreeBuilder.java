/*
 * Turns a shape's list of encoded formulas into a graph of Formula nodes stored under newly
 * allocated ids. getNodes starts a depth-first walk at one formula. walkFormula first lets
 * expandRefs split types 0xE and 0xF into helper formulas kept in overrideMap, then buildNode
 * resolves each operand as a shape value, a literal or a reference to another formula, and
 * createNode picks the node class from the type. A parent is linked to a child by writing the
 * child's name, T plus its id, into the parent's operand, and each node's text is formatted only
 * once all its children are done. indexMap, overrideMap and the id counter persist between calls,
 * so a formula reached by an earlier getNodes call is not built again.
 */
package tika.words;

final class FormulaTreeBuilder
{
	/**
	 * Operand values from 0x400 through 0x47F refer to other formulas; subtracting this base gives
	 * the formula index, and the expansion methods add it to an index to build such a reference.
	 */
	static final int CELL_REF_OFFSET = 0x400;
	/**
	 * Pattern for operand names built from output ids, so id 12 becomes T12.
	 */
	static final String TEMP_REF_FORMAT = "T{0}";
	private Shape shape;
	/**
	 * Source formulas as read from the shape; entries are read through getFormula so that entries
	 * in overrideMap take precedence.
	 */
	private BitFlags[] formulas;
	/**
	 * Maps a formula index to its output id; -1 marks a formula whose node is built but whose
	 * children are still being walked, which is how cycles are detected.
	 */
	private tika.words.internal.ChangeSet indexMap;
	/**
	 * Formulas made by expandTriple and expandQuint, keyed by index; keys at or past the array
	 * length are new helpers, and a key inside the array replaces the source formula so it is not
	 * expanded a second time.
	 */
	private tika.words.internal.FloatArrayMap<BitFlags> overrideMap;
	/**
	 * Next free index for synthesized helpers; it starts at the array length so helpers never
	 * collide with source formulas.
	 */
	private int formulaCount;
	/**
	 * Next output id; nextId, walkFormula and setTextRef all draw from this one counter, so ids
	 * stay unique across them.
	 */
	private int nextIndex;

	/// 创建一个新的公式树构建器。
	FormulaTreeBuilder(Shape shape, int nextIndex)
	{
		this.nextIndex = nextIndex;
		this.formulas = shape.getTextPathStyles();
		this.shape = shape;
		this.indexMap = new tika.words.internal.ChangeSet();
		this.overrideMap = new tika.words.internal.FloatArrayMap<BitFlags>();
		this.formulaCount = formulas != null ? formulas.length : 0;
	}

	/// 获取指定公式的节点列表。
	final tika.words.internal.SparseArray<Formula> getNodes(int rootIndex)
	{
		tika.words.internal.SparseArray<Formula> collection = new tika.words.internal.SparseArray<Formula>();
		if (formulas == null)
		{
			return collection;
		}

		// A missing formula list or an out-of-range root gives an empty collection rather than an
		// exception.
		if (rootIndex < 0 || rootIndex > formulas.length - 1)
		{
			return collection;
		}

		walkFormula(null, collection, rootIndex, 0);
		return collection;
	}

	final int nextId()
	{
		// Returns the current id and then advances it, so an id a caller reserves here is never
		// given to a formula node.
		return nextIndex++;
	}

	/// 评估计算参数的值。
	private int resolveValue(int value, boolean formula)
	{
		// For a formula reference, subtracting CELL_REF_OFFSET gives the index: 0x402 resolves to
		// formula 2.
		if (formula)
		{
			return value - 0x400;
		}

		// Other codes are read from the shape; for example 0x140 with coordinate origin X 100 and
		// coordinate width 300 yields 100 + 300 / 2 = 250, using integer division.
		switch (value)
		{
		case 0x140:
			return shape.getCoordOriginX() + shape.getCoordWidth() / 2;
		case 0x141:
			return shape.getCoordOriginY() + shape.getCoordHeight() / 2;
		case 0x142:
			return shape.getCoordWidth();
		case 0x143:
			return shape.getCoordHeight();
		case 0x147:
			return shape.getFormatAt(1);
		case 0x148:
			return shape.getFormatAt(2);
		case 0x149:
			return shape.getFormatAt(3);
		case 0x14A:
			return shape.getFormatAt(4);
		case 0x14B:
			return shape.getFormatAt(5);
		case 0x14C:
			return shape.getFormatAt(6);
		case 0x14D:
			return shape.getFormatAt(7);
		case 0x14E:
			return shape.getFormatAt(8);
		case 0x153:
			return shape.getLimoX();
		case 0x154:
			return shape.getLimoY();
		case 0x1FC:
			return shape.getStroked() ? 1 : 0;
		case 0x4F7:
			return (int) tika.words.internal.CollectionUtil.pointsToEmuInt( (int) shape.getStrokeWeight());
		case 0x4F8:
			return (int) ConvertUtil.pointToPixel( shape.getWidth());
		case 0x4F9:
			return (int) ConvertUtil.pointToPixel( shape.getHeight());
		case 0x4FC:
			return tika.words.internal.CollectionUtil.pointsToEmu( shape.getWidth());
		case 0x4FD:
			return tika.words.internal.CollectionUtil.pointsToEmu( shape.getHeight());
		case 0x4FE:
			return tika.words.internal.CollectionUtil.pointsToEmu( (shape.getWidth() * 0.5));
		case 0x4FF:
			return tika.words.internal.CollectionUtil.pointsToEmu( (shape.getHeight() * 0.5));
		default:
			// Any code not listed is reported through the document's warning callback and resolves
			// to 0, so building continues.
			NodeUtils.logWarning(shape.getDocument().getWarningCallback(),
					65536, 4,
					"Calculated parameter of an unexpected type was replaced with value.");
			return 0;
		}
	}

	/// 获取最大公式索引。
	static int getMaxTIndex(Measurer measurer)
	{
		// Scans item names made of T followed by a number and keeps the largest number, after
		// passing it through MathUtil.clampMin with 1; names T3 and T12 give 12, and names not
		// starting with T are skipped. With no match the result stays 0.
		int maxIndex = 0;
		for (NamedItem item : measurer.getItems())
		{
			if (item.getName() != null && item.getName().startsWith("T"))
			{
				String numberText = item.getName().length() > 1 ? item.getName().substring(1, 1 + item.getName().length() - 1) : "";
				if (tika.words.internal.StringUtil.isNumeric(numberText))
				{
					double value = tika.words.internal.NumberParser.parseDouble(numberText);
					if (!Double.isNaN(value))
					{
						int index = tika.words.internal.MathUtil.clampMin( (long) value, 1);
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

	/// 格式化公式变量名。
	static String formatTempRef(int index)
	{
		return tika.words.internal.MessageFormatter.format(TEMP_REF_FORMAT, index);
	}

	/// 获取重用公式索引映射表。
	final tika.words.internal.ChangeSet getIndexMap()
	{
		return indexMap;
	}

	/// 递归解析公式。
	private void walkFormula(Formula parent, tika.words.internal.SparseArray<Formula> collection, int rootIndex, int argument)
	{
		// Expansion may turn one formula into several; helper indices come first and the original
		// index last, so helpers are built before the formula that refers to them.
		int[] indices = expandRefs(getFormula(rootIndex), rootIndex);
		for (int i = 0; i < indices.length; i++)
		{
			int index = indices[i];
			if (indexMap.containsKey(index))
			{
				// 变量递归回环，并且创建过的则重用之。
				setTextRef(parent, index, argument);
				continue;
			}

			// 创建节点。
			BitFlags bits = getFormula(index);
			Formula formula = buildNode(bits);
			// Setting -1 before the children are walked means a child that refers back here takes
			// the reuse branch above instead of recursing forever.
			indexMap.set(index, -1);

			// 创建子节点。
			if (bits.isFlag20() && !isCellRef( bits.offset))
			{
				walkFormula(formula, collection, resolveValue( bits.offset, true), 1);
			}

			// 创建子节点。
			if (bits.isFlag40() && !isCellRef( bits.length))
			{
				walkFormula(formula, collection, resolveValue( bits.length, true), 2);
			}

			// 创建子节点。
			if (bits.isFlag80() && !isCellRef( bits.index))
			{
				walkFormula(formula, collection, resolveValue( bits.index, true), 3);
			}

			// 添加到节点集合。
			int id = indexMap.get(index);
			id = id < 0 ? nextIndex++ : id;
			collection.set(id, formula);
			indexMap.set(index, id);

			// 设置父级节点操作数。
			setTextRef(parent, index, argument);
			// Text is formatted only here, after every child has written its name into this node's
			// operands, so the placeholders receive their final values.
			applyFormulaText(formula);
		}
	}

	/// 格式化公式文本。
	private static void applyFormulaText(Formula formula)
	{
		FormulaPart part;
		// Each node type formats its stored pattern with its own operands; a BinaryFormula with
		// pattern min {0} {1} and operands T3 and 100 becomes min T3 100.
		if ((part = tika.words.internal.CollectionUtil.ofType(formula, FormulaPart.class)) != null)
		{
			formula.setFormula(tika.words.internal.MessageFormatter.format(formula.getFormula(), part.getExpression()));
		}

		BinaryFormula binary;
		if ((binary = tika.words.internal.CollectionUtil.ofType(formula, BinaryFormula.class)) != null)
		{
			formula.setFormula(tika.words.internal.MessageFormatter.format(formula.getFormula(), binary.getFirstOperand(), binary.getSecondOperand()));
		}

		ThreeArgFormula ternary;
		if ((ternary = tika.words.internal.CollectionUtil.ofType(formula, ThreeArgFormula.class)) != null)
		{
			formula.setFormula(tika.words.internal.MessageFormatter.format(formula.getFormula(), new Object[]{ternary.getFirstPart(), ternary.getSecondPart(), ternary.getThirdPart()}));
		}
	}

	private BitFlags getFormula(int index)
	{
		// Overrides win, which lets an expansion replace a source formula and makes helper indices
		// past the end of the array readable.
		return overrideMap.containsKey(index) ? overrideMap.get(index) : formulas[index];
	}

	/// 定义公式变量。
	private void setTextRef(Formula parent, int index, int argument)
	{
		// Root calls pass no parent and argument 0, so nothing is linked; only argument values 1
		// to 3 name an operand slot.
		if (argument > 3 || argument <= 0 || parent == null)
		{
			return;
		}

		int id = indexMap.get(index);
		// A formula still in progress (id -1) that is reached through a cycle gets its id now, and
		// walkFormula later reuses it instead of allocating another.
		if (id < 0)
		{
			indexMap.set(index, nextIndex);
			id = nextIndex++;
		}

		String name = formatTempRef(id);
		FormulaPart part;
		// Slots a node type lacks are ignored: FormulaPart takes only the first operand and
		// BinaryFormula only the first two.
		if ((part = tika.words.internal.CollectionUtil.ofType(parent, FormulaPart.class)) != null)
		{
			if (argument == 1)
			{
				part.setExpression(name);
			}
		}

		BinaryFormula binary;
		if ((binary = tika.words.internal.CollectionUtil.ofType(parent, BinaryFormula.class)) != null)
		{
			if (argument == 1)
			{
				binary.setFirstOperand(name);
			}
			else if (argument == 2)
			{
				binary.setSecondOperand(name);
			}
		}

		ThreeArgFormula ternary;
		if ((ternary = tika.words.internal.CollectionUtil.ofType(parent, ThreeArgFormula.class)) != null)
		{
			if (argument == 1)
			{
				ternary.setFirstPart(name);
			}
			else if (argument == 2)
			{
				ternary.setSecondPart(name);
			}
			else if (argument == 3)
			{
				ternary.setThirdPart(name);
			}
		}
	}

	/// 创建节点对象。
	private Formula buildNode(BitFlags bits)
	{
		// Flagged operands outside the reference range are shape values resolved now; flagged
		// references keep their raw number until setTextRef replaces it with a T name; unflagged
		// operands are literals.
		int offset = bits.offset;
		int length = bits.length;
		int index = bits.index;

		if (bits.isFlag20() && isCellRef( bits.offset))
		{
			offset = resolveValue( bits.offset, false);
		}

		if (bits.isFlag40() && isCellRef( bits.length))
		{
			length = resolveValue( bits.length, false);
		}

		if (bits.isFlag80() && isCellRef( bits.index))
		{
			index = resolveValue( bits.index, false);
		}

		// Flag bits 0x20, 0x40 and 0x80 mark the first, second and third operand; an operand
		// without its bit is a literal and is wrapped.
		offset = !bits.isFlag20() ? wrapAngle(offset) : offset;
		length = !bits.isFlag40() ? wrapAngle(length) : length;
		index = !bits.isFlag80() ? wrapAngle(index) : index;

		String p1 = tika.words.internal.NumberParser.intToString(offset);
		String p2 = tika.words.internal.NumberParser.intToString(length);
		String p3 = tika.words.internal.NumberParser.intToString(index);
		// bits.size selects the node type in createNode.
		return createNode(bits.size, p1, p2, p3);
	}

	/// 将数值限定在 0 到 65536 范围内。
	private static int wrapAngle(int value)
	{
		// Results lie in 0 to 65536: 70000 becomes 4464, -10 becomes 65536 - 10 = 65526, and
		// -65536 gives 65536 rather than 0.
		int angle = Math.abs(value) % 65536;
		return value >= 0 ? angle : 65536 - angle;
	}

	/// 根据节点类型，创建节点公式对象。
	private Formula createNode(int size, String a, String b, String c)
	{
		// Each case pairs a pattern with an evaluator object and the node class for its operand
		// count: one operand gives a FormulaPart, two a BinaryFormula, three a ThreeArgFormula.
		switch (size)
		{
		case 0:
		{
			String format = "+- {0} {1} {2}";
			String[] args = toArgs(a, b, c);
			return new ThreeArgFormula(args, new OoxmlPartWriter(), format);
		}

		case 1:
		{
			String format = "*/ {0} {1} {2}";
			String[] args = toArgs(a, b, c);

			int value;
			if ((value = tika.words.internal.NumberParser.parseInt(c)) == 0)
			{
				args[2] = "0";
				args[3] = "1";
			}

			return new ThreeArgFormula(args, new RatioOperator(), format);
		}

		case 2:
		{
			String format = "+/ {0} {1} {2}";
			// The third operand is always the literal 2, whatever the source held.
			String[] args = toArgs(a, b, "2");
			return new ThreeArgFormula(args, new OfficeXmlHelper(), format);
		}

		case 3:
		{
			String format = "abs {0}";
			String[] args = toArgs(a, null, null);
			return new FormulaPart(args, new NodeUtils(), format);
		}

		case 4:
		{
			String format = "min {0} {1}";
			String[] args = toArgs(a, b, null);
			return new BinaryFormula(args, new DoubleMin(), format);
		}

		case 5:
		{
			String format = "max {0} {1}";
			String[] args = toArgs(a, b, null);
			return new BinaryFormula(args, new MaxFunction(), format);
		}

		case 6:
		{
			String format = "?: {0} {1} {2}";
			String[] args = toArgs(a, b, c);
			return new ThreeArgFormula(args, new PositiveSelector(), format);
		}

		case 7:
		{
			String format = "mod {0} {1} {2}";
			String[] args = toArgs(a, b, c);
			return new ThreeArgFormula(args, new ModFunction(), format);
		}

		case 8:
		{
			String format = "at2 {0} {1}";
			String[] args = toArgs(a, b, null);
			return new BinaryFormula(args, new SpacingAdjuster(), format);
		}

		case 9:
		{
			String format = "sin {0} {1}";
			String[] args = toArgs(a, b, null);
			return new BinaryFormula(args, new SinFunction(), format);
		}

		case 10:
		{
			String format = "cos {0} {1}";
			String[] args = toArgs(a, b, null);
			return new BinaryFormula(args, new CosineFunction(), format);
		}

		case 11:
		{
			String format = "cat2 {0} {1} {2}";
			String[] args = toArgs(a, b, c);
			return new ThreeArgFormula(args, new CosineAngleFunction(), format);
		}

		case 12:
		{
			String format = "sat2 {0} {1} {2}";
			String[] args = toArgs(a, b, c);
			return new ThreeArgFormula(args, new SatFunction(), format);
		}

		case 13:
		{
			String format = "sqrt {0}";
			String[] args = toArgs(a, null, null);
			return new FormulaPart(args, new AbsSqrtFunction(), format);
		}

		case 16:
		{
			String format = "tan {0} {1}";
			String[] args = toArgs(a, b, null);
			return new BinaryFormula(args, new TanMultiplier(), format);
		}

		default:
		{
			String format = "val {0}";
			// Unknown types become a node holding the constant 0 and a warning is logged, so the
			// tree stays complete.
			String[] args = toArgs("0", null, null);
			NodeUtils.logWarning(shape.getDocument().getWarningCallback(), 65536,
					4, "Formula of an unexpected type was replaced to value.");
			return new FormulaPart(args, new IdentityMapper(), format);
		}
		}
	}

	/// 对变量进行展开操作。
	private int[] expandRefs(BitFlags item, int index)
	{
		// Types 0xF and 0xE are split into helper formulas; every other type stands alone under
		// its own index.
		if (item.size == 0xF)
		{
			return expandQuint(item, index);
		}
		else if (item.size == 0xE)
		{
			return expandTriple(item, index);
		}

		int[] references = new int[1];
		references[0] = index;
		return references;
	}

	/// 将类型 14 的公式展开为三个公式。
	private int[] expandTriple(BitFlags item, int index)
	{
		// Builds two helpers from the second and third operands and rewrites the original as type
		// 0 over its first operand and both helpers; with formulaCount 10 the helpers get indices
		// 10 and 11 and the rewrite refers to them as 0x40A and 0x40B.
		int[] references = new int[3];

		// Each helper's first operand inherits the source's flag for that operand, so a literal
		// stays literal; the 0xFF and 1 operands never get a flag and stay literals.
		BitFlags ref1 = newFormula( 1, item.length, 0xFF, 1);
		applyFlag(item, 2,  ref1,  1);
		this.overrideMap.set(this.formulaCount, ref1);
		references[0] = this.formulaCount++;

		BitFlags ref2 = newFormula( 1, item.index, 0xFF, 1);
		applyFlag(item, 3,  ref2,  1);
		this.overrideMap.set(this.formulaCount, ref2);
		references[1] = this.formulaCount++;

		BitFlags item4 = newFormula( 0, item.offset, CELL_REF_OFFSET + this.formulaCount - 2, CELL_REF_OFFSET + this.formulaCount - 1);
		applyFlag(item, 1,  item4,  1);
		// A null source always sets the flag, marking these two operands as formula references.
		applyFlag(null, 1,  item4,  2);
		applyFlag(null, 1,  item4,  3);
		// Replacing the source entry with a type 0 formula also stops a later visit from expanding
		// it again.
		this.overrideMap.set(index, item4);
		references[2] = index;

		return references;
	}

	/// 将类型 15 的公式展开为五个公式。
	private int[] expandQuint(BitFlags item, int index)
	{
		// Builds four helpers and rewrites the original as type 1; with formulaCount 10 they land
		// at 10 to 13, each chaining to earlier ones: 12 refers to 0x40A and 0x40B, 13 to 0x40C,
		// and the rewritten formula to 0x40D.
		int[] references = new int[5];

		BitFlags ref1 = newFormula( 1, item.length, item.length, 1);
		applyFlag(item, 2,  ref1,  1);
		applyFlag(item, 2,  ref1,  2);
		this.overrideMap.set(this.formulaCount, ref1);
		references[0] = this.formulaCount++;

		BitFlags ref2 = newFormula( 1, item.offset, item.offset, 1);
		applyFlag(item, 1,  ref2,  1);
		applyFlag(item, 1,  ref2,  2);
		this.overrideMap.set(this.formulaCount, ref2);
		references[1] = this.formulaCount++;

		// The first operand is a plain literal 0, since no flag is applied to it.
		BitFlags item2 = newFormula( 0, 0, CELL_REF_OFFSET + this.formulaCount - 2, CELL_REF_OFFSET + this.formulaCount - 1);
		applyFlag(null, 1,  item2,  2);
		applyFlag(null, 1,  item2,  3);
		this.overrideMap.set(this.formulaCount, item2);
		references[2] = this.formulaCount++;

		// Type 13 uses only its first operand, the reference to the helper just built.
		BitFlags item3 = newFormula( 13, CELL_REF_OFFSET + this.formulaCount - 1, 0, 0);
		applyFlag(null, 1,  item3,  1);
		this.overrideMap.set(this.formulaCount, item3);
		references[3] = this.formulaCount++;

		// Operands one and three come from the source's third and second operands, keeping their
		// flags; the middle one refers to the previous helper.
		BitFlags item4 = newFormula( 1, item.index, CELL_REF_OFFSET + this.formulaCount - 1, item.length);
		applyFlag(item, 3,  item4,  1);
		applyFlag(null, 1,  item4,  2);
		applyFlag(item, 2,  item4,  3);
		this.overrideMap.set(index, item4);
		references[4] = index;

		return references;
	}

	/// 创建新公式对象。
	private static BitFlags newFormula(int size, int a, int b, int c)
	{
		BitFlags value = new BitFlags();
		value.size = size;
		value.offset = a;
		value.length = b;
		value.index = c;
		return value;
	}

	/// 应用公式标记。
	private static void applyFlag(BitFlags source, int flag1, BitFlags target, int flag2)
	{
		// flag2 picks the target operand, mapping 1, 2 and 3 to bits 0x20, 0x40 and 0x80; the bit
		// is set only if operand flag1 of the source is defined, and is never cleared.
		switch (flag2)
		{
		case 1:
            target.flagBits |= isDefined(source, flag1) ? 0x20 : 0;
            break;
		case 2:
            target.flagBits |= isDefined(source, flag1) ? 0x40 : 0;
            break;
		case 3:
            target.flagBits |= isDefined(source, flag1) ? 0x80 : 0;
            break;
		}
	}

	/// 获取节点是否存在。
	private static boolean isDefined(BitFlags item, int index)
	{
		// A null item counts as defined for indices 1 to 3; any other index is never defined.
		switch (index)
		{
		case 1:
			return item == null || item.isFlag20();
		case 2:
			return item == null || item.isFlag40();
		case 3:
			return item == null || item.isFlag80();
		default:
			return false;
		}
	}

	/// 将公式构建参数转换为字符串数组。
	private static String[] toArgs(String a, String b, String c)
	{
		String[] array;
		// Operands go in slots 1 to n and slot 0 stays null, so the array is one longer than the
		// operand count: a alone gives length 2, a and b length 3, anything else length 4.
		if (a != null && b == null && c == null)
		{
			array = new String[2];
			array[1] = a;
		}
		else if (a != null && b != null && c == null)
		{
			array = new String[3];
			array[1] = a;
			array[2] = b;
		}
		else
		{
			array = new String[4];
			array[1] = a;
			array[2] = b;
			array[3] = c;
		}

		return array;
	}

	/// 确定参数是否不是公式引用（1024 到 1151 之外）。
	private static boolean isCellRef(int arg)
	{
		// True when arg lies outside 0x400 to 0x47F, meaning it is not a formula reference: 0x405
		// gives false, 0x140 gives true.
		return arg < 0x400 || arg > 0x47F;
	}
}
