/*
 * Compares the formatting of matched node pairs from two documents and records the differences:
 * paragraphs with their paragraph-mark runs, sections, table rows, cells, styles and runs. Side A
 * keeps its own style index, while side B's style index is translated through the context's right
 * mapping, so both sides are compared in the same style space. Each method returns early when the
 * context options ignore formatting for the current node. Otherwise it builds expanded property
 * sets for both sides, compares them while skipping a fixed id list, and on a difference merges
 * A's set into B's and hands the result to addRevision against A's properties. mergeRuns instead
 * returns the merged set, or null when nothing differs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/** Provides methods for merging revisions in the compare document that were detected between two documents or document nodes. */
final class RevisionMerger
{
    /** Check paragraph properties and runs between two paragraphs and store it in the comparer document. */
    static void mergeParagraphs(Paragraph paraA, Paragraph paraB, CompareContext context) throws Exception {
        // Every merge method starts with this same check, so turning formatting comparison off
        // yields no revisions at all.
        if (context.options.isIgnoreFormattingForCurrent())
        {
            return;
        }

        // Check paragraph formatting changes
        ParagraphAttrCollection paraPropsA;
        (paraPropsA = paraA.buildParaProps(81)).setStyleIndex(paraPropsA.getStyleIndex());

        ParagraphAttrCollection paraPropsB;
        (paraPropsB = paraB.buildParaProps(65)).setStyleIndex(context.getRightMapping(paraPropsB.getStyleIndex()));
        // B's list id is replaced by the id the context resolves from both sides, so numbering
        // that is equivalent across the two documents does not count as a change.
        paraPropsB.setListId(ListImporter.resolveListId(paraPropsA.getListId(), paraPropsB.getListId(), context));

        if (!paraPropsA.equalsExcept(paraPropsB, paragraphCompareIds))
        {
            paraPropsB.mergeFrom(paraPropsA);

            // A list paragraph with no key 1120 of its own also takes the attributes of level 0 of
            // that list, looked up in the old document's lists.
            if (paraPropsB.getListId() != 0 && !paraB.getParagraphProperties().containsKey(1120))
            {
                ListCollection lists = context.getOldDocument().getLists();
                paraPropsB.mergeFrom(lists.getParagraphListLevel(paraPropsB, 0).getParagraphAttrs());
            }

            // Without a list, removeEqualTo is called on B's paragraph properties for keys 1160
            // and 1170 against the merged set.
            if (paraPropsB.hasNoList())
            {
                paraB.getParagraphProperties().removeEqualTo(paraPropsB, 1160);
                paraB.getParagraphProperties().removeEqualTo(paraPropsB, 1170);
            }

            // paraPropsB may be swapped for a deep clone of B's own paragraph properties; see
            // cloneIfChanged.
            paraPropsB = (ParagraphAttrCollection)cloneIfChanged(paraB.getParagraphProperties(), paraPropsB);
            addRevision(paraA.getParagraphProperties(), paraPropsB, context);
        }

        // Check paragraph mark run changes
        RunAttrCollection runPropsA;
        (runPropsA = paraA.buildParaMarkRunProps(41)).setStyleIndex(runPropsA.getStyleIndex());

        RunAttrCollection runPropsB;
        (runPropsB = paraB.buildParaMarkRunProps(33)).setStyleIndex(context.getRightMapping(runPropsB.getStyleIndex()));

        // These ids and key 400 are dropped from both sides, so a difference in them alone never
        // yields a paragraph-mark revision.
        removeIds(runPropsA, runPropsB, runCompareIds);
        runPropsA.remove(400);
        runPropsB.remove(400);

        // compareAndTrim also receives the paragraph-break run properties as they are stored,
        // because its second pass checks which cleanup ids are actually present there.
        if (!compareAndTrim(paraA.getParagraphBreakRunProperties(), runPropsA, paraB.getParagraphBreakRunProperties(), runPropsB))
        {
            runPropsB.mergeFrom(runPropsA);
            runPropsB = (RunAttrCollection)cloneIfChanged(paraB.getParagraphBreakRunProperties(), runPropsB);
            addRevision(paraA.getParagraphBreakRunProperties(), runPropsB, context);
        }
    }

