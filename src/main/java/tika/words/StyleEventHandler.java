package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;

/**
 * Builds styles from the stylesheet destination. At most one style is in progress at a time, held
 * in currentStyle until a name commits it.
 */
final class StyleEventHandler extends AttributeHandler implements StyleSource {
    private int styleId;

    StyleEventHandler(RtfReaderContext context) {
        super(context);
        controlWordHandler = new RtfControlWordHandler(context, this);
        fieldHandler = new FieldHandler(context, this);
        cellPropertyHandler = new CellPropertyHandler(context);
        tableHandler = new RtfTableHandler(context);
        borderHandler = new BorderHandler(context);

        styleEntries = new StyleEntryList();
    }

    @Override
    final void dispatchStyleEvent(RtfToken token) throws Exception {
        int kwType = getCurrentDestination().getType();
        // The token's integer value is the style identifier as written in the RTF. Other
        // destination types are ignored.
        switch (kwType) {
            case 29:
                beginStyle(StyleType.PARAGRAPH, token.getIntValue());
                break;
            case 30:
                beginStyle(StyleType.CHARACTER, token.getIntValue());
                break;
            case 31:
                beginStyle(StyleType.TABLE, token.getIntValue());
                break;
        }
    }

    @Override
    final void endStyle() {
        if (getCurrentDestination().getType() == 28) {
            styleEntries.add(context);
        }
    }

    @Override
    final void resetStyle() {
        if (getCurrentDestination().getType() == 28) {
            // Starts a paragraph style with identifier 0 and forgets earlier identifiers, so
            // identifiers already seen are accepted again.
            beginStyle(StyleType.PARAGRAPH, 0);

            appliedStyleIds.clear();
        }
    }

    @Override
    final void finishDefaultStyle() {
        if (getCurrentDestination().getType() == 28 && currentStyle != null) {
            // A style still open at this point is committed under the name "Normal".
            commitStyle("Normal", null);
        }
    }

    @Override
    final void applyStyleProperty(RtfToken token) throws Exception {
        // Properties that arrive with no style in progress are dropped.
        if (currentStyle == null) {
            return;
        }

        // Case numbers are positions in PROPERTY_NAMES, so the table order and these cases must
        // change together.
        switch (PROPERTY_NAMES.indexOf(token.getName())) {
            case 0:
                // These three references are kept on the companion entry as raw token values, not
                // on the style itself.
                currentEntry.basedOnIstd = token.getIntValue();
                break;
            case 1:
                currentEntry.nextIstd = token.getIntValue();
                break;
            case 2:
                currentEntry.linkIstd = token.getIntValue();
                break;
            case 3:
                currentStyle.setAutoUpdate(true);
                break;
            case 4:
                currentStyle.setHidden(true);
                break;
            case 5:
                currentStyle.setSemiHidden(true);
                break;
            case 6:
                currentStyle.isQuickStyle(true);
                break;
            case 7:
                currentStyle.setPriority(token.getIntValue());
                break;
            case 8:
                currentStyle.setUnhideWhenUsed(true);
                break;
            case 9:
                currentStyle.setLocked(true);
                break;
            case 10:
                currentStyle.setPersonal(true);
                break;
            case 11:
                currentStyle.setCompose(true);
                break;
            case 12:
                currentStyle.setReply(true);
                break;
            case 13:
                currentStyle.setRsid(token.getIntValue());
                break;
            default:
                handleOtherProperty(token);
                break;
        }
    }

    @Override
    final void applyStyleDefinition(RtfToken token) {
        // A semicolon carries no name and commits nothing.
        if (token.isSemicolon()) {
            return;
        }

        String signature = token.getTextTrimmed();

        // The first part is the name and the rest are aliases, all trimmed. For example, "Heading
        // 1, H1 ,Title" gives the name "Heading 1" and the aliases "H1" and "Title". Text without
        // a comma gives an empty alias array.
        String[] parts = MessageFormatter.split(signature, ',');

        for (int i = 0; i < parts.length; i++) {
            parts[i] = MessageFormatter.trim(parts[i]);
        }

        String styleName = parts[0];
        String[] styleNameAliases = new String[parts.length - 1];
        ArrayUtil2.copy(parts, 1, styleNameAliases, 0, styleNameAliases.length);

        commitStyle(styleName, styleNameAliases);
    }

