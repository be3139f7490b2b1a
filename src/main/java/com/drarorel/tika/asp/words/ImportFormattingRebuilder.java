/*
 * Rebuilds formatting for nodes copied from a source document into a target. The constructor fills
 * two baseline styles once. It takes them from the target's style 0, or else from the source's
 * default attributes and style 0. copyRun and copyParagraph call the build methods. Each build
 * expands the node's attributes under a bit mask, fills missing keys from the baseline that bit 1
 * selects, drops key 50 or 1000, and copies revision keys back. For a table inside the current
 * node, it then merges in the table style imported into the target. A fresh build reads and writes
 * the format revision's original attributes instead of the live ones.
 */
package com.drarorel.tika.asp.words;

/**
 * Rebuilds the run and paragraph properties of copied nodes so they resolve against the target
 * document's styles. Defaults come from two baseline styles built once here.
 */
final class ImportFormattingRebuilder {
    /**
     * differ is kept as document, and its current node and style collections are read again on
     * every later build.
     */
    ImportFormattingRebuilder(ImportContext differ) {
        this.document = differ;
        // The target's style 0 supplies the baselines. primaryStyle uses masks 40 and 16, and
        // secondaryStyle uses 41 and 17; each pair differs only in the 1 bit.
        Style style = differ.getTargetStyles().getByIdentifier(0, false);
        if (style != null) {
            this.primaryStyle.setRunProps(style.buildRunProps(40));
            this.primaryStyle.setParagraphProps(style.buildParaProps(16));
            this.secondaryStyle.setRunProps(style.buildRunProps(41));
            this.secondaryStyle.setParagraphProps(style.buildParaProps(17));
        } else {
            differ.getSourceStyles().getDefaultRunAttributes().copyAttrsToFlagged(this.primaryStyle.getRunProps(), true);
            differ.getSourceStyles().getDefaultParagraphAttributes().copyAttrsToFlagged(this.primaryStyle.getParagraphProps(), true);
            // Without a target style 0, the source attributes and the source's own style 0 fill
            // the baselines instead.
            differ.getSourceStyles().getDefaultRunAttributes().copyAttrsToFlagged(this.secondaryStyle.getRunProps(), true);
            differ.getSourceStyles().getDefaultParagraphAttributes().copyAttrsToFlagged(this.secondaryStyle.getParagraphProps(), true);
            Style sourceDefault = differ.getSourceStyles().getByIdentifier(0, false);
            if (sourceDefault != null) {
                // This copy follows the default attributes and passes the flag false, so each
                // baseline receives the defaults first and then the source's style 0.
                sourceDefault.getRunProps().copyAttrsToFlagged(this.primaryStyle.getRunProps(), false);
                sourceDefault.getParagraphProps().copyAttrsToFlagged(this.primaryStyle.getParagraphProps(), false);
                sourceDefault.getRunProps().copyAttrsToFlagged(this.secondaryStyle.getRunProps(), false);
                sourceDefault.getParagraphProps().copyAttrsToFlagged(this.secondaryStyle.getParagraphProps(), false);
            }
        }
    }

    /**
     * inline is the source node and cloned is its copy. The clone's run properties are always
     * replaced. When the source has a format revision, the clone's revision attributes are rebuilt
     * as well.
     */
    final void copyRun(MarkerNode inline, MarkerNode cloned) throws Exception {
        // The run properties are rebuilt from scratch. runKeys from a revised clone are carried
        // over so its revision data survives the replacement.
        RunAttrCollection properties = this.buildRunPr(inline, false);
        // Without revisions on the clone, properties stays exactly as buildRunPr returned it.
        if (cloned.getRunPr_IInline().hasRevisions()) {
            cloned.getRunPr_IInline().copyKeysTo(properties, runKeys);
        }
        cloned.setRunPr_IInline(properties);
        if (inline.getRunPr_IInline().hasAttrCollection()) {
            // The format revision's original attributes are rebuilt with fresh set, then owned by
            // the clone's run properties.
            RunAttrCollection copyUncommitted = cloned.getRunPr_IInline();
            WordAttrCollection attrs = copyUncommitted.getAttrCollection().getRevisionProps();
            // Cleared first so no attribute from the clone's earlier revision survives next to the
            // rebuilt ones.
            attrs.clear();
            // With fresh true, buildRunPr reads the source's revision attributes and always adds
            // mask bit 8.
            RunAttrCollection properties2 = this.buildRunPr(inline, true);
            properties2.copyAllTo(attrs);
            // The other version also made the clone's run properties the owner of attrs; revision
            // attributes here have no owner link.
        }

    }

