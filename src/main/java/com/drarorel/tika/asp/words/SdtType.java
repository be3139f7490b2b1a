package com.drarorel.tika.asp.words;

/**
 Represents the SDTType enumeration.
 Collectively defines a list of possible structured document tag types for an inline-level structured document tag.
 <p>
 Corresponds to the sdt:ST_SdtType enumeration.
 */
public final class SdtType
{
	/**
	 * Private constructor: only constants and static helpers.
	 */
	private SdtType(){}

	/**
	 Reserved, not used.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.none.
	 */
	public static final int NONE = 0;

	/**
	 The custom data bibliography structured document tag is defined as custom XML data
	 that stores bibliography information.
	 The properties on this SDT specify a Bibliography Primitive Type
	 noting that the runs contained within this bibliography tag store bibliography information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.bibliography.
	 */
	public static final int BIBLIOGRAPHY = 1;

	/**
	 The citation structured document tag is defined as custom XML data that stores a citation information
	 for the associated bibliography source reference.
	 The properties on this SDT specify a Citation Primitive Type
	 noting that the runs contained within this citation tag store citation information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.citation.
	 */
	public static final int CITATION = 2;

	/**
	 Represents a MathML equation.
	 The properties on this SDT specify an Equation Primitive Type
	 noting that the runs contained within this equation tag store equation information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.equation.
	 */
	public static final int EQUATION = 3;

	/**
	 The drop-down list structured document tag is defined as paragraph-level or run-level content,
	 that when displayed, provides a set of potential choices in the form of a drop-down list.
	 Selecting one of these predefined items while this SDT has focus replaces the current contents
	 of the SDT with the selected choice.
	 This choice can also be entered as free-form text in the text boundary of the drop-down list structured document tag.
	 The properties on this SDT specify a Drop-Down List Primitive Type
	 noting that the content of this SDT stores selected drop-down list choice information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.dropDownList.
	 */
	public static final int DROP_DOWN_LIST = 4;

	/**
	 The combo box structured document tag is defined as paragraph-level or run-level content
	 that when displayed provides a set of potential choices in the form of a combo box.
	 Selecting one of these predefined items while this SDT has focus replaces the current contents
	 of the SDT with the selected choice.
	 This choice can also be entered as free-form text in the text boundary of the combo box structured document tag.
	 The properties on this SDT specify a Combo Box Primitive Type
	 noting that the content of the SDT stores selected combo box choice information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.comboBox.
	 */
	public static final int COMBO_BOX = 5;

	/**
	 The block-level structured document tag is defined as having content that contains a single date.
	 Choosing a value for this date while this SDT has focus specifies a particular date within the SDT,
	 and visually replaces any currently set date.
	 The properties on this SDT specify a Date Picker Primitive Type
	 noting that the content of this SDT containes date-based information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.date.
	 */
	public static final int DATE = 6;

	/**
	 The block-level building block structured document tag is defined as a container for CT_Building_Blocks_Gallery items
	 inside of the Building_Blocks_Gallery namespace.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.buildingBlockGallery.
	 */
	public static final int BUILDING_BLOCK_GALLERY = 7;

	/**
	 The run-level building block structured document tag is defined as having content that is a CT_Building_Block_Entry
	 object inside the Building Blocks Gallery namespace.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.docPartObj.
	 */
	public static final int DOC_PART_OBJ = 8;

	/**
	 The group structured document tag is defined as being a paragraph-level or run-level element
	 for containing multiple structured document tags.
	 This form of structured document tags can be used to group together related objects within a WordprocessingML document,
	 or to provide clear design and demarcation of an area of changeable content within some WordprocessingML object.
	 The properties on this SDT specify a Group Primitive Type
	 noting that the contents of this group can be treated as a single content area.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.group.
	 */
	public static final int GROUP = 9;

	/**
	 The picture structured document tag is defined as being a picture that represents the content
	 of this structured document tag.
	 These are identified within a WordprocessingML document
	 by the use of a DrawingML graphicObjectShapeType,
	 which contains a reference to the defined picture data as defined by this structured document tag.
	 The properties on this SDT specify a Picture Primitive Type
	 noting that the contents of this picture tag contain picture based information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.picture.
	 */
	public static final int PICTURE = 10;

