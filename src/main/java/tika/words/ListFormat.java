package tika.words;

import tika.words.internal.TypeUtil;

/**
  Defines list number formats applied to a paragraph via a list called 'list formats', and provides access to that list
  formatting.
*/
public class ListFormat
{
    /**
     * The parent attribute source, the run attributes and the list collection are kept for the
     * object's lifetime; every list id and level number is read from and written to the paragraph
     * attributes, not stored here.
     */
    ListFormat(ParaAttrSource parentParaAttrs, ContentNode2 parentRunAttrs, ListCollection lists) {
        paraAttrs = parentParaAttrs;
        runAttrs = parentRunAttrs;
        this.lists = lists;
    }
    /**
      Applies a default list number format which uses bullets.
    */
    public void applyBulletDefault() 
    {
        // Past this count only a warning is reported; the list is still added and applied.
        if (lists.getCount() > 2046)
            NodeUtils.reportWarning(lists.getDocument().getWarningCallback(), 17,
                "List count exceed maximum allowed, document can have problem while opened in MS Word.");
        // The list id is set before the level so that setListId computes the numbered-space shift
        // while the level number is still the old one.
        setListId(lists.add(0).getListId());
        setListLevelNumber(0); // paragraph start from first level
        cachedListLevel = null;        
    }
    /**
      Applies a default list number format which uses numbers.
    */
    public void applyNumberDefault() 
    {
        if (lists.getCount() > 2046)
            NodeUtils.reportWarning(lists.getDocument().getWarningCallback(), 17,
                "List count exceed maximum allowed, document can have problem while opened in MS Word.");
        setListId(lists.add(6).getListId());
        setListLevelNumber(0); // paragraph start from first level
        cachedListLevel = null;        
    }
    /**
      Removes list format settings from the paragraph. This paragraph will no longer be part of the list.
    */
    public void removeNumbers()
    {
        // A null list clears the list id and resets the level to 0 through setList.
        setList(null);        
        cachedListLevel = null;
    }
    /**
      Promotes the paragraph to the previous list level by increasing its list level number.
    */
    public void listIndent() throws Exception {
        // Level numbers stay in 0..8, so calling this at level 8 does nothing. It raises the
        // number by one, for example from 2 to 3.
        if (fetchListLevelNumber() < 8) {
            setListLevelNumber(fetchListLevelNumber() + 1);
            cachedListLevel = null;
        }        
    }
    /**
      Demotes the paragraph to the next list level by decreasing its list level number.
    */
    public void listOutdent() throws Exception {
        // Calling this at level 0 does nothing, so the level never goes below zero.
        if ( fetchListLevelNumber() > 0) {
            setListLevelNumber(fetchListLevelNumber() - 1);
            cachedListLevel = null;
        }
    }
    /**
      Returns or sets the number of the level in the list.
    */
    public int getListLevelNumber() 
    {
        // Revisions view 1 reads the level through the revision lookup; any other view, or a
        // document that is not a Document, uses the current attribute.
        Document doc = TypeUtil.safeCast(lists.getDocument(), Document.class);
        // revisions view 1 shows the revised list numbering
        if (doc != null && doc.getRevisionsView() == 1)
            return fetchRevisionListLevelNumber();
        return fetchListLevelNumber();
    }
    
    public void setListLevelNumber(int value) 
    {        
        // 1110: list level number attribute
        paraAttrs.setParaAttr(1110, value);
        cachedListLevel = null;
    }

    final int fetchListLevelNumber()    
    {
        return (int)paraAttrs.fetchParaAttr(1110);
    }
    final int fetchRevisionListLevelNumber()
    {
        Paragraph para = TypeUtil.safeCast(paraAttrs, Paragraph.class);
        // Falls back to the current level number when the attribute source is not a Paragraph.
        return para != null ? (int)para.fetchParaAttrByRevision(1110, 1) : fetchListLevelNumber();
    }
    
