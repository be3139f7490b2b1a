/*
 * Models one style record: its collection index, built-in identifier, type code, the ids of its
 * based-on, next and linked styles, a set of flags, and its own paragraph and run attribute maps.
 * Each style belongs to an owning StyleCollection. That collection turns ids into other styles, is
 * told before a name, index or identifier changes, and supplies collection-wide default
 * attributes. Effective values are worked out by walking the based-on chain: the style's own
 * attributes, then list-level attributes, then the base style, and at the root the collection or
 * static defaults. Most operations go through the owner, so a style must be attached with setOwner
 * before names, links or inherited values are used; copy returns a detached clone. Comparison
 * checks flags, a fixed set of attribute keys, lists and related styles recursively, with a set of
 * visited pairs that ends cycles.
 */
package gti.cn.tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Pair;
import tika.words.internal.SplitOptions;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;

public class Style implements ContentNode2, ParaAttrSource, Cloneable {
    // 12287 marks an unset style index.
    private int copySourceId = 12287;
    private int styleId = 12287;
    /**
     * Built-in identifier. 4094 means not built-in (see getBuiltIn); values 1 to 9 count as
     * headings, and 0 and 65 get special handling in setBaseStyleName, applyRunProps and
     * validateReservedIds.
     */
    private int styleIdentifier = 12287;
    /**
     * Type code, fixed at construction. 3 builds a TableStyle, 1 is the only type allowed a next
     * paragraph style or a ListFormat, 2 gets no ParagraphFormat, and 4 is the only type served by
     * getList.
     */
    private int styleType;

    private int basedOnStyleId = 12287;

    private int nextStyleId = 12287;

    private boolean primaryStyle;
    boolean unusedFlagR;
    private boolean hidden;

    boolean unusedFlagQ;

    private boolean personalFlag;
    private boolean customFlag;
    private boolean semiHiddenFlag;
    private boolean quickStyle;

    private int uiPriority;

    private boolean keepNextFlag;
    private boolean keepLinesFlag;
    private boolean pageBreakFlag;
    private boolean widowControlFlag;
    boolean unusedFlagP;

    private int linkedStyleId = 12287;
    private int sortKey;

    private String name;
    private ParagraphProperties2 paraProps = new ParagraphProperties2();
    private RunProperties2 runProps = new RunProperties2();

    /**
     * Owning collection, used to resolve ids and names, to re-key on rename and re-index, and to
     * read default attributes; it stays null until setOwner and is cleared on copy.
     */
    private StyleCollection owner;

    /**
     * Lazily built wrappers that hold this style; clearCaches drops them so a copy builds its own.
     */
    private Font fontCache;
    private ParagraphFormat paragraphFormatCache;
    private ListFormat listFormatCache;
    /**
     * Shared empty defaults for every style, used by applyRunDefaults and applyParaDefaults when
     * bit 1 of propIds is clear.
     */
    private static RunProperties2 defaultRunProps = new RunProperties2();
    private static ParagraphProperties2 defaultParaProps = new ParagraphProperties2();

    /**
     * Shallow field-by-field copy through Object.clone; the class implements Cloneable, so the
     * wrapping IllegalStateException is not expected in practice.
     */
    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates a style of the specified type.
     */
    static Style createOfType(int type) {
        switch (type) {
            case 1:
            case 2:
            case 4:
                return new Style(type);
            case 3:
                return new TableStyle();
            default:
                throw new IllegalStateException("Unknown style type.");
        }
    }

    static Style create(int type, int index, int identifier, String name) {
        Style style = createOfType(type);
        style.styleId = index;
        style.styleIdentifier = identifier;
        style.name = name;
        // A new style names itself as its next style, so getNextStyle returns this style until
        // setNextId or setNextParagraphStyleName changes it.
        style.nextStyleId = index;
        return style;
    }

    protected Style(int styleType) {
        this.styleType = styleType;
    }

    public String getName() {
        return name;
    }

    /**
     * Rejects empty names and does nothing when the new name matches the current one by
     * MessageFormatter.sameText. If the name maps to a built-in identifier (anything other than
     * 4094), StyleHelper.applyProperty handles it. Otherwise a built-in style is relinked through
     * StyleHelper.linkBaseStyle. Otherwise, when another style already has the name, this style
     * takes over that style's index. Every path ends by renaming through the owner with
     * notification.
     */
    public void setName(String value) {
        if (!StringUtil.hasText(value))
            throw new IllegalArgumentException("Style name can not be empty.");

        if (MessageFormatter.sameText(value, name))
            return;

        StyleCollection col = getStyles();
        Style style = col.getByName(value, false);
        int id = StyleHelper.idForName(value);
        if (id != 4094)
            StyleHelper.applyProperty(this, id, style, true);
        else if (getBuiltIn())
            StyleHelper.linkBaseStyle(this, style);
        else if (style != null) {
            // Before the index changes, list levels of this style's list that point at the old
            // index are moved to the new one, so they keep pointing at this style; character
            // styles (type 2) skip this.
            if (getType() != 2) {
                if (paraProps.getListId() > 0) {
                    List list = getDocument().getLists().getListById(paraProps.getListId());
                    for (ListLevel level : list.getListLevels()) {
                        if (level.getLinkedStyleId() == styleId)
                            level.setLinkedStyleId(style.styleId);
                    }
                }
            }

            // Notifies the owner with the old and new index, then updates the stored style index
            // in the attribute maps.
            changeStyleId(style.styleId, true);
        }

        setNameInternal(value, true);
    }

