/*
 * Finds the paragraph tied to a page-number field within a section; callers go through
 * findPageNumberParagraph. Field type 37 starts from its bookmark start and type 33 from the field
 * start; any other type yields null. A start inside a header or footer searches the section, and
 * any other start searches from that node. Candidates pass convertParagraph only when
 * isMatchingList accepts them.
 */
package com.drarorel.tika.asp.words;

final class PageNumberParagraphFinder extends ParagraphResolver {
	private Field field;
	private Section section;
	
    /**
     * 找到页码字段所在的段落。
     */
    private PageNumberParagraphFinder(Field field, Section section)
    {
        this.field = field;
        this.section = section;
    }

    private Paragraph findTargetParagraph() throws Exception {
    	Node firstNode;
    	if ((firstNode = findStartNode()) == null)
        {
            return null;
        }

        if (firstNode.getAncestor(NodeType.HEADER_FOOTER) != null)
        {
            return findParagraphInSection();
        }
        return findParagraphFrom(firstNode);
    }

    /**
     * 获得搜索的起始节点。
     */
    private Node findStartNode() throws Exception {
    	// Type 37 is cast to FieldPageRef, so that cast assumes a field of that type carries the
    	// value 37.
    	switch (this.field.getType())
        {
            case 37:
                return ((FieldPageRef)this.field).getBookmarkStartNode();

            case 33:
                return this.field.getStart();

            default:
                return null;
        }
    }

    private Paragraph findParagraphInSection() throws Exception {
    	//此方法只负责找出 Page 字段，而不找 PageRef 字段
        if (this.field.getType() == 37)
            return null;
        
        // A compatibility version below 15 hands the field straight to resolveParagraph; 15 and
        // above search the section body.
        int mswVersion = this.field.getStart().getMainDocument().getCompatibilityOptions().getMswVersion();

        if (mswVersion < 15)
        {
            return resolveParagraph(this.field);
        }

        Paragraph paragraph = null;
        Body hostBody = section.getBody();
        if (hostBody != null && hostBody.hasChildNodes())
        {
            paragraph = paragraphFrom(hostBody.getChild(NodeType.PARAGRAPH, 0, true));
        }

        // If the body's first paragraph converts to a match, it is returned. Otherwise
        // findParagraph(section, false, false) is tried, called twice when it succeeds. If it
        // fails, the result of findParagraph(section, true, true) is returned.
        return ((paragraph != null) ? paragraph : findParagraph(section, false, false)) != null ?
        	((paragraph == null) ? findParagraph(section, false, false) : paragraph) :
        		findParagraph(section, true, true);
    }

    private Paragraph findParagraphFrom(Node firstNode) throws Exception {
    	// The (false, true) search is tried first, and run again to return its result when it is
    	// non-null. Otherwise the result of the (true, false) search is returned.
    	return findParagraph(firstNode, false, true) != null ?
    		findParagraph(firstNode, false, true) :
        	findParagraph(firstNode, true, false);
    }
    
    @Override
    final Paragraph convertParagraph(Paragraph paragraph)
    {
        if (paragraph == null)
        	return null;
        
        return (isMatchingList(paragraph)) ? (paragraph) : null;
    }

    //-----------------------------------------------------------------
    //------------------------ Non-public API -------------------------
    //-----------------------------------------------------------------
    
	static Paragraph findPageNumberParagraph(Field targetField, Section targetSection) throws Exception {
		// The field's structure is checked before any search starts.
		targetField.checkFieldStructure();
		return new PageNumberParagraphFinder(targetField, targetSection).findTargetParagraph();
	}
	
    /**
     * 判断此段落是否为正常列表类型的段落。
     * <p>列表属性均匹配时返回true。</p>
     */
    private boolean isMatchingList(Paragraph paragraph)
    {
        CompositeNode ancestor = paragraph.getAncestor(NodeType.DOCUMENT);
        // The paragraph must belong to the same document as the section, and a detached paragraph
        // is rejected.
        if (ancestor == null || ancestor != this.section.getAncestor(NodeType.DOCUMENT))
        	return false;
        
        if (paragraph.getAncestorOfType(3) == null)
        	return false;

        // The paragraph's style index is used as the heading level. It must equal both the
        // section's chapter heading level and the list level's linked style.
        int ownerListLevel = paragraph.getParagraphProperties().getStyleIndex();
        if (!StyleHelper.isHeadingLevel(ownerListLevel))
        	return false;
        
        if (this.section.getSectionProperties().getHeadingLevelForChapter() != ownerListLevel)
        	return false;
        
        if (!paragraph.isListItem())
        	return false;
        
        if (paragraph.getListLabel().getListLevel().getLinkedStyleId() != ownerListLevel)
        	return false;
        
        if (paragraph.getListLabel().getLabelList() == null)
        	return false;
        
        return hasNumberingSymbol(paragraph);
    }

    private static boolean hasNumberingSymbol(Paragraph paragraph)
    {
        // The paragraph is accepted if any character of the level's number format passes
        // ListLevel.isValidLevel. An empty format returns false.
        String format = paragraph.getListLabel().getListLevel().getNumberFormat();
        for (int i = 0; i < format.length(); i++)
        {
            if (ListLevel.isValidLevel(format.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    final boolean canContinue()
    {
        // Returning false asks the resolver not to continue past the first candidate.
        return false;
    }
}
