/*
 * Represents one eight-byte piece entry: a character range, the stored length with its compressed
 * flag, and a property key. The reading constructor decodes flag and length from the 32-bit field
 * and resolves the property word through a built-in table or an index into the caller's group
 * list. writeBody encodes length and flag the inverse way and writes both shorts as 0.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class PieceDescriptor implements BodyWriter {

	PieceDescriptor(StreamReader rdr,
		int startCp,
		int endCp,
		ArrayList<ByteArrayKey> list,
		int nFib)
			throws Exception {
		cpRange = new TextSpan(startCp, endCp);
		rdr.readShort();
		int fc = rdr.readInt();

		// Word 6/95 files never count as compressed; otherwise compressed means bit 30 is clear.
		this.compressed = !FileInformationBlock.isWord6Or95(nFib)
			&& ((fc & 0x40000000) == 0);
		// Uncompressed entries keep the low 30 bits halved: 0x40000064 gives 0x64 / 2 = 50, and
		// writeBody turns 50 back into (50 << 1) | 0x40000000.
		this.length =
			(this.compressed || FileInformationBlock.isWord6Or95(nFib))
				? fc
				: ((fc & 0x3FFFFFFF) / 2);
		short prmCode = rdr.readShort();
		// Bit 0 clear selects the inline form: bits 1 to 7 index CODE_TABLE, and the key is the
		// table value's two little-endian bytes followed by the word's high byte; indexes past the
		// table use 0.
		boolean isCodeSprm = (prmCode & 0x0001) == 0;
		if (isCodeSprm) {
			int codeIndex = (prmCode & 0x00FE) >> 1;
			int b2 =
				codeIndex < CODE_TABLE.length ? CODE_TABLE[codeIndex] : 0;
			this.sprm =
				new ByteArrayKey(
					new byte[] {
						(byte) b2,
						(byte) (b2 >> 8),
						(byte) (prmCode >> 8)
			});
		} else {
			// Bit 0 set selects an indexed group: prm 0x0005 gives index 2; indexes beyond the
			// list yield an empty key.
			int sprmIndex = (prmCode & 0xFFFE) >> 1;
			this.sprm =
				sprmIndex < list.size()
					? list.get(sprmIndex)
					: new ByteArrayKey();
		}

	}

	PieceDescriptor(int startCp,
		int endCp,
		int length,
		boolean compressed) {
		this.cpRange = new TextSpan(startCp, endCp);
		this.length = length;
		this.compressed = compressed;
		this.sprm = new ByteArrayKey();
	}

	@Override
	public final void writeBody(StreamWriter writer) throws Exception {
		writer.writeShort((short) 0);
		if (this.compressed) {
			writer.writeIntValue(this.length);
		} else {
			writer.writeIntValue((this.length << 1) | 0x40000000);
		}
		writer.writeShort((short) 0);
	}

	int length;
	boolean compressed;
	/**
	 * Two bytes of leading short, four of fc and two of prm, matching both the reading constructor
	 * and writeBody.
	 */
	static int ENTRY_SIZE = 8;
	private static int[] CODE_TABLE =
		new int[] {
			0, 0, 0, 0, 9730, 9219, 9220, 9221, 9222, 9223, 9224, 9225,
			9738, 0, 9228, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9238, 9239, 0, 0,
			0, 9755, 0, 0, 0, 0, 0, 0, 0, 9251, 0, 0, 0, 0, 0, 0, 9258,
			0, 0, 0, 0, 0, 9264, 9265, 0, 9267, 9268, 9269, 9270, 9271,
			9272, 0, 0, 9275, 0, 0, 0, 2103, 2049, 2050, 0, 0, 0, 2054,
			0, 0, 0, 2058, 0, 10764, 2136, 10329, 0, 0, 0, 10803, 0,
			2101, 2102, 2103, 2104, 2105, 2106, 2107, 2108, 0, 10814, 0,
			0, 0, 10818, 0, 10820, 0, 10822, 0, 10824, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 10835, 2132, 2133, 2134, 11776, 9792, 0, 0, 0, 0,
			0, 0
	};

	final TextSpan getCpRange() {
		return cpRange;
	}

	final ByteArrayKey getSprm() {
		return sprm;
	}

	private TextSpan cpRange;
	private ByteArrayKey sprm;

}
