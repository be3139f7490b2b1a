package tika.words;

import tika.words.internal.ArabicCharUtil;

/**
 * Performs Arabic shaping, including the Lam-Alef ligatures.
 */

final class ArabicShaper extends AbstractCharWriter {
	ArabicShaper(TextRunSource runSource) {
		super( runSource );
	}

	/**
	 * Forms must be fully classified before ligatures are written, because a character's form can
	 * be changed by the character after it.
	 */
	@Override
	final void finish() {
		int[] forms = classifyJoining( );
		applyLamAlefLigatures( forms );
	}

	/**
	 * Gives each character a form code from its joining type and the last joining character, and
	 * can rewrite that earlier character's code when the current one joins to it.
	 */
	private int[] classifyJoining() {
		int[] forms = new int[buffer.getLength( )];
		// This start state matches none of the join tests, so the first character never joins
		// backward.
		int prevJoin = 4;
		int prevForm = 3;
		int prevPosn = 0;
		char prevChar = buffer.charAt( 0 );

		for (int i = 0; i < buffer.getLength( ); i++) {
			char curChar = buffer.charAt( i );
			int join = ArabicCharUtil.getJoiningType( curChar );
			if ((join == 0 || join == 2 || join == 3)
					&& (prevJoin == 1 || prevJoin == 2 || prevJoin == 3)
					&& (prevChar != '\u200C')) {
				// Upgrades the previous joining character's form. Types 2, 2, 2 in a row end as
				// forms 0, 1, 2.
				if (prevForm == 3 && (prevJoin == 2 || prevJoin == 1))
					forms[prevPosn] = 0;
				else if (prevForm == 2 && prevJoin == 2)
					forms[prevPosn] = 1;

				forms[i] = 2;

				prevForm = 2;
				prevJoin = join;
				prevPosn = i;
			} else if (join == 5) {
				// Joining type 5 leaves the joining state unchanged.

				forms[i] = 3;
			} else {
				forms[i] = 3;
				prevForm = 3;
				prevJoin = join;
				prevPosn = i;
			}
			// This is updated for every character, including type 5, so only a ZWNJ directly
			// before the current character blocks joining.
			prevChar = curChar;
		}

		return forms;
	}

	/**
	 * Writes shaped characters and folds lam plus an alef variant into a single ligature. The
	 * lam's form code (1 or 0) picks the ligature form.
	 */
	private void applyLamAlefLigatures(int[] forms) {
		char lastChar = '\uFFFF';
		int lastIndex = 0;
		int lastWordStart = 0;

		for (int i = 0; i < buffer.getLength( ); i++) {
			char curChar = buffer.charAt( i );
			int curType = ArabicCharUtil.getJoiningType( curChar );

			// If the previous char was a lam, and this one is not
			// an alef, then reset the last char.

			if (lastChar == '\u0644' && curChar != '\u0627'
					&& curChar != '\u0622' && curChar != '\u0623'
					&& curChar != '\u0625'
					&& curType != 5) {
				// Type 5 characters between lam and alef keep the lam pending.
				lastChar = '\uffff';
			}

			// A zero width non-joiner also resets the last char.

			if (curChar == '\u200C')
				lastChar = '\uffff';

			if (curChar == '\u0644') {
				lastChar = curChar;
				lastIndex = i;
				// Records the output position of the lam, so the ligature can replace what was
				// written from there.
				lastWordStart = writer.getLength( );
			}

			boolean done = false;
			if (lastChar == '\u0644') {
				// Only lam form codes 1 and 0 form ligatures. Other codes leave the alef to be
				// shaped on its own below.
				if (forms[lastIndex] == 1) {
					switch (curChar) {
					case '\u0622': // Lam-Alef with Madda, final form
						writeRepeat( '\uFEF6', lastWordStart, i );
						done = true;
						// The pending char becomes the ligature, so a second alef cannot pair with
						// the same lam.
						lastChar = '\uFEF6';
						break;

					case '\u0623': // Lam-Alef with Hamza above, final form
						writeRepeat( '\uFEF8', lastWordStart, i );
						done = true;
						lastChar = '\uFEF8';
						break;

					case '\u0625': // Lam-Alef with Hamza below, final form
						writeRepeat( '\uFEFA', lastWordStart, i );
						done = true;
						lastChar = '\uFEFA';
						break;

					case '\u0627': // Lam-Alef, final form
						writeRepeat( '\uFEFC', lastWordStart, i );
						done = true;
						lastChar = '\uFEFC';
						break;
					}
				} else if (forms[lastIndex] == 0) {
					switch (curChar) {
					case '\u0622': // Lam-Alef with Madda, isolated form
						writeRepeat( '\uFEF5', lastWordStart, i );
						done = true;
						lastChar = '\uFEF5';
						break;

					case '\u0623': // Lam-Alef with Hamza above, isolated form
						writeRepeat( '\uFEF7', lastWordStart, i );
						done = true;
						lastChar = '\uFEF7';
						break;

					case '\u0625': // Lam-Alef with Hamza below, isolated form
						writeRepeat( '\uFEF9', lastWordStart, i );
						done = true;
						lastChar = '\uFEF9';
						break;

					case '\u0627': // Lam-Alef, isolated form
						writeRepeat( '\uFEFB', lastWordStart, i );
						done = true;
						lastChar = '\uFEFB';
						break;
					}
				}
			}

			// The lam itself is always appended here, before its alef is seen. A ligature later
			// writes over it from lastWordStart.
			if (!done) {
				char newChar = ArabicCharUtil.getShapedChar( curChar,
						forms[i] );
				writer.append( newChar, i );
			}
		}

		writer.flush( );
	}
}