    /**
      Returns true if specified paragraph is part of a list.
    */
    public boolean isListItem() 
    {
        // List id 0 means the paragraph is not attached to any list.
        return getListId() != 0;               
    }
    /**
      Returns the list that specified paragraph is part of.
    */
    public List getList()
    {
        int listId = getListId();
        return listId != 0 ? lists.getListByListId(listId) : null;
    }
    /**
      Attaches paragraph to specified list.
    */
    public void setList(List value)
    {
        // Detaching resets the level to 0, but attaching keeps the existing level number.
        if (value == null) {
            setListId(0);
            setListLevelNumber(0); // paragraph start from first level.
            
        } else 
        {                                
            if (value.getDocument() != lists.getDocument()) 
                throw new IllegalArgumentException("The list belongs to a different document.");

            if (value.isListStyleDefinition()) 
                throw new IllegalArgumentException("The list is a definition of a list style.");                

            setListId(value.getListId());
        }
        cachedListLevel = null;        
    }
    		
    final List getRevisionList()
    {
        int listId = getRevisionListId();
        return listId != 0 ? lists.getListByListId(listId) : null;
    }
    /**
      Returns the list level properties that determines the formatting for the paragraph.
    */
    public ListLevel getListLevel() 
    {                
        // Checked exceptions from the level lookup are rethrown unchecked, so callers need no
        // throws clause.
        try 
        {
            Document doc = TypeUtil.safeCast(lists.getDocument(), Document.class);
            if (doc != null && doc.getRevisionsView() == 1)
                return getRevisionListLevel();   
            return getCachedListLevel();
        } catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }    
    }

    private ListLevel getCachedListLevel() {
    
        try 
        {
            // A null result is not remembered, so a paragraph outside any list repeats the lookup
            // on every call.
            if (cachedListLevel == null) {
                List currentList = getList();
                ListLevel listLevel = currentList != null ? currentList.getListLevelByNumber(fetchListLevelNumber()) : null;
                // The level is wrapped with this paragraph's run attributes, not returned as the
                // list's own object.
                cachedListLevel = listLevel != null ? new ListLevel(listLevel, runAttrs) : null;             
            }
            return cachedListLevel;
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }        
    }
    final ListLevel getRevisionListLevel() 
    {
        if (cachedRevisionListLevel == null)
        {
            List list = getRevisionList();
            ListLevel listLevel = list != null ? list.getListLevelByNumber(fetchRevisionListLevelNumber()) : null;
            cachedRevisionListLevel = listLevel != null ? new ListLevel(listLevel, runAttrs) : null;             
        }
        return cachedRevisionListLevel;
    }

    /**
      Returns the Id of the list where the paragraph is attached.
    */
    final int getListId() 
    {
        // 1120: list id attribute
        return (int)paraAttrs.fetchParaAttr(1120);
    }

    private void setListId(int listId)
    {
        // check if NumberedSpace is set previously (attribute 1160)
        Object numberedSpaceValue = paraAttrs.getDirectParaAttr(1160);
        int numberedSpaceEffect = numberedSpaceValue != null ? (int)numberedSpaceValue : 0;
        
        int oldListSpace = 0;
        // The old list space is measured from the level of the list still attached, because
        // attribute 1120 has not been rewritten yet.
        if (numberedSpaceEffect != 0 && listId != 0 && getListLevel() != null) 
        {
            oldListSpace = getListLevel().getParagraphProps().getLeftIndent() + getListLevel().getParagraphProps().getFirstLineIndent();
            if (numberedSpaceEffect < oldListSpace)
                oldListSpace = 0; // numbered space effect is less than list indent and hanging
        }

        paraAttrs.setParaAttr(1120, listId);
        // The cache is cleared so that the getListLevel calls below see the new list.
        cachedListLevel = null;

        if (listId != 0 && numberedSpaceValue != null && getListLevel() != null)
        {
            if (numberedSpaceEffect == 0)
                paraAttrs.removeParaAttr(1160); // no previous numbered space 
            else
            {                                                
                 // update the shift, want to preserve the numbered space effect
                int newNumberedSpaceEffect = numberedSpaceEffect - oldListSpace
                    + getListLevel().getParagraphProps().getLeftIndent() + getListLevel().getParagraphProps().getFirstLineIndent() ;
                paraAttrs.setParaAttr(1160, newNumberedSpaceEffect);                
            }
        }
    }
    private int getRevisionListId() 
    {
        Paragraph para = TypeUtil.safeCast(paraAttrs, Paragraph.class);
        return para != null ? (int)para.fetchParaAttrByRevision(1120, 1) : getListId();
    }    
    
    private ParaAttrSource paraAttrs;
    private ContentNode2 runAttrs;
    private ListCollection lists;
    
    private ListLevel cachedListLevel;
    private ListLevel cachedRevisionListLevel;
}
