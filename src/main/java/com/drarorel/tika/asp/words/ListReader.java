/*
 * Parses the list tables of a binary Word document into a ListCollection. read must run first: it
 * stores the document model and stream, then reads definition headers and their levels, override
 * headers and their level records, and finally the definition names, seeking to each table's
 * recorded offset. Levels that fail validation are reset and reported through the warning
 * callback, and removeInvalidLists can later drop lists and definitions whose ids are -1.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

/**
  Loads list data from a Word binary file.
*/
final class ListReader
{
    /**
      Initializes new instance of this class.
    */
    ListReader(LoadContext context, ListCollection lists)
        throws Exception
    {
        mLists = lists;
        mLevelPropsReader = new PropertyReader(context);
        mNumberPropsReader = new CharacterSprmHandler(context);
        mWarningCallback = context.warningCallback;
        mLoadContext = context;
    }

    /**
      Loads all list data from the specified stream.
    */
    /*internal*/ final void read(DocumentModel wordDocument,
                                 BinaryReader stream)
        throws Exception
    {
		mWordDocument = wordDocument;
		mStream = stream;

		// Overrides are read after definitions because readListOverride resolves each list's
		// definition from the collection.
		readListDefinitions();
		readListOverrides();

		readListNames();
	}

    final void removeInvalidLists()
    {
        // The index only advances when nothing was removed, because a removal shifts the next
        // entry into the current position.
        for (int listIndex = 0; listIndex < mLists.getCount();)
        {
            List list = mLists.get(listIndex);
            if (list.getListDefinitionId() == -1)
            {
                NodeUtils.warning(mWarningCallback, 10,
                    "List {0} refers to invalid list definition, removed.", 
                    Integer.valueOf(list.getListId()));
                mLists.removeListById(list.getListId());
            }
            else
                ++listIndex;
        }

        for (int defIndex = 0; defIndex < mLists.getDefinitions().size();)
        {
            ListDefinition def = mLists.getDefinitions().get(defIndex);
            if (def.getListId() == -1)
            {
                NodeUtils.warning(mWarningCallback, 10, 
                    "Invalid list definition at index {0}, removed.", 
                    Integer.valueOf(defIndex));
                mLists.getDefinitions().remove(defIndex);
            }
            else
                ++defIndex;
        }
    }

    private void readListDefinitions()
        throws Exception
    {
        // A zero second value in slot0K means the document has no definition table, so nothing is
        // read.
        if (mWordDocument.docInfo.slot0K.second == 0)
            return;

        mStream.getBaseStream().setPosition(mWordDocument.docInfo.slot0K.first);

        short definitionCount = mStream.readInt16();
        // All fixed-size headers come first in the table, and the level records for each
        // definition follow afterwards in the same order.
        for (int i = 0; i < definitionCount; ++i)
            mLists.registerDefinition(readListDefinition());

        for (int i = 0; i < definitionCount; ++i)
        {
            readListLevels(mLists.getDefinitionAt(i));
            // Stops early at end of stream, leaving remaining definitions with their default
            // levels.
            if (mStream.getBaseStream().position() >= mStream.getBaseStream().length())
                break;
        }
    }

    private ListDefinition readListDefinition()
        throws Exception
    {
        int listId = mStream.readInt32();
        int tplc = mStream.readInt32();
        
        int[] linkedStyles = new int[9];
		// When all nine linked style entries come out as 0, each is replaced with 12287 instead.
		boolean allUnset = true;
        for (int i = 0; i < 9; ++i)
        {
            linkedStyles[i] = StyleUtils.toStyleIndex(mStream.readInt16());
			if (linkedStyles[i] != 0) allUnset = false;
        }
		if (allUnset)
		{
			for (int i = 0; i < 9; i++) linkedStyles[i] = 12287;
		}

        int unkFlags = mStream.readByte() & 255;
        mStream.readByte();  //skip unused byte

        MessageFormatter.trace("\nRead list definition {0:x4}, tplc={1:x4}, flags={2}", 
            listId, tplc, unkFlags);

        int mode;
        // Bit 0x01 takes precedence over bit 0x10: flags 0x11 give mode 0, 0x10 gives 2, and
        // neither gives 1.
        if ((unkFlags & 0x01) != 0)
            mode = 0;
        else if ((unkFlags & 0x10) != 0)
            mode = 2;
        else
            mode = 1;

        ListDefinition def = new ListDefinition(mLists.getDocument(), listId, mode, tplc);
        def.isRestartAtEachSection((unkFlags & 0x02) != 0);

        // Each level gets the linked style at its own index, so the loop expects no more than nine
        // levels.
        for (int levelIndex = 0; levelIndex < def.getLevelCollection().getCount(); ++levelIndex)
        {
            def.getLevelCollection().get(levelIndex).setLinkedStyleId(linkedStyles[levelIndex]);
        }

        return def;
    }

