package tika.words;

/**
 * Rebuilds the run and paragraph properties of copied nodes so they resolve against the target
 * document's styles. Defaults come from two baseline styles built once here.
 */
final class StyleResolver3 {
    StyleResolver3(StyleDiffer differ) {
        this.document = differ;
        // The target's style 0 supplies the baselines. primaryStyle uses masks 40 and 16, and
        // secondaryStyle uses 41 and 17; each pair differs only in the 1 bit.
        Style defaultStyle = differ.getTargetStyles().getByIdentifier(0, false);
        if (defaultStyle != null) {
            this.primaryStyle.setProperties(defaultStyle.getResolvedRunPr(40));
            this.primaryStyle.setProperties(defaultStyle.getResolvedParaPr(16));
            this.secondaryStyle.setProperties(defaultStyle.getResolvedRunPr(41));
            this.secondaryStyle.setProperties(defaultStyle.getResolvedParaPr(17));
        } else {
            this.primaryStyle.getRunPr().copyTo(this.primaryStyle.getRunPr(), true);
            this.primaryStyle.getParaPr().copyTo(this.primaryStyle.getParaPr(), true);
            // Without a target style 0, the source attributes and the source's own style 0 fill
            // the baselines instead.
            differ.getSourceStyles().getCharacterAttributes().copyTo(this.secondaryStyle.getRunPr(), true);
            differ.getSourceStyles().getParagraphAttributes().copyTo(this.secondaryStyle.getParaPr(), true);
            Style sourceDefault = differ.getSourceStyles().getByIdentifier(0, false);
            if (sourceDefault != null) {
                sourceDefault.getRunPr().copyTo(this.primaryStyle.getRunPr(), false);
                sourceDefault.getParaPr().copyTo(this.primaryStyle.getParaPr(), false);
                sourceDefault.getRunPr().copyTo(this.secondaryStyle.getRunPr(), false);
                sourceDefault.getParaPr().copyTo(this.secondaryStyle.getParaPr(), false);
            }
        }
    }

    final void copyRun(InlineContext inline, InlineContext cloned) {
        // The run properties are rebuilt from scratch. runKeys from a revised clone are carried
        // over so its revision data survives the replacement.
        RunProperties2 properties = this.buildRunPr(inline, false);
        if (cloned.getRunPr_IInline().hasRevisions()) {
            cloned.getRunPr_IInline().copyKeysTo(properties, runKeys);
        }
        cloned.setRunPr_IInline(properties);
        if (inline.getRunPr_IInline().hasFormatRevision()) {
            // The format revision's original attributes are rebuilt with fresh set, then owned by
            // the clone's run properties.
            RunProperties2 copyUncommitted = cloned.getRunPr_IInline();
            WordAttrCollection attrs = copyUncommitted.getFormatRevision().getOriginalAttrs();
            attrs.clear();
            RunProperties2 properties2 = this.buildRunPr(inline, true);
            properties2.copyAttrsTo(attrs);
            attrs.setOwner(cloned.getRunPr_IInline());
        }

    }

    final void copyParagraph(Paragraph original, Paragraph copy) {
        if (original.getParagraphPr().hasFormatRevision()) {
            if (original.getParagraphPr().getStyleIndex() != 0) {
                ParagraphProperties2 copyUncommitted = copy.getParagraphPr();
                // Remapped through resolveStyle so the index points into the target collection.
                Style resolved = this.resolveStyle(original.getStyleAt(0));
                copyUncommitted.setStyleIndex(resolved.getIndex());
            }

            WordAttrCollection attrs = copy.getParagraphPr().getFormatRevision().getOriginalAttrs();
            attrs.clear();
            ParagraphProperties2 revised = this.buildParagraphPr(original, true);
            revised.copyAttrsTo(attrs);
            NodeUtils.updateParagraph(copy);
        } else {
            ParagraphProperties2 properties = this.buildParagraphPr(original, false);
            if (copy.getParagraphPr().hasRevisions()) {
                copy.getParagraphPr().copyKeysTo(properties, runKeys);
            }

            copy.setParagraphPr(properties);
        }

        if (original.getBreakRunPr().hasFormatRevision()) {
            WordAttrCollection attrs = copy.getBreakRunPr().getFormatRevision().getOriginalAttrs();
            attrs.clear();
            RunProperties2 revised = this.buildParagraphTablePr(original, true);
            revised.copyAttrsTo(attrs);
            attrs.setOwner(copy.getBreakRunPr());
        } else {
            RunProperties2 breakProperties = this.buildParagraphTablePr(original, false);
            if (copy.getBreakRunPr().hasRevisions()) {
                copy.getBreakRunPr().copyKeysTo(breakProperties, runKeys);
            }

            copy.setBreakRunPr(breakProperties);
        }

    }