    /**
     * Two independent passes run here: first the paragraph properties, then the paragraph mark's
     * run properties. When the original has a format revision, a pass rewrites the copy's revision
     * attributes in place. Otherwise it swaps in a fully rebuilt collection.
     */
    final void copyParagraph(Paragraph original, Paragraph copy) {
        if (original.getParagraphProperties().hasAttrCollection()) {
            // Index 0 is left as copied. Any other style must be resolved, which can add a style
            // to the target collection.
            if (original.getParagraphProperties().getStyleIndex() != 0) {
                ParagraphAttrCollection copyUncommitted = copy.getParagraphProperties();
                // Remapped through resolveStyle so the index points into the target collection.
                Style appliedProperties = this.resolveStyle(original.getParagraphStyle(0));
                copyUncommitted.setStyleIndex(appliedProperties.getIndex());
            }

            WordAttrCollection attrs = copy.getParagraphProperties().getAttrCollection().getRevisionProps();
            attrs.clear();
            // Built from the original's revision attributes, which buildParagraphPr casts, so they
            // must be paragraph attributes.
            ParagraphAttrCollection revised = this.buildParagraphPr(original, true);
            revised.copyAllTo(attrs);
            // The properties object stays, but its revision changed: setting it again drops the
            // paragraph's cached list format, as the other branch's setParagraphProperties does.
            copy.setParagraphProperties(copy.getParagraphProperties());
        } else {
            ParagraphAttrCollection properties = this.buildParagraphPr(original, false);
            if (copy.getParagraphProperties().hasRevisions()) {
                copy.getParagraphProperties().copyKeysTo(properties, runKeys);
            }

            copy.setParagraphProperties(properties);
        }

        // The paragraph mark follows the same pattern as above, built by buildParagraphTablePr and
        // carrying runKeys.
        if (original.getParagraphBreakRunProperties().hasAttrCollection()) {
            WordAttrCollection attrs = copy.getParagraphBreakRunProperties().getAttrCollection().getRevisionProps();
            attrs.clear();
            RunAttrCollection revised = this.buildParagraphTablePr(original, true);
            revised.copyAllTo(attrs);
        } else {
            RunAttrCollection breakProperties = this.buildParagraphTablePr(original, false);
            if (copy.getParagraphBreakRunProperties().hasRevisions()) {
                copy.getParagraphBreakRunProperties().copyKeysTo(breakProperties, runKeys);
            }

            copy.setParagraphBreakRunProperties(breakProperties);
        }

    }

