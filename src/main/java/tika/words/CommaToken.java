/*
 * An ItemSink of type 7 that stands for a comma and writes a single comma.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class CommaToken extends ItemSink {

	CommaToken() {
		super(7, ",");
	}

	@Override
	final void appendTo(StringBuilder result) {
		CollectionUtil.append(result, ",");
	}

}
