/*
 * Builds list numbering from RTF paragraph-numbering (\pn) groups. beginGroup starts a fresh
 * one-level ListLevel for group types 118 and 268, control words fill it and choose listMode, and
 * child groups 119 and 120 add text before and after the number placeholder. endGroup uses
 * listMode to find or create a matching List and writes its id and level into the list properties
 * of the enclosing group. For a section-level \pnseclvl group it instead stores the level as a
 * template in the reader's list context. beginGroup, processControlWord and endGroup do nothing
 * for any other group type.
 */
package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class ListLevelHandler2 extends RtfElementHandler {
    ListLevelHandler2(RtfReaderContext context) {
        super(context);
    }

    @Override
    final void beginGroup(RtfToken token) throws Exception {
        if (!isListControl())
            return;

        // The defaults are a simple numbered list at level 1 with keep-together on; keep-together
        // matters because isSameLevelFormat compares it.
        levelNumber = 1;
        level = new ListLevel(getDocument(), 0);
        level.setStartAt(0);
        listMode = 1;
        level.setKeepTogether(true);
        level.getRunProps().applyFont(PropertyCollection2.getDefaultFont());

        // A section-level group opened by \pnseclvl becomes a multi-level template at the level
        // its parameter gives, so \pnseclvl3 sets levelNumber to 3.
        if (getToken().getType() == 268 &&
            "\\pnseclvl".equals(token.getName()))
        {
            listMode = 2;
            levelNumber = token.getIntValue();
        }
    }

    @Override
    final void processControlWord(RtfToken token) throws Exception {
        if (!isListControl())
            return;

        switch (KEYWORDS.indexOf(token.getName())) {
            case 0: {
                setListModeFromValue(token.getIntValue());
                return;
            }

            case 1: {
                // \ls makes endGroup leave the paragraph unchanged.
                listMode = 4;
                return;
            }

            case 2: {
                // Reads the indent already stored, so the result only reflects \pnindent if that
                // keyword came first.
                level.getParagraphProps().setSpacingTrailing(-level.getLeftIndent());
                return;
            }

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {
                // The five numbering-style keywords set the style and a format of one character
                // whose code is levelNumber - 1, the placeholder for that level's number. At level
                // 1 this is the character with code 0.
                level.setNumberStyle(NumberStyleMapper.fromKeyword(token.getName()));
                level.setNumberFormat(MessageFormatter.format("{0}", Character.valueOf((char)(levelNumber - 1))));
                return;
            }

            case 8: {
                // Writes level 0 at once but keeps listMode, so endGroup still attaches the list.
                getPropertyTarget().setAttr(1110, 0);
                return;
            }

            case 9: {
                // endGroup then writes list id 0 and level 12, and findListInParagraphs steps over
                // paragraphs marked with level 12.
                listMode = 3;
                return;
            }

            case 10: {
                listMode = 0;
                // Style 23 is also the style applyBulletList gives the shared bullet definition.
                level.setNumberStyle(23);
                return;
            }

            case 11: {
                int startAt = token.getIntValue();
                // A start value that ListLevel.isValidStartAt rejects becomes 1.
                level.setStartAt(ListLevel.isValidStartAt(startAt) ? startAt : 1);
                return;
            }

            case 12: {
                level.getRunProps().applyFont(context.getFont(token.getIntValue()));
                return;
            }

            case 13: {
                level.getRunProps().setAttr(160, context.getShadingTable().getColor(token.getIntValue()));
                return;
            }

            case 14: {
                level.setLeftIndent(token.getIntValue());
                // The leading spacing is the indent times the level, so \pnindent360 at level 2
                // gives 720; it uses levelNumber as it stands now, so \pnlvl must come first.
                level.getParagraphProps().setSpacingLeading(level.getLeftIndent() * levelNumber);
                return;
            }

            case 15: {
                level.setHangingIndent(token.getIntValue());
                return;
            }

            case 16: {
                level.setKeepWithNext(token.isToggleOn());
                return;
            }

            case 17: {
                level.setAlignment(0);
                return;
            }

            case 18: {
                level.setAlignment(1);
                return;
            }

            case 19: {
                level.setAlignment(2);
                return;
            }

            default: {
                processCommonControlWord(token);
                return;
            }

        }
    }

    @Override
    final void processText(RtfToken token) {
        // Text is decoded when the run font is a symbol font: the font set by \pnf if that came
        // before the text, otherwise the default font from beginGroup.
        String text = CharEscaperUtils.isSymbolFont(level.getRunProps().getNameAscii()) ?
            CharEscaperUtils.decodeSymbolText(token.getText()) :
            token.getText();

        switch (getToken().getType()) {
            case 119: {
                // Text from group 119 goes in front of the placeholder and text from group 120
                // after it, so "(" and ")" wrap the number.
                level.setNumberFormat(text + level.getNumberFormat());
                return;
            }

            case 120: {
                level.setNumberFormat(level.getNumberFormat() + text);
                break;
            }

            default:
                break;
        }
    }

    @Override
    final RtfElementHandler selectChildHandler(TextRangeDecorationType type) {
        switch (type.getType()) {
            case 119:
            case 120: {
                return this;
            }

            default: {
                // Any other child group type gets null instead of this handler.
                return null;
            }

        }
    }

    @Override
    final void endGroup() {
        if (!isListControl())
            return;

        switch (listMode) {
            case 0: {
                applyBulletList();
                return;
            }

            case 1: {
                applyNumberedList();
                return;
            }

            case 2: {
                applyMultiLevelList();
                break;
            }

            case 3: {
                getPropertyTarget().setAttr(1120, 0);
                getPropertyTarget().setAttr(1110, 12);
                return;
            }

            case 4:
            case 5: {
                return;
            }

            default: {
                break;
            }

        }
    }

    /**
     * Maps the \pnlvl parameter to a mode. Any negative value gives multi-level at level 1, 0
     * gives mode 5, 1 to 9 give multi-level at that level, 10 gives numbered, 11 bullet and 12
     * continuation. Values of 13 and above fall through to multi-level at level 9.
     */
    private void setListModeFromValue(int level) {
        if (level < 0) {
            listMode = 2;
            this.levelNumber = 1;
            return;
        }

        if (level == 0) {
            listMode = 5;
            return;
        }

        if (level > 0 && level <= 9) {
            listMode = 2;
            this.levelNumber = level;
            return;
        }

        if (level == 10) {
            listMode = 1;
            this.levelNumber = 1;
            return;
        }

        if (level == 11) {
            listMode = 0;
            return;
        }

        if (level == 12) {
            listMode = 3;
            return;
        }

        // Fallback, level 9:
        listMode = 2;
        this.levelNumber = 9;
    }

    private void applyBulletList() {
        ListDefinition def = null;
        // Every bullet list shares one definition with list id -2, created the first time it is
        // needed with a single "*" level.
        for (ListDefinition item : getLists().getDefinitions()) {
            if (item.getListId() == -2) {
                def = item;
                break;
            }
        }

        if (def == null) {
            def = new ListDefinition(getDocument(), -2, 0, 0);
            getLists().addDefinition(def);

            // Inside this block, level is the new definition's first level, which hides the field
            // of the same name.
            ListLevel level = def.getLevels().get(0);
            level.setNumberStyle(23);
            level.setNumberFormat("*");
            level.setStartAt(0);
        }

        List list = null;
        for (List item : getLists()) {
            // An existing list on the bullet definition is reused only if its level 0 matches the
            // current level in keep-together, style, format and indent.
            if (item.getDefinition().getListId() == def.getListId() &&
                isSameLevelFormat(item.getLevel(0), level))
            {
                list = item;
                break;
            }
        }

        if (list == null) {
            list = new List(def, getLists().nextListId());
            getLists().addList(list);

            ListLevelFormat levelFormat = new ListLevelFormat(context.getDocument(), 0);
            list.getLevelOverrides().add(levelFormat);
            levelFormat.inherited = true;

            // The new list gets a level override copied from the parsed level, with keep-together
            // on so that later bullets of the same format match it.
            copyLevelFormat(level, levelFormat.getListLevel());
            levelFormat.getListLevel().setStartAt(level.getStartAt());
            levelFormat.getListLevel().setKeepTogether(true);
        }

        getPropertyTarget().setAttr(1120, list.getListId());
        getPropertyTarget().setAttr(1110, 0);
    }

    private void applyNumberedList() {
        // Reuses the list of the nearest earlier numbered paragraph whose definition's
        // getLevelCount() is 0, provided its first level matches; otherwise each new format gets a
        // new definition and a new list.
        List list = findListInParagraphs(0);
        if (list == null || !isSameLevelFormat(list.getDefinition().getLevels().get(0), level)) {
            ListDefinition def = new ListDefinition(getDocument(), getLists().nextDefinitionId(), 0, 0);
            getLists().addDefinition(def);

            copyLevelFormat(level, def.getLevels().get(0));
            def.getLevels().get(0).setKeepTogether(true);

            list = new List(def, getLists().nextListId());
            getLists().addList(list);
        }

        getPropertyTarget().setAttr(1120, list.getListId());
        getPropertyTarget().setAttr(1110, 0);
    }

    private void applyMultiLevelList() {
        if (getToken().getType() == 268) {
            // A section template is copied into slot levelNumber - 1 of the reader's list context,
            // and no paragraph properties are written.
            ListLevel levelFormat = context.getListContext().getLevels().get(levelNumber - 1);
            copyLevelFormat(level, levelFormat);
            levelFormat.setKeepTogether(true);
            return;
        }

        // Paragraph-level multi-level numbering continues the nearest earlier list whose
        // definition's getLevelCount() is 1; otherwise a new definition copied from the
        // list-context templates is added. The paragraph then gets levelNumber - 1 as its
        // zero-based level.
        List list = findListInParagraphs(1);
        if (list == null) {
            ListDefinition def = context.getListContext().copyDefinition(getDocument(), getLists().nextDefinitionId());
            getLists().addDefinition(def);

            list = new List(def, getLists().nextListId());
            getLists().addList(list);
        }

        getPropertyTarget().setAttr(1120, list.getListId());
        getPropertyTarget().setAttr(1110, levelNumber - 1);
    }

    private boolean isListControl() {
        if (getToken().getType() != 118 &&
            getToken().getType() != 268)
            return false;

        return true;
    }

    private List findListInParagraphs(int type) {
        Paragraph paragraph;
        // The start paragraph depends on the container's node type: for 3 and 7 it is the
        // container's last paragraph, for 8 the paragraph before the container, and any other
        // container finds nothing.
        switch (context.getSectionState().getContainer().getNodeType()) {
            case 3: {
                paragraph = ((Body)context.getSectionState().getContainer()).getLastParagraph();
                break;
            }

            case 7: {
                paragraph = ((Cell)context.getSectionState().getContainer()).getLastParagraph();
                break;
            }

            case 8: {
                paragraph = (Paragraph)context.getSectionState().getContainer().getPreviousOfType(8);
                break;
            }

            default: {
                return null;
            }

        }

        while (paragraph != null) {
            // Continuation paragraphs (level 12) are stepped over, and the search stops at the
            // first earlier paragraph that has no list id.
            if (paragraph.getParagraphProps().getListLevel() == 12) {
                paragraph = (Paragraph)paragraph.getPreviousOfType(8);
                continue;
            }

            if (paragraph.getParagraphProps().getListId() <= 0)
                break;

            List list = getLists().getListByListId(paragraph.getParagraphProps().getListId());
            if (list.getDefinition().getLevelCount() == type)
                return list;

            paragraph = (Paragraph)paragraph.getPreviousOfType(8);
        }

        return null;
    }

    private static void copyLevelFormat(ListLevel source, ListLevel target) {
        target.setNumberStyle(source.getNumberStyle());
        target.setNumberFormat(source.getNumberFormat());
        target.setLeftIndent(source.getLeftIndent());
        target.setStartAt(source.getStartAt());
        // Only these two run attributes and two paragraph attributes are carried over, along with
        // the level fields above.
        source.getRunProps().copyAttrTo(target.getRunProps(), 230);
        source.getRunProps().copyAttrTo(target.getRunProps(), 240);
        source.getParagraphProps().copyAttrTo(target.getParagraphProps(), 1170);
        source.getParagraphProps().copyAttrTo(target.getParagraphProps(), 1160);
    }

    private static boolean isSameLevelFormat(ListLevel first, ListLevel second) {
        // The start value and fonts are not compared, so levels that differ only in those count as
        // the same format.
        if (first.isKeepTogether() != second.isKeepTogether())
            return false;

        if (first.getNumberStyle() != second.getNumberStyle())
            return false;

        if (!MessageFormatter.stringEquals(first.getNumberFormat(), second.getNumberFormat()))
            return false;

        if (first.getLeftIndent() != second.getLeftIndent())
            return false;

        return true;
    }

    private ListCollection getLists() {
        return context.getDocument().getLists();
    }

    private AttrCollection getPropertyTarget() {
        GroupState group = getCurrentGroup();
        // Climbs past flagged groups and then one step further up when a parent exists, so list
        // properties land outside the numbering group itself.
        while (group.getParent() != null && group.isFlagged())
            group = group.getParent();

        if (group.getParent() != null)
            group = group.getParent();

        return group.getListProperties();
    }

    private static final KeywordTable KEYWORDS = new KeywordTable(
        "\\pnlvl",
        "\\ls",
        "\\pnhang",
        "\\pnlcltr",
        "\\pnucltr",
        "\\pnucrm",
        "\\pnlcrm",
        "\\pndec",
        "\\pnlvlbody",
        "\\pnlvlcont",
        "\\pnlvlblt",
        "\\pnstart",
        "\\pnf",
        "\\pncf",
        "\\pnindent",
        "\\pnsp",
        "\\pnprev",
        "\\pnql",
        "\\pnqc",
        "\\pnqr");

    // What endGroup applies: 0 bullet list, 1 simple numbered list, 2 multi-level list,
    // 3 clears the list, 4 and 5 leave the paragraph unchanged.
    private int listMode;
    /**
     * The level being built for the current group; each beginGroup on a list group replaces it.
     */
    private ListLevel level;
    /**
     * One-based level; callers subtract 1 to get level indexes and the placeholder character.
     */
    private int levelNumber;
}
