/*
 * Writes the RTF font-slot control words ("\\loch", "\\hich", "\\dbch") for a run and records a
 * slot mode that callers read afterwards through getSlotMode. Each writeFontSlots call picks one
 * of seven outputs from the run's three font references. The mixed cases write two fonts between
 * three control words. The constructor runs a caller check against RtfFontWriter.
 */
package tika.words;

final class FontSlotWriter {

	FontSlotWriter(RtfContext2 context) {
		slotMode = 0;
		tika.words.internal.AccessGuard.checkCaller(RtfFontWriter.class);
		this.context = context;
		output = context.getWriter();
	}

	final void writeFontSlots(ShapeProperties3 run) throws Exception {
		slotMode = 0;
		this.run = run;
		// The returned code only selects what is written; slotMode was already set inside
		// chooseSlotMode.
		switch (chooseSlotMode()) {
		case 0:
			break;

		case 3:
			output.writeControlWord("\\dbch");
			break;

		case 1:
			output.writeControlWord("\\loch");
			break;

		case 2:
			output.writeControlWord("\\hich");
			break;

		case 4:
			// Case 4 writes "\\hich", the right-border font, "\\dbch", the left-border font, then
			// "\\loch".
			writeSlotPair("\\hich", this.run.getRightBorder(), "\\dbch", this.run.getLeftBorder(), "\\loch");
			break;

		case 5:
			writeSlotPair("\\loch", this.run.getTopBorder(), "\\dbch", this.run.getLeftBorder(), "\\hich");
			break;

		case 6:
			writeSlotPair("\\loch", this.run.getTopBorder(), "\\hich", this.run.getRightBorder(), "\\dbch");
			break;
		}
	}

	final void reset() {
		slotMode = 0;
	}

	private void writeSlotPair(String openControl, FontReference openFont, String midControl, FontReference closeFont, String closeControl) throws Exception {
		output.writeControlWord(openControl);
		RtfFontWriter.writeFont(context, true, openFont);
		output.writeControlWord(midControl);
		RtfFontWriter.writeFont(context, true, closeFont);
		output.writeControlWord(closeControl);
	}

	// Returns which control words to write and records the resulting slot mode
	private int chooseSlotMode() {
		// The tests run in order and the first that holds wins. For example, a run with its flag
		// set gets mode 2 and writes nothing, whatever its fonts are.
		if (run.hasFlag()) {
			slotMode = 2;
			return 0;
		}

		if (FontReference.sameFont(run.getTopBorder(), run.getRightBorder()) && (run.getLeftBorder() == null || isDefaultSlotLanguage())) {
			slotMode = 0;
			return 0;
		}

		if (tika.words.internal.CollectionUtil.differs(run.getTopBorder(), run.getRightBorder())) {
			slotMode = 1;
			return 3;
		}
		
		if (tika.words.internal.CollectionUtil.differs(run.getTopBorder(), run.getLeftBorder())) {
			slotMode = 0;
			return 2;
		}
		
		if (tika.words.internal.CollectionUtil.differs(run.getRightBorder(), run.getLeftBorder())) {
			slotMode = 3;
			return 1;
		}
		
		// Reached only when none of the three pairwise tests held.
		if (run.getSpan() == 1) {
			slotMode = 1;
			return 6;
		}
		
		// A span of 2, or a non-null right font, leads to case 5 with mode 0.
		if (run.getSpan() != 2 && run.getRightBorder() == null) {
			slotMode = 3;
			return 4;
		} else {
			slotMode = 0;
			return 5;
		}
	}

	private boolean isDefaultSlotLanguage() {
		// Resolves the left font's name through the document theme before comparing it with the
		// default font name.
		return tika.words.internal.MessageFormatter.matches(FontReference.resolveName(run.getLeftBorder(), context.getDocument().getTheme()), RunProperties2.getDefaultFontName());
	}

	final int getSlotMode() {
		return slotMode;
	}

	/**
	 * Kept after writing until the next writeFontSlots or reset call sets it again.
	 */
	private int slotMode;
	private ShapeProperties3 run;
	private RtfContext2 context;
	private RtfWriter output;
}
