/*
 * Parses one axis element of a chart into a ChartAxis, dispatching every attribute and child by
 * its position in ELEMENT_NAMES. The element name decides the initial axis type, and an attribute
 * pass runs only for one namespace. A child loop then fills scaling, tick, label, crossing and
 * format settings through ChartReaderUtil, ChartEnumParser and the axis properties. After all
 * children are read, applyLabelStyle and clearDefaultOffset adjust the text formatting.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;

final class ChartAxisReader extends ShapeTagUtil
{
	private DocumentReaderBase reader;

	private ChartAxisReader(DocumentReaderBase reader)
	{
		super();
		this.reader = reader;
	}

	/**
	 * Expects the XML reader to be on the axis element. An unknown element name makes toAxisType
	 * throw IllegalArgumentException before any axis is created.
	 */
	public static ChartAxis read(DocumentReaderBase reader, ChartGroup2 group) throws Exception
	{
		ChartAxisReader temp = new ChartAxisReader(reader);
		ElementReader2 xml = reader.getXmlReader();
		String name = xml.getLocalName();
		int type = toAxisType(name);
		ChartAxis axis = new ChartAxis(type, group);
		if (axis.isCategoryAxis())
		{
			// Key 2 records whether a category axis came from dateAx rather than catAx, because
			// toAxisType maps both to type 0.
			axis.getProperties().set(2, "dateAx".equals(name));
		}

		if (MessageFormatter.areEqual(xml.getNamespaceURI(), OoxmlNamespaces.getNamespace(28, false)))
		{
			// Attribute names are looked up in the same table, so id and hidden resolve to indexes
			// 0 and 1. The id is also registered with the chart group.
			while (xml.moveToNextAttribute())
			{
				switch (ELEMENT_NAMES.indexOf(xml.getLocalName()))
				{
				case 0://id(0)
					axis.setAxisGroup(xml.getIntValue());
					group.addAxis(axis.getAxisGroup());
					break;
				case 1://hidden(1)
					axis.setHidden(xml.getBoolValue());
					break;	
				default:
					addUnexpectedTagError(xml);
					break;
				}
			}
			// In this namespace tick labels start hidden, and only a later tickLabels child turns
			// them back on.
			axis.setTickLabelsShown(false);
		}

		// Returns from the attribute pass to the element so that the child loop starts at its
		// content.
		xml.moveToElement();
		while (xml.moveToNextChild(name))
		{
			switch (ELEMENT_NAMES.indexOf(xml.getLocalName()))
			{
			case 2://axId(2)
				axis.setAxisGroup(xml.getIntAttribute("val", 0));
				break;
			case 3://catScaling(3)
				// A scaling child overrides the type chosen from the element name: catScaling
				// forces 0 and valScaling forces 2.
				axis.setType(0);
				ChartReaderUtil.readCategoryScaling(xml, axis.getScaling());
				break;
			case 4://valScaling(4)
				axis.setType(2);
				ChartReaderUtil.readValueScaling(xml, axis);
				break;
			case 5://scaling(5)
				ChartReaderUtil.readScaling(reader, axis.getScaling());
				break;
			case 6://delete(6)
				axis.setHidden(xml.getBoolAttribute("val", true));
				break;
			case 7://axPos(7)
				axis.setAxisKind(ChartEnumParser.parseAxisPosition(xml.getStringAttribute("val", "")));
				break;
			case 8://majorGridlines(8)
				axis.setMajorGridlines(temp.readGridlines("majorGridlines"));
				break;
			case 9://minorGridlines(9)
				axis.setMinorGridlines(temp.readGridlines("minorGridlines"));
				break;
			case 10://title(10)
				axis.setTitle(ChartReaderUtil.readAxisTitle(axis, reader));
				break;
			case 11://numFmt(11)
				axis.setNumberFormatSource(ChartReaderUtil.readNumberFormat(xml));
				break;
			case 12://majorTickMark(12)
				axis.setMajorTickMark(ChartEnumParser.parseTickMark(xml.getStringAttribute("val", "")));
				break;
			case 13://minorTickMark(13)
				axis.setMinorTickMark(ChartEnumParser.parseTickMark(xml.getStringAttribute("val", "")));
				break;
			case 14://majorTickMarks(14)
				// The key pairs 16/29 and 17/30 tell the shared helper which properties to fill
				// for major and minor tick marks.
				ChartReaderUtil.readTickMarks(reader, axis.getProperties(), 16, 29);
				break;
			case 15://minorTickMarks(15)
				ChartReaderUtil.readTickMarks(reader, axis.getProperties(), 17, 30);
				break;
			case 16://tickLabels(16)
				axis.setTickLabelsShown(true);
				readTickLabels(reader, axis);
				break;
			case 17://tickLblPos(17)
				axis.setTickLabelPosition(ChartEnumParser.parseTickLabelPosition(xml.getStringAttribute("val", "")));
				break;
			case 18://spPr(18)
				ChartReaderUtil.readShapeProperties(reader, axis.getFormat());
				break;
			case 19://txPr(19)
				ChartReaderUtil.readTextProperties(reader, axis.getTextFormatting());
				break;
			case 20://crossAx(20)
				axis.setCrossAxisId(xml.getIntAttribute("val", 0));
				break;
			case 21://crosses(21)
				axis.setCrosses(ChartEnumParser.parseCrosses(xml.getStringAttribute("val", "")));
				break;
			case 22://crossesAt(22)
				axis.setCrossesAt(xml.getDoubleAttribute("val", 0d));
				// Set the crossing option in case of crossAt is specified
				// regardless of the value of crosses element.
				axis.setCrosses(3);
				break;
			case 23://crossBetween(23)
				axis.setAxisPosition(ChartEnumParser.parseCrossBetween(xml.getStringAttribute("val", "")));
				break;
			case 24://majorUnit(24)
				// When val is missing these fall back to 1.0 and 0.5, the same values
				// AxisProperties seeds as auto numbers.
				axis.getMajorUnitSetting().setValue(xml.getDoubleAttribute("val", 1.0));
				break;
			case 25://minorUnit(25)
				axis.getMinorUnitSetting().setValue(xml.getDoubleAttribute("val", 0.5));
				break;
			case 26://dispUnits(26)
			case 27://units(27)
				axis.setDisplayUnit(ChartReaderUtil.readDisplayUnit(axis, reader));
				break;
			case 28://auto(28)
				// Only a true value resets the category type; false leaves it as it was.
				if (xml.getBoolAttribute("val", true))
				{
					axis.setCategoryType(0);
				}
				break;
			case 29://lblAlgn(29)
				axis.setTickLabelMultiple(ChartEnumParser.parseLabelAlignment(xml.getStringAttribute("val", "")));
				break;
			case 30://lblOffset(30)
				axis.getProperties().set(11, xml.getIntAttribute("val", 100) );
				break;
			case 31://tickLblSkip(31)
				// An explicit label skip also turns off automatic label spacing. tickMarkSkip
				// below has no such switch.
				axis.getProperties().set(25, xml.getIntAttribute("val", 1) );
				axis.setTickLabelSpacingIsAuto(false);
				break;
			case 32://tickMarkSkip(32)
				axis.getProperties().set(28, xml.getIntAttribute("val", 1) );
				break;
			case 33://noMultiLvlLbl(33)
				axis.setAxisVisibleWhenCrossing(xml.getBoolAttribute("val", true));
				break;
			case 34://baseTimeUnit(34)
				axis.setBaseTimeUnit(ChartEnumParser.parseTimeUnit(xml.getStringAttribute("val", "")));
				break;
			case 35://majorTimeUnit(35)
				axis.setMajorUnitScale(ChartEnumParser.parseTimeUnit(xml.getStringAttribute("val", "")));
				break;
			case 36://minorTimeUnit(36)
				axis.setMinorUnitScale(ChartEnumParser.parseTimeUnit(xml.getStringAttribute("val", "")));
				break;
			case 37://extLst(37)
				axis.setExtensions(ExtensionReader.read(reader));
				break;
			default:
				reportUnexpectedTag(xml);
				break;
			}
		}
		// These run after the loop because the title and display unit must already be read before
		// settings are merged into them.
		applyLabelStyle(axis);
		clearDefaultOffset(axis);
		return axis;
	}
	/**
	 * Consumes the tickLabels children. An extLst becomes the axis data labels, and any other
	 * child is reported as unexpected.
	 */
	private static void readTickLabels(DocumentReaderBase reader,ChartAxis axis)throws Exception{
		ElementReader2 xml = reader.getXmlReader();
		String name = "tickLabels";
		while (xml.moveToNextChild(name))
		{
			switch (ELEMENT_NAMES.indexOf(xml.getLocalName()))
			{
			case 37://extLst(37)
				axis.setDataLabels( ExtensionReader.read(reader));
				break;
			default:
				reportUnexpectedTag(xml);
				break;
			}
		}
	}
	// Gives the title and display unit labels of an axis some defaults.
	static void applyLabelStyle(ChartAxis axis)
	{
		PropertySet basicSet = new PropertySet();
		// Rotates the labels by -90 degrees
		if(axis.isValueAxisKind())
		{
			// Only value axes get the -90 degree entry; for other kinds basicSet stays empty.
			basicSet.setTabs(Angle.ofDegrees(-90));
		}
		//TITLE
		if(axis.getTitle() != null)
		{
			axis.getTitle().getTextFormatting().getBodyProperties().merge(basicSet);
		}
		//UNIT
		if (axis.getDisplayUnit().getLabel() != null)
		{
			axis.getDisplayUnit().getLabel().getTextFormatting().getBodyProperties().merge(basicSet);
		}
	}
	private static void clearDefaultOffset(ChartAxis axis)
	{
		// Clears the rotation when it holds the -1000 marker value
		if (MathUtil.nearlyEquals(axis.getTextFormatting().getBodyProperties().getRotation().getDegrees(), -1000))
		{
			// Besides removing entry 8, the text is set upright in place of the marker rotation.
			axis.getTextFormatting().getBodyProperties().remove(8);
			axis.getTextFormatting().getBodyProperties().setUpright(true);
		}
	}
	/**
	 * Builds a gridline element from the spPr and extLst children of the named element. An empty
	 * element still yields a new FormattedElement.
	 */
	private FormattedElement readGridlines(String name) throws Exception
	{
		FormattedElement ge = new FormattedElement();
		while (reader.getXmlReader().moveToNextChild(name))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getXmlReader().getLocalName()))
			{
				case 18://spPr(18)
					ChartReaderUtil.readShapeProperties(reader, ge.getFormat());
					break;
				case 37://extLst(37)
					ge.setExtensions( ExtensionReader.read(reader));
					break;
				default:
					reportUnexpectedTag(reader.getXmlReader());
					break;
			}
		}
		return ge;
	}
	/**
	 * catAx and dateAx map to type 0, serAx to 1, and valAx and axis to 2; any other name throws.
	 */
	private static int toAxisType(String name)
	{
		switch (ELEMENT_NAMES.indexOf(name))
		{
			case 38://catAx(38)
			case 39://dateAx(39)
				return 0;
			case 40://serAx(40)
				return 1;
			case 41://valAx(41)
				return 2;
			case 42://axis(42)
				return 2;
			default:
				throw new IllegalArgumentException("Unexpected axis type."); 
		}
	}
	/**
	 * Each case label in this file is a position in this list, and the trailing numbers give the
	 * index of the last name on each line. Inserting or reordering entries would shift every
	 * switch.
	 */
	private final static KeywordTable ELEMENT_NAMES = new KeywordTable(
		"id", "hidden", "axId", "catScaling",//3 
		"valScaling", "scaling", "delete", "axPos", "majorGridlines", "minorGridlines",//9 
		"title", "numFmt", "majorTickMark", "minorTickMark", "majorTickMarks",//14 
		"minorTickMarks", "tickLabels", "tickLblPos", "spPr", "txPr",//19  
		"crossAx", "crosses", "crossesAt", "crossBetween", "majorUnit",//24 
		"minorUnit", "dispUnits", "units", "auto", "lblAlgn", //29 
		"lblOffset", "tickLblSkip", "tickMarkSkip", "noMultiLvlLbl", "baseTimeUnit",//34 
		"majorTimeUnit", "minorTimeUnit", "extLst",//37
		"catAx", "dateAx", "serAx","valAx", "axis");//42
}
