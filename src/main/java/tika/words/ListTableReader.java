/*
 * Parses the binary list tables from a stream into a ListCollection. readTables seeks to the
 * definition record and reads all definition headers, then each definition's levels. It then does
 * the same for the override lists and their level overrides, and finally reads list names. Inside
 * each record the headers come back to back before the level data, so the read order must match
 * the stream layout. A corrupt level is reset to defaults with a warning instead of throwing.
 * After reading, removeInvalidLists drops entries whose IDs are -1.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StreamReader;
import tika.words.internal.TextEncoding;

/**
 * Reads lists from the document stream.
 */
final class ListTableReader {
    ListTableReader(ParseContext document, ListCollection lists) throws Exception {
        this.lists = lists;
        paragraphPropsDecoder = new ParagraphPropsDecoder(document);
        numberingDecoder = new NumberingPropsDecoder(document);
        warningCallback = document.warningCallback;
        this.document = document;
    }
    /**
     * Reads list tables.
     */
    final void readTables(DocumentModel documentInfo, StreamReader dataStream) throws Exception {
        // The private readers use these fields, so readTables must run before any of them.
        this.documentInfo = documentInfo;
        this.dataStream = dataStream;
        readListDefinitions();
        readListOverrides();
        readListNames();
    }
    /**
     * Removes definitions and overrides with invalid ID's.
     */
    final void removeInvalidLists() {
        // The index only advances when nothing was removed, because a removal shifts later entries
        // down into slot i.
        for (int i = 0; i < lists.getCount(); ) {
            List list = lists.get(i);
            if (list.getDefinitionId() == -1) {
                warn("List {0} refers to invalid list definition, removed.", list.getListId());
                lists.removeById(list.getListId());
            } else {
                i++;
            }
        }
        for (int i = 0; i < lists.getDefinitions().size(); ) {
            ListDefinition definition = (ListDefinition) lists.getDefinitions().get(i);
            if (definition.getListId() == -1) {
                warn("Invalid list definition at index {0}, removed.", i);
                lists.getDefinitions().remove(i);
            } else {
                i++;
            }
        }
    }
    private void readListDefinitions() throws Exception {
        // A zero-length record means the document has no list definitions.
        if (documentInfo.documentOptions.listTable.length == 0) {
            return;
        }
        dataStream.getStream().seek(documentInfo.documentOptions.listTable.offset);
        // The definition count is a signed 16-bit value, while the override count below is a
        // 32-bit int.
        short count = dataStream.readShort();
        for (int i = 0; i < count; i++) {
            lists.addDefinition(readListDefinition());
        }
        // Level data follows all the headers. The loop stops once the stream limit is reached, so
        // any remaining definitions keep their default levels.
        for (int i = 0; i < count; i++) {
            ListDefinition definition = lists.getDefinition(i);
            checkListLevels(definition);
            if (dataStream.getStream().getPosition() >= dataStream.getStream().getLimit()) {
                break;
            }
        }
    }
    private ListDefinition readListDefinition() throws Exception {
        int listId = dataStream.readInt();
        int templateCode = dataStream.readInt();
        // There are nine linked style slots, one per level, and the level loop below indexes them
        // directly.
        int[] linkedStyleIds = new int[9];
        boolean hasLinkedStyles = true;
        for (int i = 0; i < 9; i++) {
            linkedStyleIds[i] = NumberUtil.decodeValue(dataStream.readShort());
            if (linkedStyleIds[i] != 0) {
                hasLinkedStyles = false;
            }
        }
        // When all nine decoded values are zero, every slot is set to 0x2fff instead.
        if (hasLinkedStyles) {
            for (int i = 0; i < 9; i++) {
                linkedStyleIds[i] = 0x2fff;
            }
        }
        // Only the first flags byte is used; the byte after it is read to move past it.
        int flags = dataStream.readByte() & 0xff;
        dataStream.readByte();
        MessageFormatter.trace("\nRead list definition {0:x4}, tplc={1:x4}, flags={2}", listId, templateCode, flags);
        int styleKind = 1;
        // Bit 0 gives style kind 0, otherwise bit 4 gives kind 2, otherwise kind 1. For example,
        // flags 0x11 gives kind 0 because bit 0 is checked first.
        if ((flags & 1) != 0) {
            styleKind = 0;
        } else if ((flags & 16) != 0) {
            styleKind = 2;
        }
        ListDefinition listDef = new ListDefinition(lists.getDocument(), listId, styleKind, templateCode);
        listDef.isRestartAtEachSection((flags & 2) != 0);
        for (int i = 0; i < listDef.getLevels().getCount(); i++) {
            listDef.getLevels().getLevel(i).setLinkedStyleId(linkedStyleIds[i]);
        }
        return listDef;
    }
    private void checkListLevels(ListDefinition definition) throws Exception {
        definition.getLevels().getCount();
        MessageFormatter.trace("0x{0:x8}", definition.getListId());
        for (ListLevel level : definition.getLevels()) {
            // A level that fails validation is reset to the defaults for its index, and reading
            // continues with the next level.
            if (!readListLevel(level)) {
                NodeUtils.resetLevel(level, level.getLevelIndex());
                warn("List level in list definition 0x{0:x} is corrupted.", definition.getListId());
            }
            // readListLevel moves to the limit on a bad number format, which ends this loop and
            // the loop in readListDefinitions.
            if (dataStream.getStream().getPosition() >= dataStream.getStream().getLimit()) {
                break;
            }
        }
    }
    private boolean readListLevel(ListLevel level) throws Exception {
        // The fields are read in fixed stream order, so any change in order shifts every later
        // field.
        int startAt = dataStream.readInt();
        level.applyStartAt(startAt);
        int numberStyle = dataStream.readByte() & 0xff;
        level.setNumberStyle(numberStyle);
        MessageFormatter.trace("\nReading list level {0}.", level.getNumberStyle());
        int flags = dataStream.readByte() & 0xff;
        // The low two flag bits are the alignment; higher bits are single switches.
        level.setAlignment(flags & 3);
        level.isLegal((flags & 4) != 0);
        boolean isRestart = (flags & 8) != 0;
        level.setKeepWithNext((flags & 16) != 0);
        level.setPageBreakBefore((flags & 32) != 0);
        level.setKeepTogether((flags & 64) != 0);
        level.linkedFlag = (flags & 128) != 0;
        // Nine bytes, one per level: each is a 1-based position in the number format where that
        // level's placeholder sits, and 0 ends the list.
        byte[] numberLevelValues = dataStream.readBytes(9);
        int trailingCharacter = dataStream.readByte() & 0xff;
        level.setTrailingCharacter(trailingCharacter);
        int indentAt = dataStream.readInt();
        level.setHangingIndent(indentAt);
        int leftIndent = dataStream.readInt();
        level.setLeftIndent(leftIndent);
        int chpxLen = dataStream.readByte() & 0xff;
        int paragraphPropsLen = dataStream.readByte() & 0xff;
        // The byte stores the restart level plus one, so 1 becomes level 0 and 0 becomes -1. It is
        // applied only when flag bit 3 is set.
        int restartAfterLevel = (dataStream.readByte() & 0xff) - 1;
        if (isRestart) {
            level.applyRestartAfterLevel(restartAfterLevel);
        }
        dataStream.readByte();
        byte[] paraProps = new ByteArrayKey(dataStream, paragraphPropsLen).getData();
        paragraphPropsDecoder.decode(paraProps, level.getParagraphProps(), null);
        if (!document.isAborted()) {
            // For document version 194 with no property 1560, the paragraph props are marked bidi
            // before indent adjustment, and 1560 is removed afterwards.
            if (documentInfo.version == 194 && !level.getParagraphProps().hasProperty(1560)) {
                level.getParagraphProps().setBidi(true);
                ParaIndentFixer.adjustParagraphAttrs(level.getParagraphProps());
                level.getParagraphProps().remove(1560);
            } else {
                ParaIndentFixer.adjustParagraphAttrs(level.getParagraphProps());
            }
        }
        byte[] fontProps = new ByteArrayKey(dataStream, chpxLen).getData();
        numberingDecoder.decode(fontProps, level.getRunProps(), null);
        // The length counts two-byte characters, hence the shift when checking and reading bytes.
        int numberFormatLen = dataStream.readUnsignedShort() & 0xffff;
        // On a short stream the position jumps to the limit, so the callers' limit checks stop any
        // further level reads.
        if (!CollectionUtil.canReadBytes(dataStream, numberFormatLen << 1)) {
            warn("Invalid number format definition, skipped.");
            NodeUtils.resetLevel(level, level.getLevelIndex());
            dataStream.getStream().seek(dataStream.getStream().getLimit());
            return false;
        }
        byte[] numberFormatBuf = dataStream.readBytes(numberFormatLen << 1);
        String numberFormat = TextEncoding.getDefault().decode(numberFormatBuf);
        // Number style 23 skips both placeholder checks.
        if (level.getNumberStyle() != 23 && !validateFormatChars(numberLevelValues, numberFormat, level.getLevelIndex())) {
            return false;
        }
        // Formats longer than 31 characters are cut to their first 31.
        if (numberFormat.length() > 31) {
            warn("Number format definition is too long, truncated.");
            numberFormat = numberFormat.substring(0, 31);
        }
        level.setNumberFormat(filterFormatChars(numberFormat, numberLevelValues, level.getLevelIndex()));
        if (level.getNumberStyle() != 23 && !ListLevel.containsOnlyAllowedChars(level.getNumberFormat(), level.getLevelIndex())) {
            warn("Invalid number format definition, skipped.");
            return false;
        }
        if (!ListLevel.isValidNumberStyle(level.getNumberStyle())) {
            warn("Invalid number style definition, skipped.");
            return false;
        }
        if (!ListLevel.isValidPosition(level.getAlignment())) {
            warn("Invalid level alignment definition, skipped.");
            return false;
        }
        if (!ListLevel.isValidKind(level.getTrailingCharacter())) {
            warn("Invalid trailing character definition, skipped.");
            return false;
        }
        if (level.isKeepWithNext() && !ListLevel.isValidIndent(level.getHangingIndent())) {
            warn("Invalid legacy space definition, skipped.");
            return false;
        }
        // Only level 0 may carry a restart level that fails isValidRestartLevel.
        if (level.getLevelIndex() > 0 && !ListLevel.isValidRestartLevel(restartAfterLevel)) {
            warn("Invalid level restart definition, skipped.");
            return false;
        }
        applyLegacyNumbering(level);
        return true;
    }
    /**
     * For levels 0 to levelIndex, the character at each recorded position must be a level number
     * no deeper than this level. For example, level 1 with positions {1, 3} and format chars 0,
     * '.', 1 passes because 0 and 1 are both at most 1.
     */
    private static boolean validateFormatChars(byte[] formatChars, String numberFormat, int levelIndex) {
        for (int i = 0; i <= levelIndex; i++) {
            int index = formatChars[i] & 0xff;
            if (index == 0) {
                return true;
            }
            if (index > numberFormat.length()) {
                return false;
            }
            char c = numberFormat.charAt(index - 1);
            if (c > levelIndex) {
                return false;
            }
        }
        return true;
    }
    /**
     * Characters 0 to 8 are kept only when a position entry points at them. Other characters below
     * 32 and 0xFFFF are dropped, and everything else is copied.
     */
    private static String filterFormatChars(String numberFormat, byte[] formatChars, int levelIndex) {
        StringBuilder sb = new StringBuilder(numberFormat.length());
        for (int i = 0; i < numberFormat.length(); i++) {
            char ch = numberFormat.charAt(i);
            if (ch <= 8) {
                if (hasLevelReference(formatChars, i, levelIndex)) {
                    sb.append(ch);
                }
            } else if (ch >= 32 && ch != 65535) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    private static boolean hasLevelReference(byte[] formatChars, int reference, int levelIndex) {
        for (int i = 0; i <= levelIndex; i++) {
            // Positions are stored 1-based, so one is subtracted before comparing with the 0-based
            // character index.
            if (((formatChars[i] & 0xff) - 1) == reference) {
                return true;
            }
        }
        return false;
    }
    private static void applyLegacyNumbering(ListLevel level) {
        Object numberingProp = level.getRunProps().get(490);
        Object indexProp = level.getRunProps().get(480);
        // When bit 0 of run property 490 is set and 480 is present, 480 becomes the level's list
        // index. Both properties are then removed whatever their values.
        if (numberingProp != null && indexProp != null) {
            int numbering = (int) numberingProp;
            if ((numbering & 1) != 0) {
                level.setListIndex((Integer) indexProp);
            }
        }
        level.getRunProps().remove(490);
        level.getRunProps().remove(480);
    }
    private void readListOverrides() throws Exception {
        if (documentInfo.documentOptions.listOverride.length == 0) {
            return;
        }
        dataStream.getStream().seek(documentInfo.documentOptions.listOverride.offset, 0);
        int count = dataStream.readInt();
        for (int i = 0; i < count; i++) {
            // Override lists are numbered from 1 in stream order.
            lists.addList(readOverrideList(i + 1));
        }
        // Each list's level overrides follow all the override headers and are read in the same
        // order as the lists.
        for (int i = 0; i < count; i++) {
            List list = lists.get(i);
            readOverrideLevels(list);
        }
    }
    private List readOverrideList(int listIndex) throws Exception {
        List list = new List(lists.getDocument(), listIndex);
        int listId = dataStream.readInt();
        list.setDefinitionId(listId);
        // The ID is set once from the stream and then reset from the resolved definition's own ID.
        list.setDefinitionId(list.getDefinition().getListId());
        dataStream.readInt();
        dataStream.readInt();
        int numLevels = dataStream.readByte() & 0xff;
        // At most nine level formats are created, and readOverrideLevels reads one record per
        // created format.
        numLevels = Math.min(numLevels, 9);
        for (int i = 0; i < numLevels; i++) {
            list.getLevelFormats().add(new ListLevelFormat());
        }
        // A nonzero byte here only produces a warning; the list is still added.
        if ((dataStream.readByte() & 0xff) > 0) {
            warn("Lists linked to AutoNum fields are not supported by Aspose.Words.");
        }
        dataStream.readByte();
        dataStream.readByte();
        return list;
    }
    private void readOverrideLevels(List list) throws Exception {
        // One int precedes each list's level override records and is read to move past it.
        dataStream.readInt();
        for (ListLevelFormat listLevelFormat : list.getLevelFormats()) {
            readOverrideLevel(listLevelFormat);
        }
    }
    private void readOverrideLevel(ListLevelFormat listLevelFormat) throws Exception {
        listLevelFormat.startAt = dataStream.readInt();
        int levelIndexInfo = dataStream.readByte() & 0xff;
        // The low four bits give the level index, bit 4 marks a custom start, and bit 5 means a
        // full level definition follows.
        int levelIndex = levelIndexInfo & 15;
        listLevelFormat.setListLevel(new ListLevel(lists.getDocument(), levelIndex));
        listLevelFormat.customStart = (levelIndexInfo & 16) != 0;
        listLevelFormat.inherited = (levelIndexInfo & 32) != 0;
        listLevelFormat.overrideLevel = dataStream.readShort();
        listLevelFormat.overrideIndex = dataStream.readByte() & 0xff;
        if (listLevelFormat.inherited) {
            // Only inherited overrides carry a full level record. Its validity result is not used,
            // so a bad level here is not reset.
            readListLevel(listLevelFormat.getListLevel());
        }
    }
    private void readListNames() throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        StringTableReader.readStringsFromRecord(dataStream, documentInfo.documentOptions.listNames, names);
        // Names are matched to definitions by position, and any extra names or definitions are
        // left as they are.
        int count = Math.min(names.size(), lists.getDefinitionCount());
        for (int i = 0; i < count; i++) {
            ListDefinition definition = lists.getDefinition(i);
            definition.setName(names.get(i));
        }
    }
    private void warn(String warning, Object... args) {
        NodeUtils.emitWarning(warningCallback, 10, warning, args);
    }
    private ListCollection lists;
    private ParagraphPropsDecoder paragraphPropsDecoder;
    private NumberingPropsDecoder numberingDecoder;
    private DocumentModel documentInfo;
    private StreamReader dataStream;
    private ParseContext document;
    private IWarningCallback warningCallback;
    private static boolean loggingEnabled = false;
}