    private RunProperties2 buildRunPr(InlineContext inlineContext, boolean fresh) {
        // Mask bits: 8 unless the run has a format revision and fresh is false; 1 inside the
        // current node, else 256; 64 outside a table. Fresh, in the node and outside a table gives
        // 552|1|64 = 617.
        int defaultMask = 544;
        if (!inlineContext.getRunPr_IInline().hasFormatRevision() || fresh) {
            defaultMask = 552;
        }

        Paragraph parentParagraph = inlineContext.getParentParagraph_IInline();
        boolean inCurrentNode = false;
        if (parentParagraph != null &&
                NodeUtils.isWithin(parentParagraph, this.document.getCurrentNode())) {
            inCurrentNode = true;
        }

        defaultMask |= inCurrentNode ? 1 : 256;
        boolean inTable = false;
        // inTable implies inCurrentNode, so parentParagraph is non-null wherever it is used below.
        if (inCurrentNode && parentParagraph.getParentTable() != null &&
                NodeUtils.isWithin(parentParagraph.getParentTable(),
                        this.document.getCurrentNode())) {
            inTable = true;
        }

        if (!inTable) {
            defaultMask |= 64;
        }

        RunProperties2 expanded = inlineContext.getExpandedRunPr_IInline(defaultMask);
        // Changes are applied before the defaults. Property 50 is dropped afterwards, so it never
        // comes from the baselines.
        this.document.applyChanges(expanded);
        expanded.applyDefaults(this.selectRunDefaults(defaultMask));
        expanded.remove(50);
        RunProperties2 dest;
        if (fresh) {
            dest = (RunProperties2) inlineContext.getRunPr_IInline().getFormatRevision().getOriginalAttrs();
        } else {
            dest = inlineContext.getRunPr_IInline();
        }

        // Revision keys come from the live or original attributes; the table style is merged last.
        dest.copyKeysTo(expanded, RunProperties2.REVISION_KEYS);
        if (inTable) {
            Style tableStyle = this.resolveParagraphStyle(parentParagraph);
            this.applyRunStyle(expanded, tableStyle, fresh);
        }
        return expanded;
    }

    private ParagraphProperties2 buildParagraphPr(Paragraph paragraph, boolean fresh) {
        boolean needsStyles = false;
        if (paragraph.getParentTable() != null && NodeUtils.isWithin(paragraph.getParentTable(),
                this.document.getCurrentNode())) {
            needsStyles = true;
        }

        // Bit 1 is always set, so secondaryStyle always supplies these defaults. A table in the
        // current node with fresh set gives 1|4|16 = 21.
        int defaultMask = (needsStyles ? 4 : 0) | 1;
        if (!paragraph.getParagraphPr().hasFormatRevision() || fresh) {
            defaultMask |= 16;
        }

        ParagraphProperties2 original = paragraph.getExpandedParaPr(defaultMask);
        original.applyDefaults(this.selectParagraphDefaults(defaultMask));
        original.remove(1000);
        if (paragraph.getOutermostParentNode() instanceof Shape) {
            original.removeFrame();
        }

        ParagraphProperties2 override = fresh ?
                (ParagraphProperties2) paragraph.getParagraphPr().getFormatRevision().getOriginalAttrs()
                : paragraph.getParagraphPr();
        override.copyKeysTo(original, paragraphKeys);
        NodeImporter.copyListFormat(original, original, this.document);
        if ((defaultMask & 4) != 0) {
            Style style = this.resolveParagraphStyle(paragraph);
            this.applyParagraphStyle(original, style, fresh);
        }

        return original;
    }

