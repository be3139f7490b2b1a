/*
 * Tracks per-section state while a node walk reports each parent and child: the title-page and
 * even/odd flags, the body, the numbering ids of body paragraphs and the first body run. A type-2
 * child resets the body state and reads the flags from its parent section.
 */
package tika.words;

import tika.words.internal.UniqueSet;

final class SectionVisitor implements NodeListener
{
	@Override
	public final void onNodeVisited(Node parent, Node child)
	{
		switch(child.getNodeType())
		{
		default:
			break;

		// Node types 3 and 4 switch inBody on and off, which decides whether later paragraphs and
		// runs count.
		case 3:
			body = (Body)child;
			inBody = true;
			break;

		case 4:
			inBody = false;
			break;

		case 2:
			resetState();
			titlePage = ((Section)parent).getTitlePage();
			evenOdd = ((Section)parent).getEvenOdd();
			break;

		case 8:
			if(inBody)
			{
				Paragraph para = (Paragraph)child;
				// Zero ids are skipped, and the unique set keeps each id once.
				int paraNumId = ((Integer)para.fetchParaAttr(1120)).intValue();
				if(paraNumId != 0)
					paragraphNumbers.add(Integer.valueOf(paraNumId));
			}
			break;

		case 21:
			// resetState leaves firstRun alone, so it keeps the first body run across all sections
			// visited.
			if(firstRun == null && inBody)
				firstRun = (Run)child;
			break;
		}
	}

	private void resetState()
	{
		inBody = false;
		body = null;
		firstNode = null;
		pendingNode = null;
		bodyNodes = null;
		paragraphNumbers.clear();
	}

	/**
	 * Worked out lazily from the last body seen and cached until the next reset.
	 */
	final Node getFirstNode()
	{
		if(firstNode == null && body != null)
			firstNode = body.getFirstContentChild();
		return firstNode;
	}

	final boolean startsWithTable()
	{
		return getFirstNode() != null && getFirstNode().getNodeType() == 28;
	}

	final NodeCollection getBodyNodes()
	{
		if(bodyNodes == null && body != null)
			bodyNodes = new NodeCollection<>(body, 8, true);
		return bodyNodes;
	}

	final boolean hasTitlePage()
	{
		return titlePage;
	}

	final boolean isEvenOdd()
	{
		return evenOdd;
	}

	final Run getFirstRun()
	{
		return firstRun;
	}

	private UniqueSet<Integer> paragraphNumbers = new UniqueSet<>();
	private Body body;
	private Node firstNode;
	private Node pendingNode;
	private NodeCollection bodyNodes;
	private boolean titlePage;
	private boolean evenOdd;
	private Run firstRun;
	private boolean inBody;
}