    /** Check section properties between two sections and store it in the comparer document. */
    static void mergeSections(Section secA, Section secB, CompareContext context)
    {
        // Check section properties changes.
        if (context.options.isIgnoreFormattingForCurrent())
        {
            return;
        }

        SectionFormat sectPropsA = new SectionFormat();
        // The true argument is passed identically for both sections, so both copies are built the
        // same way before comparing.
        secA.getSectionProperties().copyAttrsToFlagged(sectPropsA, true);

        SectionFormat sectPropsB = new SectionFormat();
        secB.getSectionProperties().copyAttrsToFlagged(sectPropsB, true);

        // Uses the same ignore list as paragraphs and run comparisons.
        if (!sectPropsA.equalsExcept(sectPropsB, paragraphCompareIds))
        {
            sectPropsB.mergeFrom(sectPropsA);

            addRevision(secA.getSectionProperties(), sectPropsB, context);
        }
    }

    /** Check row properties between two rows and store it in the comparer document. */
    static void mergeRows(Row rowA, Row rowB, CompareContext context)
    {
        // Check row properties changes
        if (context.options.isIgnoreFormattingForCurrent())
        {
            return;
        }

        // The row sets stay empty unless the parent table's style is a TableStyle. When both
        // tables lack one, the sets compare equal and no row revision is added.
        PropertyCollection rowPropsA = new PropertyCollection();
        TableStyle tableStyle;
        if ((tableStyle = NodeUtils.safeCast(rowA.getParentTable().getStyle(), TableStyle.class)) != null)
        {
            (tableStyle.getRowProperties()).copyAttrsToFlagged(rowPropsA, true);
            // Row properties with defaults are layered over the table style's row properties, and
            // key 5100 is then removed from the result.
            rowA.getRowProperties().copyAllWithDefaultsTo(rowPropsA);
            rowPropsA.remove(5100);
        }

        PropertyCollection rowPropsB = new PropertyCollection();
        TableStyle tableStyle1;
        if ((tableStyle1 = NodeUtils.safeCast(rowB.getParentTable().getStyle(), TableStyle.class)) != null)
        {
            (tableStyle1.getRowProperties()).copyAttrsToFlagged(rowPropsB, true);
            rowB.getRowProperties().copyAllWithDefaultsTo(rowPropsB);
            rowPropsB.remove(5100);
        }

        if (!rowPropsA.equalsExcept(rowPropsB, cellCompareIds))
        {
            // Key 4400 is excluded from the merge, so B's own value for it stays in the recorded
            // set.
            rowPropsB.mergeExcept(rowPropsA, 4400);

            addRevision(rowA.getRowProperties(), rowPropsB, context);
        }
    }

    /** Check cell properties between two cells and store it in the comparer document. */
    static void mergeCells(Cell cellA, Cell cellB, CompareContext context)
    {
        // Check cell properties changes
        if (context.options.isIgnoreFormattingForCurrent())
        {
            return;
        }

        // Copy cell properties of cell A to a new object before trying to merge them
        CellProperties cellPropsA = new CellProperties();
        cellA.getCellAttributes().copyAttrsToFlagged(cellPropsA, true);
        // Each cell copy takes the flagged attributes first and then all attributes with defaults.
        cellA.getCellAttributes().copyAllWithDefaultsTo(cellPropsA);

        CellProperties cellPropsB = new CellProperties();
        cellB.getCellAttributes().copyAttrsToFlagged(cellPropsB, true);
        cellB.getCellAttributes().copyAllWithDefaultsTo(cellPropsB);

        if (!cellPropsA.equalsExcept(cellPropsB, cellCompareIds))
        {
            // Merging into a deep clone leaves cellPropsB as it was built.
            CellProperties cellPropsOld = (CellProperties) cellPropsB.deepClone();
            cellPropsOld.mergeFrom(cellPropsA);
            addRevision(cellA.getCellAttributes(), cellPropsOld, context);
        }
        else
        {
            // With no difference, A's cell attributes are set to B's attribute collection rather
            // than left unchanged.
            cellA.getCellAttributes().setAttrCollection(cellB.getCellAttributes().getAttrCollection());
        }

    }