    @Override
    final AttributeHandler acceptsNode(Token3 token) {
        switch (token.getType()) {
            case 29:
            case 30:
            case 31:
                return this;

            default:
                return null;
        }
    }

    /// Passes a control token to the sub-handlers in turn;
    /// if none accepts it, {@link #applyBorder} handles it.
    private void handleOtherProperty(RtfToken token) throws Exception {
        if (fieldHandler.handleControl(token)) {
            return;
        }
        if (controlWordHandler.handleControl(token)) {
            return;
        }
        if (tableHandler.handleControl(token)) {
            return;
        }
        if (cellPropertyHandler.handleControl(token)) {
            return;
        }
        if (borderHandler.handleControl(token))
            return;

        applyBorder(token);
    }

    /// Starts a new empty style of the given type and remembers
    /// the given RTF identifier.
    private void beginStyle(int type, int styleId) {
        // Kept apart from the style, because commitStyle uses it to skip repeated identifiers and
        // to record the identifier mapping.
        this.styleId = styleId;

        currentStyle = Style.create(type);
        // The writer omits priority 99, so this default survives a round trip.
        currentStyle.setPriority(99);

        // A new entry replaces any uncommitted one.
        currentEntry = new StyleEntry4(currentStyle);
    }

    /// Finalizes the current style by applying remaining defaults,
    /// registering it with the given name and aliases, and handling
    /// table conditional styles.
    ///
    /// @param name the primary style name
    ///
    /// @param aliases additional name aliases, or {@code null}
    private void commitStyle(String name, String[] aliases) {
        // With an empty or null name, the style stays in progress and can still be committed
        // later, for example as "Normal".
        if (!(StringUtil.isNotNullOrEmpty(name)))
            return;

        if (currentStyle == null) // This style is already committed. Nothing to do.
            return;

        Style existingStyle = getDocument().getStyles().getByName(name, false);
        if (existingStyle != null) {
            // Replacement happens only at table depth 0 and when the existing style's identifier
            // is not 4094. Otherwise the existing style stays registered.
            if (getTableDepth() == 0 && existingStyle.getStyleIdentifier() != 4094) {
                // The existing style of this name is replaced; the new one takes over its identifier.
                int oldStyleIdentifier = existingStyle.getIstd();

                getDocument().getStyles().unregisterStyle(existingStyle);

                currentStyle.setIstd(oldStyleIdentifier, false);
            }
        }

        // Properties are normalized before the style is registered or its formatting is merged.
        RtfValueConverter.clearFlag(currentStyle.getParaProperties());
        ParaIndentFixer.fix(currentStyle.getParaProperties());
        currentStyle.getRunProperties().remove(400);

        if (getTableDepth() == 0) {
            // If the identifier was already applied, or the collection has no capacity left, the
            // style is not registered. It is still cleared below.
            if (!(appliedStyleIds.contains(styleId)) && getDocument().getStyles().hasStyleIndexCapacity()) {
                // Make the name and the identifier unique.
                NodeUtils.ensureUniqueStyle(name, getDocument().getStyles(), false, false, true, currentStyle);

                // The mapping is recorded after ensureUniqueStyle, so it holds the final
                // identifier.
                context.mapIstd(styleId, currentStyle.getIstd());
                getDocument().getStyles().addStyleWithAliases(currentStyle, aliases);

                // Remember the RTF identifier so that a repeated one is skipped.
                appliedStyleIds.add(styleId);

                CollectionUtil.addItem(styleEntries, currentEntry);
                // The entry now belongs to styleEntries.
                currentEntry = null;
            }
        } else {
            // At table depth above 0, the style is never registered. Its formatting is added as a
            // conditional style to an existing table style of the same name, if one exists.
            if (getTableStyle() != null && existingStyle != null && existingStyle.getType() == StyleType.TABLE) {
                mergeConditionalStyle(getTableStyle(), (TableStyle) existingStyle);
            }
        }

        // A null currentStyle marks the style as committed, so further definition text for it is
        // ignored.
        currentStyle = null;
    }

