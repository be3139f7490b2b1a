/*
 * Pairs a piece with an integer position; both are fixed at construction and only read afterwards.
 */
package com.drarorel.tika.asp.words;

final class PiecePosition
{
    PiecePosition(Piece piece_, int position_)
    {
        this.piece = piece_;
        this.position = position_;
    }
    private Piece piece;
    private int position;

    final Piece getPiece() { return this.piece; }
    final int getPosition() { return this.position; }
}
