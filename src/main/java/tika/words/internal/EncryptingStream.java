/*
 * Encrypts bytes with an Rc4Cipher keyed by a slice of a key array before forwarding them; one
 * cipher instance serves all writes, so bytes must arrive in stream order.
 */
package tika.words.internal;

final class EncryptingStream extends FilterStream
{
	private Rc4Cipher cipher;

	private byte[] oneByte = new byte[1];

	public EncryptingStream(OutputSink output, byte[] key, int offset, int length)
	{
		super(output);

		cipher = new Rc4Cipher();
		cipher.setKeyRange(key, offset, length);
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) throws Exception
	{
		// The scratch buffer holds at most 4192 bytes, so 10000 bytes go out as 4192, 4192 and
		// 1616.
		byte[] data = new byte[Math.min(length, 4192)];

		while (length > 0) {
			int longest = Math.min(length, data.length);
			cipher.processBytes(buffer, offset, longest, data, 0);
			super.getOutput().write(data, 0, longest);

			length -= longest;
			offset += longest;
		}
	}

	@Override
	public final void writeByte(byte value) throws Exception
	{
		oneByte[0] = value;
		write(oneByte, 0, 1);
	}
}
