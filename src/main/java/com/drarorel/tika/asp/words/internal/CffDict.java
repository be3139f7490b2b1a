/*
 * Holds one parsed CFF DICT as a map from operator number to its operand array.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * A CFF DICT (the Top DICT, a Private DICT or a Font DICT of a CID font): each operator (0 to 21,
 * or 1200 plus the second byte of a two-byte operator) with the operands it takes, integers or
 * reals. CffDictCodec reads and writes it.
 */
final class CffDict
{
    CffDict(HashMap<Integer, Object[]> operators)
    {
        this.operators = operators;
    }

    final HashMap<Integer, Object[]> getOperators()
    {
        return operators;
    }

    /**
     * The map is stored and returned as given, not copied, so edits through getOperators change
     * this DICT; CffTable relies on that to rewrite offsets in place.
     */
    private final HashMap<Integer, Object[]> operators;
}