    private void readListLevels(ListDefinition definition)
        throws Exception
    {
        definition.getLevelCollection().getCount();
        MessageFormatter.trace("0x{0:x8}", definition.getListId());
        for (ListLevel level : definition.getLevelCollection())
        {
            // A level that fails to parse or validate is reset to defaults for its index, and
            // reading moves on to the next level.
            if (!readListLevel(level))
			{
				NodeUtils.resetLevel(level, level.getLevelIndex());
				warn("List level in list definition 0x{0:x} is corrupted.", definition.getListId());
			}

            if (mStream.getBaseStream().position() >= mStream.getBaseStream().length())
                break;
        }
    }

    private boolean readListLevel(ListLevel level)
        throws Exception
    {
        level.applyStartAt(mStream.readInt32());

        level.setNumberStyle(mStream.readByte() & 255);
        MessageFormatter.trace("\nReading list level {0}.", level.getNumberStyle());

        // Bits 0-1 hold the alignment code, bit 3 whether a restart level applies, and the upper
        // bits single flags.
        int flags = mStream.readByte() & 255;
        level.setAlignment(flags & 3);
        level.isLegal((flags & 4) != 0);
        boolean lvlRestartEnabled = (flags & 8) != 0;
        level.setFlagS((flags& 0x10) != 0);
        level.setFlagT((flags & 0x20) != 0);
        level.setFlagW((flags & 0x40) != 0);
        level.unusedFlag = (flags & 0x80) != 0;

        byte[] numberData = mStream.readBytes(9);
        level.setTrailingCharacter(mStream.readByte() & 255);

        level.setIndentA(mStream.readInt32());
        level.setIndentB(mStream.readInt32());

        int runAttrsLength = mStream.readByte() & 255;
        int paraAttrsLength = mStream.readByte() & 255;
        // The stored restart level is one-based, so a stored 0 becomes -1.
        int lvlRestartLevel = (mStream.readByte() & 255) - 1;

        if (lvlRestartEnabled)
            level.applyRestartAfterLevel(lvlRestartLevel);

        mStream.readByte(); //reserved

		// The paragraph property bytes come first in the stream even though their length byte
		// follows the run property length.
		ByteData paraAttrsData = new ByteData(mStream, paraAttrsLength);
        mLevelPropsReader.read(paraAttrsData.getData(), level.getParagraphAttrs(),
            null);

        //HACK: in files with nFib 194, a list level without its own bidi setting
        //is flagged as bidi while the paragraph defaults are applied.
        if (!mLoadContext.usesLoadOptions())
        {
            if (mWordDocument.nFib == 194 &&
                !level.getParagraphAttrs().containsKey(1560))
            {
                level.getParagraphAttrs().setBidi(true);
                ParagraphDefaults.applyParagraphDefaults(level.getParagraphAttrs());
                level.getParagraphAttrs().remove(1560);
            }
            else
            {
                ParagraphDefaults.applyParagraphDefaults(level.getParagraphAttrs());
            }
        }

		ByteData runAttrsData = new ByteData(mStream, runAttrsLength);
        mNumberPropsReader.readCharacterProperties(runAttrsData.getData(), level.getRunAttrs(),
            null);

        // The length counts UTF-16 characters, so twice as many bytes are read.
        int wzNumLen = mStream.readUInt16() & 0xFFFF;
        // On a short stream the position is moved to the end, so the end-of-stream checks in the
        // callers stop any further reading.
        if (!CommonUtil.hasRemaining(mStream, wzNumLen << 1))
        {
            warn("Invalid number format definition, skipped.");
			NodeUtils.resetLevel(level, level.getLevelIndex());
			mStream.getBaseStream().setPosition(mStream.getBaseStream().length());
            return false;
        }

        byte[] numberModifierData = mStream.readBytes(wzNumLen << 1);
        String numberText = Encodings.getUnicode().getString(numberModifierData);

        // For number style 23 the placeholder checks are skipped, both here and after filtering.
        if (level.getNumberStyle() != 23 && 
            !validateLevelCharacters(numberData, numberText, level.getLevelIndex()))
            return false;
        // Example: a 40-character format keeps its first 31 characters, with a warning.
        if (numberText.length() > 31)
        {
            warn("Number format definition is too long, truncated.");
            numberText = numberText.substring(0, 31);
        }

        // The level keeps the filtered format text even if a later check fails; the caller then
        // resets the level.
        level.setNumberFormat(filterLevelText(numberText, numberData, level.getLevelIndex()));
        if (level.getNumberStyle() != 23 && !ListLevel.allCharsWithin(level.getNumberFormat(), level.getLevelIndex()))
        {
            warn("Invalid number format definition, skipped.");
            return false;
        }

        if (!ListLevel.isValidNumberStyle(level.getNumberStyle()))
        {
            warn("Invalid number style definition, skipped.");
            return false;
        }

        if (!ListLevel.isValidAlignmentCode(level.getAlignment()))
        {
            warn("Invalid level alignment definition, skipped.");
            return false;
        }

        if (!ListLevel.isValidTrailingChar(level.getTrailingCharacter()))
        {
            warn("Invalid trailing character definition, skipped.");
            return false;
        }
        
        if (level.getFlagS() && !ListLevel.isValidPosition(level.getIndentA()))
        {
            warn("Invalid legacy space definition, skipped.");
            return false;
        }

        // The first level has no restart check, since it has no level above it.
        if (level.getLevelIndex() > 0 && !ListLevel.isValidRestartAfter(lvlRestartLevel))
        {
            warn("Invalid level restart definition, skipped.");
            return false;
        }

        applyLegacyListSpacing(level);

        return true;
    }

