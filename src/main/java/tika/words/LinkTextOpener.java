/*
 * Type-8 link delimiter. It opens a link destination only right after a closing bracket, and pairs
 * with a type-9 closer.
 */
package tika.words;

final class LinkTextOpener extends LinkDelimiter {

	LinkTextOpener(MarkdownInline container, int start) {
		super(container, start);
	}

	@Override
	final boolean accepts(LinkedNode nextLink) {
		if (nextLink.getType() != 9) {
			return false;
		}
		if (isLinked()) {
			return false;
		}
		// Order of rejections: this delimiter is already linked, the destination test fails, or no
		// type-7 bracket ends right before it.
		if (!LinkDestinationNode.matchesLinkDestination(this, nextLink)) {
			return false;
		}
		LinkedNode opener;
		if ((opener = this.findPrecedingOpener()) == null) {
			return false;
		}
		if (opener.isLinked()) {
			return true;
		}
		// The overlap with the closer is set only for the opener's findOverlap call and is cleared
		// before returning, so no overlap state is left behind when the pair is rejected.
		this.overlapWith(nextLink);
		LinkedNode overlapResult = opener.findOverlap();
		this.clearOverlap();
		return overlapResult != null;
	}

	final LinkedNode findPrecedingOpener() {
		if (getChild() == null) {
			return null;
		}
		LinkedNode linkOpener;
		if ((linkOpener = ((LinkedNode) getChild())).getType() != 7) {
			return null;
		}
		// The bracket must end exactly one position before this delimiter starts.
		return linkOpener.getEnd() + 1 == this.getStart() ? linkOpener : null;
	}

	@Override
	final int getType() {
		return 8;
	}

	@Override
	protected final boolean canClose() {
		return (false);
	}
}
