package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BufferedWriter2;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;

/** 
 Implements a text writer for writing RTF code.
*/
final class BufferedRtfWriter extends RtfOutputWriter
{
		private BufferedWriter2 buffer;

		/** 
		 Initializes an instance of the writer.

		 @param target Target stream.
		*/
		BufferedRtfWriter(InputSource target) throws Exception
		{
			this(target, 4096);
		}

		/** 
		 Initializes an instance of the writer.

		 @param target Target stream.
		*/
		private BufferedRtfWriter(InputSource target, int bufferSize) throws Exception
		{
			// Text is encoded with code page 1252 through a 4096-size buffer.
			buffer = new BufferedWriter2(target, codePage1252, 4096);
		}

		@Override
		final void writeElement(ByteBuffer2 element) throws Exception
		{
			// Writes prebuilt bytes straight to the underlying stream, with no code page
			// conversion.
			element.writeTo(buffer.getBaseStream());
		}

		@Override
		final void writeChar(char ch) throws Exception
		{
			buffer.write(ch);

		}

		@Override
		final void write(String value) throws Exception
		{
			buffer.write(value);
		}

		@Override
		final void flush() throws Exception
		{
			buffer.flush();
		}
}
