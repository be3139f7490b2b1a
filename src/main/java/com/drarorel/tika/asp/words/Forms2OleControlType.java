/*
 * Defines fifteen form-control kinds as consecutive integers from 0 to 14, with conversions
 * between each value and its constant or display name.
 */
package com.drarorel.tika.asp.words;

public final class Forms2OleControlType
{
	private Forms2OleControlType()
	{
	}

	/**
	 * Returns the constant's own identifier; any value outside 0 to 14 gets the unknown message
	 * rather than an exception.
	 */
	public static String getName(int forms2OleControlType)
	{
		switch (forms2OleControlType)
		{
			case OPTION_BUTTON:
				return "OPTION_BUTTON";
			case LABEL:
				return "LABEL";
			case TEXTBOX:
				return "TEXTBOX";
			case CHECK_BOX:
				return "CHECK_BOX";
			case TOGGLE_BUTTON:
				return "TOGGLE_BUTTON";
			case SPIN_BUTTON:
				return "SPIN_BUTTON";
			case COMBO_BOX:
				return "COMBO_BOX";
			case FRAME:
				return "FRAME";
			case MULTI_PAGE:
				return "MULTI_PAGE";
			case TAB_STRIP:
				return "TAB_STRIP";
			case COMMAND_BUTTON:
				return "COMMAND_BUTTON";
			case IMAGE:
				return "IMAGE";
			case SCROLL_BAR:
				return "SCROLL_BAR";
			case FORM:
				return "FORM";
			case LIST_BOX:
				return "LIST_BOX";
			default:
				return "Unknown Forms2OleControlType value.";
		}
	}

	/**
	 * Returns the mixed-case display form. The text box kind is rendered as "Textbox", with a
	 * lower-case b, unlike the other compound names such as "CheckBox".
	 */
	public static String toString(int forms2OleControlType)
	{
		switch (forms2OleControlType)
		{
			case OPTION_BUTTON:
				return "OptionButton";
			case LABEL:
				return "Label";
			case TEXTBOX:
				return "Textbox";
			case CHECK_BOX:
				return "CheckBox";
			case TOGGLE_BUTTON:
				return "ToggleButton";
			case SPIN_BUTTON:
				return "SpinButton";
			case COMBO_BOX:
				return "ComboBox";
			case FRAME:
				return "Frame";
			case MULTI_PAGE:
				return "MultiPage";
			case TAB_STRIP:
				return "TabStrip";
			case COMMAND_BUTTON:
				return "CommandButton";
			case IMAGE:
				return "Image";
			case SCROLL_BAR:
				return "ScrollBar";
			case FORM:
				return "Form";
			case LIST_BOX:
				return "ListBox";
			default:
				return "Unknown Forms2OleControlType value.";
		}
	}

	/**
	 * Only the exact upper-case constant names match, checked in order. For example, "TEXTBOX"
	 * gives 2, while the display form "Textbox", or null, throws IllegalArgumentException.
	 */
	public static int fromName(String forms2OleControlTypeName)
	{
		if ("OPTION_BUTTON".equals(forms2OleControlTypeName))
			return Forms2OleControlType.OPTION_BUTTON;
		if ("LABEL".equals(forms2OleControlTypeName))
			return Forms2OleControlType.LABEL;
		if ("TEXTBOX".equals(forms2OleControlTypeName))
			return Forms2OleControlType.TEXTBOX;
		if ("CHECK_BOX".equals(forms2OleControlTypeName))
			return Forms2OleControlType.CHECK_BOX;
		if ("TOGGLE_BUTTON".equals(forms2OleControlTypeName))
			return Forms2OleControlType.TOGGLE_BUTTON;
		if ("SPIN_BUTTON".equals(forms2OleControlTypeName))
			return Forms2OleControlType.SPIN_BUTTON;
		if ("COMBO_BOX".equals(forms2OleControlTypeName))
			return Forms2OleControlType.COMBO_BOX;
		if ("FRAME".equals(forms2OleControlTypeName))
			return Forms2OleControlType.FRAME;
		if ("MULTI_PAGE".equals(forms2OleControlTypeName))
			return Forms2OleControlType.MULTI_PAGE;
		if ("TAB_STRIP".equals(forms2OleControlTypeName))
			return Forms2OleControlType.TAB_STRIP;
		if ("COMMAND_BUTTON".equals(forms2OleControlTypeName))
			return Forms2OleControlType.COMMAND_BUTTON;
		if ("IMAGE".equals(forms2OleControlTypeName))
			return Forms2OleControlType.IMAGE;
		if ("SCROLL_BAR".equals(forms2OleControlTypeName))
			return Forms2OleControlType.SCROLL_BAR;
		if ("FORM".equals(forms2OleControlTypeName))
			return Forms2OleControlType.FORM;
		if ("LIST_BOX".equals(forms2OleControlTypeName))
			return Forms2OleControlType.LIST_BOX;

		throw new IllegalArgumentException("Unknown Forms2OleControlType name.");
	}

	/**
	 * Lists the values in ascending order, 0 to 14, and builds a new array on each call, so
	 * callers may change it without affecting later calls.
	 */
	public static int[] getValues() {
		return new int[] {OPTION_BUTTON, LABEL, TEXTBOX, CHECK_BOX, TOGGLE_BUTTON, SPIN_BUTTON,
			COMBO_BOX, FRAME, MULTI_PAGE, TAB_STRIP, COMMAND_BUTTON, IMAGE, SCROLL_BAR, FORM,
			LIST_BOX};
	}

	/**
	 * The values are consecutive, so a value v is valid exactly when 0 <= v < length.
	 */
	public static final int OPTION_BUTTON = 0;
	public static final int LABEL = 1;
	public static final int TEXTBOX = 2;
	public static final int CHECK_BOX = 3;
	public static final int TOGGLE_BUTTON = 4;
	public static final int SPIN_BUTTON = 5;
	public static final int COMBO_BOX = 6;
	public static final int FRAME = 7;
	public static final int MULTI_PAGE = 8;
	public static final int TAB_STRIP = 9;
	public static final int COMMAND_BUTTON = 10;
	public static final int IMAGE = 11;
	public static final int SCROLL_BAR = 12;
	public static final int FORM = 13;
	public static final int LIST_BOX = 14;
	/**
	 * Equals the number of constants, 15, and is one past the largest value.
	 */
	public static final int length = 15;

}