    final String getNameAndAliasesText() {
        // Joins the name and the display-name aliases with a comma, for example name "Title" and
        // aliases "T1" give "Title,T1"; with no aliases only the name is returned.
        String aliases = getStyles().getDisplayName(this, false);
        if (!StringUtil.hasText(aliases))
            return getName();
        return MessageFormatter.format("{0},{1}", getName(), aliases);
    }

    final String[] splitAliases() {
        // Splits the display name at commas and drops empty pieces, so "A,,B" gives two aliases,
        // "A" and "B".
        return MessageFormatter.split(
                getStyles().getDisplayName(this, false),
                new char[]{','},
                SplitOptions.RemoveEmptyEntries);
    }

    final void setNameInternal(String value, boolean notify) {
        // The owner is given the old name before the field changes, so it can re-key its lookup;
        // renameSilently skips this and leaves the owner's index unchanged.
        if (notify)
            owner.renameStyle(this, name, value);
        name = value;
    }

    final void renameSilently(String name) {
        setNameInternal(name, false);
    }

    public int getStyleIdentifier() {
        return styleIdentifier;
    }

    final int getCopySourceId() {
        return copySourceId;
    }

    public String[] getAliases() {
        return splitAliases();
    }

    public boolean isHeading() {
        // Identifiers 1 through 9 are headings; syncOutlineLevel maps them to outline levels 0
        // through 8.
        return (getStyleIdentifier() > 0) && (getStyleIdentifier() <= 9);
    }

    public int getType() {
        return styleType;
    }

    public DocumentBase getDocument() {
        if (owner != null) return owner.getDocument();
        return null;
    }

    public String getLinkedStyleName() {
        // Looks the id up through the document's style collection and returns an empty string when
        // the id is unset or no style has it.
        if (linkedStyleId != 12287) {
            StyleCollection styles = this.getDocument().getStyles();
            Style style = styles.getByIndex(linkedStyleId, false);
            if (style != null)
                return style.getName();
        }
        return "";
    }

    public String getBaseStyleName() {
        Style base = getBaseStyle();
        if (base != null)
            return base.getName();
        return "";
    }

    /**
     * Null throws. Only types 1, 2 and 3 are accepted, and identifiers 0 and 65 may never have a
     * base. An empty string clears the base. Any other name must exist in the owner and pass
     * checkBaseChain, which throws on a type mismatch or a cycle before the id is stored.
     */
    public void setBaseStyleName(String value) {
        if (value == null)
            throw new NullPointerException("value");
        if (styleType != 2 && styleType != 1 && styleType != 3)
            throw new IllegalStateException("This property is only allowed for character, paragraph and table styles.");
        if (styleIdentifier == 0 || styleIdentifier == 65)
            throw new IllegalStateException(
                    "The built-in styles Normal and Default Paragraph Font cannot be based on any style.");

        if ("".equals(value)) {
            basedOnStyleId = 12287;
            return;
        }

        Style base = owner.getByNameOrThrow(value);
        checkBaseChain(base, true);
        basedOnStyleId = base.styleId;
    }

    public String getNextParagraphStyleName() {
        Style next = getNextStyle();
        if (next != null)
            return next.getName();
        return "";
    }

    /**
     * The type is checked before the null check, so a non-paragraph style throws
     * IllegalStateException even for a null value; an unknown name throws from the owner and
     * leaves nextStyleId unchanged.
     */
    public void setNextParagraphStyleName(String value) {
        if (styleType != 1)
            throw new IllegalStateException("This property is allowed only for paragraph styles.");
        CollectionUtil.requireNonNull(value, "value");

        Style next = owner.getByNameOrThrow(value);
        nextStyleId = next.styleId;
    }

    public boolean getBuiltIn() {
        return styleIdentifier != 4094;
    }

    public Font getFont() {
        // Type 4 styles have no Font; for the others the first call builds one from the owner's
        // document and later calls return the cached instance.
        if (styleType == 4)
            return null;

        if (fontCache == null) {
            fontCache = new Font(this, owner.getDocument());
        }
        return fontCache;
    }

    public ParagraphFormat getParagraphFormat() {
        // Character (type 2) and type 4 styles return null; the format is built once and cached.
        if (styleType == 2 || styleType == 4)
            return null;

        if (paragraphFormatCache == null) {
            paragraphFormatCache = new ParagraphFormat(this, getStyles());
        }
        return paragraphFormatCache;
    }