    private RunProperties2 buildParagraphTablePr(Paragraph original, boolean fresh) {
        // 545 and 609 both have bit 1 set, so secondaryStyle always supplies the defaults. Outside
        // the current node 64 is added, and 8 is added as in buildRunPr.
        int defaultMask = 545;
        boolean inCurrentNode = false;
        if (original.getParentTable() != null && NodeUtils.isWithin(original.getParentTable(),
                this.document.getCurrentNode())) {
            inCurrentNode = true;
        }

        if (!inCurrentNode) {
            defaultMask = 609;
        }

        if (!original.getBreakRunPr().hasFormatRevision() || fresh) {
            defaultMask |= 8;
        }

        RunProperties2 attrs = original.getExpandedBreakRunPr(defaultMask);
        // Theme overrides are sanitized before the defaults fill the remaining keys.
        if (this.document.shouldSanitizeTheme()) {
            Theme theme = this.document.getSourceDocument().getDocumentTheme();
            Theme.sanitizeOverrides(theme, attrs);
        }

        attrs.applyDefaults(this.selectRunDefaults(defaultMask));
        attrs.remove(50);
        RunProperties2 override = fresh ?
                (RunProperties2) original.getBreakRunPr().getFormatRevision().getOriginalAttrs()
                : original.getBreakRunPr();
        override.copyKeysTo(attrs, RunProperties2.REVISION_KEYS);
        if (inCurrentNode) {
            Style originalStyle = this.resolveParagraphStyle(original);
            this.applyRunStyle(attrs, originalStyle, fresh);
        }

        return attrs;
    }

    private Style resolveStyle(Style original) {
        StyleCollection collection = this.document.getTargetStyles();
        // Lookup order: same name in the target, then a match from findExisting, then a copy of
        // the matching built-in, otherwise an import.
        Style existing = collection.getByName(original.getName(), false);
        if (existing != null) {
            return existing;
        } else if (original.getBuiltIn()) {
            collection = this.document.getTargetStyles();
            Style found = collection.findExisting(original);
            if (found != null) {
                return found;
            } else {
                Style builtIn = collection.getMatchingBuiltInStyles().getByIdentifier(
                        original.getStyleIdentifier(), false);
                return collection.addCopy(builtIn);
            }
        } else {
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
            return this.document.getTargetStyles().importStyleWith(this.document, style);
        }
    }

    private void applyRunStyle(RunProperties2 target, Style style,
                                      boolean fresh) {
        if (style == null) {
            return;
        }

        RunProperties2 source = fresh && style.getRunPr().hasFormatRevision() ?
                (RunProperties2) style.getRunPr().getFormatRevision().getOriginalAttrs() :
                style.getRunPr();
        PropertyCollection original = source;
        RunProperties2 resolved = source;
        // style must be a TableStyle or the cast throws. When it is not yet applied in the target,
        // a deep clone is edited so the style's own properties stay untouched.
        if (!NodeUtils.isTableStyleApplied(this.document.getTargetDocument(), (TableStyle) style)) {
            resolved = (RunProperties2) original.deepClone();
            if ((Integer) this.primaryStyle.getRunPr().get(190) == 24) {
                resolved.remove(190);
            }

            if ((Integer) this.primaryStyle.getRunPr().get(350) == 24) {
                resolved.remove(350);
            }
        }

        target.mergeFrom(resolved);
    }

    private void applyParagraphStyle(ParagraphProperties2 target, Style style,
                                            boolean fresh) {
        if (style == null) {
            return;
        }

        ParagraphProperties2 source = fresh && style.getParaPr().hasFormatRevision() ?
                (ParagraphProperties2) style.getParaPr().getFormatRevision().getOriginalAttrs()
                : style.getParaPr();
        PropertyCollection original = source;
        ParagraphProperties2 resolved = source;
        if (!NodeUtils.isTableStyleApplied(this.document.getTargetDocument(), (TableStyle) style)) {
            resolved = (ParagraphProperties2) original.deepClone();
            if (this.primaryStyle.getParaPr().containsKey(1020) &&
                    (Integer) this.primaryStyle.getParaPr().get(1020) == 0) {
                resolved.remove(1020);
            }
        }

        target.mergeFrom(resolved);
    }

    private RunProperties2 selectRunDefaults(int defaultMask) {
        return (defaultMask & 0x1) != 0 ?
                this.secondaryStyle.getRunPr() : this.primaryStyle.getRunPr();
    }

    private ParagraphProperties2 selectParagraphDefaults(int defaultMask) {
        return (defaultMask & 1) != 0 ?
                this.secondaryStyle.getParaPr() : this.primaryStyle.getParaPr();
    }

    private StyleDiffer document;
    private Style primaryStyle = Style.create(1);
    private Style secondaryStyle = Style.create(1);
    /**
     * Keys kept from existing properties that have revisions, before those properties are
     * replaced.
     */
    private static int[] paragraphKeys = new int[]{1580, 1610, 1620, 1630, 1640};
    private static int[] runKeys = new int[]{12, 14, 13, 15, 10010};
}
