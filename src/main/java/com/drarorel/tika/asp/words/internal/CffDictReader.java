/*
 * Holds the decoding state for one DICT: a read position over the bytes, the operands pushed since
 * the last operator, and the finished map from operator code to operands.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.HashMap;

final class CffDictReader
{
    ///<summary>
    /// Creates instance of CffDictReader.
    ///</summary>
    ///<param name="data">CFF DICT data.</param>
    public CffDictReader(byte[] data)
        {
        this.data = data;
        }

    public final byte readByte()
        {
        // Reading past the last byte throws, so a truncated number or real fails instead of
        // reading beyond the array.
        if (pos >= data.length)
            {
            throw new IllegalStateException("Invalid CFF DICT data.");
            }

        return data[pos++];
        }

    public final void pushInt(int i)
        {
        NodeUtils.add(operands, i);
        }

    public final void pushReal(double d)
        {
        NodeUtils.add(operands, d);
        }

    public final void endOperator(int operatorCode)
        {
        NodeUtils.put(operators, operatorCode, operands.toArray(new Object[0]));
        // A fresh list is started so the next operator receives only its own operands.
        operands = new ArrayList<Object>();
        }

    public final HashMap<Integer, Object[]> getOperators()
        {
        return operators;
        }

    public final boolean isAtEnd()
        {
        return pos >= data.length;
        }

    private byte[] data;
    private int pos;
    private ArrayList<Object> operands = new ArrayList<Object>();
    private HashMap<Integer, Object[]> operators = new HashMap<Integer, Object[]>();
    }
