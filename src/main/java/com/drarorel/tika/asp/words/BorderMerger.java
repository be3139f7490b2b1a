/*
 * Merges the border settings of consecutive paragraphs, or of one full-width table, with the
 * border set of a merger level, and passes results up a chain of such levels. Nodes arrive through
 * collect, which hands each one to the nearest level, this one or an ancestor, whose border set
 * has any visible side; that level stores paragraph entries or a single table. flush then picks
 * one strategy: table rows, a lone paragraph, or a run of paragraphs that must pass three checks
 * before any format is changed. A lone paragraph is also forwarded to the parent level, carrying
 * this level's borders.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Collects the paragraphs or table under one border set, then applies merged borders and distances
 * in flush. Mergers chain to outer ones through parent.
 */
final class BorderMerger {

    /**
     * parent is null for the outermost level; context becomes the border set that collect tests
     * and the merge methods write out.
     */
    BorderMerger(BorderMerger parent, PaddingGroup context) {
        this.parent = parent;
        this.borders = context;
        this.holders = new ArrayList<>();
    }

    final void collect(CompositeNode node, PaddingGroup borders) {
        BorderMerger holder = this;
        // Climbs the parent chain until a level with any visible border is found; if no level has
        // one, holder ends null and the node is dropped.
        for (/*NOP*/; holder != null && !holder.borders.hasAnyVisibility(); holder = holder.parent) {
        }
        if (holder != null) {
            Paragraph paragraph;
            // Only paragraphs and tables are stored; a node of any other type is ignored.
            if ((paragraph = NodeUtils.asType(node, Paragraph.class)) != null) {
                holder.addParagraph(paragraph, borders);
            } else {
                Table table;
                if ((table = NodeUtils.asType(node, Table.class)) != null) {
                    holder.addTable(table, borders);
                }
            }
        }
    }

    final void flush() throws Exception {
        // Nothing happens when this level's borders are all invisible or nothing was collected.
        if (this.borders.hasAnyVisibility() && (this.table != null || this.holders.size() != 0)) {
            // A held table wins over paragraphs unless an unrelated second table was seen; in that
            // case the paragraph entries collected before the first table are merged instead.
            if (this.table != null && !this.tableConflict) {
                this.mergeTable();
            } else if (this.holders.size() == 1) {
                this.mergeSingleParagraph();
            } else if (this.holders.size() > 1) {
                this.mergeParagraphRun();
            }
        }
        return;
    }

    final void addParagraph(Paragraph paragraph, PaddingGroup borders) {
        // Once a table is held, further paragraphs are ignored.
        if (this.table == null) {
            ParagraphEntry holder = new ParagraphEntry(paragraph, borders);
            int index = 0;
            for (/*NOP*/; index < this.holders.size(); index++) {
                ParagraphEntry current = this.holders.get(index);
                // Entries match by reference, so a paragraph collected twice keeps a single entry,
                // the one with the newer borders.
                if (current.paragraph == holder.paragraph) {
                    break;
                }
            }
            // The old entry is removed before the new one is added, so the list never holds the
            // same paragraph twice.
            if (index < this.holders.size()) {
                this.holders.remove(index);
            }
            NodeUtils.addItem(this.holders, holder);
        }
    }

    final void addTable(Table table, PaddingGroup borders) {
        if (this.table == null) {
            this.table = table;
            this.tableBorders = borders;
        } else if (!this.tableConflict && !table.hasAncestorNode(this.table)) {
            this.tableConflict = true;
        }
    }

    /**
     * Acts only on a 100%-wide table whose own borders are not visible. It is skipped when the
     * first paragraph is framed; otherwise every row's borders go through setBorders.
     */
    private void mergeTable() throws Exception {
        if (this.borders.isVisible()) {
            if (this.table.getPreferredWidth().equals(PreferredWidth.fromPercent(100.0D))) {
                if (!(this.holders.size() > 0 && this.getParagraph(0).isFramed())) {
                    if (!this.tableBorders.isVisible()) {
                        int rowIndex = 0;
                        for (/*NOP*/; rowIndex < this.table.getRows().getCount(); rowIndex++) {
                            Row row = this.table.getRows().get(rowIndex);
                            // Each row's border set receives this level's borders through
                            // setBorders; the table object itself is not changed.
                            this.borders.setBorders(row.getRowFormat().getBorders());
                        }
                    }
                }
            }
        }
        return;
    }

    private void mergeSingleParagraph() throws Exception {
        Paragraph paragraph = this.getParagraph(0);
        PaddingGroup holderContext;
        // The paragraph takes this level's borders only when its own collected borders are
        // invisible, and an empty paragraph still qualifies when no table conflict was seen.
        // setBorders writes the merged values into the format, then readBorders reads them back
        // from it.
        if (!(holderContext = this.getBorders(0)).isVisible() && (paragraph.getChildNodes().getCount() > 0 || !this.tableConflict)) {
            this.borders.setBorders(paragraph.getParagraphFormat().getBorders());
            this.borders.readBorders(paragraph.getParagraphFormat().getBorders());
        }
        // Forwarding lets an outer level merge this paragraph again, now with this level's border
        // set as its borders.
        if (this.parent != null) {
            this.parent.collect((CompositeNode) paragraph, this.borders);
        }
    }