    public List getList() {
        // Only type 4 styles resolve a list, using the list id stored in their own paragraph
        // properties; a detached style returns null.
        if (styleType != 4)
            return null;

        if (getDocument() != null)
            return getDocument().getLists().getListById(paraProps.getListId());
        return null;
    }

    public ListFormat getListFormat() {
        // Only attached type 1 styles get a ListFormat; this style is passed as both arguments and
        // the result is cached.
        if (styleType != 1)
            return null;
        if (getDocument() == null)
            return null;

        if (listFormatCache == null) {
            listFormatCache = new ListFormat(this, this, getDocument().getLists());
        }
        return listFormatCache;
    }

    public boolean isQuickStyle() {
        return quickStyle;
    }

    /**
     * Setter that shares its name with the getter above; the two differ only in parameter.
     */
    public void isQuickStyle(boolean value) {
        quickStyle = value;
    }

    final int getStyleId() {
        return styleId;
    }

    final int getBasedOnId() {
        return basedOnStyleId;
    }

    final void setBasedOnId(int value) {
        basedOnStyleId = value;
        // Storing the style's own index here is undone right away, because a style cannot be its
        // own base.
        fixSelfReferences();
    }

    final int getNextId() {
        return nextStyleId;
    }

    final void setNextId(int value) {
        nextStyleId = value;
    }

    final int getLinkedId() {
        return linkedStyleId;
    }

    final void setLinkedId(int value) {
        linkedStyleId = value;
        fixSelfReferences();
    }

    final int getSortKey() {
        return sortKey;
    }

    final void setSortKey(int value) {
        sortKey = value;
    }

    final boolean isPrimary() {
        return primaryStyle;
    }

    final void setPrimary(boolean value) {
        primaryStyle = value;
    }

    final boolean getHidden() {
        return hidden;
    }

    final void setHidden(boolean value) {
        hidden = value;
    }

    final boolean isPersonal() {
        return personalFlag;
    }

    final void setPersonal(boolean value) {
        personalFlag = value;
    }

    final boolean isCustom() {
        return customFlag;
    }

    final void setCustom(boolean value) {
        customFlag = value;
    }

    final boolean isSemiHidden() {
        return semiHiddenFlag;
    }

    final void setSemiHidden(boolean value) {
        semiHiddenFlag = value;
    }

    final int getUiPriority() {
        return uiPriority;
    }

    final void setUiPriority(int value) {
        uiPriority = value;
    }

    final boolean isKeepNext() {
        return keepNextFlag;
    }

    final void setKeepNext(boolean value) {
        keepNextFlag = value;
    }

    final boolean isKeepLines() {
        return keepLinesFlag;
    }

    final void setKeepLines(boolean value) {
        keepLinesFlag = value;
    }

    final boolean isPageBreakBefore() {
        return pageBreakFlag;
    }

    final void setPageBreakBefore(boolean value) {
        pageBreakFlag = value;
    }

    final boolean isWidowControl() {
        return widowControlFlag;
    }

    final void setWidowControl(boolean value) {
        widowControlFlag = value;
    }

    final boolean isRootParagraphStyle() {
        // True for a paragraph style with no base, that is, the top of a paragraph inheritance
        // chain.
        return getType() == 1 && basedOnStyleId == 12287;
    }

    public StyleCollection getStyles() {
        return owner;
    }

    public void remove() {
        // Removes by name through the owner, so the style must be attached.
        getStyles().remove(getName());
    }

    final ParagraphProperties2 getParaProps() {
        return paraProps;
    }

    final void setParaProps(ParagraphProperties2 value) {
        paraProps = value;
    }

    final RunProperties2 getRunProps() {
        return runProps;
    }

    final void setRunProps(RunProperties2 value) {
        runProps = value;
    }

    final boolean hasRevisions() {
        return runProps.hasRevisionMarks() || paraProps.hasRevisionMarks();
    }

    final boolean hasRevisionsRecursive() {
        return runProps.hasRevisions() || paraProps.hasRevisions();
    }

    /**
     * After the shallow clone, the attribute maps are deep-copied so edits to the copy do not
     * reach this style. The owner is cleared so the copy is detached, and the caches are dropped
     * because they are bound to this style. copySourceId keeps this style's built-in identifier.
     */
    Style copy() {
        Style copy = (Style) memberwiseClone();
        copy.paraProps = (ParagraphProperties2) paraProps.deepCopy();
        copy.runProps = (RunProperties2) runProps.deepCopy();
        copy.owner = null;
        copy.clearCaches();
        copy.copySourceId = styleIdentifier;
        return copy;
    }

    final void clearCaches() {
        fontCache = null;
        paragraphFormatCache = null;
        listFormatCache = null;
    }

