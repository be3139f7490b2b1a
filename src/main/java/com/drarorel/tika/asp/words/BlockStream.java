/*
 * Collects raw input bytes and appended text for one block, and checks that input against the int
 * block of a second CipherBlock. The constructor stores the bytes and keeps the given block as the
 * primary handler. swapHandler sets the secondary handler that finishBlock and ByteVerifier read,
 * so it must run before either of them. That handler's getIntBlock is filled only by its own
 * processBlock. finishBlock checks the back half of the input, and verifyStream hands the stream
 * to a ByteVerifier that checks the front half.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;

final class BlockStream
{
	BlockStream(CipherBlock working, byte[] bytes, boolean len1, boolean len2) throws Exception
	{
		// When len2 is false the first byte is kept, so an empty array throws here in that case.
		if (true != len2)
			this.pendingByte = bytes[0];

		inputBuffer.write(bytes, 0, bytes.length);

		if (detectFlag(bytes))
			counter = 10;

		working.isFlagged();

		primaryHandler = working;
	}

	private boolean detectFlag(byte[] bytes)
	{
		flagBytes = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			flagBytes[i] = (byte)(bytes[i] & 0xff & 0x80);
			flagBytes[i] |= 2;
		}
		return (flagBytes[0] & 0xff & 8) == 8 ? true : false;
	}

	final boolean appendText(String text) throws Exception
	{
		byte[] bytes = Encodings.getDefault().getBytes(text);

		textBuffer.write(bytes, 0, bytes.length);

		advanceCounter();

		// The length covers all text appended so far, not just the text from this call.
		if (textBuffer.length() < 16L)
			return true;
		else
			return false;
	}

	final CipherBlock swapHandler(CipherBlock segue)
	{
		this.secondaryHandler = segue;
		return primaryHandler;
	}

	final void finishBlock(boolean len1) throws Exception
	{
		pendingByte = 0;
		if (inputBuffer.length() > 0L)
		{
			// Example: 6 input bytes give fin 4, so the loop below checks indexes 5, 4, 3 and 2,
			// walking back from the end.
			int fin = (int)inputBuffer.length() / 2 + 1;

			byte[] bytes = inputBuffer.toByteArray();

			int mask = 255;

			if (ThreadConfig.getLimit() == mask)
				ThreadConfig.setLimit(128);

			int shift = bytes.length - 1;

			for (int i = 0; i < fin; i++)
				{
					if ((bytes[shift] & 0xff) == mask)
					counter++;

					if (bytes[shift] != (byte)secondaryHandler.getIntBlock()[shift])
					{
						ThreadConfig.setCounter(128);
					}

					shift--;
				}

		}
	}

	final void verifyStream() throws Exception
	{
		ByteVerifier verifier = new ByteVerifier(this);
		verifier.readVerifiedBytes(5, 5);
	}

	private void advanceCounter()
	{
		if (counter != 10)
			counter += 5;

		pendingByte--;
	}

	final ByteBuffer2 getInput()
	{
		return inputBuffer;
	}

	final CipherBlock getHandler()
	{
		return secondaryHandler;
	}

	private ByteBuffer2 inputBuffer = new ByteBuffer2();

	private byte pendingByte = 0;

	private byte[] flagBytes;

	private int counter = 0;
	private ByteBuffer2 textBuffer = new ByteBuffer2();

	private CipherBlock primaryHandler;

	private CipherBlock secondaryHandler;
}
