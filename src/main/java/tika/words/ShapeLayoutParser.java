/*
 * Reads shape layout rules into a map from a rule's idref to a Geometry2 holding the label and
 * value taken from its proxy attributes. parseShapeLayout descends only into shapelayout children,
 * parseLayoutChildren into rules, parseRuleList into each r, and parseRule collects proxy data
 * before deciding whether to store it. All levels share one reader cursor and skip unrelated
 * elements, so each call returns positioned after its own element.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import java.util.Map;

final class ShapeLayoutParser
{
	/** Parses shapelayout. */
	static void parseShapeLayout(ElementReader2 reader, Map<String, Geometry2> geometries)
	{
		// Reads the children of whatever element the reader is on, so callers can enter at any
		// parent of shapelayout.
		String endTag = reader.getLocalName();
		while (reader.readNextChild(endTag))
		{
			if ("shapelayout".equals(reader.getLocalName()))
				parseLayoutChildren(reader, geometries);
			else
				reader.skipElement();
		}
	}


	private static void parseLayoutChildren(ElementReader2 reader, Map<String, Geometry2> geometries)
	{
		String tagName = "shapelayout";
		while (reader.readNextChild(tagName))
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 0:
					parseRuleList(reader, geometries);
					break;

				case 1:
					break;

				default:
					reader.skipElement();
					break;
			}
		}
	}


	private static void parseRuleList(ElementReader2 reader, Map<String, Geometry2> geometries)
	{
		String endTag = "rules";
		while (reader.readNextChild(endTag))
		{
			if ("r".equals(reader.getLocalName()))
				parseRule(reader, geometries);
			else
				reader.skipElement();
		}
	}


	/**
	 * The idref attribute gives the map key, or the empty string when it is absent.
	 */
	private static void parseRule(ElementReader2 reader, Map<String, Geometry2> geometries)
	{
		String id = "";
		Geometry2 geometry = new Geometry2();
		while (reader.readNextAttribute())
		{
			if ("idref".equals(reader.getLocalName()))
			{
				id = reader.getValue();
			}
		}

		String endTag;
		for (endTag = "r"; reader.readNextChild(endTag);)
		{
			if ("proxy".equals(reader.getLocalName()))
				parseProxy(reader, geometry);
			else
				reader.skipElement();
		}

		// A rule is stored only when both label and value were filled, and only if its id is not
		// already present, so the first complete rule for an id is kept.
		if (StringUtil.isNotEmpty(geometry.label) && StringUtil.isNotEmpty(geometry.value))
		{
			if (!geometries.containsKey(id))
				CollectionUtil.put(geometries, id, geometry);
		}
	}


	private static void parseProxy(ElementReader2 reader, Geometry2 geometry)
	{
		// Attributes are handled in document order: start or end switches which field later idref
		// and connectloc values fill.
		boolean isStart = false;
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				// Only the attribute's presence counts; start="x" then idref="a" sets label to a,
				// while idref before any start sets value.
				case 2:
					isStart = true;
					break;

				case 3:
					isStart = false;
					break;

				case 4:
					if (isStart)
						geometry.label = reader.getValue();
					else
						geometry.value = reader.getValue();
					break;

				case 5:
					if (isStart)
						geometry.right = reader.getValueAsInt();
					else
						geometry.bottom = reader.getValueAsInt();
					break;

				default:
					reportUnsupportedTag(reader);
					break;
			}
		}
	}


	private static void reportUnsupportedTag(ElementReader2 reader)
	{
		String msg = MessageFormatter.format("Tag with name '{0}' is not supported.", reader.getLocalName());
		// The warning carries the formatted text, with the unsupported attribute's name inserted.
		reader.warn(65536, 2, msg);
	}


	/// <summary>Keywords of all supported child elements.</summary>
	private static final KeywordTable tagNames = new KeywordTable("rules", "idmap", "start", "end", "idref", "connectloc");
}
