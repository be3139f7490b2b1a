/*
 * A type 11 Markdown node that matches only once the offset reaches the line end. In accepts it
 * decides how an incoming node affects the type 16 nodes below it and a type 12 parent. It returns
 * true only when it merges text into a holder or closes and keeps a type 16 node.
 */
package com.drarorel.tika.asp.words;

final class ParagraphHandler extends MarkdownNode {
	@Override
	final boolean matches(String line, int offset) {
		// An empty line at offset 0 also matches.
		if (offset == line.length())
			return true;
		
		return false;
	}

	@Override
	protected final boolean isSpace(char value) {
		return false;
	}

	@Override
	final boolean accepts(MarkdownNode node) {
		AngleBracketRule emphasis;
		TokenStackHandler heading;
		MarkdownContainerNode group;
		MarkdownNode parent;
		TextHolder span;
		switch (node.getType()) {
		// For another type 11 node, its body is appended to the text holder under the last child
		// of the first enabled type 16 group, and the two merge. With no holder, the last type 12
		// node is closed and the type 16 nodes are toggled, and false is returned.
		case 11:
			if ((group = findEnabledOfType((byte) 16, false)) != null) {
				if ((span = com.drarorel.tika.asp.words.internal.NodeUtils.find(group
						.getLastChild(), TextHolder.class)) != null) {
					com.drarorel.tika.asp.words.internal.NodeUtils.append(span.getTextParts(), node.getBody());
					enableAllOfType((byte) 16);
					return true;
				}
				
				if ((heading = (TokenStackHandler) group.findLastNode((byte) 12)) != null)
					heading.close();
				
				toggleAllOfType((byte) 16);
			}
			
			return false;

		case 16:
			// Closes the last enabled type 16 node. closeAll runs and false is returned when its
			// parent is an enabled type 16, or a type 22 or 23 whose action is not 3. Otherwise
			// true is returned.
			if ((emphasis = (AngleBracketRule) findLastEnabledOfType((byte) 16, true)) != null) {
				emphasis.close();
				if ((parent = emphasis.getParent()).getType() == 16 && parent.isEnabled()) {
					emphasis.closeAll();
					return false;
				}
					
				if ((parent.getType() == 22 || parent.getType() == 23) && parent.getAction() != 3) {
					emphasis.closeAll();
					return false;
				}
				
				return true;
			} else {
				// With no enabled type 16 node, all of them are enabled and the node is refused.
				enableAllOfType((byte) 16);
				return false;
			}

		case 15:
			// The node's action becomes 0 only under a type 12 parent that HorizontalRule.canApply
			// accepts.
			if (getParent().getType() == 12
					&& HorizontalRule.canApply((TokenStackHandler) getParent()))
				node.setAction(0);
			
			return false;

		case 19:
			if (getParent().getType() != 12)
				return false;
			
			TokenStackHandler parent1 = (TokenStackHandler) getParent();
			// If the node is a delimiter row for the type 12 parent, its action is set to 0 and
			// processing stops.
			if (((TableColumnSet) node).isDelimiterRow(parent1)) {
				node.setAction(0);
				return false;
			}
			
			if (parent1.hasMarkerChild()) {
				AngleBracketRule delim = (AngleBracketRule) parent1.findFirstOfType((byte) 16);
				int lastIndex = parent1.getTextParts().size() - 1;
				// When the first type 16 node is disabled and there are at least two text parts,
				// the last part moves into a new closed TokenStackHandler. Then nested
				// AngleBracketRule nodes are added, one for delim and one for each enabled type 16
				// node reached from it.
				if (!delim.isEnabled() && lastIndex > 0) {
					delim.closeAll();
					MarkdownContainerNode group1 = parent1.findLastEnabledOfType((byte) 16, false)
							.getParent();
					TokenStackHandler rule1 = new TokenStackHandler();
					rule1.matches(parent1.getTextParts().get(lastIndex), 0);
					group1.appendChild(rule1).close();
					// The part is removed only after rule1 has read it through get(lastIndex).
					parent1.getTextParts().remove(lastIndex);
					
					for (MarkdownContainerNode group2 = delim; group2 != null; group2 = group2
							.findEnabledOfType((byte) 16, false))
						group1 = (MarkdownContainerNode) group1.appendChild(new AngleBracketRule());
				}
			}
			
			return false;

		default:
			// Any other node type toggles all type 16 nodes, then closes unmatched type 12 nodes
			// inside the last enabled one.
			toggleAllOfType((byte) 16);
			if ((group = findLastEnabledOfType((byte) 16, false)) != null)
				group.closeUnmatched((byte) 12);
			
			return false;
		}
	}
	
	@Override
	final byte getType() {
		return 11;
	}

	@Override
	final int getKind() {
		return 0;
	}
}