    /**
     * Overload taking a Style, not an override of Object.equals; it starts each comparison with an
     * empty visited set.
     */
    public boolean equals(Style s) {
        return matches(s, new UniqueSet<Pair>());
    }

    /**
     * Checks in this order: null, same reference, a pair already being compared, then own
     * properties, then base, linked and next styles. A pair already in the visited set counts as
     * equal, which ends cycles such as A based on B while B links back to A.
     */
    final boolean matches(Style s, UniqueSet<Pair> visited) {
        if (s == null) return false;

        if (CollectionUtil.isSameRef(this, s))
            return true;

        if (visited.contains(new Pair(this, s)))
            return true;

        if (!isSameAs(s, visited))
            return false;

        if (!areEqual(getBaseStyle(), s.getBaseStyle(), visited))
            return false;
        if (!areEqual(getLinkedStyle(), s.getLinkedStyle(), visited))
            return false;
        if (!areEqual(getNextStyle(), s.getNextStyle(), visited))
            return false;

        return true;
    }

    static boolean areEqual(Style a, Style b, UniqueSet<Pair> visited) {
        // Compares two related styles that may be absent, using CollectionUtil's null checks
        // before handing the pair to matches with the shared visited set.
        if (CollectionUtil.eitherNull(a, b)) return false;
        if (CollectionUtil.bothNull(a, b)) return true;
        return a.matches(b, visited);
    }

    final void setOwner(StyleCollection value) {
        owner = value;
    }

    /**
     * Changes the index without telling the owner, for use while the collection is still being
     * filled.
     */
    final void setStyleId(int value) {
        changeStyleId(value, false);
    }

    /**
     * When notify is set, the owner re-indexes before the field changes. fixSelfReferences then
     * drops a base or linked id equal to the new index. Character styles record the index in run
     * properties, and types 1 and 4 in paragraph properties; table styles record it in neither.
     */
    final void changeStyleId(int value, boolean notify) {
        if (notify)
            owner.updateStyleIndex(this, styleId, value);

        styleId = value;
        fixSelfReferences();
        switch (styleType) {
            case 2:
                runProps.setStyleIndex(value);
                break;
            case 1:
            case 4:
                paraProps.setStyleIndex(value);
                break;
        }
    }

    final void setStyleIdentifier(int identifier) {
        changeStyleIdentifier(identifier, false);
    }

    /**
     * When notify is set, the owner gets the old and new identifier before the field changes.
     */
    final void changeStyleIdentifier(int identifier, boolean notify) {
        if (notify)
            owner.updateBuiltInIdentifier(this, getStyleIdentifier(), identifier);
        styleIdentifier = identifier;
    }

    final Style getBaseStyle() {
        // Self-references are cleared first, so a style is never returned as its own base.
        fixSelfReferences();
        if (basedOnStyleId != 12287)
            return owner.getByIstd(basedOnStyleId, 12287);
        return null;
    }

    final Style getNextStyle() {
        if (nextStyleId != 12287)
            return owner.getByIstd(nextStyleId, styleId);
        return null;
    }

    final Style getLinkedStyle() {
        fixSelfReferences();
        if (linkedStyleId != 12287)
            return owner.getByIstd(linkedStyleId, 12287);
        return null;
    }

    boolean hasProperties() {
        // True when either attribute map holds at least one entry.
        if (paraProps.getCount() > 0) return true;
        if (runProps.getCount() > 0) return true;
        return false;
    }

    /**
     * A style cannot be its own base or linked style: with styleId 15 and basedOnStyleId 15, the
     * base becomes 12287 (unset).
     */
    private void fixSelfReferences() {
        if (basedOnStyleId == styleId)
            basedOnStyleId = 12287;

        if (linkedStyleId == styleId)
            linkedStyleId = 12287;
    }

    final void validateBasedOn() {
        // Ids below 0x0e (14) ask the owner to load a built-in style when it is missing. For
        // example, base 5 looks up getByIndex(5, true) and base 40 looks up getByIndex(40, false);
        // a failed lookup clears the base.
        boolean loadBuiltIn = basedOnStyleId < 0x0e;

        if (basedOnStyleId != 12287) {
            Style s = owner.getByIndex(basedOnStyleId, loadBuiltIn);
            if (s == null)
                basedOnStyleId = 12287;
        }
    }

    final void clearInvalidBase() {
        // Quiet form of the chain check: an invalid base is dropped instead of throwing.
        if (!checkBaseChain(getBaseStyle(), false))
            basedOnStyleId = 12287;
    }

    /**
     * Walks up from the candidate base and fails when any ancestor has a different type or this
     * style's index. Example: style 20 given base 21, where 21 is based on 20, visits 21, then 20,
     * and reports a circular reference. throwEx decides between throwing and returning false.
     */
    private boolean checkBaseChain(Style style, boolean throwEx) {
        while (style != null) {
            if (style.styleType != styleType) {
                if (throwEx)
                    throw new IllegalStateException("Cannot base a style on a style of different type.");
                return false;
            }
            if (style.styleId == styleId) {
                if (throwEx)
                    throw new IllegalStateException("This operation will create a circular reference between styles.");
                return false;
            }
            style = style.getBaseStyle();
        }
        return true;
    }

