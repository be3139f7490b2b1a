/*
 * Pairs a piece descriptor with a character position; neither field is reassigned after
 * construction.
 */
package tika.words;

final class PieceRef {

	PieceRef(PieceDescriptor piece, int cp) {
		this.piece = piece;
		this.cp = cp;
	}

	private PieceDescriptor piece;
	private int cp;

	final PieceDescriptor getPiece() {
		return piece;
	}

	final int getCp() {
		return cp;
	}

}