    private static boolean validateLevelCharacters(byte[] numberData,
                                                   String numberText,
                                                   int levelIndex)
    {
        // Each non-zero entry is a one-based position in the format text whose character must be a
        // placeholder no greater than levelIndex; a zero entry ends the scan as valid. Example:
        // levelIndex 1, text of chars 0, '.', 1, '.' and entries 1, 3, 0: position 1 holds 0 and
        // position 3 holds 1, both allowed, then 0 ends it. An entry of 5 would exceed the length
        // 4 and fail.
        for (int i = 0; i <= levelIndex && i < numberData.length; ++i)
        {
            int numberCode = numberData[i] & 255;
            if (numberCode == 0)
                return true;
            if (numberCode > numberText.length())
                return false;
            char numberChar = numberText.charAt(numberCode - 1);
            if (!(numberChar <= levelIndex))
                return false;
        }
        return true;
    }

    private static String filterLevelText(String numberText,
                                          byte[] numberData,
                                          int levelIndex)
    {
        StringBuilder builder = new StringBuilder(numberText.length());
        // Characters 0 to 8 are kept only where an entry of numberData points at them; characters
        // 9 to 31 and 0xFFFF are dropped and everything else is kept.
        for (int i = 0; i < numberText.length(); ++i)
        {
            char numberChar = numberText.charAt(i);
            if (numberChar <= 8)
            {
                if (containsLevelIndex(numberData, i, levelIndex))
                    builder.append(numberChar);
            }
            else if (numberChar >= 32 && numberChar != 0xFFFF)
            {
                builder.append(numberChar);
            }
        }
        return builder.toString();
    }

    private static boolean containsLevelIndex(byte[] numberData,
                                              int dataIndex,
                                              int levelIndex)
    {
        // Entries are one-based, so 1 is subtracted before comparing; a zero entry becomes -1 and
        // never matches.
        for (int i = 0; i <= levelIndex && i < numberData.length; ++i)
            if (((numberData[i] & 255) - 1) == dataIndex)
                return true;
        return false;
    }

