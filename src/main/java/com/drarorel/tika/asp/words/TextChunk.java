/*
 * Holds characters taken from a piece, with their position in that piece and their byte offset. It
 * maps an index in the chunk back to a document offset or a byte offset. The second constructor
 * cuts a slice out of another chunk, optionally ending it with '\r'.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;

final class TextChunk {
    private char[] chars;

    private PiecePosition source;

    private int byteOffset;

    TextChunk(char[] chars, PiecePosition position, int byteOffset) {
        this.chars = chars;
        this.source = position;
        this.byteOffset = byteOffset;
    }

    TextChunk(TextChunk sourceChunk, int startIndex, int endIndex, boolean insertEol) {
        int length = endIndex - startIndex;
        // The slice covers startIndex up to but not including endIndex. The optional '\r' sits
        // after the copied characters.
        chars = new char[length + (insertEol ? 1 : 0)];
        if (insertEol)
            chars[length] = '\r';
        ArrayUtil.copy(sourceChunk.chars, startIndex, chars, 0, length);
        source = new PiecePosition(sourceChunk.source.getPiece(), sourceChunk.source.getPosition() + startIndex);
        // Each character counts 2 bytes when the piece's compressed flag is set, otherwise 1. With
        // the flag set and startIndex 3, the offset moves by 6.
        byteOffset = sourceChunk.byteOffset + startIndex * ((sourceChunk.source.getPiece().compressed) ? 2 : 1);
    }

    final int toDocumentOffset(int offset) {
        // The piece's start, plus the chunk's position in the piece, plus the offset. Start 100,
        // position 4 and offset 2 give 108.
        return source.getPiece().getCpRange().getStart() + source.getPosition() + offset;
    }

    final int toByteOffset(int offset) {
        return byteOffset + offset * ((source.getPiece().compressed) ? 2 : 1);
    }

    final char[] getChars() {
        return chars;
    }

    final PiecePosition getSource() {
        return source;
    }

    final boolean isUnicode() {
        return source.getPiece().compressed;
    }

    final char lastChar() {
        // Fails on an empty chunk. For a slice built with insertEol it returns '\r'.
        return chars[chars.length - 1];
    }
}