	/**
	 The rich text structured document tag is defined as a region of arbitrary content at the block level or inline level,
	 as with other structured document tag types.
	 However, with rich text structured document tags,
	 you can use any WordprocessingML schema construct within this rich text element.
	 This is opposed to predefined sets of content,
	 such as within the bibliography structured document tag where the data stored within this type is predefined by that type.
	 Such rich-text SDTs, for example,
	 can be used to exchange or store arbitrary content from a document, in a standard manner,
	 for use by AltChunk functionality for inserting alternate content within a document.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.richText.
	 */
	public static final int RICH_TEXT = 11;

	/**
	 The plain text structured document tag is defined as any arbitrary content in text at the block an inline for
	 that specifies a localized string value of a set of plain text content such as plain text within an invoice
	 or flat text within XML, for example,
	 a phone number or simple linear textual display,
	 which would include a degree of linebreaking and paragraph formatting.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.text.
	 */
	public static final int PLAIN_TEXT = 12;

	/**
	 The checkbox structured document tag is defined as content that provides a localized choice of a true or false value
	 by way of the checking or unchecking a Boolean flag.
	 The properties on this SDT specify a Checkbox Primitive Type
	 noting that the content of this SDT contains checkbox information.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.checkbox.
	 */
	public static final int CHECKBOX = 13;

	/**
	 The repeating section structured document tag is defined as a structured document tag containing one or more SDTs
	 of type sdtRepeatingSectionItem,
	 along with a mechanism for authoring and extending individual items themselves.
	 This enables authoring scenarios for populating lists of content inside bindings.
	 The properties on this SDT specify a Repeating Section Primitive Type
	 noting that the contents of this repeating section tag should itself be responsible for providing a way of
	 placing new individual items in addition to the ability to manage existing individual items.
	 */
	public static final int REPEATING_SECTION = 14;

	/**
	 The repeating section item structured document tag item
	 is defined as the realization of a signal that stores the data associated with a single entity in a collection of like data.
	 A single collection can consist of any number of repeating section items,
	 within its encapsulting repeating section structured document tag.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.repeatingSectionItem.
	 */
	public static final int REPEATING_SECTION_ITEM = 15;

	/**
	 The entity picker structured document tag is defined as a special type of combo box
	 where its set of localized values are presented based on an automatic resolving
	 of available pre-defined entities degined by the schema specified in snapshot.
	 The properties on this SDT specify a Entity Picker Primitive Type
	 noting that the content of this SDT contains information determined by means of selection
	 from a set of pre-defined items.
	 <p>
	 Corresponds to enumeration member sdt:ST_SdtType.entityPicker.
	 */
	public static final int ENTITY_PICKER = 16;

	/**
	 Defines length of SdtType enumeration.
	 @return length of SdtType enumeration.
	 */
	public static final int length = 17;

	/**
	 Return name of SdtType enumeration member.
	 @param sdtType
	 @return name of SdtType enumeration member.
	 */
	public static String getName(int sdtType)
	{
		// Every value from 0 to 16 has exactly one name, with no aliases. Anything outside that
		// range returns the message text instead of throwing.
		switch (sdtType)
		{
			case NONE:
				return "NONE";
			case BIBLIOGRAPHY:
				return "BIBLIOGRAPHY";
			case CITATION:
				return "CITATION";
			case EQUATION:
				return "EQUATION";
			case DROP_DOWN_LIST:
				return "DROP_DOWN_LIST";
			case COMBO_BOX:
				return "COMBO_BOX";
			case DATE:
				return "DATE";
			case BUILDING_BLOCK_GALLERY:
				return "BUILDING_BLOCK_GALLERY";
			case DOC_PART_OBJ:
				return "DOC_PART_OBJ";
			case GROUP:
				return "GROUP";
			case PICTURE:
				return "PICTURE";
			case RICH_TEXT:
				return "RICH_TEXT";
			case PLAIN_TEXT:
				return "PLAIN_TEXT";
			case CHECKBOX:
				return "CHECKBOX";
			case REPEATING_SECTION:
				return "REPEATING_SECTION";
			case REPEATING_SECTION_ITEM:
				return "REPEATING_SECTION_ITEM";
			case ENTITY_PICKER:
				return "ENTITY_PICKER";
			default:
				return "Unknown SdtType value.";
		}
	}