    private RunAttrCollection buildRunPr(MarkerNode inlineContext, boolean fresh) throws Exception {
        // Mask bits: 8 unless the run has a format revision and fresh is false; 1 inside the
        // current node, else 256; 64 outside a table. Fresh, in the node and outside a table gives
        // 552|1|64 = 617.
        int defaultMask = 544;
        if (!inlineContext.getRunPr_IInline().hasAttrCollection() || fresh) {
            defaultMask = 552;
        }

        // A run with no parent paragraph counts as outside the current node and so gets bit 256.
        Paragraph parentParagraph = inlineContext.getParentParagraph_IInline();
        boolean inCurrentNode = false;
        if (parentParagraph != null &&
                NodeUtils.isDescendantOf(parentParagraph, this.document.getCurrentNode())) {
            inCurrentNode = true;
        }

        defaultMask |= inCurrentNode ? 1 : 256;
        boolean compactRow = false;
        // inTable implies inCurrentNode, so parentParagraph is non-null wherever it is used below.
        if (inCurrentNode && parentParagraph.getParentTable() != null &&
                NodeUtils.isDescendantOf(parentParagraph.getParentTable(),
                        this.document.getCurrentNode())) {
            compactRow = true;
        }

        if (!compactRow) {
            defaultMask |= 64;
        }

        RunAttrCollection expanded = inlineContext.getExpandedRunPr_IInline(defaultMask);
        // Changes are applied before the defaults. Property 50 is dropped afterwards, so it never
        // comes from the baselines.
        this.document.mergeStyleProperties(expanded);
        // Bit 1 is set only inside the current node and selects secondaryStyle; outside it,
        // primaryStyle supplies the defaults.
        fillDefaults(expanded, this.selectRunDefaults(defaultMask));
        expanded.remove(50);
        RunAttrCollection dest;
        if (fresh) {
            // fresh is valid only when the run has a format revision; copyRun passes true only
            // after checking hasAttrCollection.
            dest = (RunAttrCollection) inlineContext.getRunPr_IInline().getAttrCollection().getRevisionProps();
        } else {
            dest = inlineContext.getRunPr_IInline();
        }

        // Revision keys come from the live or original attributes; the table style is merged last.
        dest.copyKeysTo(expanded, runKeys);
        // Only a run whose table lies inside the current node takes the table style, the same case
        // that leaves bit 64 off.
        if (compactRow) {
            Style tableStyle = this.resolveParagraphStyle(parentParagraph);
            this.applyRunStyle(expanded, tableStyle, fresh);
        }
        return expanded;
    }

    /**
     * Mirrors buildRunPr for paragraph properties. The table test here uses the paragraph's own
     * table, and no separate current-node test on the paragraph is made.
     */
    private ParagraphAttrCollection buildParagraphPr(Paragraph paragraph, boolean fresh) {
        boolean needsStyles = false;
        if (paragraph.getParentTable() != null && NodeUtils.isDescendantOf(paragraph.getParentTable(),
                this.document.getCurrentNode())) {
            needsStyles = true;
        }

        // Bit 1 is always set, so secondaryStyle always supplies these defaults. A table in the
        // current node with fresh set gives 1|4|16 = 21.
        int defaultMask = (needsStyles ? 4 : 0) | 1;
        if (!paragraph.getParagraphProperties().hasAttrCollection() || fresh) {
            defaultMask |= 16;
        }

        ParagraphAttrCollection original = paragraph.buildParaProps(defaultMask);
        fillDefaults(original, this.selectParagraphDefaults(defaultMask));
        // Key 1000 is removed after the defaults, so neither the paragraph nor the baseline
        // supplies it.
        original.remove(1000);
        if (paragraph.getOuterParentNode() instanceof Shape) {
            // A paragraph in a shape (text box) cannot be a frame: the frame keys are dropped.
            for (int key : ParagraphAttrCollection.layoutAttrKeys)
                original.remove(key);
        }

        // fresh assumes a format revision, which copyParagraph checks before passing true.
        ParagraphAttrCollection override = fresh ?
                (ParagraphAttrCollection) paragraph.getParagraphProperties().getAttrCollection().getRevisionProps()
                : paragraph.getParagraphProperties();
        override.copyKeysTo(original, paragraphKeys);
        // Called once the paragraphKeys are in, with original serving as both the source and the
        // destination.
        NodeImporter.copyListFormat(original, original, this.document);
        // Bit 4 is set exactly when needsStyles is true, so the table style applies only to tables
        // inside the current node.
        if ((defaultMask & 4) != 0) {
            Style style = this.resolveParagraphStyle(paragraph);
            this.applyParagraphStyle(original, style, fresh);
        }

        return original;
    }

