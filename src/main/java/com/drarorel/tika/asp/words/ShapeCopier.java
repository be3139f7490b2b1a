/*
 * Builds a new Shape from a shape whose data is a DmlShape. convert deep-clones the attributes,
 * run attributes and children, and applyLayout writes geometry, stroke and effect attributes onto
 * the copy. Known presets get a shape index plus adjustment values from the presetAdjustments
 * table, scaled by the copy's width and height. Other geometry is rebuilt as path commands and
 * points in a coordinate space based on fullAngle. The copy under construction lives in the result
 * field, which every helper writes to, so an instance handles one conversion at a time.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class ShapeCopier 
{
	/**
	 * Assigned early in convert and read by every helper, so the helpers only work during a
	 * convert call.
	 */
	private Shape result;
	
	final Shape convert(Shape shape, boolean ignored) throws Exception
	{
		if (shape.getShapeData().getShapeKind() != 0 && shape.getShapeData().getShapeKind() != 1)
		{
			shape.getShapeData().getShapeKind();
		}

		PropertySource defaults;
		// clone is kept as a local so the alternate-content step below writes into the attribute
		// set now owned by the new shape.
		PropertySource clone = (PropertySource)(defaults = shape.getShapeAttrs()).deepClone();
		this.result = new Shape(shape.getDocument());
		this.result.setShapeAttrs(clone);
		
		RunAttrCollection attrs;
		this.result.setRunAttrs( (RunAttrCollection)(attrs = shape.getRunAttrs()).deepClone());	
		
		AlternateContentChoice choice;
		// When the run attributes carry an alternate-content choice whose first child is a shape,
		// attribute 781 is copied from that shape into the new attributes.
		if ((choice = this.result.getRunAttrs().getAlternateContent()) != null 
				&& choice.getNode() != null)
		{
			Node firstChild;
			if ((firstChild = choice.getNode().getFirstChild()) != null 
					&& firstChild.getNodeType() == NodeType.SHAPE /*shape*/)
			{
				((Shape)firstChild).getShapeAttrs().copyAttrTo(clone, 781);
			}
		}

		// Layout attributes are written after the cloned attributes are in place and before the
		// children are added.
		this.applyLayout(shape);

		for (Node node : (NodeCollection<Node>) shape.getChildNodes())
		{
			// Each child is deep-cloned, so the copy shares no child nodes with the source shape.
			this.result.appendChild(node.deepClone(true));
		}
		
		this.result.accept( new SdtPropertyStripper());
		
		if (shape.getImageData().getImageBytes() != null)
		{
			// BlipFill shape data stores the image bytes under 4102; any other shape data uses
			// 4110.
			int attrId = shape.getShapeData() instanceof BlipFill ? 4102 : 4110;
			this.result.setShapeAttr(attrId, shape.getImageData().getImageBytes());
		}

		return this.result;
	}
	
	private void applyLayout(Shape shape) throws Exception
	{
		// The cast requires DmlShape data; any other type throws ClassCastException.
		DmlShape dml = (DmlShape)shape.getShapeData();
		DocumentContext documentContext = new DocumentContext(shape.getDocument(), new ChartFormatSettings());
		StyleProperties properties;
		if ((properties = dml.getShapeStyle()) == null) {
			// A missing style is replaced by an empty StyleProperties, so the getEffectRef check
			// below needs no null test.
			properties = new StyleProperties();
		}
		
		RenderContext2 drawContext = new RenderContext2(dml, documentContext, properties);
		
		int presetType = ValueParser.parseShapeType(dml.getGeometry().getPresetName());
		// Preset 1 on a shape with an offset is handled as preset 202.
		if (shape.hasOffset() && presetType == 1)
		{
			presetType = 202;
		}

		if (!ValueParser.isKnownPreset(presetType))
		{
			// custom geometry: keep the aspect ratio of the raw size in the coordinate space
			double coordWidth = ShapeCopier.fullAngle;
			double coordHeight = ShapeCopier.fullAngle;
			// Presets 0 and 100 keep a square fullAngle by fullAngle space.
			if (presetType != 0 && presetType != 100)
			{
				double ratio;
				// Example: raw width 200 and height 100 give 43200, so coordWidth becomes 43200
				// and coordHeight stays 21600. Width 100 and height 200 give 10800, so coordHeight
				// becomes 43200 instead. The longer side is stretched and the shorter stays at
				// fullAngle.
				if (!DoubleUtil.areEqual(ratio = ShapeCopier.computeAngle(dml.getRawWidth(), dml.getRawHeight()), ShapeCopier.fullAngle))
				{
					if (ratio <= ShapeCopier.fullAngle) {
						coordHeight = ShapeCopier.computeAngle(dml.getRawHeight(), dml.getRawWidth());
					} else {
						coordWidth = ratio;
					}
				}
			}

			ScaledImageSource styleInfo = new ScaledImageSource(coordWidth, coordHeight, dml.getLineFormat(), 
					dml.getFillFormat(), drawContext, dml.getGeometry().getGuides());
			PathBuilder pathBuilder = new PathBuilder(shape, styleInfo);
			this.result.setShapeAttr(326, pathBuilder.getCommands());
			this.result.setShapeAttr(325, pathBuilder.getPoints());
			this.result.setShapeAttr(4127, (int)MathUtil.round(coordWidth));
			this.result.setShapeAttr(4128, (int)MathUtil.round(coordHeight));
		}
		else
		{
			// The index is set first because applyAdjustValues tests result.getShapeType() for 102
			// to 105.
			this.result.setShapeIndex(presetType);
			this.applyPreset(presetType, dml.getGeometry().getGuides());
			this.applyBoolFlag(presetType);
		}

		if (dml.getLineFormat() != null)
		{
			StrokeStyle resolve;
			if ((resolve = dml.getLineFormat().createStroke(drawContext, false)) != null)
			{
				// The stroke width is truncated to an int; attribute 448 is set only when the
				// stroke fill contains a ValueNode3.
				this.result.setShapeAttr(459, (int)resolve.getWidth());
				ValueNode3 find;
				if ((find = NodeUtils.findOfType(resolve.getFill(), ValueNode3.class)) != null) {
					this.result.setShapeAttr(448, find.getValue());
				}
			}
		}

		// getEffectRef never returns null, so only a nonzero style index adds an effect attribute.
		if (properties.getEffectRef().getStyleIndex() != 0)
		{
			this.result.setShapeAttr(385, properties.buildEffect(drawContext.getSeriesData()));
		}
	}
	
	/**
	 * Returns fullAngle scaled by x / y, or fullAngle itself when y is zero, which avoids dividing
	 * by zero; for example x 150 and y 100 give 32400.
	 */
	private static double computeAngle(double x, double y)
	{
		if (DoubleUtil.isZero(y))
		{
			return ShapeCopier.fullAngle;
		}

		return ShapeCopier.fullAngle * (x / y);
	}

	/**
	 * Presets without a table row get no adjustment attributes. Rows for 66, 67 and 69 go through
	 * applyFlipped, rows for 102 to 105 through applyAdjustValues with the geometry's adjustments,
	 * and any other row through applyScaled.
	 */
	private void applyPreset(int preset, AdjustmentSet adj)
	{
		int[] value;
		if ((value = ShapeCopier.presetAdjustments.get(preset)) == null)
		{
			return;
		}

		switch (preset)
		{
		case 66:		
		case 67:
		case 69:
			// 66 and 69 keep the table values on portrait or square shapes, while 67 keeps them on
			// landscape ones; the other orientation subtracts AutoShapeTypes.computeScaledDelta.
			this.applyFlipped(value, preset != 67);
			break;
		
		case 102:	
		case 103:
		case 104:
		case 105:
			this.applyAdjustValues(value, adj);
			break;
			
		default:
			this.applyScaled(value);
			break;
		}
	}

	private void applyFlipped(int[] value, boolean mirrored)
	{
		for (int i = 0; i < value.length; i++)
		{
			boolean landscape = this.result.getWidth() > this.result.getHeight();
			boolean keep = mirrored ? !landscape : landscape;
			int adjusted = keep
					? value[i]
					: value[i] - AutoShapeTypes.computeScaledDelta(this.result.getWidth(), this.result.getHeight(), value[i]);

			// Values go to consecutive attributes starting at 327, one per table entry.
			this.result.setShapeAttr(i + 327, adjusted);
		}
	}

	/**
	 * Zero entries are skipped and leave their attribute unset. When height over width, truncated
	 * to an int, is 1, the value is written unchanged, so 1350 stays 1350. Otherwise fullAngle
	 * minus the value times height over width is written, so a height twice the width turns 1350
	 * into 21600 - 2700 = 18900.
	 */
	private void applyScaled(int[] value)
	{
		for (int i = 0; i < value.length; i++)
		{
			if (value[i] != 0)
			{
				int ratio;
				if ((ratio = (int)(this.result.getHeight() / this.result.getWidth())) != 1)
				{
					this.result.setShapeAttr(327 + i, 
						(int)(fullAngle - value[i] * (this.result.getHeight() / this.result.getWidth())));
				}
				else
				{
					this.result.setShapeAttr(327 + i, 
							value[i] * ratio);
				}
			}
		}
	}

	private void applyAdjustValues(int[] value, AdjustmentSet adj)
	{
		boolean landscape = this.result.getWidth() > this.result.getHeight();
		boolean x102 = this.result.getShapeType() == 102;
		boolean x103 = this.result.getShapeType() == 103;
		boolean x104 = this.result.getShapeType() == 104;
		boolean x105 = this.result.getShapeType() == 105;
		// ratio is the short side over the long side, so it lies in 0 to 1; a square gives ratio 1
		// and remainder 0.
		double ratio = landscape ? (this.result.getHeight() / this.result.getWidth()) : (this.result.getWidth() / this.result.getHeight());
		double remainder = 1.0 - ratio;
		int[] values;
		// Evaluated adjustments are used only when the geometry holds exactly twice as many
		// entries as the table row; otherwise the table values are scaled by orientation.
		boolean hasValues = (values = ShapeCopier.readAdjustValues(value.length, adj)).length == value.length;

		for (int i = 0; i < value.length; i++)
		{
			double offset;
			if (hasValues)
			{
				offset = ShapeCopier.computeOffset(x102, x103, x104, x105, landscape, i, values, ratio);
			}
			else
			{
				offset = ShapeCopier.adjustValue(x102, x103, x104, x105, value, i, landscape, remainder);
			}
			this.result.setShapeAttr(i + 327, (int)MathUtil.round(offset));
		}
	}

	/**
	 * Scales a table value by 1 + scale * factor, where factor depends on index, orientation and
	 * preset. Example: preset 102 on a 50 by 100 portrait shape at index 1 has remainder 0.5 and
	 * factor 1/7, giving 18900 + 18900 * 0.5 / 7 = 20250.
	 */
	private static double adjustValue(boolean x102, boolean x103, boolean x104, boolean x105, int[] value,
									  int index, boolean landscape, double scale)
	{
		double base = value[index];
		boolean scaled = (landscape && (x104 || x105)) || (!landscape && (x102 || x103));

		double factor;
		if (index == 0 && scaled)
		{
			factor = 1.0;
		}
		else if (index == 1 && scaled)
		{
			factor = 0.14285714285714285;
		}
		else if (index == 2 && ((x102 && landscape) || (x105 && !landscape)))
		{
			factor = 0.3333333333333333;
		}
		else if (index == 2 && ((x103 && landscape) || (x104 && !landscape)))
		{
			factor = -1.0;
		}
		else
		{
			factor = 0.0;
		}

		return base + base * (scale * factor);
	}

	/**
	 * Maps evaluated adjustments, counted in 100000 per unit, into fullAngle space with a unit of
	 * 0.216. Example: index 0 with values[1] = 50000 on a swapped shape gives 21600 - 10800 =
	 * 10800; unswapped shapes scale the shift by ratio.
	 */
	private static double computeOffset(boolean x102, boolean x103, boolean x104, boolean x105, 
										boolean landscape, int index, 
										int[] values, double ratio)
	{
		double offset = ShapeCopier.fullAngle;
		double unit = ShapeCopier.fullAngle / 100000.0;
		boolean swapped = ((x102 || x103) && landscape) || ((x104 || x105) && !landscape);
		switch (index)
		{
		case 0:
			offset -= values[1] * unit * (swapped ? 1.0 : ratio);
			break;
			
		case 1:
			offset += (values[0] - values[1]) * (unit / 2.0) * (swapped ? 1.0 : ratio);
			break;
			
		case 2:
			offset = values[2] * (swapped ? ratio : 1.0) * unit;
			if (x102 || x105)
			{
				// For 102 and 105, index 2 is measured from the far end of the space.
				offset = ShapeCopier.fullAngle - offset;
			}
			break;
		}

		return offset;
	}

	/**
	 * Evaluates the formulas of the second half of the entries, indices count to 2 * count - 1,
	 * against the set; removed entries leave 0. Any size other than exactly 2 * count yields an
	 * empty array, which the caller treats as having no values.
	 */
	private static int[] readAdjustValues(int count, AdjustmentSet adj)
	{
		if (adj.getEntries().size() != count << 1)
		{
			return new int[0];
		}

		int[] evaluated = new int[count];
		for (int i = 0; i < count && count + i <= adj.getEntries().size(); i++)
		{
			AdjustmentEntry adjustmentEntry;
			if (!(adjustmentEntry = adj.getEntries().get(count + i)).isRemoved()) {
				evaluated[i] = (int)adjustmentEntry.getFormula().evaluate(adj);
			}
		}

		return evaluated;
	}

	/**
	 * Six presets set attribute 443 to true; all others leave it unset.
	 */
	private void applyBoolFlag(int presetType)
	{
		switch (presetType)
		{
		case 85:
		case 86:
		case 87:
		case 88:
		case 185:
		case 186:
			result.setShapeAttr(443, Boolean.TRUE);
			break;
			
		default:
			break;
		}
	}

	static
	{
		// Default adjustment rows per preset; a row's length decides how many attributes from 327
		// applyPreset writes. Rows for 102 to 105 need three entries because the offset code reads
		// indices up to 2.
		ShapeCopier.presetAdjustments = new IdMap2<int[]>();
		ShapeCopier.presetAdjustments.put(52, new int[]
		{
			-1800, 0, -3600, 0,
			-3600, 0, -1800
		});
		ShapeCopier.presetAdjustments.put(46, new int[]
		{
			-1800, 0, -3600, 0,
			-3600, 0, -1800
		});
		ShapeCopier.presetAdjustments.put(190, new int[]
		{
			1350
		});
		ShapeCopier.presetAdjustments.put(192, new int[]
		{
			1350
		});
		ShapeCopier.presetAdjustments.put(200, new int[]
		{
			1350
		});
		ShapeCopier.presetAdjustments.put(197, new int[]
		{
			1350
		});
		ShapeCopier.presetAdjustments.put(49, new int[]
		{
			-1800, 0, -3600, 0,
			-3600, 0, -1800
		});
		ShapeCopier.presetAdjustments.put(43, new int[]
		{
			-1800, 0, -3600, 0,
			-3600, 0, -1800
		});
		ShapeCopier.presetAdjustments.put(55, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(106, new int[]
		{
			6300, 24300
		});
		ShapeCopier.presetAdjustments.put(38, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(39, new int[]
		{
			10800, 10800
		});
		ShapeCopier.presetAdjustments.put(40, new int[]
		{
			10800, 10800, 10800
		});
		ShapeCopier.presetAdjustments.put(105, new int[]
		{
			10800, 18900, 16200
		});
		ShapeCopier.presetAdjustments.put(103, new int[]
		{
			10800, 18900, 5400
		});
		ShapeCopier.presetAdjustments.put(102, new int[]
		{
			10800, 18900, 16200
		});
		ShapeCopier.presetAdjustments.put(104, new int[]
		{
			10800, 18900, 5400
		});
		ShapeCopier.presetAdjustments.put(188, new int[]
		{
			1350
		});
		ShapeCopier.presetAdjustments.put(67, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(80, new int[]
		{
			14035, 0, 16200
		});
		ShapeCopier.presetAdjustments.put(65, new int[]
		{
			18000
		});
		ShapeCopier.presetAdjustments.put(15, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(66, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(77, new int[]
		{
			7565, 0, 5400
		});
		ShapeCopier.presetAdjustments.put(69, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(81, new int[]
		{
			5603, 0, 5400
		});
		ShapeCopier.presetAdjustments.put(57, new int[]
		{
			4050
		});
		ShapeCopier.presetAdjustments.put(94, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(53, new int[]
		{
			0, 3600
		});
		ShapeCopier.presetAdjustments.put(54, new int[]
		{
			0, 18000
		});
		ShapeCopier.presetAdjustments.put(13, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(78, new int[]
		{
			14035, 0, 16200
		});
		ShapeCopier.presetAdjustments.put(58, new int[]
		{
			2700
		});
		ShapeCopier.presetAdjustments.put(93, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(68, new int[]
		{
			10800
		});
		ShapeCopier.presetAdjustments.put(79, new int[]
		{
			7565, 0, 5400
		});
		ShapeCopier.presetAdjustments.put(70, new int[]
		{
			0, 10800
		});
		ShapeCopier.presetAdjustments.put(82, new int[]
		{
			5603, 0, 5400
		});
		ShapeCopier.presetAdjustments.put(64, new int[]
		{
			2700
		});
		ShapeCopier.presetAdjustments.put(63, new int[]
		{
			6300, 24300
		});
		ShapeCopier.presetAdjustments.put(61, new int[]
		{
			6300, 24300
		});
		ShapeCopier.presetAdjustments.put(62, new int[]
		{
			6300, 24300
		});
	}

	private static IdMap2<int[]> presetAdjustments;

	/**
	 * Side of the coordinate space for custom geometry and the base from which scaled adjustments
	 * are measured.
	 */
	private static int fullAngle = 21600;	
}