    /**
     * Builds inherited values first, so this style's own values overwrite them. The base chain is
     * applied with bit 0x80 cleared, so ancestors always contribute. Non-table styles always take
     * this path when they have a base; a table style with no own or conditional attributes starts
     * from the defaults instead. Bit 1 picks collection-wide or static defaults, bit 0x40 goes to
     * copyInto, and bit 0x80 stops this style's own values from being written.
     */
    final void applyParaProps(ParagraphProperties2 target, int propIds) {
        Style base = getBaseStyle();
        if (base != null && hasTableConditionalProps())
            base.applyParaProps(target, (propIds & ~0x80));
        else
            applyParaDefaults(target, propIds);

        ParagraphProperties2 srcProps = paraProps.copyForStyle(propIds);

        if ((propIds & 0x80) == 0) {
            // The list id (1120) and level (1110) are copied to the target before the other
            // attributes, even when absent, so the list lookup sees this style's own list
            // settings.
            Object listId = srcProps.getRaw(1120);
            Object listLevel = srcProps.getRaw(1110);

            target.setAttr(1120, listId);
            target.setAttr(1110, listLevel);

            if (listId != null || listLevel != null)
                getDocument().getLists().copyFor(target, target);

            srcProps.applyTo(target);
        }

        // Runs even when 0x80 is set, so redundant entries are still cleared from the target; bit
        // 2 also clears its tab stops.
        srcProps.clearRedundantIn(target);
        if ((propIds & 2) != 0)
            target.clearTabStopsProperty();
    }

    final ParagraphProperties2 buildParaProps(int propIds) {
        ParagraphProperties2 target = new ParagraphProperties2();
        applyParaProps(target, propIds);
        return target;
    }

    /**
     * Same layering as applyParaProps: the base chain or the defaults come first, then this
     * style's own values, unless bit 0x80 is set. Bit 0x20 goes to copyInto for the defaults.
     */
    final void applyRunProps(RunProperties2 target, int propIds) {
        Style base = getBaseStyle();
        if (base != null && hasTableConditionalProps())
            base.applyRunProps(target, (propIds & ~0x80));
        else
            applyRunDefaults(target, propIds);

        // For identifier 65, only attribute 50 is copied (validateIstd treats it as the Istd), and
        // the style's other run attributes are ignored.
        if (getStyleIdentifier() == 65) {
            runProps.copyValue(target, 50);
            return;
        }

        RunProperties2 src = runProps.getOrCreate(propIds);
        // Attribute 400 is removed from a deep copy, so the stored run properties keep it.
        if (src.containsKey(400)) {
            src = (RunProperties2) src.deepCopy();
            src.remove(400);
        }

        src.addAll(target);

        // For identifier 0 with bit 2, a deep copy is adjusted: if its getSize() is 24 and the
        // target's is not 20, attribute 190 is removed (for example 24 against 22 removes it), and
        // the same check on getSizeValue removes 350.
        if (styleIdentifier == 0 && (propIds & 2) != 0) {
            src = (RunProperties2) src.deepCopy();
            if (src.getSize() == 24 && target.getSize() != 20) {
                src.remove(190);
            }
            if (src.getSizeValue() == 24 && target.getSizeValue() != 20) {
                src.remove(350);
            }
        }

        if ((propIds & 0x80) == 0) {
            src.copyInto(target);
        }
    }

    final RunProperties2 buildRunProps(int propIds) {
        RunProperties2 target = new RunProperties2();
        applyRunProps(target, propIds);
        return target;
    }

    /**
     * Own run values win unless the identifier is 65, whose own values are skipped. A BoolEx is
     * resolved relative to this style. Anything else falls through to the base chain.
     */
    final Object getAttrValue(int attrId, boolean skipAuto) {
        Object value;
        if (styleIdentifier != 65 && (value = runProps.getRaw(attrId)) != null) {
            if (value instanceof BoolEx)
                return ((BoolEx) value).resolveFromRun(this, attrId);
            return value;
        }

        return fetchInheritedValue(attrId, skipAuto);
    }

    /**
     * Order matters: syncOutlineLevel runs before validateOutlineLevel, so heading levels are set
     * before the range check, and clearSpecialStyle wipes identifier-105 styles after the earlier
     * clean-up steps.
     */
    final void validate(IWarningCallback callback) {
        validateIstd(callback);
        validateLinkedStyle(callback);
        removeObsoleteAttr();
        clearDefaultIndents();
        validateReservedIds(callback);
        clearSpecialStyle();
        syncOutlineLevel();
        validateOutlineLevel(callback);
    }

