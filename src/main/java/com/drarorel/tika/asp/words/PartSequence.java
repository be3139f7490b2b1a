/*
 * Parses a CSS property value into an ordered array of path parts and replays them into a
 * ResourceRelationWriter. parse turns value type 6 and the four quote keywords into empty literals
 * and quoted strings into literals. It delegates attr, counter and counters functions to their
 * part parsers. Any other term, a rejected function or an empty term list makes parse return null.
 * apply calls each part's apply in order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class PartSequence {
	private PathPart[] parts;
	private PartSequence(PathPart[] AllParts) {
		this.parts = AllParts;
	}

	static PartSequence parse(CssPropertyValue term) {
		PartSequence result = null;
		ArrayList<PathPart> pathParts = new ArrayList<PathPart>();
		boolean failed = false;
		int index = 0;
		while (true) {
			if (index >= term.getCount()) {
				if (failed)
					break;
				if (pathParts.size() == 0)
					break;
				PathPart[] AllParts = new PathPart[0];
				result = new PartSequence(pathParts.toArray(AllParts));
				break;
			}
			CssValue currentTerm = term.getTerm(index);
			switch (currentTerm.getValueType()) {
			case 6:
				NodeUtils.add(pathParts, new LiteralPart(""));
				break;
			case 9:
				FunctionNode function = (FunctionNode) currentTerm;
				PathPart part = null;
				// A function name outside KIND_NAMES matches no case, so part stays null and the
				// whole parse fails.
				switch (KIND_NAMES.indexOf(function.getName())) {
				case 0:
					part = AttrPart.parseAttr(function);
					break;
				case 1:
					part = CounterPart.parseCounter(function);
					break;
				case 2:
					part = CountersPart.parseCounters(function);
				}
				if (part != null) {
					NodeUtils.add(pathParts, part);
					break;
				}
				failed = true;
				break;
			case 1:
				String literal = ((QuotedStringTerm) currentTerm).getValue();
				NodeUtils.add(pathParts, new LiteralPart(literal));
				break;
			case 0:
				boolean isSkippableMetadata = currentTerm.matches(CssValue.OPEN_QUOTE)
						|| currentTerm.matches(CssValue.CLOSE_QUOTE) || currentTerm.matches(CssValue.NO_OPEN_QUOTE)
						|| currentTerm.matches(CssValue.NO_CLOSE_QUOTE);
				if (!isSkippableMetadata) {
					failed = true;
					break;
				}
				NodeUtils.add(pathParts, new LiteralPart(""));
				break;
			default:
				failed = true;
				break;
			}
			// On failure the collected parts are cleared and the loop stops, so result stays null
			// and no partial sequence is returned.
			if (failed) {
				pathParts.clear();
				break;
			}
			++index;
		}
		return result;
	}

	final void apply(ResourceRelationWriter writer) {
		PathPart[] AllParts = this.parts;
		int n = this.parts.length;
		int n2 = 0;
		while (n2 < n) {
			PathPart part = AllParts[n2];
			part.apply(writer);
			++n2;
		}
	}

	private static final KeywordTable KIND_NAMES = new KeywordTable("attr", "counter", "counters");
}
