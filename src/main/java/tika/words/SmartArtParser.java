package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;

import java.util.ArrayList;

/**
 * Parses parts of a smart art definition file.
 */

final class SmartArtParser extends ShapeTagUtil {
	/**
	 * Constructs the parser with the given element reader.
	 * 
	 * @param reader the element reader.
	 */

	private SmartArtParser(ElementReader2 reader) {
		// Instances only hold the reader so parseCategory can read from it. They are made only by
		// parseCategoryList.
		this.reader = reader;
	}

	/**
	 * Parses the lang and val attributes of the current element.
	 * 
	 * @param reader the element reader
	 * @return the name and value found
	 */

	static NameValuePair2 parseLangElement(ElementReader2 reader) {
		// A missing lang or val attribute becomes an empty string. lang goes into the name and val
		// into the value.
		NameValuePair2 pair = new NameValuePair2( );

		// At this point, we recognize the lang tag.

		String val = reader.getAttribute("lang", "");
		pair.setName(val);

		val = reader.getAttribute("val", "");
		pair.setValue(val);

		return pair;
	}

	/**
	 * Parses a catLst element into its categories.
	 * 
	 * @param reader the element reader
	 * @return the categories found
	 */

	static NamedPriority[] parseCategoryList(ElementReader2 reader) {
		SmartArtParser parser = new SmartArtParser(reader);
		ArrayList<NamedPriority> cats = new ArrayList<NamedPriority>( );

		// Reads child elements until the closing catLst. Case numbers are positions in
		// ATTRIBUTE_KEYS, and 0 is cat.
		while (reader.readNextChild("catLst")) {
			switch (ATTRIBUTE_KEYS.indexOf(reader.getLocalName( ))) {
			case 0:

				NamedPriority val = parser.parseCategory( );
				CollectionUtil.add(cats, val);
				break;

			default:

				reportUnexpectedTag(reader);
				break;
			}
		}

		// An element with no cat children gives a zero-length array.
		NamedPriority nodes[] = new NamedPriority[0];
		nodes = cats.toArray(nodes);
		return nodes;
	}

	/**
	 * Parses a cat element.
	 * 
	 * @return the category found
	 */

	private NamedPriority parseCategory() {
		NamedPriority cat = new NamedPriority( );

		// At this point, we recognize the cat tag.

		String val = reader.getAttribute("type", "");
		cat.setName(val);

		// A missing pri attribute gives priority 0.
		val = reader.getAttribute("pri", "0");
		cat.setPriority(NumberParser.parseInt(val));

		return cat;
	}

	/**
	 * Parses the child elements of the current element into layout properties.
	 * 
	 * @param reader the element reader
	 * @return the properties found
	 */

	static ShapeProperties parseLayoutNode(ElementReader2 reader) {
		// Reads each child element into the set. Children that are not known keywords, including
		// cat, are reported.
		ShapeProperties set = new ShapeProperties( );

		// At this point, we recognize the layout node tag.

		String tagName = reader.getLocalName( );
		while (reader.readNextChild(tagName)) {
			switch (ATTRIBUTE_KEYS.indexOf(reader.getLocalName( ))) {
			case 1:

				boolean orgChart = reader.getBooleanAttribute("val", false);
				set.setOrgChart(orgChart);
				break;

			case 2:

				// chMax and chPref fill child-count slots 1 and 2. A missing val gives -1.
				int centerValue = reader.getIntAttribute("val", -1);
				ShapeIndex xref = new ShapeIndex(centerValue);
				set.setChildCount(1, xref);
				break;

			case 3:

				int defaultValue = reader.getIntAttribute("val", -1);
				xref = new ShapeIndex(defaultValue);
				set.setChildCount(2, xref);
				break;

			case 4:

				boolean corner = reader.getBooleanAttribute("val", false);
				set.setBulletEnabled(corner);
				break;

			case 5:

				// When val is missing, dir and hierBranch default to "norm", animOne to "one",
				// animLvl to "none" and resizeHandles to "rel".
				String entry = reader.getAttribute("val", "norm");
				set.setDirection(EnumParser.parseDirection(entry));
				break;

			case 6:

				String pairs = reader.getAttribute("val", "norm");
				set.setHierBranch(EnumParser.parseHierBranch(pairs));
				break;

			case 7:

				String underlineChar = reader.getAttribute("val", "one");
				set.setAnimOne(EnumParser.parseAnimOne(underlineChar));
				break;

			case 8:

				String linkValue = reader.getAttribute("val", "none");
				set.setAnimLevel(EnumParser.parseAnimLevel(linkValue));
				break;

			case 9:

				String nodeVal = reader.getAttribute("val", "rel");
				set.setResizeHandles(EnumParser.parseResizeHandles(nodeVal));
				break;

			default:

				reportUnexpectedTag(reader);
				break;
			}
		}

		return set;
	}

	/** The element reader */

	private ElementReader2 reader;

	/** Names of the recognized elements */

	private static final KeywordTable ATTRIBUTE_KEYS = new KeywordTable("cat", "orgChart", "chMax", "chPref",
			"bulletEnabled", "dir", "hierBranch", "animOne", "animLvl", "resizeHandles");
}