    private RunAttrCollection buildParagraphTablePr(Paragraph original, boolean fresh) {
        // 545 and 609 both have bit 1 set, so secondaryStyle always supplies the defaults. Outside
        // the current node 64 is added, and 8 is added as in buildRunPr.
        int defaultMask = 545;
        boolean inCurrentNode = false;
        if (original.getParentTable() != null && NodeUtils.isDescendantOf(original.getParentTable(),
                this.document.getCurrentNode())) {
            inCurrentNode = true;
        }

        // Example: a paragraph outside any table gets 609. Without a format revision it then
        // becomes 609 | 8 = 617.
        if (!inCurrentNode) {
            defaultMask = 609;
        }

        if (!original.getParagraphBreakRunProperties().hasAttrCollection() || fresh) {
            defaultMask |= 8;
        }

        RunAttrCollection attrs = original.buildParaMarkRunProps(defaultMask);
        // Theme overrides are sanitized before the defaults fill the remaining keys.
        if (this.document.hasPendingChanges()) {
            Theme theme = this.document.getSourceDocument().getThemeOrNull();
            Theme.convertLegacyAttributes(theme, attrs);
        }

        fillDefaults(attrs, this.selectRunDefaults(defaultMask));
        // Key 50 is dropped here too, after the defaults, as in buildRunPr.
        attrs.remove(50);
        RunAttrCollection override = fresh ?
                (RunAttrCollection) original.getParagraphBreakRunProperties().getAttrCollection().getRevisionProps()
                : original.getParagraphBreakRunProperties();
        override.copyKeysTo(attrs, runKeys);
        if (inCurrentNode) {
            Style originalStyle = this.resolveParagraphStyle(original);
            this.applyRunStyle(attrs, originalStyle, fresh);
        }

        return attrs;
    }

    /**
     * Returns a target style for a source paragraph style. Resolving may add a style to the target
     * collection.
     */
    private Style resolveStyle(Style original) {
        StyleCollection collection = this.document.getTargetStyles();
        // Lookup order: same name in the target, then a match from findExisting, then a copy of
        // the matching built-in, otherwise an import.
        Style existing = collection.getByName(original.getName(), false);
        if (existing != null) {
            return existing;
        } else if (original.getBuiltIn()) {
            collection = this.document.getTargetStyles();
            Style test = collection.findExisting(original);
            if (test != null) {
                return test;
            } else {
                Style builtIn = collection.getBuiltInStyles().getByIdentifier(
                        original.getStyleIdentifier(), false);
                return collection.addCopy(builtIn);
            }
        } else {
            // A user-defined style with no name match is imported.
            return this.document.getTargetStyles().importStyle(original);
        }
    }

    private Style resolveParagraphStyle(Paragraph source) {
        // Null when the paragraph has no table style; the apply methods then leave the target
        // unchanged.
        Style style = NodeUtils.getTableStyle(source);
        if (style == null) {
            return null;
        } else {
            // The imported table style is what applyRunStyle and applyParagraphStyle then merge.
            return this.document.getTargetStyles().importStyleWith(this.document, style);
        }
    }

    /**
     * Merges the table style's run attributes into target; a null style leaves target as it is.
     */
    private void applyRunStyle(RunAttrCollection target, Style style,
                                      boolean fresh) {
        if (style == null) {
            return;
        }

        // Revision attributes are read only when fresh is set and the style has a format revision;
        // otherwise the style's live run properties are used.
        RunAttrCollection source = fresh && style.getRunProps().hasAttrCollection() ?
                (RunAttrCollection) style.getRunProps().getAttrCollection().getRevisionProps() :
                style.getRunProps();
        WordAttrCollection original = source;
        RunAttrCollection appliedProperties = source;
        // style must be a TableStyle or the cast throws. When it is not yet applied in the target,
        // a deep clone is edited so the style's own properties stay untouched.
        if (!NodeUtils.isTableStyleApplied(this.document.getTargetDocument(), (TableStyle) style)) {
            appliedProperties = (RunAttrCollection) original.deepClone();
            // Keys 190 and 350 are removed from the clone only when the primary baseline holds
            // exactly 24 for them. Example: baseline 190 = 24 and style 190 = 20 means 190 is
            // removed, so the style's 20 is not merged.
            if (this.primaryStyle.getRunProps().containsKey(190) &&
                    (Integer) this.primaryStyle.getRunProps().get(190) == 24) {
                appliedProperties.remove(190);
            }

            if (this.primaryStyle.getRunProps().containsKey(350) &&
                    (Integer) this.primaryStyle.getRunProps().get(350) == 24) {
                appliedProperties.remove(350);
            }
        }

        // For a table style already applied in the target, the style's own collection is merged
        // directly, with no key removal.
        target.mergeFrom(appliedProperties);
    }

