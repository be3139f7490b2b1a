/*
 * Groups consecutive numbered paragraphs into one ListNode under writer and adds a SectionNode
 * item for each. An unnumbered paragraph resets the state, so the next numbered one starts a new
 * list.
 */
package tika.words;

final class ListTracker {


	public ListTracker(tika.words.internal.NodeBase writer) {
		this.writer = writer;
	}


	public final void reset() {
		list = null;
		listItem = null;
	}

	public final void applyParagraph(ParagraphLayout3 paragraph) throws Exception {
		if (!paragraph.hasNumbering()) {
			reset();
			return;
		}

		if (list == null) {
			list = new tika.words.internal.ListNode();
			writer.addChild(list);
		}

		listItem = new tika.words.internal.SectionNode();
		list.addChild(listItem);
	}

	public final boolean hasList() {

		return list != null;
	}

	public final tika.words.internal.SectionNode getListItem() {

		return listItem;
	}

	private tika.words.internal.ListNode list;
	private tika.words.internal.SectionNode listItem;
	private tika.words.internal.NodeBase writer;
}
