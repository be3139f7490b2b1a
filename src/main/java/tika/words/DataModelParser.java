/*
 * Builds a DiagramData from a dataModel element by filling in points, connections, a whole block,
 * a background and extensions. Every read method shares one reader cursor. Each loops while
 * isChild yields another child of its named element, switches on that child's position in
 * elementIndex, and either hands the child to another parser or passes it to reportUnexpectedTag.
 * The methods must therefore run while the cursor sits on the element they expect. A point may be
 * wrapped in AlternateContent: the Choice branch fills the point itself, and the Fallback branch
 * fills a separate part stored as its parent.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class DataModelParser extends ShapeTagUtil
{
	/**
	 * Instances exist only inside parse, one per dataModel element, so the private read methods
	 * can reach the reader.
	 */
	private DataModelParser(DocumentReaderBase reader)
	{
		this.reader = reader;
	}

	private DocumentReaderBase reader;

	/**
	 * Returns null without reading further when the cursor is not on a dataModel element.
	 * Otherwise it consumes all children and returns the model, even when some children were
	 * unexpected.
	 */
	static DiagramData parse(DocumentReaderBase reader) throws Exception
	{
		ElementReader2 xml = reader.getReader();

		if (!"dataModel".equals(xml.getLocalName()))
		{
			return null;
		}

		DataModelParser self = new DataModelParser(reader);
		DiagramData model = new DiagramData();

		// Children may come in any order. Each recognised child calls a setter, so a repeated
		// child replaces what an earlier one set.
		while (xml.isChild("dataModel"))
		{
			switch (elementIndex.indexOf(xml.getLocalName()))
			{
				case 0:
					model.setPoints(self.readPoints());
					break;

				case 1:
					model.setConnections(self.readConnections());
					break;

				case 2:
					model.setLayoutSet(self.readWhole());
					break;

				case 3:
					model.setStyleSet(self.readBackground());
					break;

				case 4:
					model.setExtensions(ExtensionReader.read(reader));
					break;

				default:
					self.reportUnexpectedTag(xml);
					break;
			}
		}

		return model;
	}

	/**
	 * The six fill kinds at elementIndex positions 5 to 10 all go through FillParser into the
	 * primary property. effectLst and effectDag differ only in EffectParser's last flag, and both
	 * land in the secondary property. The last fill and the last effect therefore win.
	 */
	private PropertyHolder2 readBackground() throws Exception
	{
		PropertyHolder2 props = new PropertyHolder2();

		while (reader.getReader().isChild("bg"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					props.setPrimaryProperty(FillParser.parseFill(reader));
					break;

				case 11:
					props.setSecondaryProperty(EffectParser.parse(reader, false, false));
					break;

				case 12:
					props.setSecondaryProperty(EffectParser.parse(reader, false, true));
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}

		return props;
	}

	/**
	 * Effects are handled as in readBackground but stored as the anchor, and ln is read by
	 * LineReader into the body.
	 */
	private ContentBlock readWhole() throws Exception
	{
		ContentBlock holder = new ContentBlock();

		while (reader.getReader().isChild("whole"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 11:
					holder.setAnchor(EffectParser.parse(reader, false, false));
					break;

				case 12:
					holder.setAnchor(EffectParser.parse(reader, false, true));
					break;

				case 13:
					holder.setBody(LineReader.readLine(reader));
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}

		return holder;
	}

	/**
	 * Only cxn children become connections, kept in document order. An empty list yields a
	 * zero-length array rather than null.
	 */
	private Connection[] readConnections()
	{
		ArrayList list = new ArrayList();

		while (reader.getReader().isChild("cxnLst"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 14:
					CollectionUtil.addItem(list, readConnection());
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}

		Connection[] es = new Connection[0];
		return (Connection[])list.toArray(es);
	}

	/**
	 * Reads attributes only and supplies defaults when one is absent: type becomes parOf, srcOrd
	 * and destOrd become 0, parTransId and sibTransId become "0", and modelId, srcId and destId
	 * become an empty string before id parsing. Some names change on the way: srcOrd goes to
	 * sibOrder, destOrd to order, parTransId to startId and sibTransId to endId.
	 */
	private Connection readConnection()
	{
		Connection connection;

		Connection connection1 = connection = new Connection();
		connection1.setModelId(EnumParser.parseId(reader.getReader().getAttributeOr("modelId", "")));
		connection.setType(EnumParser.parseConnType(reader.getReader().getAttributeOr("type", "parOf")));
		connection.setSourceId(EnumParser.parseId(reader.getReader().getAttributeOr("srcId", "")));
		connection.setDestId(EnumParser.parseId(reader.getReader().getAttributeOr("destId", "")));
		connection.setSibOrder(reader.getReader().getAttributeIntOr("srcOrd", 0));
		connection.setOrder(reader.getReader().getAttributeIntOr("destOrd", 0));
		connection.setStartId(EnumParser.parseId(reader.getReader().getAttributeOr("parTransId", "0")));
		connection.setEndId(EnumParser.parseId(reader.getReader().getAttributeOr("sibTransId", "0")));
		connection.setPresName(reader.getReader().getAttributeOr("presId", ""));

		return connection;
	}

	/**
	 * A bare pt is read straight into a part, while AlternateContent goes through readPoint. Both
	 * kinds end up in one array in document order, which is empty rather than null when there are
	 * none.
	 */
	private DiagramPart[] readPoints() throws Exception
	{
		ArrayList list = new ArrayList();

		while (reader.getReader().isChild("ptLst"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 15:
					CollectionUtil.addItem(list, readPresPoint());
					break;

				case 16:
					CollectionUtil.addItem(list, readPoint());
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}

		DiagramPart[] cps = new DiagramPart[0];
		return (DiagramPart[])list.toArray(cps);
	}

	/**
	 * First copies every attribute of the AlternateContent element into extensions2, keyed as
	 * prefix:name, or just name when there is no prefix. For example, attribute b with prefix a is
	 * stored under a:b.
	 */
	private DiagramPart readPoint() throws Exception
	{
		DiagramPart cp = new DiagramPart();

		while (reader.getReader().nextAttribute(false))
		{
			String s;
			if (StringUtil.hasText(reader.getReader().getPrefix()))
			{
				Object[] os = new Object[2];
				os[0] = reader.getReader().getPrefix();
				os[1] = reader.getReader().getLocalName();
				s = MessageFormatter.format("{0}:{1}", os);
			}
			else
			{
				s = reader.getReader().getLocalName();
			}
			String s1 = s;
			CollectionUtil.putEntry(cp.getExtensions2(), s1, reader.getReader().getValue());
		}

		// Attributes must be finished before isChild can step into the children.
		reader.getReader().endAttributes();

		while (reader.getReader().isChild("AlternateContent"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 17:
					readChoice(cp);
					break;

				case 18:
					readFallback(cp);
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}

		return cp;
	}

	/**
	 * Each Fallback replaces the parent with a fresh part before filling it, so only the last
	 * Fallback's content is kept.
	 */
	private void readFallback(DiagramPart cp) throws Exception
	{
		cp.setParent(new DiagramPart());

		while (reader.getReader().isChild("Fallback"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 15:
					readPointContents(cp.getParent());
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}
	}

	/**
	 * Choice attributes are keyed as in readPoint but go into the point's attributes map, not into
	 * extensions2. Any pt inside is read into cp itself, so several pt children overwrite each
	 * other's fields.
	 */
	private void readChoice(DiagramPart cp) throws Exception
	{
		while (reader.getReader().nextAttribute(false))
		{
			String s;
			if (StringUtil.hasText(reader.getReader().getPrefix()))
			{
				Object[] os = new Object[2];
				os[0] = reader.getReader().getPrefix();
				os[1] = reader.getReader().getLocalName();
				s = MessageFormatter.format("{0}:{1}", os);
			}
			else
			{
				s = reader.getReader().getLocalName();
			}
			String s1 = s;
			CollectionUtil.putEntry(cp.getAttributes(), s1, reader.getReader().getValue());
		}

		reader.getReader().endAttributes();

		while (reader.getReader().isChild("Choice"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 15:
					readPointContents(cp);
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}
	}

	/**
	 * Used for a pt that is not wrapped in AlternateContent.
	 */
	private DiagramPart readPresPoint() throws Exception
	{
		DiagramPart cp = new DiagramPart();
		readPointContents(cp);
		return cp;
	}

	/**
	 * A missing type means node, and a missing cxnId means "0". The cxnId is stored as the primary
	 * id, which ConnectionFinder resolves for parts of type 3 or 5.
	 */
	private void readPointContents(DiagramPart cp) throws Exception
	{
		cp.setModelId(EnumParser.parseId(reader.getReader().getAttributeOr("modelId", "")));
		cp.setType(EnumParser.parseNodeType(reader.getReader().getAttributeOr("type", "node")));
		cp.setPrimary(EnumParser.parseId(reader.getReader().getAttributeOr("cxnId", "0")));

		while (reader.getReader().isChild("pt"))
		{
			switch (elementIndex.indexOf(reader.getReader().getLocalName()))
			{
				case 4:
					cp.setExtensions(ExtensionReader.read(reader));
					break;

				case 19:
					// The style object is created bound to the reader's document, then filled in
					// place by DrawingParser.
					cp.setStyle(new StyleContext(reader.getDocument()));
					DrawingParser.parseStyle(reader, cp.getStyle());
					break;

				case 20:
					// The text body is likewise created empty and then filled by FillReader, which
					// is given the element name t.
					cp.setBounds(new TextBody());
					FillReader.readText(reader, cp.getBounds(), "t");
					break;

				case 21:
					cp.setGeometry(readPresProperties());
					break;

				default:
					reportUnexpectedTag(reader.getReader());
					break;
			}
		}
	}

	// Reads the attributes first, then the child elements.
	private ElementState readPresProperties()
	{
		// Each pass either stores one attribute or, once nextAttribute reports none left, reads
		// the prSet children and returns; that return is the loop's only exit.
		ElementState p = new ElementState();

		do
		{
			if (reader.getReader().nextAttribute(false))
			{
				// An attribute at table position n, from 22 to 49, goes into slot n minus 22. For
				// example, presName at 23 lands in slot 1, and custRadScaleInc at 49 lands in slot
				// 27.
				switch (elementIndex.indexOf(reader.getReader().getLocalName()))
				{
					case 22:
						PropertyBag o = p.getAttributes();
						// presAssocID is the only attribute parsed as an id; the others are kept
						// as raw strings, typed values, flags or scaled integers.
						o.setAt(0, EnumParser.parseId(reader.getReader().getValue()));
						break;

					case 23:
						PropertyBag o1 = p.getAttributes();
						o1.setAt(1, reader.getReader().getValue());
						break;

					case 24:
						PropertyBag o2 = p.getAttributes();
						o2.setAt(2, reader.getReader().getValue());
						break;

					case 25:
						PropertyBag o3 = p.getAttributes();
						o3.setAt(3, reader.getReader().getTypedValue());
						break;

					case 26:
						PropertyBag o4 = p.getAttributes();
						o4.setAt(4, reader.getReader().getTypedValue());
						break;

					case 27:
						PropertyBag o5 = p.getAttributes();
						o5.setAt(5, reader.getReader().getValue());
						break;

					case 28:
						PropertyBag o6 = p.getAttributes();
						o6.setAt(6, reader.getReader().getValue());
						break;

					case 29:
						PropertyBag o7 = p.getAttributes();
						o7.setAt(7, reader.getReader().getValue());
						break;

					case 30:
						PropertyBag o8 = p.getAttributes();
						o8.setAt(8, reader.getReader().getValue());
						break;

					case 31:
						PropertyBag o9 = p.getAttributes();
						o9.setAt(9, reader.getReader().getValue());
						break;

					case 32:
						PropertyBag o10 = p.getAttributes();
						o10.setAt(10, reader.getReader().getValue());
						break;

					case 33:
						PropertyBag o11 = p.getAttributes();
						o11.setAt(11, reader.getReader().getFlagValue());
						break;

					case 34:
						PropertyBag o12 = p.getAttributes();
						o12.setAt(12, reader.getReader().getValue());
						break;

					case 35:
						PropertyBag o13 = p.getAttributes();
						o13.setAt(13, reader.getReader().getFlagValue());
						break;

					case 36:
						PropertyBag o14 = p.getAttributes();
						o14.setAt(14, reader.getReader().getTypedValue());
						break;

					case 37:
						PropertyBag o15 = p.getAttributes();
						o15.setAt(15, reader.getReader().getFlagValue());
						break;

					case 38:
						PropertyBag o16 = p.getAttributes();
						o16.setAt(16, reader.getReader().getFlagValue());
						break;

					case 39:
						PropertyBag o17 = p.getAttributes();
						o17.setAt(17, reader.getReader().getTypedValue());
						break;

					case 40:
						PropertyBag o18 = p.getAttributes();
						o18.setAt(18, reader.getReader().getTypedValue());
						break;

					case 41:
						PropertyBag o19 = p.getAttributes();
						// custScaleX, custScaleY and the six custLinFact and custRadScale
						// attributes are turned into whole numbers through parseScaledInt.
						o19.setAt(19, parseScaledInt(reader.getReader().getValue()));
						break;

					case 42:
						PropertyBag o20 = p.getAttributes();
						o20.setAt(20, parseScaledInt(reader.getReader().getValue()));
						break;

					case 43:
						PropertyBag o21 = p.getAttributes();
						o21.setAt(21, reader.getReader().getFlagValue());
						break;

					case 44:
						PropertyBag o22 = p.getAttributes();
						o22.setAt(22, parseScaledInt(reader.getReader().getValue()));
						break;

					case 45:
						PropertyBag o23 = p.getAttributes();
						o23.setAt(23, parseScaledInt(reader.getReader().getValue()));
						break;

					case 46:
						PropertyBag o24 = p.getAttributes();
						o24.setAt(24, parseScaledInt(reader.getReader().getValue()));
						break;

					case 47:
						PropertyBag o25 = p.getAttributes();
						o25.setAt(25, parseScaledInt(reader.getReader().getValue()));
						break;

					case 48:
						PropertyBag o26 = p.getAttributes();
						o26.setAt(26, parseScaledInt(reader.getReader().getValue()));
						break;

					case 49:
						PropertyBag o27 = p.getAttributes();
						o27.setAt(27, parseScaledInt(reader.getReader().getValue()));
						break;

					default:
						// Unknown attributes go to addUnexpectedTagError rather than
						// reportUnexpectedTag, and the loop carries on.
						addUnexpectedTagError(reader.getReader());
						break;
				}
			}
			else
			{
				while (reader.getReader().isChild("prSet"))
				{
					switch (elementIndex.indexOf(reader.getReader().getLocalName()))
					{
						// presLayoutVars is stored with setStyle, and style is stored with
						// setLayout.
						case 50:
							p.setStyle(SmartArtParser.parseLayoutNode(reader.getReader()));
							break;

						case 51:
							p.setLayout(StyleParser.parseStyles(reader.getReader(), reader.getValueContext()));
							break;

						default:
							reportUnexpectedTag(reader.getReader());
							break;
					}
				}

				return p;
			}
		}
		while (true);
	}

	/**
	 * Parses the text against the reader's value context, converts the result with
	 * PercentUtil.toEmu, and turns it into an int with MathUtil.roundToInt.
	 */
	private int parseScaledInt(String s)
	{
		double value;
		return MathUtil.roundToInt(PercentUtil.toEmu(value = PercentUtil.parseValue(s, reader.getValueContext())));
	}

	// A name's position in this table is the case number used in the switches above.
	private static final KeywordTable elementIndex = new KeywordTable("ptLst", "cxnLst", "whole", "bg", "extLst", "noFill", "solidFill", "gradFill", "blipFill", "pattFill", "grpFill", "effectLst", "effectDag", "ln", "cxn", "pt", "AlternateContent", "Choice", "Fallback", "spPr", "t", "prSet", "presAssocID", "presName", "presStyleLbl", "presStyleIdx", "presStyleCnt", "loTypeId", "loCatId", "qsTypeId", "qsCatId", "csTypeId", "csCatId", "coherent3DOff", "phldrT", "phldr", "custAng", "custFlipVert", "custFlipHor", "custSzX", "custSzY", "custScaleX", "custScaleY", "custT", "custLinFactX", "custLinFactY", "custLinFactNeighborX", "custLinFactNeighborY", "custRadScaleRad", "custRadScaleInc", "presLayoutVars", "style");
}
