package com.drarorel.tika.asp.words;

class FormFieldValueEntity extends BaseFieldNode
{
	/// <summary>
	/// Creates a marker for the content of a structured document tag.
	/// </summary>
	/// <param name="owner">The structured document tag.</param>
	FormFieldValueEntity(StructuredDocumentTag owner)
	{
		super(0);
		tag = owner;
	}

	final boolean isFloating()
	{
		return true;
	}

	@Override
	final SpanEntity copy() throws Exception
	{
		FormFieldValueEntity newNode = new FormFieldValueEntity(tag);
		// Copies the tag and placement. The counterpart and count start unset.
		newNode.placement = placement;
		copyBaseTo(newNode);
		return newNode;
	}

	/**
	 * The mark at the other end of the same content control.
	 */
	@Override
	final FormFieldValueEntity getPairedNode()
	{
		return counterpart;
	}

	@Override
	final void setPairedNode(DocumentNode node)
	{
		counterpart = (FormFieldValueEntity)node;
	}

	/// <summary>
	/// True when the adjacent span on the inner side is the counterpart marker.
	/// </summary>
	final boolean isEmpty()
	{
		// Placement 2 looks backward and placement 3 forward. Any other placement is never empty.
		switch (placement)
		{
		case 2:
			return getPrevious() == counterpart;
		case 3:
			return getNext() == counterpart;
		}
		return false;
	}

	final void setPlacement(int value)
	{
		placement = value;
	}

	@Override
	final int getMarkerType()
	{
		return placement;
	}

	@Override
	final int computeValue()
	{
		return mapSdtType(tag.getSdtType());
	}

	@Override
	final boolean isSatisfied() throws Exception
	{
		return (computeValue() == 1 && tag.getChecked());
	}

	final boolean hasKnownType() throws Exception
	{
		return (computeValue() != 255);
	}

	final StructuredDocumentTag getTag()
	{
		return this.tag;
	}

	private static int mapSdtType(int sdtType)
	{
		// 255 marks any unmapped type, and hasKnownType tests for it.
		switch (sdtType)
		{
		case 4:
		case 5:
			return 2;

		case 11:
		case 12:
			return 0;

		case 13:
			return 1;

		default:
			return 255;
		}
	}

	/// <summary>
	/// Increments the counter of either this marker or its counterpart and
	/// returns true when the counterpart's counter was incremented.
	/// </summary>
	final boolean advanceCounter()
	{
		// At equal counts, placement 3 raises the counterpart and placement 2 raises itself. For
		// example, placement 3 at 0/0 gives 0/1 and returns true. The counterpart must be set.
		boolean doIncrement = this.placement == 3 && count >= counterpart.count
			|| this.placement == 2 && count > counterpart.count;

		if (doIncrement)
		{
			counterpart.count++;
		}
		else
		{
			count++;
		}
		return doIncrement;
	}	
	
	private StructuredDocumentTag tag;
	private FormFieldValueEntity counterpart;
	private int placement;
	private int count;
}
