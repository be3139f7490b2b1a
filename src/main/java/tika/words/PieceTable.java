/*
 * Holds the ordered list of piece descriptors, loaded from a file's stored piece table or
 * synthesized when the file has none, and writes them back as a single block. Reading walks
 * type-tagged records: type 1 records are property groups kept in order in sprms, which each
 * descriptor indexes into, and type 2 starts the descriptor list, read entry by entry through
 * readEntry. Lookups scan the list linearly.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class PieceTable implements CellWriter2 {

	PieceTable() {
		super();
	}

	PieceTable(
		FileInformationBlock documentModel,
		StreamReader reader,
		boolean readSprms)
		throws Exception {
		formatVersion = documentModel.version;
		if (documentModel.documentOptions.pieceTable.length > 0) {
			stream = reader;
			reader
				.getSeeker()
				.seek(documentModel.documentOptions.pieceTable.offset,
					0);

			boolean hasPieceTable = false;

			// Type 1 records may repeat; the loop stops at the first type 2 record, leaving the
			// reader at the descriptor count.
			while (!hasPieceTable) {
				int prc = reader.readByte() & 0xFF;
				switch (prc) {
					case 0x01:
						short clxSize = reader.readShort();
						if (clxSize < 0) {
							throw new IllegalStateException(
								"Unknown format of the piece table.");
						}
						// When readSprms is false the groups are skipped, so sprms stays empty and
						// every indexed descriptor gets an empty key.
						if (readSprms) {
							CollectionUtil.add(sprms, 
							new ByteArrayKey(reader, clxSize));
						} else {
							reader
								.getSeeker()
								.setPosition(reader.getSeeker().getPosition() + clxSize);
						}
						break;
					case 0x02:
						hasPieceTable = true;
						break;
					default:
						throw new IllegalStateException(
							"Unknown format of the piece table.");
				}
			}
			readPieceTable();
		} else {
			// With no stored table, one piece from 0 to ccpFtn is synthesized, plus a second right
			// after it when the file is not complex and ccpMcr is positive.
			CollectionUtil.add(pieces ,
			new PieceDescriptor(0, 
			documentModel.ccpFtn, 
			documentModel.fibNextSize, false));

			if (!documentModel.complex && documentModel.ccpMcr > 0) {
				// Example: ccpFtn 100, ccpMcr 20 and fibNextSize 512 give pieces 0-100 with length
				// 512 and 100-120 with length 612.
				CollectionUtil.add(pieces ,
					new PieceDescriptor(documentModel.ccpFtn, 
					documentModel.ccpFtn
						+ documentModel.ccpMcr, 
					documentModel.fibNextSize + documentModel.ccpFtn, false));
			}
		}
	}

	/**
	 * Emits only a type 2 block: the tag byte, the PLC size, then the entries; no type 1 groups
	 * are written.
	 */
	final void writeTo(StreamWriter stream) throws Exception {
		sprms.size();
		PlcList plf =
			new PlcList(PieceDescriptor.ENTRY_SIZE);
		for (PieceDescriptor piece : pieces) {
			plf.add(piece.getCpRange().getStart(), 
			piece.getCpRange().getEnd(), piece);
		}
		stream.writeByte((byte) 2);
		stream.writeInt(plf.getSize());
		plf.writePlcEntries(stream);
	}

	/**
	 * Returns the first piece whose range contains cp, or -1 when none does.
	 */
	final int findPieceIndex(int cp) {
		int nPieces = pieces.size();
		for (int i = 0; i < nPieces; i++) {
			if (getPiece(i).getCpRange().contains(cp)) {
				return i;
			}
		}
		return -1;
	}

	private void readPieceTable() throws Exception {
		// The count read here is handed to readIndexed together with the eight-byte entry size.
		int pieces = stream.readInt();
		IntArrayUtil.readIndexed(stream,
			pieces,
			PieceDescriptor.ENTRY_SIZE,
			this,
			"PlcfPcd");
	}

	/**
	 * Called back by readIndexed for each entry; pieces keep file order because each one is
	 * appended.
	 */
	@Override
	public final void readEntry(StreamReader reader, int startCp, int endCp)
			throws Exception {
		PieceDescriptor piece =
			new PieceDescriptor(reader, startCp, endCp, sprms, formatVersion);
		CollectionUtil.add(pieces , piece);
	}

	/**
	 * Returns the new piece's position, usable with getPiece.
	 */
	final int addPiece(PieceDescriptor piece) {
		CollectionUtil.add(pieces, piece);
		return pieces.size() - 1;
	}

	final PieceDescriptor getPiece(int index) {
		return pieces.get(index);
	}

	final int getCount() {
		return pieces.size();
	}

	private ArrayList<PieceDescriptor> pieces =
		new ArrayList<PieceDescriptor>();
	private ArrayList<ByteArrayKey> sprms = new ArrayList<ByteArrayKey>();
	private int formatVersion;
	private StreamReader stream;
	private static boolean trace = false;

}
