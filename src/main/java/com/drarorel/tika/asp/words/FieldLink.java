/*
 * Exposes a link field's code as typed properties: three positional arguments (program id, source
 * file name and source item) plus switches. Each boolean flag is the presence of its switch, while
 * the update format is a switch carrying an integer argument. Every getter and setter works
 * directly on the field code info, so a change made by a setter is what the matching getter reads.
 * getSwitchType classifies switch names by their position in a fixed table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

public class FieldLink extends Field implements SwitchedField
{
	
	public String getProgId() throws Exception {
		
		return this.getFieldCodeInfo().resolveName(0);
	}
	
	public void setProgId(String progId) throws Exception {
		
		this.getFieldCodeInfo().setArgumentAt(0, progId);
	}
	
	public String getSourceFullName() throws Exception {
		
		return this.getFieldCodeInfo().resolveName(1);
	}
	
	public void setSourceFullName(String sourceFullName) throws Exception {
		
		this.getFieldCodeInfo().setArgumentAt(1, sourceFullName);
	}
	
	public String getSourceItem() throws Exception {
		
		return this.getFieldCodeInfo().resolveName(2);
	}
	
	public void setSourceItem(String sourceItem) throws Exception {
		
		this.getFieldCodeInfo().setArgumentAt(2, sourceItem);
	}
	
	public boolean getAutoUpdate() throws Exception {
		
		// The flag has no value of its own; it is true only while the switch appears in the code.
		return this.getFieldCodeInfo().isKnown("\\a");
	}
	
	public void setAutoUpdate(boolean autoUpdate) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\a", autoUpdate);
	}
	
	public boolean getInsertAsBitmap() throws Exception {
		
		return this.getFieldCodeInfo().isKnown("\\b");
	}
	
	public void setInsertAsBitmap(boolean insertAsBitmap) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\b", insertAsBitmap);
	}
	
	public boolean isLinked() throws Exception {
		
		return this.getFieldCodeInfo().isKnown("\\d");
	}
	
	/**
	 * This setter shares the name isLinked with the getter and is told apart only by its boolean
	 * parameter.
	 */
	public void isLinked(boolean linked) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\d", linked);
	}
	
	public String getFormatUpdateType() throws Exception {
		
		// Written through setIntegerSwitch but read back with getText, so the getter returns the
		// switch argument as raw text.
		return this.getFieldCodeInfo().getText("\\f", false);
	}
	
	public void setFormatUpdateType(String formatUpdateType) throws Exception {
		
		this.getFieldCodeInfo().setIntegerSwitch("\\f", formatUpdateType);
	}
	
	public boolean getInsertAsHtml() throws Exception {
		
		return this.getFieldCodeInfo().isKnown("\\h");
	}
	
	public void setInsertAsHtml(boolean insertAsHtml) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\h", insertAsHtml);
	}
	
	public boolean getInsertAsPicture() throws Exception {
		
		return this.getFieldCodeInfo().isKnown("\\p");
	}
	
	public void setInsertAsPicture(boolean insertAsPicture) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\p", insertAsPicture);
	}
	
	public boolean getInsertAsRtf() throws Exception {
		
		return this.getFieldCodeInfo().isKnown("\\r");
	}
	
	public void setInsertAsRtf(boolean insertAsRtf) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\r", insertAsRtf);
	}
	
	public boolean getInsertAsText() throws Exception {
		
		return this.getFieldCodeInfo().isKnown("\\t");
	}
	
	public void setInsertAsText(boolean insertAsText) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\t", insertAsText);
	}
	
	public boolean getInsertAsUnicode() throws Exception {
		
		return this.getFieldCodeInfo().isKnown("\\u");
	}
	
	public void setInsertAsUnicode(boolean insertAsUnicode) throws Exception {
		
		this.getFieldCodeInfo().setSwitchValue("\\u", insertAsUnicode);
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName) {
		
		// Table positions 0 to 7 are the flag switches and give 1, and position 8, the \f switch,
		// gives 2. Any other result of indexOf gives 0, so reordering the table changes these
		// answers.
		switch (switchNames.indexOf(switchName))
		{
		case 0: case 1: case 2: case 3:
        case 4: case 5: case 6: case 7:
            return 1;
        case 8:
            return 2;
        }
        return 0;
	}
	
	/**
	 * The order must match the case labels in getSwitchType: the eight flags first, then \f last.
	 */
	private static final KeywordTable switchNames = new KeywordTable (
		"\\a", "\\b", "\\d", "\\h", "\\p", "\\r", "\\t", "\\u", "\\f");
}
