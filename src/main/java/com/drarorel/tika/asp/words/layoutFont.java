package com.drarorel.tika.asp.words;

/**
 * Match node of type 5. It never merges into another node. Matches exactly one unit per match,
 * any number of times, with priority just above Integer.MIN_VALUE.
 */
final class layoutFont extends MatchNode {
	layoutFont(DelimiterText delimiter, int flags) {
		setup(delimiter, flags);
	}


    @Override
    final MarkdownNode getMatcher() {
        return new AutoHyperlink();
    }

    @Override
    final int getPriority() {
        return Integer.MIN_VALUE + 4;
    }

    @Override
    final int getOrder() {
        return Integer.MAX_VALUE;
    }


    @Override
    protected final int getMaxLength() {
        return 1;
    }


    @Override
    protected final int getStepLength() {
        return 1;
    }

	@Override
	final int getType() {
		return 5;
	}

	/**
	 * Scans forward for a mergeable node. It gives up at the next type-5 node, including one
	 * inside a skipped linked pair. While this node is unset, every node is passed over.
	 */
	@Override
	final MatchNode findLinkedCandidate() {
		for (MatchNode node = (MatchNode) this.getNextNode();
				node != null; node = (MatchNode) node.getNextNode()) {
			if (this.isUnset()) {
				continue;
			}

			if (node.getType() == 5) {
				return null;
			}

			// The priority bound is Integer.MIN_VALUE + 4.
			if (node.isLinked() && node.isSecondInPair() && -2147483644 <= node.getPriority()) {
				MatchNode pairEnd = node.getPair();

				// Skip the linked pair, giving up if another node of this type lies inside it.
				for (; node != pairEnd; node = (MatchNode) node.getNextNode()) {
					if (node.getType() == 5) {
						return null;
					}
				}
			} else if (node.canMerge(this)) {
				return node;
			}
		}

		return null;
	}

	@Override
	final boolean canMerge(MatchNode other) {
		return false;
	}

	@Override
	protected final boolean isDelimiter() {
		if (!this.isUnset()) {

			return true;
		} else {
			return false;
		}
	}
}
