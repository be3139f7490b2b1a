/*
 * Builds a text index over a node subtree for find-and-replace. classifyNode decides for each node
 * whether it is indexed (0) or left out (1); tables, rows, and structured tags at levels other
 * than 1 or 2 return a third value, 2. Headers, footers, comments, shapes and structured tags
 * other than the root are collected for separate handling. Field starts and ends raise and lower a
 * depth counter, so text inside fields can be ignored. Paragraph ends map to distinct marker
 * characters for paragraph, section and cell breaks. The constructor stores the options before
 * calling update, because classification reads them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class FindReplaceNodeCollector extends NodeTextIndex
{
	FindReplaceNodeCollector(Node start,FindReplaceOptions options) throws Exception
	{
		super(start);
		this.options=options;
		update();
	}
	@Override
	final int classifyNode(Node node)
	{
		switch(node.getNodeType())
		{
		case NodeType.HEADER_FOOTER:
		case NodeType.COMMENT:
		{
            // The root is never collected, so a collector started at a comment or header still
            // indexes its contents; a nested one is recorded and left out of this index.
            if (node != getRoot())
            {
                NodeUtils.addNode(collectedNodes, node);
                return 1;
            }
        }
			break;
		case NodeType.TABLE:
		case NodeType.ROW:
		return 2;
		case NodeType.SHAPE:
			// With legacy order on, shapes that have an offset are not collected and fall through
			// to the ignore checks below.
			if(node!=getRoot()&&(!options.getUseLegacyOrder()||!((Shape)node).hasOffset()))
			{
				NodeUtils.addNode(collectedNodes, node);
				return 1;
			}
			break;
			
		case NodeType.FIELD_START:
			// The depth rises at the start node so that the ignore check sees it for everything up
			// to the matching FIELD_END, which lowers it again.
			fieldDepth++;
			return 1;
        case NodeType.FIELD_SEPARATOR:
        case NodeType.FORM_FIELD:
        case NodeType.SPECIAL_CHAR:
        case NodeType.OFFICE_MATH:
            return 1;
        case NodeType.FIELD_END:
			fieldDepth--;
			return 1;
		case NodeType.STRUCTURED_DOCUMENT_TAG:
			StructuredDocumentTag sdt;
			if(!isValidLevel((sdt=(StructuredDocumentTag)node).getLevel()))
			{
				return 2;
			}
			if(node!=getRoot())
			{
				NodeUtils.addNode(collectedNodes, node);
				return 1;
			}
			break;
		default:
			break;
		}
		// Anything not settled above is indexed (0) unless the options exclude it as field content
		// or as a tracked deletion or insertion.
		return isIgnoredNode(node);
	}

    private int isIgnoredNode(Node node)
    {
        if (options != null)
        {
            if (options.getIgnoreFields() && isInsideField())
                return 1;

            if (options.getIgnoreDeleted()
                    && node instanceof RevisionTrackable
                    && ((RevisionTrackable) node).getDeleteRevision() != null)
            {
                return 1;
            }
            if (options.getIgnoreInserted()
                    && node instanceof RevisionTrackable
                    && ((RevisionTrackable) node).getInsertRevision() != null)
            {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Only levels 1 and 2 are accepted; any other level makes classifyNode return 2.
     */
    private static boolean isValidLevel(int i)
	{
		switch(i)
		{
        case 1:
        case 2:
                    return true;
        default:
                    return false;
        }
	}
    @Override
    protected final String compositeText(CompositeNode node)
	{
		Paragraph paragraph;
		switch(node.getNodeType())
		{
		case NodeType.PARAGRAPH:
			// A section-ending paragraph in the last section gets the plain paragraph marker,
			// because no section break follows it.
			if((paragraph=(Paragraph)node).isEndOfSection())
			{
				if(paragraph.getParentSection().isLastChild())
				{
					return paragraphMarker;
				}
				else
				{
					return sectionMarker;
				}
			}
			else if(paragraph.isEndOfCell())
			{
				return cellMarker;
			}
			else
			{
				return paragraphMarker;
			}
		default:
            // Composite nodes other than paragraphs contribute only their own text.
            return node.getOwnText();
        }		
	}

    @Override
    protected final boolean shouldRecord(String text)
    {
        return MessageFormatter.areEqual(text, FindReplaceNodeCollector.paragraphMarker) || MessageFormatter.areEqual(text, FindReplaceNodeCollector.sectionMarker) || MessageFormatter.areEqual(text, FindReplaceNodeCollector.cellMarker);
    }


    final ArrayList<Node> getCollectedNodes()
	{
		return collectedNodes;
	}

    private boolean isInsideField()
    {
        if(fieldDepth > 0)            return true;
        return false;
            
    }

    private static String paragraphMarker = Character.toString('\ue00d');
	private static String sectionMarker = Character.toString('\ue00f');
	private static String cellMarker = Character.toString('\ue010');
    private ArrayList<Node> collectedNodes=new ArrayList<>();
	private FindReplaceOptions options;
	/**
	 * Current nesting of fields; any value above zero means the node being classified lies inside
	 * a field.
	 */
	private int fieldDepth;
}