	/**
	 Returns the string representation of the specified SdtType enumeration member.
	 @param sdtType An SdtType enumeration member.
	 @return The SdtType enumeration member's string representation.
	 */
	public static String toString(int sdtType)
	{
		// Returns the mixed-case display form. Unknown values get the same message text as
		// getName.
		switch (sdtType)
		{
			case NONE:
				return "None";
			case BIBLIOGRAPHY:
				return "Bibliography";
			case CITATION:
				return "Citation";
			case EQUATION:
				return "Equation";
			case DROP_DOWN_LIST:
				return "DropDownList";
			case COMBO_BOX:
				return "ComboBox";
			case DATE:
				return "Date";
			case BUILDING_BLOCK_GALLERY:
				return "BuildingBlockGallery";
			case DOC_PART_OBJ:
				return "DocPartObj";
			case GROUP:
				return "Group";
			case PICTURE:
				return "Picture";
			case RICH_TEXT:
				return "RichText";
			case PLAIN_TEXT:
				return "PlainText";
			case CHECKBOX:
				return "Checkbox";
			case REPEATING_SECTION:
				return "RepeatingSection";
			case REPEATING_SECTION_ITEM:
				return "RepeatingSectionItem";
			case ENTITY_PICKER:
				return "EntityPicker";
			default:
				return "Unknown SdtType value.";
		}
	}

	/**
	 Parses a name of an SdtType enumeration member and returns it's value.
	 @param sdtTypeName
	 @return The SdtType member found.
	 @throws IllegalArgumentException         The SdtType enumeration member with such name was not found.
	 */
	public static int fromName(String sdtTypeName)
	{
		// Names must match the constant names exactly, case included. A null name matches nothing
		// and reaches the exception.
		if ("NONE".equals(sdtTypeName))
			return NONE;
		if ("BIBLIOGRAPHY".equals(sdtTypeName))
			return BIBLIOGRAPHY;
		if ("CITATION".equals(sdtTypeName))
			return CITATION;
		if ("EQUATION".equals(sdtTypeName))
			return EQUATION;
		if ("DROP_DOWN_LIST".equals(sdtTypeName))
			return DROP_DOWN_LIST;
		if ("COMBO_BOX".equals(sdtTypeName))
			return COMBO_BOX;
		if ("DATE".equals(sdtTypeName))
			return DATE;
		if ("BUILDING_BLOCK_GALLERY".equals(sdtTypeName))
			return BUILDING_BLOCK_GALLERY;
		if ("DOC_PART_OBJ".equals(sdtTypeName))
			return DOC_PART_OBJ;
		if ("GROUP".equals(sdtTypeName))
			return GROUP;
		if ("PICTURE".equals(sdtTypeName))
			return PICTURE;
		if ("RICH_TEXT".equals(sdtTypeName))
			return RICH_TEXT;
		if ("PLAIN_TEXT".equals(sdtTypeName))
			return PLAIN_TEXT;
		if ("CHECKBOX".equals(sdtTypeName))
			return CHECKBOX;
		if ("REPEATING_SECTION".equals(sdtTypeName))
			return REPEATING_SECTION;
		if ("REPEATING_SECTION_ITEM".equals(sdtTypeName))
			return REPEATING_SECTION_ITEM;
		if ("ENTITY_PICKER".equals(sdtTypeName))
			return ENTITY_PICKER;
		throw new IllegalArgumentException("Unknown SdtType name.");
	}

	/**
	 Returns an array of values of all enumeration members.
	 @return array of values of all enumeration members.
	 */
	public static int[] getValues()
	{
		// The entries are in value order 0 to 16, so each index equals its value and the array
		// size equals length (17). A new array is returned on every call.
		return new int[]{
				NONE, BIBLIOGRAPHY, CITATION, EQUATION, DROP_DOWN_LIST, COMBO_BOX, DATE, BUILDING_BLOCK_GALLERY, DOC_PART_OBJ, GROUP, PICTURE, RICH_TEXT, PLAIN_TEXT, CHECKBOX, REPEATING_SECTION, REPEATING_SECTION_ITEM, ENTITY_PICKER
		};
	}
}