    /**
     * The parameters shadow the fields, hence the explicit this. Each incoming value equal to what
     * the style would inherit anyway is removed from the style's own map; other values are stored.
     * For example, if the base resolves key K to X, an incoming K=X removes K.
     */
    final void mergeAttrs(ParagraphProperties2 paraProps, RunProperties2 runProps) {
        if (paraProps != null) {
            for (int i = 0; i < paraProps.getCount(); i++) {
                int key = paraProps.getKeyAt(i);
                Object value = paraProps.getValueAt(i);
                if (value.equals(fetchInheritedParaAttr(key)))
                    this.paraProps.remove(key);
                else
                    this.paraProps.put(key, value);
            }
        }

        if (runProps != null) {
            for (int i = 0; i < runProps.getCount(); i++) {
                int key = runProps.getKeyAt(i);
                Object value = runProps.getValueAt(i);
                if (value.equals(fetchInheritedValue(key, true)))
                    this.runProps.remove(key);
                else
                    this.runProps.put(key, value);
            }
        }
    }

    /**
     * Hidden, personal, uiPriority, sortKey and the id links are not copied.
     */
    final void copyFlagsFrom(Style source) {
        this.isQuickStyle(source.isQuickStyle());
        this.primaryStyle = source.primaryStyle;
        this.customFlag = source.customFlag;
        this.semiHiddenFlag = source.semiHiddenFlag;
        this.keepNextFlag = source.keepNextFlag;
        this.keepLinesFlag = source.keepLinesFlag;
        this.pageBreakFlag = source.pageBreakFlag;
        this.widowControlFlag = source.widowControlFlag;
    }

    /**
     * Non-table styles always report true. A table style reports true only when it, or one of its
     * conditional styles, holds paragraph or run attributes.
     */
    private boolean hasTableConditionalProps() {
        TableStyle table = CollectionUtil.castTo(this, TableStyle.class);
        if (table == null)
            return true;

        if (paraProps.getCount() > 0 || runProps.getCount() > 0)
            return true;

        for (ConditionalStyle condStyle : table.getConditionalStyles().getStyleValues()) {
            if (condStyle.getParaAttrs().getCount() > 0 || condStyle.getRunAttrs().getCount() > 0)
                return true;
        }
        return false;
    }

    private void applyRunDefaults(RunProperties2 target, int propIds) {
        // Bit 1 of propIds picks the collection's character attributes; otherwise the shared empty
        // static defaults are used.
        boolean fullList = (propIds & 1) != 0;
        RunProperties2 src = fullList ? getStyles().getCharacterAttributes() : defaultRunProps;
        src.copyInto(target, (propIds & 0x20) != 0);
    }

    private void applyParaDefaults(ParagraphProperties2 target, int propIds) {
        // Same choice as applyRunDefaults, using the collection's paragraph attributes and bit
        // 0x40.
        boolean fullList = (propIds & 1) != 0;
        ParagraphProperties2 src = fullList ? getStyles().getParagraphAttributes() : defaultParaProps;
        src.copyInto(target, (propIds & 0x40) != 0);
    }


    private void validateOutlineLevel(IWarningCallback callback) {
        int level = paraProps.getOutlineLevel();
        // Accepts outline levels 0 through 9; anything else removes attribute 1280 and emits a
        // warning.
        if (level < 0 || 9 < level) {
            paraProps.remove(1280);
            WarningHelper.emitWarning(callback, 0, "Style '{0}' has incorrect OutlineLevel, removed.",
                    new Object[]{getName()});
        }
    }

    private void validateIstd(IWarningCallback callback) {
        // A paragraph style whose run properties carry its own index has attribute 50 removed,
        // with a warning.
        if (getType() == 1) {
            int istd = runProps.getStyleId();
            if (istd == styleId) {
                WarningHelper.emitWarning(callback, 0, "Paragraph style '{0}' has incorrect Istd set.",
                        new Object[]{getName()});
                runProps.remove(50);
            }
        }
    }

    private void validateLinkedStyle(IWarningCallback callback) {
        // A linked id that the owner cannot resolve without loading built-ins is reset to unset,
        // with a warning.
        if (linkedStyleId != 12287) {
            if (getStyles().getByIndex(linkedStyleId, false) == null) {
                String warning = "Style '{0}' refers to non-existent style, removed invalid reference.";
                WarningHelper.emitWarning(callback, 0, warning, new Object[]{getName()});
                setLinkedId(12287);
            }
        }
    }

    private void removeObsoleteAttr() {
        // Attribute 1125 is removed from every style unconditionally.
        paraProps.remove(1125);
    }

    private void clearDefaultIndents() {
        removeIfDefault(runProps, 190);
        removeIfDefault(runProps, 350);
    }

    private static void removeIfDefault(RunProperties2 props, int attr) {
        Object entry = props.getRaw(attr);
        // Only values equal to 3276 are removed; the cast assumes a stored entry is an Integer.
        if (entry != null && (Integer) entry == 3276)
            props.remove(attr);
    }