    /** Check style properties between two styles and store it in the comparer document. */
    static void mergeStyles(Style styleA, Style styleB, CompareContext context) throws Exception {
        // Check style properties changes
        if (context.options.isIgnoreFormattingForCurrent())
        {
            return;
        }
        // Table styles and the style with identifier 65 return before any comparison, so they
        // never get a style revision.
        if(styleA.getType() == StyleType.TABLE)
        {
            return;
        }
        if(styleA.getStyleIdentifier() == 65)
        {
            return;
        }

        // Check run property changes
        RunAttrCollection styleRunPropsEx;
        (styleRunPropsEx = styleA.buildRunProps(41)).remove(50);

        // Key 50 is dropped from both run sets before comparing.
        RunAttrCollection styleRunPropsEx1;
        (styleRunPropsEx1 = styleB.buildRunProps(33)).remove(50);

        if (!styleRunPropsEx.equalsExcept(styleRunPropsEx1, styleCompareIds))
        {
            styleRunPropsEx1.mergeFrom(styleRunPropsEx);
            addRevision(styleA.getRunProps(), styleRunPropsEx1, context);
        }

        // Character styles only have their run properties compared; other style types also have
        // their paragraph properties compared, without key 1000.
        if (styleA.getType() != StyleType.CHARACTER)
        {
            // Check paragraph property changes
            ParagraphAttrCollection eparaPrpa;
            (eparaPrpa = styleA.buildParaProps(81)).remove(1000);

            ParagraphAttrCollection eparaPrpa1;
            (eparaPrpa1 = styleB.buildParaProps(65)).remove(1000);

            // The list id is resolved exactly as in mergeParagraphs.
            eparaPrpa1.setListId(ListImporter.resolveListId(eparaPrpa.getListId(), eparaPrpa1.getListId(), context));

            if (!eparaPrpa.equalsExcept(eparaPrpa1, paragraphCompareIds))
            {
                eparaPrpa1.mergeFrom(eparaPrpa);
                addRevision(styleA.getParagraphProps(), eparaPrpa1, context);
            }
        }
    }

    /**
     * Unlike the other merge methods, this one records nothing itself: the caller gets B's set
     * with A merged in when the runs differ, and null when formatting is ignored or nothing
     * differs.
     */
    static RunAttrCollection mergeRuns(Run a, Run b, CompareContext context) {
        if (context.options.isIgnoreFormattingForCurrent())
        {
            return null;
        }

        RunAttrCollection runPropA;
        (runPropA = com.drarorel.tika.asp.words.NodeUtils.getExpandedRunPr(a, 41)).setStyleIndex(runPropA.getStyleIndex());

        RunAttrCollection runPropB;
        (runPropB = com.drarorel.tika.asp.words.NodeUtils.getExpandedRunPr(b, 33)).setStyleIndex(context.getRightMapping(runPropB.getStyleIndex()));

        // When A is not complex script (key 268), the complex script runStyleIds are removed from both sides before
        // comparing.
        if (!runPropA.getComplexScript().toBool())
        {
            removeIds(runPropA, runPropB, runStyleIds);
        }

        // The kind of the first character of "a" decides whether these ids are compared.
        int leftUnicode;
        // The category of a's first character decides whether runCompareIds take part. charAt(0)
        // throws when a's text is empty, so a must hold at least one character.
        if ((leftUnicode = StyleUtils.getCharCategory(a.getText().charAt(0))) != 1)
        {
            removeIds(runPropA, runPropB, runCompareIds);
        }

        if (!compareAndTrim(a.getRunProperties(), runPropA, b.getRunProperties(), runPropB))
        {
            runPropB.mergeFrom(runPropA);
            return runPropB;
        }
        return null;
    }

    /**
     * Nothing is done when the merged set is empty. The values are either copied straight into A's
     * properties or wrapped in a RevisionInfo, whose constructor throws NullPointerException if
     * the author name is null.
     */
    static void addRevision(WordAttrCollection props, WordAttrCollection newProps, CompareContext context)
    {
        if (newProps.getCount() == 0)
        {
            return;
        }

        if (context.options.isIgnoreFormattingForNew())
        {
            newProps.copyAllWithDefaultsTo(props);
        }
        else
        {
            CommentAuthor author = context.getOldDocument().getRevisionAuthorInfo();
            // The author's settings are passed where RevisionInfo expects its date.
            props.setAttrCollection(new RevisionInfo(newProps, author.getAuthor(), author.getSettings()));
        }
    }