    private void mergeConditionalStyle(TableStyle tableStyle, TableStyle target) {
        // Deep clones keep the conditional style independent of the discarded in-progress style.
        ConditionalStyle condStyle = new ConditionalStyle(getTableDepth());
        condStyle.setRunAttrs((RunProperties2) tableStyle.getRunProperties().deepClone());
        condStyle.setParaAttrs((ParagraphProperties2) tableStyle.getParaProperties().deepClone());
        condStyle.setBorderAttrs((CellFormat3) tableStyle.getShading().deepClone());
        condStyle.setCellAttrs((RowProperties) tableStyle.getCellAttrs().deepClone());
        condStyle.setShadingAttrs((RowProperties) tableStyle.getBorders().deepClone());
        target.addConditionalStyle(condStyle);
    }

    /// Returns the run attribute collection of the style currently
    /// being defined by this handler.
    ///
    /// {@inheritDoc}
    @Override
    public final RunProperties2 getRunProperties() {
        // Requires a style in progress; with none, this throws NullPointerException.
        return currentStyle.getRunProperties();
    }

    /// Returns the paragraph attribute collection of the style
    /// currently being defined by this handler.
    ///
    /// {@inheritDoc}
    @Override
    public final ParagraphProperties2 getParaProperties() {
        return currentStyle.getParaProperties();
    }

    /// Returns the table style currently being defined,
    /// or {@code null} if the current style is not a table style.
    final TableStyle getTableStyle() {
        return CollectionUtil.safeCast(currentStyle, TableStyle.class);
    }

    /// Returns the border properties of the current table style,
    /// or {@code null} if no table style is active.
    final RowProperties getBorders() {
        return getTableStyle() != null ? getTableStyle().getBorders() : null;
    }

    /// Returns the cell shading properties of the current table style,
    /// or {@code null} if no table style is active.
    final CellFormat3 getShading() {
        return getTableStyle() != null ? getTableStyle().getShading() : null;
    }

    /// Returns the current nesting depth from the table handler.
    private int getTableDepth() {
        // Depth counts only while a table style is in progress. Other styles always take the
        // depth-0 path in commitStyle.
        return getTableStyle() != null ? tableHandler.getTableDepth() : 0;
    }

    private UniqueSet<Integer> appliedStyleIds = new UniqueSet<Integer>();

    /// The style currently being populated, or {@code null}
    /// if no style definition is in progress.
    private Style currentStyle;

    /// Companion data for {@link #currentStyle}.
    private StyleEntry4 currentEntry;

    /// Accumulates completed StyleEntry4 instances.
    private StyleEntryList styleEntries;

    private RtfControlWordHandler controlWordHandler;

    private FieldHandler fieldHandler;

    private CellPropertyHandler cellPropertyHandler;
    private RtfTableHandler tableHandler;

    private BorderHandler borderHandler;

    /**
     * Order must match the case numbers in applyStyleProperty.
     */
    private static final KeywordTable PROPERTY_NAMES = new KeywordTable(
            "\\sbasedon",
            "\\snext",
            "\\slink",
            "\\sautoupd",
            "\\shidden",
            "\\ssemihidden",
            "\\sqformat",
            "\\spriority",
            "\\sunhideused",
            "\\slocked",
            "\\spersonal",
            "\\scompose",
            "\\sreply",
            "\\styrsid");
}
