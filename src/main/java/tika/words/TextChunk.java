/*
 * Holds a run of characters together with the piece and byte offset it came from, and maps
 * relative character positions back to file and byte offsets. The copying constructor takes the
 * range [spanStart, spanEnd) of another chunk, optionally adds '\r', and shifts the PieceRef's cp
 * and the byte offset by spanStart. Each character counts 2 bytes when the piece is marked
 * compressed and 1 otherwise.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;

final class TextChunk {
    private char[] chars;
    private PieceRef piece;
    private int byteOffset;

    TextChunk(char[] chars, PieceRef piece, int byteOffset) {
        this.chars = chars;
        this.piece = piece;
        this.byteOffset = byteOffset;
    }

    TextChunk(TextChunk chunk, int spanStart, int spanEnd, boolean append) {
        int count = spanEnd - spanStart;
        chars = new char[(count + (append ? 1 : 0))];
        if (append) {
            // The '\r' sits after the copied characters, so count + 1 slots are needed.
            chars[count] = '\r';
        }
        ArrayUtil2.copy(chunk.chars, spanStart, chars, 0, count);
        piece = new PieceRef(chunk.piece.getPiece(), chunk.piece.getCp() + spanStart);
        // For example, spanStart 3 adds 6 to byteOffset in a compressed piece and 3 otherwise.
        byteOffset = chunk.byteOffset + (spanStart * (chunk.piece.getPiece().compressed ? 2 : 1));
    }

    final int getFileOffset(int relCp) {
        // Adds the piece range's start offset, the chunk's cp within the piece, and relCp.
        return piece.getPiece().getCpRange().getStartOffset() + piece.getCp() + relCp;
    }

    final int getByteOffset(int relCp) {
        return byteOffset + (relCp * (piece.getPiece().compressed ? 2 : 1));
    }

    final char[] getChars() {
        return chars;
    }

    final PieceRef getPiece() {
        return piece;
    }

    final boolean isUnicode() {
        return piece.getPiece().compressed;
    }

    final char getLastChar() {
        // Throws when chars is empty.
        return chars[chars.length - 1];
    }
}
