/*
 * Collects the components of one colour-table entry in fields while control words arrive, and
 * commits them when a semicolon appears in the text. startEntry then resets the fields for the
 * next entry. The constructor calls startEntry so that the first entry also starts unset. Entries
 * are added in order to the table returned by the reader state's getShadingState, so their
 * positions there are the RTF colour indexes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the RTF color table destination (\colortbl) into the reader's color table. Each entry ends
 * with a semicolon; an entry without \red, \green or \blue is the automatic color. A theme keyword
 * (\cmaindarkone to \cbackgroundtwo) with \ctint and \cshade records the theme color the entry
 * stands for.
 */
final class ColorTableHandler extends ElementHandler
{
	ColorTableHandler(RtfReaderState state)
	{
		super(state);
		this.startEntry();
	}

	@Override
	final void handleProperty(RtfToken token) throws Exception
	{
		// The index in controlWords picks the component: 0 red, 1 green, 2 blue, 3 tint, 4 shade.
		// Any other word is tried as a theme colour keyword, where Integer.MIN_VALUE means it is
		// not one.
		switch (controlWords.indexOf(token.getName()))
		{
			case 0:
				this.red = token.readParam();
				break;
			case 1:
				this.green = token.readParam();
				break;
			case 2:
				this.blue = token.readParam();
				break;
			case 3:
				this.tint = token.readParam();
				break;
			case 4:
				this.shade = token.readParam();
				break;
			default:
				int code = RtfKeywordTable.colorCode(token.getName());
				if (code != Integer.MIN_VALUE)
					this.themeCode = code;
				else
					this.handleUnknown(token);
		}
	}

	/**
	 * Every semicolon in the text closes one entry, so ";;" adds an automatic entry after the
	 * current one.
	 */
	@Override
	final void handleValue(RtfToken token)
	{
		String text = token.getText();
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == ';')
				this.endEntry();
		}
	}

	private void endEntry()
	{
		// Once any component is present, the missing ones count as 0: "\red255;" gives (255, 0,
		// 0).
		Color2 color = this.red < 0 && this.green < 0 && this.blue < 0
			? Color2.EMPTY
			: Color2.fromRgb(Math.max(this.red, 0), Math.max(this.green, 0), Math.max(this.blue, 0));
		// tint and shade are kept only when a theme keyword was seen.
		ThemeColorSpec theme = this.themeCode < 0 ? null : new ThemeColorSpec(this.themeCode, this.tint, this.shade);
		this.readerState.getShadingState().add(color, theme);
		this.startEntry();
	}

	/**
	 * Components start unset; tint 255 and shade 0 are the "not set" modifiers of ThemeColorSpec.
	 */
	private void startEntry()
	{
		this.red = -1;
		this.green = -1;
		this.blue = -1;
		this.themeCode = -1;
		this.tint = 255;
		this.shade = 0;
	}

	private int red;
	private int green;
	private int blue;
	private int themeCode;
	private int tint;
	private int shade;

	private static final KeywordTable controlWords = new KeywordTable(new String[]{"\\red", "\\green", "\\blue", "\\ctint", "\\cshade"});
}
