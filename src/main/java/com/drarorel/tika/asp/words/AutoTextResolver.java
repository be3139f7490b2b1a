/*
 * Expands a field that names a building block by relocating the block's sections into the field's
 * document at the field end. resolve casts the field to EntryNamed, so it must implement that
 * type. An empty entry name yields a command that writes an error text, and an unknown name yields
 * null. A found block is copied while the owner's lock is held, and a FormatCommand is then
 * returned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AutoTextResolver {
	private Field field;
	private EntryNamed entry;

	private AutoTextResolver(Field aField, EntryNamed aEntry) {
		field = aField;
		entry = aEntry;
	}

	static FieldCommand resolve(Field aField) throws Exception {
		AutoTextResolver aRes = new AutoTextResolver(aField, (EntryNamed) aField);
		return aRes.resolveAutoText();
	}

	private FieldCommand resolveAutoText() throws Exception {
		if (StringUtil2.isNotEmpty(entry.getEntryName())) {
			BuildingBlock aBlock = field.getFieldContext().getFieldRegistry().getBuildingBlock(entry.getEntryName());
			if (aBlock == null) {
				return null;
			}
			BitSource aSource = field.getOwner().acquireLock();
			try {
				CursorRange aRange = new CursorRange(aBlock.getFirstSection(), aBlock.getLastSection());
				NodeImportAdapter aMapper = new NodeImportAdapter(aRange.getStartPosition().getNode().getDocument(), field
						.getStart().getMainDocument(), 0);
				NodeRelocator.relocate(aRange, field.getEnd(), aMapper, null, 5);
				applyParagraphFormatting(aRange, aMapper);
			} finally {
				// Disposing in finally releases the lock even when relocation or formatting
				// throws.
				aSource.dispose();
			}
			return new FormatCommand(field);
		}
		return new TextWriteCommand(field, "Error! No AutoText entry specified.");
	}

	private void applyParagraphFormatting(CursorRange aRange, NodeMapper aMapper) throws Exception {
		// Content held in one paragraph keeps the target paragraph's formatting; only content
		// spanning paragraphs carries formatting over.
		if (aRange.isInSameParagraph(8)) {
			return;
		}
		Paragraph aSp = (Paragraph) aRange.getStartPosition().getNode().getAncestor(NodeType.PARAGRAPH);
		if (aSp == null) {
			return;
		}
		Paragraph aResPs = (Paragraph) aMapper.mapNode(aSp, aSp, false, null);
		Paragraph aTgtPs = field.getStart().getParentParagraph();
		// The mapped start paragraph's properties are deep-cloned so the target paragraph does not
		// share attribute collections with the imported one.
		aTgtPs.setParagraphProperties((ParagraphAttrCollection) aResPs.getParagraphProperties().deepClone());
		aTgtPs.setParagraphBreakRunProperties((RunAttrCollection) aResPs.getParagraphBreakRunProperties().deepClone());
	}
}
