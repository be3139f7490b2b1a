package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

class TabSpaceHandler extends MultiLineText
{
	@Override
	final boolean matchesAt(String textRow, int position)
	{
		if(!parseParts(textRow, position))
			return false;
		if(getIndentWidth() <= 3)
			return false;
		if(StringUtil.isBlank(getBody()))
		{
			return false;
		} else
		{
			CollectionUtil.addItem(getTextList(), getBody());
			return true;
		}
	}

	@Override
	final boolean dispatch(Element3 element)
	{
		switch(element.getType())
		{
		default:
			return super.dispatch(element);

		case 20:
			CollectionUtil.addItem(getTextList(), element.getBody());
			activateMarkers((byte)16);
			return true;

		case 12:
			return false;

		case 10:
			if(hasMarker())
			{
				if(findFirstWithFlag((byte)16, false) == null)
				{
					deactivateMarkers((byte)16);
					return false;
				}
				activateMarkers((byte)16);
			}
			CollectionUtil.addItem(getTextList(), StringUtil.removeLeading(element.getBody(), 4));
			return true;
		}
	}

	@Override
	final byte getType()
	{
		return 20;
	}

	@Override
	final int getPrefixLength()
	{
		return getIndentWidth() + getBodyWidth();
	}

	@Override
	protected final String buildText()
	{
		String textRow = super.buildText();
		return MessageFormatter.trimEnd(textRow, '\u000B');
	}

	@Override
	protected final String readPrefix(String s, int i)
	{
		return "";
	}

	@Override
	protected final String readSuffix(String s, int i)
	{
		return "";
	}

	@Override
	protected final String readTail(String s, int i, int j)
	{
		return "";
	}

	@Override
	protected final boolean isIndentChar(char ch)
	{
		return ch == ' ' || ch == '\t';
	}

	@Override
	protected final int getMaxIndentWidth()
	{
		return 4;
	}
}
