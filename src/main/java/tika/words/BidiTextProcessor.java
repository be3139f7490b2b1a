package tika.words;

final class BidiTextProcessor extends AbstractCharWriter {
	BidiTextProcessor(TextRunSource source) {
		super(source);
		this.textWriter = source.getOptions();

		this.decomposeChars = true;
	}

	@Override
	final void finish() {
		resolveBidiRuns();
		// Composition runs only when some character had a nonzero class. It also needs non-empty
		// output, because reorderCombiningMarks reads index 0.
		if (hasBidiChars && writer.getLength() != 0)
			reorderCombiningMarks();
	}

	private void resolveBidiRuns() {
		for (int i = 0; i < buffer.getLength(); i++) {
			charBuffer.setLength(0);
			appendMirrored(this.decomposeChars, buffer.charAt(i), charBuffer);

			for (int j = 0; j < charBuffer.length(); j++) {
				char ch = charBuffer.charAt(j);

				textWriter.accept(ch);
				/*
				 * Insert the character before the trailing characters whose
				 * class is greater than its own
				 */
				int clenz = tika.words.internal.CharClassifier.classOf(ch);
				if (clenz != 0)
					hasBidiChars = true;

				int pos = writer.getLength();
				if (clenz != 0) {
					// Moves the character left past trailing characters with a higher class, so
					// marks end up ordered by class. Class 0 characters are always appended.
					for (; pos > 0 && tika.words.internal.CharClassifier.classOf(writer.charAt(pos - 1)) > clenz; pos--);
				}

				// i records the index of the source character that produced ch.
				writer.insertChar(pos, ch, i);
			}
		}
	}

	private static void appendMirrored(boolean decompose, char ch, StringBuilder sb) {
		String hs = tika.words.internal.CharClassifier.decompose(ch);
		if (hs != null) {
			/*
			 * When the flag is set, decompose only characters whose
			 * combining class is 0
			 */
			if (!decompose || tika.words.internal.CharClassifier.combiningClass(ch) == 0) {
				for (int i = 0; i < hs.length(); i++) {
					// Recurses so that each piece of a decomposition is decomposed in turn.
					appendMirrored(decompose, hs.charAt(i), sb);
				}
				return;
			}

		}

		sb.append(ch);
	}

	private void reorderCombiningMarks() {
		int start = 0;
		int after = 1;
		char last = writer.charAt(0);
		char ch = 0;
		char cAdj = 0; // composed character
		int cls0 = tika.words.internal.CharClassifier.classOf(last);
		/*
		 * A first character with a nonzero class gets class 0x100, so that
		 * the next character does not combine with it
		 */
		if (cls0 != 0)
			cls0 = 256;
		for (int i = 1; i < writer.getLength(); i++) {
			ch = writer.charAt(i);
			int cls1 = tika.words.internal.CharClassifier.classOf(ch);
			cAdj = tika.words.internal.CharClassifier.combine(last, ch);
			if (tika.words.internal.CharClassifier.combiningClass(cAdj) == 0
					&& cAdj != '\uffff' && (cls0 < cls1 || cls0 == 0)) {
				// The composed character overwrites the starter at start, and ch is dropped.
				writeChar(cAdj, start);
				last = cAdj;
			} else {
				if (cls1 == 0) {
					// A kept class 0 character becomes the new starter.
					start = after;
					last = ch;
				}
				cls0 = cls1;
				// after is the write index for kept characters, so it trails i once any character
				// has been combined.
				writer.setChar(after++, ch);
			}
		}
		writer.compact();
	}

	private MarkerScanner textWriter;
	private StringBuilder charBuffer = new StringBuilder();
	private boolean decomposeChars;
	private boolean hasBidiChars;
}
