package tika.words;

final class LinkedFinder extends AbstractFieldRule {
	LinkedFinder(MarkdownInline inline, int value) {
		super(inline, value);
	}

	/**
	 * Walks the following fragments and returns the first one that accepts this rule,
	 * or null when a fragment of type 5 is reached first.
	 */
	@Override
	final Fragment findOverlap() {
		var curr = (Fragment)getChild();
		while (curr != null) {
			// While unset, fragments are passed over without any check, including the type 5 stop.
			if (isUnset()) {
				curr = (Fragment)curr.getChild(); 
				continue;
			} else if(curr.getType() == 5) 
				return null;
			// A linked fragment is skipped up to its counterpart, halting on a fragment of type 5.
			if (curr.isLinked() && curr.isRightmost() && -2147483644 <= curr.getPriority()) {
				var next = curr.getLinked();
				while (curr != next) {
					if (curr.getType() == 5) return null; 
					curr = (Fragment)curr.getChild();
				}
			} else if (curr.acceptedBy(this)) return curr;
			curr = (Fragment)curr.getChild();
		}
		return null;
	}

	@Override
	final boolean accepts(Fragment fragment) { return false; }
	@Override
	final int getType() { return 5; }
	@Override
	protected final boolean isRoot() {
		return isUnset() ? false : true;
	}
}