    /**
     * When newProps holds key 1000 or key 50, the result is a deep clone of the old properties
     * overwritten by newProps, and the old properties themselves stay untouched. Otherwise
     * newProps is returned as it is.
     */
    private static WordAttrCollection cloneIfChanged(WordAttrCollection oldProps, WordAttrCollection newProps)
    {
        // Only when either of these properties is present the new values go into a clone of the old properties.
        if (newProps.containsKey(1000) || newProps.containsKey(50))
        {
            WordAttrCollection oldClone = (WordAttrCollection)oldProps.deepClone();
            newProps.copyAllWithDefaultsTo(oldClone);
            return oldClone;
        }

        return newProps;
    }

    /**
     * Returns true when the runs match. The first pass compares the expanded sets directly; if
     * they differ, the comparison is repeated on trimmed deep clones, so the caller's sets are
     * never changed.
     */
    private static boolean compareAndTrim(RunAttrCollection oldProps, RunAttrCollection oldRunProps, RunAttrCollection newProps,
                                          RunAttrCollection newRunProps)
    {
        if (oldRunProps.equalsExcept(newRunProps, paragraphCompareIds))
        {
            return true;
        }

        // Compare again on copies without the cleanup properties that are absent from the source or hold the default value.
        RunAttrCollection oldStrippedProps = (RunAttrCollection)oldRunProps.deepClone();
        RunAttrCollection newStrippedProps = (RunAttrCollection)newRunProps.deepClone();

        // For example, when oldRunProps holds key 340 but oldProps does not, 340 is dropped from
        // the old clone before the second comparison.
        removeAbsentIds(oldProps, oldStrippedProps);
        removeAbsentIds(newProps, newStrippedProps);

        // Then any cleanup id whose value, or default, equals 1024 is dropped; the value is cast
        // to int, so these ids must hold integer values.
        removeDefaultValues(oldStrippedProps);
        removeDefaultValues(newStrippedProps);

        return oldStrippedProps.equalsExcept(newStrippedProps, paragraphCompareIds);
    }

    private static void removeAbsentIds(RunAttrCollection props, RunAttrCollection target)
    {
        for(int id : cleanupIds)
            if (!props.containsKey(id))
            {
                target.remove(id);
            }
    }

    private static void removeDefaultValues(RunAttrCollection props)
    {
        for(int id : cleanupIds)
            if ((int)props.getValueOrDefault(id) == 1024)
            {
                props.remove(id);
            }
    }

    /**
     * The same ids are removed from both sides, so neither side keeps a key that the other has
     * lost.
     */
    private static void removeIds(WordAttrCollection propsA, WordAttrCollection propsB, int[] ids)
    {
        for(int id : ids)
        {
            propsA.remove(id);
            propsB.remove(id);
        }
    }

    /**
     * The ids that compareAndTrim may drop on its second pass.
     */
    private static int[] cleanupIds =
    {
        340,
        380,
        390
    };

    private static int[] runCompareIds =
    {
        390,
        235
    };

    /**
     * Removed from both runs only when run A is not complex script.
     */
    private static int[] runStyleIds =
    {
        260,
        250,
        270,
        350,
        340
    };

    /**
     * Skipped in paragraph, section and run comparisons and in compareAndTrim.
     */
    private static int[] paragraphCompareIds =
    {
        30,
        40,
        890,
        1580,
        2250,
        10010
    };

    /**
     * Extends paragraphCompareIds with 340, 380 and 390 for style run comparisons.
     */
    private static int[] styleCompareIds =
    {
        30,
        40,
        340,
        380,
        390,
        1580,
        2250,
        10010
    };

    /**
     * Skipped when comparing rows and cells.
     */
    private static int[] cellCompareIds =
    {
        3010,
        3900,
        3999,
        4251,
        4400,
        5100,
        5101,
        5102,
        5103,
        5104,
        5105,
        5106,
        5107,
        5108,
        5110,
        5111
    };
}