    private static void applyLegacyListSpacing(ListLevel level)
    {
        Object swspaceObj = level.getRunAttrs().get(490);
        Object listIndexObj = level.getRunAttrs().get(480);
        // The list index is taken only when both properties are present and bit 0x01 of property
        // 490 is set; both keys are removed in every case.
        if (swspaceObj != null && listIndexObj != null && 
            (((Integer)swspaceObj).intValue() & 0x01) != 0)
            level.setListIndex((Integer)listIndexObj);

        level.getRunAttrs().remove(490);
        level.getRunAttrs().remove(480);
    }

    private void readListOverrides()
        throws Exception
    {
        // As with definitions, a zero second value in slot0J means there is no override table.
        if (mWordDocument.docInfo.slot0J.second == 0)
            return;

        mStream.getBaseStream().seek(mWordDocument.docInfo.slot0J.first, 0);

        int overrideCount = mStream.readInt32();

        // List ids are assigned from record order starting at 1, not read from the stream.
        for (int index = 0; index < overrideCount; ++index)
            mLists.registerList(readListOverride(index + 1));

        // Level records follow all headers, in header order, and each list is looked up by its
        // position.
        for (int index = 0; index < overrideCount; ++index)
            readOverrideLevels(mLists.get(index));
    }

    private List readListOverride(int listId)
        throws Exception
    {
        List list = new List(mLists.getDocument(), listId);
        list.setListDefinitionId(mStream.readInt32()); //lsid

        // The id read from the stream selects the definition, and the id reported by that
        // definition is then stored back.
        list.setListDefinitionId(list.getListDefinition().getListId());
        mStream.readInt32();
        mStream.readInt32();

        // At most nine level overrides are created, whatever count the stream gives.
        int overrideCount = Math.min(mStream.readByte() & 255, 9);

        for (int i = 0; i < overrideCount; ++i)
            list.getLevelOverrides().addLevel(new ListLevelOverride());

        int autoNumber = mStream.readByte() & 255;
        if (autoNumber > 0)
            warn("Lists linked to AutoNum fields are not supported by Aspose.Words.");

        mStream.readByte(); //reserved
        mStream.readByte(); //reserved
        return list;
    }

    private void readOverrideLevels(List list)
        throws Exception
    {
        mStream.readInt32(); //lsid

        for (ListLevelOverride levelOverride : list.getLevelOverrides())
            readOverrideLevel(levelOverride);
    }

    private void readOverrideLevel(ListLevelOverride levelOverride)
        throws Exception
    {
        levelOverride.startOverride = mStream.readInt32(); //startOverride
        int flags = mStream.readByte() & 255;

        // The low four bits give the level number; bit 0x10 marks a start override and bit 0x20
        // means a full level record follows.
        int levelNumber = flags & 0xF; //level
        levelOverride.setListLevel(new ListLevel(mLists.getDocument(), levelNumber));

        levelOverride.hasStartOverride = (flags & 0x10) != 0; //startAt
        levelOverride.linkedToList = (flags & 0x20) != 0; //lvl
        levelOverride.sectionCount = mStream.readInt16();
        levelOverride.sectionIndex = mStream.readByte() & 255;
        
        // The full level is parsed with the same routine as definition levels, but its result is
        // not checked here.
        if (levelOverride.linkedToList)
            readListLevel(levelOverride.getListLevel());
    }

    private void readListNames()
        throws Exception
    {
        ArrayList<String> names = new ArrayList<String>();
        StringListRecord.readAllFrom(mStream, mWordDocument.docInfo.slot0r, names);

        // Names go to definitions by position, and surplus names or definitions are left as they
        // are.
        int count = Math.min(names.size(), mLists.getDefinitionCount());
        for (int i = 0; i < count; ++i)
        {
            ListDefinition def = mLists.getDefinitionAt(i);
            def.setName(names.get(i));
        }
    }

    private void warn(String message, Object... args)
    {
        // Every warning from this reader uses category 10.
        NodeUtils.warning(mWarningCallback, 10, message, args);
    }

    private ListCollection mLists;
    private PropertyReader mLevelPropsReader;
    private CharacterSprmHandler mNumberPropsReader;
    private static boolean loaded = false;
    private IWarningCallback mWarningCallback;
    private BinaryReader mStream;
    private LoadContext mLoadContext;
    private DocumentModel mWordDocument;
}
