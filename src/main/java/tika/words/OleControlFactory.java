/*
 * Builds the control object for an OLE source. Sources failing OleControl.isOleControl yield null,
 * and the class id's position in CLASS_IDS selects the subclass. Unknown ids, or any exception
 * raised while building, fall back to a plain OleControl.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.KeywordTable;

final class OleControlFactory
{
	static OleControl create(ContentSource source) throws Exception
	{
		if (!OleControl.isOleControl(source))
			return null;

		try
		{
			// Example: an id at position 7 gives a ComboBoxControl. Positions 1 to 4 share
			// OleEmbeddedControl, and any other index result reaches the default case.
			switch (CLASS_IDS.indexOf(source.getClassId().toString()))
			{
				case 0:
					return new CheckboxInput(source);
				case 1:
				case 2:
				case 3:
				case 4:
					return new OleEmbeddedControl(source);
				case 5:
					return new ZeroOffsetLayout(source);
				case 6:
					return new DocumentProperties(source);
				case 7:
					return new ComboBoxControl(source);
				case 8:
					return new OleControlMetafile(source);
				case 9:
					return new ExtendedRecord(source);
				case 10:
					return new ControlPropertiesReader(source);
				case 11:
					return new AltContentsControl(source);
				case 12:
					return new ZoneTypeSevenRecord(source);
				case 13:
					return new EightCodeHandler(source);
				case 14:
					return new ContentsControl(source);
				case 15:
					return new OleFormControl(source);
				case 16:
					return new OleDocumentProperties(source);
				case 17:
					return new OleControlSpinButton(source);
				case 18:
					return new TypedElement(source);
				default:
					return new OleControl(source);
			}
		}
		catch (Exception e)
		{
			// The try also covers reading the class id, so an unreadable id still yields a generic
			// control; exceptions from isOleControl are not caught here.
			return new OleControl(source);
		}
	}

	// Control class ids; the position in this table selects the case in create.
	private static final KeywordTable CLASS_IDS = new KeywordTable(
		"5512d118-5cc6-11cf-8d67-00aa00bdce1d",
		"5512d122-5cc6-11cf-8d67-00aa00bdce1d",
		"5512d110-5cc6-11cf-8d67-00aa00bdce1d",
		"5512d11c-5cc6-11cf-8d67-00aa00bdce1d",
		"5512d11a-5cc6-11cf-8d67-00aa00bdce1d",
		"8bd21d50-ec42-11ce-9e0d-00aa006002f3",
		"978c9e23-d4b0-11ce-bf2d-00aa003f40d0",
		"8bd21d10-ec42-11ce-9e0d-00aa006002f3",
		"8bd21d40-ec42-11ce-9e0d-00aa006002f3",
		"8bd21d60-ec42-11ce-9e0d-00aa006002f3",
		"79176fb0-b7f2-11ce-97ef-00aa006d2776",
		"8bd21d30-ec42-11ce-9e0d-00aa006002f3",
		"6e182020-f460-11ce-9bcd-00aa00608e01",
		"46e31370-3f7a-11ce-bed6-00aa00611080",
		"d7053240-ce69-11cd-a777-00dd01143c57",
		"4c599241-6926-101b-9992-00000b65c6f9",
		"dfd181e0-5e2f-11ce-a449-00aa004a803d",
		"eae50eb0-4a62-11ce-bed6-00aa00611080",
		"8bd21d20-ec42-11ce-9e0d-00aa006002f3");
}