    private void applyParagraphStyle(ParagraphAttrCollection target, Style style,
                                            boolean fresh) {
        if (style == null) {
            return;
        }

        ParagraphAttrCollection source = fresh && style.getParagraphProps().hasAttrCollection() ?
                (ParagraphAttrCollection) style.getParagraphProps().getAttrCollection().getRevisionProps()
                : style.getParagraphProps();
        WordAttrCollection original = source;
        ParagraphAttrCollection appliedProperties = source;
        // Same rule as in applyRunStyle; here key 1020 is removed when the primary baseline holds
        // 0 for it.
        if (!NodeUtils.isTableStyleApplied(this.document.getTargetDocument(), (TableStyle) style)) {
            appliedProperties = (ParagraphAttrCollection) original.deepClone();
            if (this.primaryStyle.getParagraphProps().containsKey(1020) &&
                    (Integer) this.primaryStyle.getParagraphProps().get(1020) == 0) {
                appliedProperties.remove(1020);
            }
        }

        target.mergeFrom(appliedProperties);
    }

    /**
     * Example: mask 617 has bit 1 set and selects secondaryStyle. Mask 544 | 256 | 64 = 864 does
     * not, so primaryStyle is used.
     */
    private RunAttrCollection selectRunDefaults(int defaultMask) {
        return (defaultMask & 0x1) != 0 ?
                this.secondaryStyle.getRunProps() : this.primaryStyle.getRunProps();
    }

    private ParagraphAttrCollection selectParagraphDefaults(int defaultMask) {
        return (defaultMask & 1) != 0 ?
                this.secondaryStyle.getParagraphProps() : this.primaryStyle.getParagraphProps();
    }

    /**
     * The defaults fill the keys target does not set itself; complex values are cloned (font
     * references are shared, as copies of attributes share them), so target never shares a
     * mutable value with the baseline styles.
     */
    private static void fillDefaults(WordAttrCollection target, WordAttrCollection defaults) {
        for (int i = 0; i < defaults.getCount(); i++) {
            int key = defaults.keyAt(i);
            // Keys the target already has are skipped, so the defaults never overwrite the node's
            // own values.
            if (target.getOwn(key) != null)
                continue;
            Object value = defaults.valueAt(i);
            if (value instanceof ComplexAttributeHolder && !(value instanceof FontRef))
                value = ((ComplexAttributeHolder) value).deepCloneComplexAttr();
            target.setLocal(key, value);
        }
    }

    /**
     * Set once in the constructor and read by every build and resolve step.
     */
    private ImportContext document;
    /**
     * Only the constructor fills the two baselines; the build and apply methods only read them.
     */
    private Style primaryStyle = Style.createStyleOfType(1);
    private Style secondaryStyle = Style.createStyleOfType(1);
    /**
     * Keys kept from existing properties that have revisions, before those properties are
     * replaced.
     */
    private static int[] paragraphKeys = new int[]{1580, 1610, 1620, 1630, 1640};
    /**
     * Passed to copyKeysTo for run properties, and also for the paragraph properties in
     * copyParagraph's rebuild branch.
     */
    private static int[] runKeys = new int[]{12, 14, 13, 15, 10010};
}
