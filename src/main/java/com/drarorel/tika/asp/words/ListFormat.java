package com.drarorel.tika.asp.words;


/**
 * Exposes a paragraph's list membership and level through its paragraph attributes, and caches the
 * resolved list level until the list id or level changes.
 */
public class ListFormat
{
	ListFormat(ParaAttrSource paraAttrs, IFormattingSource runAttrs, ListCollection lists)
	{
		this.paraAttrs = paraAttrs;
		this.runAttrs = runAttrs;

		this.lists = lists;
	}

	/**
	 * Applies bullet style of list to the selected paragraphs.
	 */
	public void applyBulletDefault()
	{
		// Exceeding this count only raises a warning; the new list is still added.
		if ((lists.getCount() > 2046))
		{
			com.drarorel.tika.asp.words.NodeUtils.warn(lists.getDocument().getWarningCallback(), 17, "List count exceed maximum allowed, document can have problem while opened in MS Word.");
		}

		// The list id goes in first so that resetting the level to 0 applies within the new list.
		applyListId(lists.add(0).getListId());
		setListLevelNumber(0);
		cachedLevel = null;
	}

	/** 
	 <summary>
	 Applies number style of list to the selected paragraphs.
	 </summary>
	*/
	public void applyNumberDefault()
	{
		if ((lists.getCount() > 2046))
		{
			com.drarorel.tika.asp.words.NodeUtils.warn(lists.getDocument().getWarningCallback(), 17, "List count exceed maximum allowed, document can have problem while opened in MS Word.");
		}

		applyListId(lists.add(6).getListId());
		setListLevelNumber(0);
		cachedLevel = null;
	}

	/** 
	 <summary>
	 Removes the sequence numbers from the selected paragraphs.
	 </summary>
	*/
	public void removeNumbers()
	{
		this.setList(null);
		cachedLevel = null;
	}

	/** 
	 <summary>
	 Increase the list level for all the selected paragraphs by one.
	 </summary>
	*/
	public void listIndent() throws Exception
	{
		// Levels run from 0 to 8, so indenting at level 8 does nothing.
		if (getStoredListLevelNumber() < 8)
		{
			setListLevelNumber(getStoredListLevelNumber() + 1);
			cachedLevel = null;
		}
	}

	/** 
	 <summary>
	 Decrease the list level for all the selected paragraphs by one.
	 </summary>
	*/
	public void listOutdent() throws Exception
	{
		// Outdenting at level 0 does nothing.
		if (getStoredListLevelNumber() > 0)
		{
			setListLevelNumber(getStoredListLevelNumber() - 1);
			cachedLevel = null;
		}
	}

	/** 
	 <summary>
	 The list level for this paragraph.
	 </summary>
	*/
	public int getListLevelNumber()
	{
		Document doc;

		if ((doc = NodeUtils.safeCast(lists.getDocument(), Document.class)) != null)
		{
			// With revisions view 1, the level is read through that view rather than from the
			// stored attribute.
			if (doc.getRevisionsView() == 1)
			{
				return getRevisionLevelNumber();
			}
		}

		return getStoredListLevelNumber();
	}

	/** 
	 <summary>
	 The list level for this paragraph.
	 </summary>
	*/
	public void setListLevelNumber(int value)
	{
		paraAttrs.setParaAttr(1110, value);
		cachedLevel = null;
		cachedRevisionLevel = null;
	}

	final int getStoredListLevelNumber()
	{
		// If the attribute comes back null, unboxing it throws NullPointerException.
		return (Integer) paraAttrs.fetchParaAttr(1110);
	}

	final int getRevisionLevelNumber()
	{
		Paragraph para;

		// Only a Paragraph can be read per view; any other source falls back to the stored level.
		if ((para = NodeUtils.safeCast(paraAttrs, Paragraph.class)) != null)
		{
			return (Integer) para.fetchParaAttrForView(1110, 1);
		}
		else
		{
			return getStoredListLevelNumber();
		}
	}

	/** 
	 <summary>
	 True if the paragraph is a list item.
	 </summary>
	*/
	public boolean isListItem()
	{
		// List id 0 means the paragraph is not in any list.
		return getListId() != 0;
	}

	/** 
	 <summary>
	 The list for this paragraph.
	 </summary>
	*/
	public List getList()
	{
		int listId;

		if ((listId = getListId()) != 0)
		{
			return lists.getListAt(listId);
		}

		return null;
	}

