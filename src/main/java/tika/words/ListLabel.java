/*
 * Holds the computed label text, suffix strings and counter state of a list paragraph as two
 * parallel sets, one for the normal view and one for revisions view. setLabelData fills one set,
 * and the public getters pick a set by the document's revisions view. The ContentNode2
 * run-attribute calls work on the run properties of the paragraph's current list level, reached
 * through ListFormat. Inherited attributes are looked up in order: paragraph-break run attributes,
 * then the paragraph style's font, then its base style, and last the style with identifier 0.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.TypeUtil;

/// <summary>
/// Contains information on the stored label text as well as the associated formatting properties.
/// </summary>
public class ListLabel implements ContentNode2
{
    ListLabel(Paragraph para) 
    {
        paragraph = para;
        // The ListFormat is taken once here. Every later list level lookup goes through it, so
        // level changes made on the paragraph are seen, since ListFormat drops its cached level
        // when they happen.
        listFormat = para.getListFormat();
    }    
    final void setLabelData(String[] labelStrings, String[] suffixStrings,
        ListCounterState listNumber, int revisionType)
    {
        // Revision type 0 writes the normal set, and any other value writes the revision set, so
        // the two views never overwrite each other.
        if (revisionType == 0) 
        {
            this.labelStrings = labelStrings;
            this.suffixStrings = suffixStrings;
            this.listNumber = listNumber;
        } else 
        {
            revisionLabelStrings = labelStrings;
            revisionSuffixStrings = suffixStrings;
            revisionListNumber = listNumber;
        }
    }
    
    final ListCounterState getListNumber() {
        return listNumber;
    }
    final ListCounterState getRevisionListNumber() {
        return revisionListNumber;
    }
    /**
      Provides access to the direct set formatting of the list label. When formatting properties are applied to a label,
      the formatting applies in addition to any formatting properties for the paragraph.
    */
    public Font getFont() 
    {        
        // Created on first use and then reused. It is bound to this label as its attribute source,
        // so changes made through it reach setRunAttr and removeRunAttr below.
        if (font == null)
            font = new Font(this, paragraph.getDocument());
        return font;
    }
    final boolean hasLabelStrings() {
        return ArrayUtil.isNotEmpty(labelStrings);
    }
    final boolean hasRevisionLabelStrings() {
        return ArrayUtil.isNotEmpty(revisionLabelStrings);
    }
    final String[] getLabelStrings() 
    {        
        return labelStrings;
    }

    final String[] getLabelStringsRaw() 
    {        
        return labelStrings;
    }

    final String[] getRevisionLabelStrings() 
    {
        return revisionLabelStrings;
    }
    final String[] getSuffixStrings() 
    {
        return suffixStrings;
    }

    final String[] getSuffixStringsRaw() 
    {
        return suffixStrings;
    }

    final String[] getRevisionSuffixStrings() 
    {
        return revisionSuffixStrings;
    }

    /**
      Returns the label string computed for the list paragraph. This property contains the computed label string for the
      list paragraph -- combining the label text and a possible suffix character.
    */
    public String getLabelString() 
    {
        Document doc = TypeUtil.safeCast(paragraph.getDocument(), Document.class);
        // Revisions view 1 shows the revision strings, the same rule ListFormat uses for levels.
        // Other views show the normal strings.
        return (doc != null && doc.getRevisionsView() == 1) ?
            ArrayUtil.join(revisionLabelStrings) :
            ArrayUtil.join(labelStrings);
    }
    /**
      Returns the current value of the list number for the list paragraph.
    */
    public int getLabelValue() 
    {
        // Gives 0 until setLabelData has supplied a normal counter state.
        return listNumber == null ? 0 : listNumber.getCurrentNumber();
    }
    final int getRevisionListNumberValue() 
    {
        return revisionListNumber == null ? 0 : revisionListNumber.getCurrentNumber();
    } 
    final String getLabelText() {
        return ArrayUtil.join(labelStrings);
    }
    final String getRevisionLabelText() 
    {
        return ArrayUtil.join(revisionLabelStrings);
    }
    final int getTrailingCharacter() 
    {
        // With no counter state this falls back to the value 2. Otherwise the value comes from the
        // counter's list level.
        return (listNumber == null) ? 2 : listNumber.getListLevel().getTrailingCharacter();
    }
    final int getRevisionTrailingCharacter() 
    {
        return (revisionListNumber == null) ? 2 : revisionListNumber.getListLevel().getTrailingCharacter();
    }
    final ListLevel getListLevel()
    {    
        return listFormat.getListLevel();
    }    
    @Override
    @ReservedForInternalUse @Deprecated
    public Object getDirectRunAttr(int attrIndex)
    {
        // Gives null when the paragraph is in no list, because there is then no level to hold
        // direct attributes.
        ListLevel listLevel = listFormat.getListLevel(); 
        return listLevel != null ? listLevel.getRunProps().get(attrIndex) : null;
    }
    @Override
    @ReservedForInternalUse @Deprecated
    public Object fetchInheritedRunAttr(int attrIndex)
    {
        // Attributes 140, 80 and 300 skip the paragraph-break run attributes and go straight to
        // the style lookup below.
        if (attrIndex != 140 && attrIndex != 80 &&
            attrIndex != 300) 
        {
            // for bullets, attributes 60 and 70 are not taken from the paragraph run attrs
            boolean getAttrFromParaRunAttrs = false;
            // For 60 and 70, the paragraph-break attributes are bypassed only when the level's
            // number style is 23.
            if (attrIndex == 60 || attrIndex == 70) 
            {
                ListLevel listLevel = listFormat.getListLevel();
                getAttrFromParaRunAttrs = listLevel != null && listLevel.getNumberStyle() == 23;
            }           
            if (getAttrFromParaRunAttrs == false) 
            {
                Object runAttr = paragraph.getParaBreakRunAttrs().get(attrIndex);
                if (runAttr != null) 
                    return resolveAttr(runAttr, attrIndex);
            }
        }
        // Attribute 140 is never taken from the paragraph style's font. It falls through to the
        // base style instead.
        if (paragraph.fetchStyle(0).getFont() != null && attrIndex != 140)            
            return paragraph.fetchStyle(0).getFont().getRunAttr(attrIndex);

        // The base style is found by name. When it is missing or has no font, the style with
        // identifier 0 answers last.
        Style paraStyle = paragraph.getDocument().getStyles().get(paragraph.fetchStyle(0).getBaseStyleName());
        if ((paraStyle != null) && (paraStyle.getFont() != null))
            return paraStyle.getFont().getRunAttr(attrIndex);

        return paragraph.getDocument().getStyles().getByStyleIdentifier(0).getFont().getRunAttr(attrIndex);
    }
    @Override
    @ReservedForInternalUse @Deprecated
    public void setRunAttr(int attrIndex, /*;allow-null*/Object value)
    {
        ListLevel listLevel = listFormat.getListLevel(); 
        // Writes go into the shared list level's run properties. With no list, the change is
        // refused with IllegalStateException.
        if (listLevel != null) 
            listLevel.getRunProps().set(attrIndex, value);
        else 
            rejectDirectChange();
    }  
    @Override
    @ReservedForInternalUse @Deprecated
    public void removeRunAttr(int attrIndex)
    {
        ListLevel listLevel = listFormat.getListLevel(); 
        if (listLevel != null) 
            listLevel.getRunProps().remove(attrIndex);
        else 
            rejectDirectChange();
    }  
    @Override
    @ReservedForInternalUse @Deprecated
    public void clearRunAttrs()
    {
        ListLevel listLevel = listFormat.getListLevel(); 
        if (listLevel != null) 
            listLevel.getRunProps().clear();
        else 
            rejectDirectChange();
    }     
    final RunProperties2 getDirectAttrs(boolean includeBasedOnStyleIfEmpty, int revisionType)
    {
        // Builds the label's effective attributes from a copy of the paragraph's run attributes
        // for the given revision type. Attributes 140, 130 and 370 are always stripped from that
        // copy, and 80 and 300 are stripped when based-on formatting is excluded.
        RunProperties2 attrs = paragraph.copyParaRunAttrs(revisionType);
                    
        attrs.remove(140);
        attrs.remove(130);
        attrs.remove(370);
        if (!includeBasedOnStyleIfEmpty) 
        {
            attrs.remove(80);
            attrs.remove(300);
        }
        // Bit 8 of revisionType selects the revision list level. For example, a revision type of 8
        // reads the revision level, while 0 reads the normal one.
        ListLevel listLevel = paragraph.fetchListLevel((revisionType & 8) != 0);
        if (listLevel != null) 
        {
            if (listLevel.getNumberStyle() == 23) 
            {
                attrs.remove(70);
                attrs.remove(60);
            }
            // When the level sets attribute 50, the run properties of the style with identifier 0
            // are copied into the result through copyTo with argument 190.
            if (listLevel.getRunProps().containsKey(50)) 
            {
                Style pStyle = paragraph.getDocument().getStyles().findByStyleIdentifier(0, false);
                if (pStyle != null) 
                    pStyle.getRunProps().copyTo(attrs, 190);
            }
            // The level's run properties are applied last, after all the removals above.
            if (includeBasedOnStyleIfEmpty) 
                listLevel.getRunProps().applyTo(attrs);
        }
        return attrs;
    }
    private static void rejectDirectChange() 
    {
        throw new IllegalStateException("Cannot change direct attributes on a list label. Paragraph doesn't belong to a list.");                
    }    
    private Object resolveAttr(Object runAttrVal, int attrIndex) 
    {        
        // BoolEx values are resolved against the paragraph style's font. Any other value is
        // returned unchanged.
        if (runAttrVal instanceof BoolEx) 
            return ((BoolEx)runAttrVal).resolveFromFont(paragraph.fetchStyle(0).getFont(), attrIndex);
        
        return runAttrVal;
    }    

    private Paragraph paragraph;
    private ListFormat listFormat;
    private Font font;
     
    /**
     * Parallel storage for the two views. The revision fields are filled only by setLabelData
     * calls with a nonzero revision type.
     */
    private String[] labelStrings;
    private String[] revisionLabelStrings;
    private String[] suffixStrings;
    private String[] revisionSuffixStrings;
    private ListCounterState listNumber;
    private ListCounterState revisionListNumber;
}
