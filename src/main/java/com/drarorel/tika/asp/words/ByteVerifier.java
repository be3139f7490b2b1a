/*
 * Compares the front half of a BlockStream's input with the int block of its secondary handler,
 * and returns those bytes as unsigned values.
 */
package com.drarorel.tika.asp.words;

final class ByteVerifier
{
	ByteVerifier(BlockStream owner)
	{
		this.owner = owner;
	}
	private BlockStream owner;
	final int[] readVerifiedBytes(int first, int second) throws Exception
	{
		int[] bytes = new int[(int)owner.getInput().length()];
		bytes[0] = 10;
		byte[] masterBytes;
		if (owner.getInput().length() > 0L && owner.getInput().isOpen())
		{
			// Example: 5 input bytes give count 3, so indexes 0 to 2 are compared and copied and
			// the other entries stay 0.
			int count = (int)owner.getInput().length() / 2 + 1;

			masterBytes = owner.getInput().toByteArray();
			for (int i = 0; i < count; i++)
			{
				if (masterBytes[i] != (byte)owner.getHandler().getIntBlock()[i])
				{
					ThreadConfig.setCounter(150);
				}

				bytes[i] = masterBytes[i] & 0xff;
			}

			ThreadConfig.disableLegacy(false);


		}

		return bytes;
	}


}