    private void validateReservedIds(IWarningCallback callback) {
        // Index 0 is reserved for identifier 0 (Normal) and index 10 for identifier 65
        // (DefaultParagraphFont); any other style at those indexes only produces a warning.
        if (styleId == 0 && getStyleIdentifier() != 0)
            warn(callback, 16777216, 17,
                    MessageFormatter.format(
                            "Style index reserved for built-in style '{0}' is used in style '{1}'.",
                            "Normal", getName())
            );
        if (styleId == 10 && getStyleIdentifier() != 65)
            warn(callback, 16777216, 17,
                    MessageFormatter.format(
                            "Style index reserved for built-in style '{0}' is used in style '{1}'.",
                            "DefaultParagraphFont", getName())
            );
    }

    private void clearSpecialStyle() {
        // Identifier 105 styles lose every own paragraph and run attribute.
        if (getStyleIdentifier() == 105) {
            runProps.clear();
            paraProps.clear();
        }
    }

    private static void warn(IWarningCallback callback, int type, int source, String message) {
        // A null callback silently drops the warning.
        if (callback != null)
            callback.warning(new WarningInfo(16777216, 17, message));
    }


    /**
     * Asks the base style, which recurses up the chain. At the root, the collection's character
     * attributes are consulted only when skipAuto is true; otherwise the result is null.
     */
    final Object fetchInheritedValue(int attrId, boolean skipAuto) {
        Object value = null;

        Style base = getBaseStyle();
        if (base != null)
            value = base.getAttrValue(attrId, skipAuto);
        else if (skipAuto)
            value = owner.getCharacterAttributes().getAttr(attrId);
        return value;
    }


    private void syncOutlineLevel() {
        if (!isHeading())
            return;

        // A heading's identifier minus one gives its outline level: identifier 3 gives level 2. An
        // existing equal value is left alone.
        int lvl = getStyleIdentifier() - 1;
        if (paraProps.get(1280) != null && ((Integer) paraProps.get(1280)) == lvl)
            return;

        paraProps.setOutlineLevel(lvl);
    }

    final Object getEffectiveAttr(int attrId, int propIds) {
        // Own paragraph value first (through getWithFallback), then list-level values, then the
        // base chain; null when none has the attribute.
        Object value = paraProps.getWithFallback(attrId, propIds);
        if (value != null) return value;

        value = getInheritedAttr(attrId, propIds);
        return value;
    }

    private Object getInheritedAttr(int attrId, int propIds) {
        // List attributes take precedence over the based-on style.
        Object listAttr = getListAttr(attrId);
        if (listAttr != null)
            return listAttr;

        Style base = getBaseStyle();
        if (base != null)
            return base.getEffectiveAttr(attrId, propIds);

        return null;
    }

    private Object getListAttr(int attrId) {
        // The list id and level keys return null here, because resolving them below calls
        // fetchParaAttr and would otherwise recurse without end.
        if (attrId == 1120 || attrId == 1110)
            return null;

        // Applies only when this style itself sets a list id or level. List id 0 means no list:
        // spacing keys then resolve to 0 when hasNoList holds, and other keys are left to the
        // base.
        if (paraProps.containsKey(1120) || paraProps.containsKey(1110)) {
            int listId = (Integer) fetchParaAttr(1120);
            if (listId == 0) {
                if (paraProps.hasNoList() && ParagraphProperties2.isSpacingKey(attrId))
                    return 0;
                return null;
            }

            List list = getDocument().getLists().getListByListId(listId);
            if (list == null)
                return null;
            // The level comes from fetchParaAttr, so it may be inherited; the value is the level's
            // raw paragraph attribute, which may be null.
            ListLevel lvl = list.getLevel((Integer) fetchParaAttr(1110));
            return lvl.getParagraphProps().getRaw(attrId);
        }
        return null;
    }


