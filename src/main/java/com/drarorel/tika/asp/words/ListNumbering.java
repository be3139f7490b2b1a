package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ListNumbering {
    ListNumbering(DocumentBase doc) {
        this.document = doc;
    }

    /**
     * Applies the paragraph's numbering properties (if any) as a list id and
     * list level on the paragraph, creating or reusing the list.
     * Without numbering properties the next numbered paragraph starts a new list.
     */
    final void applyNumbering(ParagraphAttrCollection parBag, boolean fromStyle) {
        Object rawVal;
        if ((rawVal = parBag.get(1642)) != null) {
            int numbering;
            if ((numbering = ((Integer)rawVal).intValue()) != 12) {
                FieldBookmarkHelper rawList;
                if ((rawList = (FieldBookmarkHelper)parBag.get(1641)) != null) {
                    applyList(rawList, parBag, numbering);
                }
                return;
            }
            // Value 12: no list is applied; the style's left indent is kept on the paragraph.
            Style style;
            if (!fromStyle && parBag.containsKey(1000) && !parBag.containsKey(1160) && ((style = this.document.getStyles().getByIndex((Integer)parBag.get(1000), false)) != null && style.getParagraphProps().getLeftIndent() != 0)) {
                parBag.setLeftIndent(style.getParagraphProps().getLeftIndent());
            }
            parBag.setLocal(1120, Integer.valueOf(0));
            parBag.setLocal(1110, Integer.valueOf(12));
        }
        else {
            this.listRestart = true;
        }
    }

    private void ensureBulletList() {
        if (this.defaultBulletList != null) {
            return;
        }
        ListDefinition listDef = new ListDefinition(this.document, this.document.getLists().nextDefinitionNumber(), 0, 0);
        this.document.getLists().registerDefinition(listDef);
        ListLevel listLevel = listDef.getLevelCollection().get(0);
        listLevel.setNumberStyle(23);
        listLevel.setNumberFormat("*");
        listLevel.setStartAt(0);
        this.defaultBulletList = listDef;
    }

    /** True when the current list must be replaced by a new one. */
    private boolean needsNewList(FieldBookmarkHelper rawList, int numbering) {
        if (this.listRestart || this.currentList == null || this.currentList.getListDefinition().getLevelCount() != listType(numbering)) {
            return true;
        }
        if (listType(numbering) != 0) {
            return false;
        }
        int lvlIdx = levelIndex(numbering);
        int style;
        if (numbering == ListNumbering.imageLevel) {
            style = 23;
        }
        else {
            style = ListNumbering.toUnsignedInt(rawList.header.numberType);
        }
        ListLevel listLevel;
        if ((listLevel = ((numbering == ListNumbering.imageLevel) ? this.currentList.getLevelOverrides().getLevel(0).getListLevel() : this.currentList.getListLevels().get(lvlIdx))).getNumberStyle() == style && MessageFormatter.areEqual(listLevel.getNumberFormat(), levelText(rawList, numbering)) && !rawList.enabled) {
            return false;
        }
        return true;
    }

    private void applyList(FieldBookmarkHelper rawList, ParagraphAttrCollection pBag, int numbering) {
        List list = this.currentList;
        if (needsNewList(rawList, numbering)) {
            this.listRestart = false;
            if (numbering == ListNumbering.imageLevel) {
                ensureBulletList();
                list = new List(this.defaultBulletList, this.document.getLists().nextListNumber());
                this.document.getLists().registerList(list);
                ListLevelOverride listOv = new ListLevelOverride(this.document, 0);
                list.getLevelOverrides().addLevel(listOv);
                listOv.linkedToList = true;
            }
            else {
                list = this.document.getLists().createList((numbering < 10) ? 1 : 0);
            }
            this.currentList = list;
        }
        applyLevel(pBag, rawList, numbering);
        pBag.setListId(list.getListId());
        pBag.setListLevel(levelIndex(numbering));
    }

    private void applyLevel(ParagraphAttrCollection pBag, FieldBookmarkHelper rawList, int numbering) {
        ListNumberingFactory header = rawList.header;
        int lvlIdx = ListNumbering.levelIndex(numbering);
        ListLevel listLevel = (numbering == ListNumbering.imageLevel) ? this.currentList.getLevelOverrides().getLevel(0).getListLevel() : this.currentList.getListLevels().get(lvlIdx);
        listLevel.setNumberStyle((numbering == ListNumbering.imageLevel) ? 23 : ListNumbering.toUnsignedInt(header.numberType));
        String fontName = this.document.getFontInfos().getFontNameAt(header.startAt);
        listLevel.getRunAttrs().setLocal(230, FontRef.ofName(fontName));
        listLevel.getRunAttrs().setLocal(240, FontRef.ofName(fontName));
        if (header.flagBit4 && lvlIdx > 0) {
            ListLevel prevListLevel = this.currentList.getListDefinition().getLevelCollection().get(lvlIdx - 1);
            if (MessageFormatter.isNullOrEmpty(prevListLevel.getNumberFormat())) {
                prevListLevel.setNumberFormat(MessageFormatter.format("{0}", (char)(lvlIdx - 1)));
                prevListLevel.setStartAt(header.restartLevel);
            }
            listLevel.setNumberFormat(MessageFormatter.format("{0}{1}", prevListLevel.getNumberFormat(), levelText(rawList, numbering)));
        }
        else {
            listLevel.setNumberFormat(levelText(rawList, numbering));
        }
        listLevel.setStartAt(header.restartLevel);
        listLevel.setFlagW(true);
        listLevel.setIndentA(header.indentHanging);
        listLevel.setIndentB(header.indentLeft);
        if (numbering == ListNumbering.imageLevel) {
            listLevel.getParagraphAttrs().setLocal(1160, pBag.getValueOrDefault(1160));
            pBag.remove(1160);
            pBag.remove(1170);
        }
        else {
            listLevel.getParagraphAttrs().setLocal(1160, Integer.valueOf(header.indentLeft * (lvlIdx + 1)));
        }
        if (header.flagBit8) {
            listLevel.getParagraphAttrs().setLocal(1170, Integer.valueOf(-header.indentLeft));
        }
    }

    // Reads a byte as an unsigned value.
    private static int toUnsignedInt(byte value) {
        if (value < 0) {
            return value & 0xFF;
        }
        return value;
    }

    private static int levelIndex(int numbering) {
        if (numbering == ListNumbering.imageLevel || numbering == ListNumbering.bulletLevel) {
            return 0;
        }
        return numbering - 1;
    }

    private static String levelText(FieldBookmarkHelper rawList, int numbering) {
        ListNumberingFactory header = rawList.header;
        if (numbering == ListNumbering.imageLevel) {
            char symbol = CharMapper.toUnicode((char)ListNumbering.toUnsignedInt(rawList.reserved[0]));
            String fmt;
            if (ListNumbering.toUnsignedInt(header.numberType) == 255) {
                fmt = "{0}";
            }
            else {
                fmt = "{0}\u0000";
            }
            return MessageFormatter.format(fmt, Character.valueOf(symbol));
        }
        int num = ListNumbering.levelIndex(numbering);
        final String PREFIX_STRING = Encodings.getDefault().getString(rawList.reserved, 0, ListNumbering.toUnsignedInt(header.alignment));
        final String SUFFIX_STRING = Encodings.getDefault().getString(rawList.reserved, ListNumbering.toUnsignedInt(header.alignment), ListNumbering.toUnsignedInt(header.trailingChar));
        return MessageFormatter.format("{0}{1}{2}", new Object[]{PREFIX_STRING, Character.valueOf((char)num), SUFFIX_STRING});
    }

    private static int listType(int numbering) {
        if (numbering == 10 || numbering == ListNumbering.imageLevel) {
            return 0;
        }
        return 1;
    }

    private DocumentBase document;
    private ListDefinition defaultBulletList;
    private List currentList;
    private boolean listRestart;
    private static final int imageLevel = 11;
    private static final int bulletLevel = 10;
}