    private void mergeParagraphRun() throws Exception {
        if (this.borders.isVisible()) {
            Paragraph firstParagraph = this.getParagraph(0);
            PaddingGroup firstContext = this.getBorders(0);
            PaddingGroup lastContext = this.getBorders(this.holders.size() - 1);
            boolean visibleBottom = firstContext.bottom.isVisible();
            double topSpacing = firstContext.top.getWidth();
            double bottomSpacing = lastContext.bottom.getWidth();
            // With the first entry's top width 4 and bottom width 10, a visible bottom gives gap
            // 10 - 4 = 6, so inner entries must have top 4 and bottom 6 + 4 = 10; an invisible
            // bottom gives gap 10.
            double gap = !visibleBottom ? firstContext.bottom.getWidth() : firstContext.bottom.getWidth() - topSpacing;
            // refBorder stays null when the first bottom is invisible; every later use of it is
            // guarded by visibleBottom.
            BorderDescriptor refBorder = visibleBottom ? firstContext.bottom : null;
            boolean success = true;

            // Criteria #1. Conjucted paragraphs are always immediate siblings.
            for (int index = 0; success && index < this.holders.size(); ++index) {
                // Holders must be in document order: each paragraph's next non-markup sibling has
                // to be the next entry, so a reordered or gapped run fails.
                success = index == this.holders.size() - 1 || this.getParagraph(index).getNextNonMarkupSibling() == this.getParagraph(index + 1);
            }
            if (!success) {
                return;
            }

            // Criteria #2. List formatting of paragraph run is consistent.
            for (int index = 1; success && index < this.holders.size(); ++index) {
                Paragraph paragraph = this.getParagraph(index);
                // Every entry must share the first paragraph's list id and list level.
                success = paragraph.getListFormat().getListId() == firstParagraph.getListFormat().getListId() && paragraph.getListFormat().getListLevel() == firstParagraph.getListFormat().getListLevel();
            }
            if (!success) {
                return;
            }

            // Criteria #3. Borders are consistent along the paragraph run.
            for (int index = 0; success && index < this.holders.size(); ++index) {
                PaddingGroup context;
                // No entry, the first included, may have a visible top, left or right border.
                success = !(context = this.getBorders(index)).top.isVisible() && !context.right.isVisible() && !context.left.isVisible();
                if (success && index != 0) {
                    // Inner entries must repeat the first entry's visible bottom with the same
                    // line style; the last entry is exempt from this test.
                    if (index != this.holders.size() - 1 && visibleBottom) {
                        success = context.bottom.isVisible() && refBorder.getLineStyle() == context.bottom.getLineStyle();
                    }
                    if (success) {
                        double testTop = context.top.getWidth();
                        double testBottom = context.bottom.getWidth();
                        if (index == this.holders.size() - 1) {
                            if (visibleBottom) {
                                success = DoubleUtil.areEqual(testTop, topSpacing);
                            }
                            // bottomSpacing is the last entry's own bottom width, so this term
                            // compares that width with itself; with a visible bottom the top width
                            // is what really decides.
                            success = DoubleUtil.areEqual(testBottom, bottomSpacing) && success;
                        } else if (!visibleBottom) {
                            success = DoubleUtil.areEqual(testBottom, gap);
                        } else {
                            success = DoubleUtil.areEqual(testTop, topSpacing);
                            success = DoubleUtil.areEqual(testBottom, gap + topSpacing) && success;
                        }
                    }
                }
            }
            // A failed check leaves every paragraph format unchanged, since edits only start
            // below, so the run is merged in full or not at all.
            if (!success) {
                return;
            }

            // After all checks were successful, shift distances now
            for (int index = 0; index < this.holders.size(); ++index) {
                ParagraphFormat format = this.getParagraph(index).getParagraphFormat();
                if (visibleBottom) {
                    // The first entry's visible bottom style is copied onto each paragraph's
                    // horizontal border, whose distance becomes topSpacing.
                    refBorder.copyBorderStyle(format.getBorders().getHorizontal());
                    format.getBorders().getHorizontal().setDistanceUnchecked(topSpacing);
                }

                // setBorders runs before the distance writes, so the top and bottom distances set
                // next are the ones each paragraph keeps.
                this.borders.setBorders(format.getBorders());
                format.getBorders().getTop().setDistanceUnchecked(topSpacing);
                format.getBorders().getBottom().setDistanceUnchecked(bottomSpacing);
            }
        }
        return;
    }

    private Paragraph getParagraph(int index) {
        return this.holders.get(index).paragraph;
    }

    private PaddingGroup getBorders(int index) {
        return this.holders.get(index).context;
    }

    /**
     * Border set of this level, tested by collect and written by the merge methods.
     */
    private PaddingGroup borders;
    private BorderMerger parent;
    /**
     * Paragraph entries in collection order, one per paragraph instance.
     */
    private ArrayList<ParagraphEntry> holders;
    private Table table;
    /**
     * Borders passed with the held table; mergeTable writes rows only when these are invisible.
     */
    private PaddingGroup tableBorders;
    /**
     * Set when a table not nested in the held one is collected; it sends flush to the paragraph
     * entries instead.
     */
    private boolean tableConflict;
}