    final List getListOfStyle() {
        // Reads only this style's own list id; id 0, a missing id or a detached style gives null.
        if (paraProps.get(1120) != null) {
            int id = ((Integer) paraProps.get(1120));
            if (id != 0 && getDocument() != null)
                return getDocument().getLists().getListByListId(id);
        }
        return null;
    }


    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectParaAttr(int attrId) {
        return paraProps.getRaw(attrId);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchParaAttr(int attrId) {
        // Own value first, then the inherited chain.
        Object value = paraProps.get(attrId);
        if (value != null) return value;

        return fetchInheritedParaAttr(attrId);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedParaAttr(int attrId) {
        // Inheritance uses propIds 0; when the chain yields nothing, the collection's paragraph
        // defaults answer.
        Object value = getInheritedAttr(attrId, 0);
        if (value != null) return value;

        return getStyles().getParagraphAttributes().getAttr(attrId);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setParaAttr(int attrId, Object value) {
        paraProps.put(attrId, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeParaAttr(int attrId) {
        paraProps.remove(attrId);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearParaAttrs() {
        paraProps.clear();
    }


    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRunAttr(int attrId) {
        return runProps.getRaw(attrId);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRunAttr(int attrId) {
        // skipAuto is true, so a root style falls back to the collection's character defaults.
        return fetchInheritedValue(attrId, true);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunAttr(int attrId, Object value) {
        runProps.put(attrId, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeRunAttr(int attrId) {
        runProps.remove(attrId);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRunAttrs() {
        runProps.clear();
    }


    /**
     * The pair is recorded before any recursive comparison, so a cycle returning to it stops in
     * matches. Special styles with equal identifiers match without further checks. Otherwise
     * built-in mapping, flags, selected attributes and the styles' own lists must all agree.
     */
    private boolean isSameAs(Style style, UniqueSet<Pair> visited) {
        if (style == null) return false;

        visited.add(new Pair(this, style));

        if (StyleHelper.isSpecialStyle(style))
            if (getStyleIdentifier() == style.getStyleIdentifier())
                return true;

        if (!sameBuiltIn(style)) return false;
        if (!sameFlags(style)) return false;
        if (!sameAttrs(style)) return false;

        List list1 = getListOfStyle();
        List list2 = style.getListOfStyle();
        if (CollectionUtil.eitherNull(list1, list2)) return false;
        if (!CollectionUtil.bothNull(list1, list2)) {
            if (!list1.deepEquals(list2, visited))
                return false;
        }
        return true;
    }

    /**
     * Applies only when both styles are built-in: if neither index is mapped by StyleHelper they
     * count as equal, otherwise the indexes must match. Any pair with a non-built-in style passes
     * this step.
     */
    private boolean sameBuiltIn(Style style) {
        // compare built-ins if both are built-in.
        if (this.getBuiltIn() && style.getBuiltIn()) {
            if (!StyleHelper.isMapped(this.styleId) && !StyleHelper.isMapped(style.styleId)) {
                return true;
            }
            if (this.styleId != style.styleId)
                return false;
        }
        return true;
    }

    /**
     * Hidden, personal, uiPriority and sortKey are not part of the comparison.
     */
    private boolean sameFlags(Style style) {
        return getType() == style.getType() &&
                isHeading() == style.isHeading() &&
                this.isQuickStyle() == style.isQuickStyle() &&
                this.primaryStyle == style.primaryStyle &&
                this.customFlag == style.customFlag &&
                this.semiHiddenFlag == style.semiHiddenFlag &&
                this.keepNextFlag == style.keepNextFlag &&
                this.keepLinesFlag == style.keepLinesFlag &&
                this.pageBreakFlag == style.pageBreakFlag &&
                this.widowControlFlag == style.widowControlFlag &&
                this.isRootParagraphStyle() == style.isRootParagraphStyle() &&
                this.hasRevisions() == style.hasRevisions();
    }

    /**
     * Compares only the keys in comparedAttrIds. Table styles also compare every conditional style
     * type present on either side, then their border, cell and shading maps. Type 4 styles always
     * match here, and an unknown type throws.
     */
    private boolean sameAttrs(Style style) {
        switch (getType()) {
            case 2:
                return this.runProps.sameValuesFor(style.runProps, comparedAttrIds);
            case 1:
                return this.runProps.sameValuesFor(style.runProps, comparedAttrIds) &&
                        this.paraProps.sameValuesFor(style.paraProps, comparedAttrIds);
            case 3:
                TableStyle table1 = (TableStyle) this;
                TableStyle table2 = (TableStyle) style;

                ConditionalStyleCollection cond1 = table1.getConditionalStyles();
                ConditionalStyleCollection cond2 = table2.getConditionalStyles();
                for (int type : ConditionalStyleType.getValues()) {
                    if (cond1.hasStyleOfType(type) || cond2.hasStyleOfType(type))
                        if (!cond1.getByConditionalStyleType(type).attrsEqual(cond2.getByConditionalStyleType(type)))
                            return false;
                }
                return ((Style) table1).runProps.sameValuesFor(((Style) table2).runProps, comparedAttrIds) &&
                        ((Style) table1).paraProps.sameValuesFor(((Style) table2).paraProps, comparedAttrIds) &&
                        table1.getBorderAttrs().sameValuesFor(table2.getBorderAttrs(), comparedAttrIds) &&
                        table1.getCellAttrs().sameValuesFor(table2.getCellAttrs(), comparedAttrIds) &&
                        table1.getShadingAttrs().sameValuesFor(table2.getShadingAttrs(), comparedAttrIds);
            case 4:
                return true;
            default:
                throw new IllegalStateException(MessageFormatter.format("Unexpected style type '{0}'.", getType()));
        }
    }

    /**
     * The attribute keys read by sameAttrs for every map it compares; keys outside this list never
     * affect equality.
     */
    static int[] comparedAttrIds = {30, 40, 50, 1000, 1120, 1580, 1610, 1620, 1630, 1640, 4005, 4400};
}