	/** 
	 <summary>
	 The list for this paragraph.
	 </summary>
	*/
	public void setList(List value)
	{
		// Passing null clears the list id and resets the level to 0.
		if (value == null)
		{
			applyListId(0);
			setListLevelNumber(0);
		}
		else
		{
			// Both checks throw before any attribute is changed.
			if (value.getDocument() != lists.getDocument())
			{
				throw new IllegalArgumentException("The list belongs to a different document.");
			}

			if (value.isListStyleDefinition())
			{
				throw new IllegalArgumentException("The list is a definition of a list style.");
			}

			applyListId(value.getListId());
		}

		cachedLevel = null;
	}

	final List getRevisionList()
	{
		int listId;

		if ((listId = getRevisionListId()) != 0)
		{
			return lists.getListAt(listId);
		}

		return null;
	}

	/** 
	 <summary>
	 Returns the ListLevel object, which specifies formatting properties for this paragraph.
	 </summary>
	*/
	public ListLevel getListLevel()
	{
        try
		{
			Document doc;

			if ((doc = NodeUtils.safeCast(lists.getDocument(), Document.class)) != null)
			{
				if (doc.getRevisionsView() == 1)
				{
					return resolveRevisionListLevel();
				}
			}

			return resolveListLevel();
		}
		catch (Exception e)
		{
            throw new RuntimeException(e);
		}
    }

	private ListLevel resolveListLevel()
	{
		try {
            // A null result is not kept, so a paragraph outside a list resolves again on every
            // call.
            if (cachedLevel == null)
            {
                ListLevel srcLevel;
                List list;

                if ((list = getList()) != null)
                {
                    srcLevel = list.getListLevelOrOverride(getStoredListLevelNumber());
                }
                else
                {
                    srcLevel = null;
                }

                // The returned level wraps the list's level together with this paragraph's run
                // attributes.
                cachedLevel = (srcLevel != null) ? new ListLevel(srcLevel, runAttrs) : null;
            }
		}catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		return cachedLevel;
	}

	final ListLevel resolveRevisionListLevel()
	{
		if (cachedRevisionLevel == null)
		{
			ListLevel srcLevel;
			List list;

			if ((list = getRevisionList()) != null)
			{
				srcLevel = list.getListLevelOrOverride(getRevisionLevelNumber());
			}
			else
			{
				srcLevel = null;
			}

			cachedRevisionLevel = (srcLevel != null) ? new ListLevel(srcLevel, runAttrs) : null;
		}

		return cachedRevisionLevel;
	}

	final int getListId()
	{
		return (Integer) paraAttrs.fetchParaAttr(1120);
	}

	/** 
	 <summary>
	 Sets the list id and adjusts the direct attribute 1160 to the indents of the new list level.
	 </summary>
	*/
	private void applyListId(int value)
	{
		Object oldSectionRightBound;

		// A missing direct attribute 1160 is treated as 0.
		int oldRightBound = ((oldSectionRightBound = paraAttrs.getDirectParaAttr(1160)) != null) ? (int)oldSectionRightBound: 0;
		int computedOffset = 0;

		// The offset is measured from the old list's level, so it must be computed before the list
		// id changes. For example, indent left 720 and first line -360 give an offset of 360.
		if (oldRightBound != 0 && value != 0 && getListLevel() != null)
		{
			computedOffset = getListLevel().getParagraphAttrs().getLeftIndent()+ getListLevel().getParagraphAttrs().getRightIndent();

			// A bound smaller than the old offset is kept as it is rather than shifted.
			if (oldRightBound < computedOffset)
			{
				computedOffset = 0;
			}
		}

		paraAttrs.setParaAttr(1120, value);
		// Clearing the cache makes the getListLevel calls below resolve the new list's level.
		cachedLevel = null;
		cachedRevisionLevel = null;

		if (value != 0)
		{
			if (oldSectionRightBound != null && getListLevel() != null)
			{
				// A direct value of 0 is dropped, not shifted.
				if (oldRightBound == 0)
				{
					paraAttrs.removeParaAttr(1160);
				}
				else
				{
					// Moves the bound from the old indent to the new one. For example, 1000 - 360
					// + (1440 - 360) = 1720. Removing a list (id 0) leaves attribute 1160
					// untouched.
					int newRightBound = oldRightBound - computedOffset + getListLevel().getParagraphAttrs().getLeftIndent()+ getListLevel().getParagraphAttrs().getRightIndent();
					paraAttrs.setParaAttr(1160, newRightBound);
				}
			}
		}
	}

	private int getRevisionListId()
	{
		Paragraph para;

		if ((para = NodeUtils.safeCast(paraAttrs, Paragraph.class)) != null)
		{
			return (Integer) para.fetchParaAttrForView(1120, 1);
		}
		else
		{
			return getListId();
		}
	}

	private ListLevel cachedRevisionLevel;
	private ListCollection lists;
	private ListLevel cachedLevel;
	private ParaAttrSource paraAttrs;
	private IFormattingSource runAttrs;
}
