/*
 * Acts as a hidden span tied to a StructuredDocumentTag and paired through linkSpan with a
 * counterpart of the same class, where kind 2 and kind 3 mark the two sides of the pair.
 * computeValue maps the tag's SDT type to 0, 1, 2 or 255, and isSatisfied needs both a result of 1
 * and a checked tag. advancePosition moves the position counters of the pair.
 */
package gti.cn.tika.words;

class FormFieldValueEntity extends BaseFieldNode
{
	
	FormFieldValueEntity(StructuredDocumentTag tag)
	{
		super(0);
		 this.tag = tag;
	}
	
	@Override
	final boolean isHidden()
	{
		return true;	
	}
	
	@Override
	final SpanEntity getNextPart2() throws Exception
	{
		// The new part shares this tag and kind; counterpart and position are not set here.
		FormFieldValueEntity nextPart = new FormFieldValueEntity(tag);
		nextPart.kind = kind;
		copyTo(nextPart);
		return nextPart;		
	}
	
	
	@Override
	final SpanEntity getLinkedSpan()
	{
		return counterpart;
	}
	
	@Override
	final void linkSpan(SpanEntity span)
	{
		counterpart = (FormFieldValueEntity)span;
	}
	
	final boolean isEmpty()
	{
		switch(kind)
		{
		default: return false;
		case 2:
			// The pair is empty when nothing lies between the two: kind 2 needs the counterpart as
			// next sibling, kind 3 as previous sibling, and any other kind is never empty.
			return (SpanEntity)getNextSibling() == counterpart;
		case 3:
			return (SpanEntity)getPrevSibling() == counterpart;
		}
	}
	
	
	final void setKind(int kind)
	{
		this.kind = kind;
	}
	
	@Override
	final int getKind()
	{
		return kind;
	}
	
	
	@Override
	final int computeValue()
	{
		return mapSdtType(tag.getSdtType());
		
	}
	
	@Override
	final boolean isSatisfied() throws Exception
	{
		return computeValue() == 1 &&
				tag.readCheckedState();
	}
	
	final boolean isKnownKind() throws Exception
	{
		return computeValue() != 255;
	}
	
	final StructuredDocumentTag getTag()
	{
		return tag;
	}
	
	private static int mapSdtType(int typeCode)
	{
        // Types 11 and 12 map to 0, 13 to 1, and 4 and 5 to 2; any other code gives 255, which
        // isKnownKind reports as unknown.
        switch(typeCode)
        {
        case 11:
        case 12: return 0;
        case 13: return 1;
        case 4:
        case 5: return 2;
        default: return 255;
        }
	}
	

	
	// advances whichever of the pair is behind; returns true when the counterpart was advanced
	final boolean advancePosition()
	{
        int kind = this.kind;
        if(this.kind != 2)kind = this.kind;
		// Needs linkSpan to have set the counterpart first. With kind 3 and both positions at 4,
		// the counterpart moves to 5 because ties go to it; with kind 2 the counterpart moves only
		// when this position is strictly greater.
		boolean dir =
		  this.kind == 3 && position >= counterpart.position
		 ||
		this.kind == 2 && position > counterpart.position;
		if(dir)counterpart.position++;
		else position++;
		return dir;
	}

	private int kind;
	private FormFieldValueEntity counterpart;

	private int position;
	
	private StructuredDocumentTag tag;
}
