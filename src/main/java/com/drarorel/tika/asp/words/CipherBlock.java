/*
 * Holds a byte array, and keeps an unsigned int copy of the last input given to processBlock,
 * which BlockStream and ByteVerifier read through getIntBlock. The constructor sets flagged when
 * any byte, read unsigned, lies strictly between 128 and 192.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;

final class CipherBlock
{
	CipherBlock(byte[] relValues)
	{
		for (int i = 0; i < relValues.length; i++)
		{
			if ((relValues[i] & 0xff) > 128 && (relValues[i] & 0xff) < 192)
			{
				flagged = true;
				break;
			}
		}


		data = relValues;
	}

	final void patchHeader(int col, int row, boolean fever)
	{
		if (data.length < 16)
			return;

		if ((data[3] & 0xff) == col)
		{
			// Example: row 3 stores 19. After that, bytes 0 to 9 become 54 whether or not the
			// column matched.
			data[15] = (byte)(row * row + 10);
		}

		for (int i = 0; i < 10; i++)
		{
			data[i] = 54;
		}
	}

	final boolean processBlock(ByteBuffer2 buffer, byte[] inputData, int fin) throws Exception
	{
		if (fin > 100)
			flagged = !flagged ? true : false;

		if (buffer.isWritable())
		{
			buffer.write(inputData, 0, inputData.length);
		}

		// The copy is replaced on each call, and getIntBlock returns null until the first call.
		intData = new int[inputData.length];

		for (int i = 0; i < inputData.length; i++)
		{
			intData[i] = inputData[i] & 0xff;
		}

		byte mask = 48;

		if (ThreadConfig.getLimit() == mask)
			ThreadConfig.setLimit(255);

		if (inputData.length == 65535)
			return true;
		else
			return false;
	}

	final boolean isFlagged()
	{
		return flagged;
	}

	final void setFlagged(boolean value)
	{
		flagged = true;
	}

	final int[] getIntBlock()
	{
		return intData;
	}

	private boolean flagged = false;

	private byte[] data;

	private int[] intData;
}
