/*
 * Computes column widths for a table and writes them to the binding's grid as the target model's
 * min widths. The constructor reads the available width, the requested table width and the
 * fixed-layout flag from the binding. layoutTable then runs assignWidths, which must call
 * measureRows before distributeSlack, because measureRows sets usedWidth, pctWidth and (when there
 * are fixed shares) targetWidth, which distributeSlack reads. assignWidths then picks one strategy
 * by comparing targetWidth and remainingWidth with the sums held in fields and in totalCell. The
 * static lookupWidths and lookupOffset map integer codes to four-value Widths and to an offset.
 */
package tika.words;

import tika.words.internal.MathUtil;

class TableLayout {

    // Codes not listed here fall back on their low byte.
    static Widths lookupWidths(int tableType) {
        // Each call returns a new Widths, so a caller may change its fields without touching
        // others.
        switch (tableType) {
            case 1026:
            case 1029:
            case 1036:
            case 1043:
            case 1044:
            case 1045:
            case 1050:
            case 1053:
            case 1055:
            case 2060:
            case 2067:
            case 4108:
                return new Widths(1417, 1417, 1417, 1417);

            case 1030:
                return new Widths(1134, 1134, 1701, 1701);

            case 1031:
            case 2055:
            case 3079:
            case 4103:
            case 5127:
                return new Widths(1417, 1417, 1417, 1134);

            case 1032:
            case 1037:
            case 2052:
                return new Widths(1800, 1800, 1440, 1440);

            case 1033:
            case 2057:
            case 3081:
            case 4105:
            case 5129:
                return new Widths(1440, 1440, 1440, 1440);

            case 1040:
            case 2064:
                return new Widths(1417, 1134, 1134, 1134);

            case 1041:
                return new Widths(1701, 1701, 1985, 1701);

            case 1046:
            case 2058:
            case 2070:
            case 3082:
            case 11274:
            case 13322:
                return new Widths(1701, 1701, 1417, 1417);

            case 1049:
            case 1092:
                return new Widths(1701, 850, 1134, 1134);

            case 1058:
                return new Widths(1417, 850, 850, 850);

            case 1063:
                return new Widths(1701, 567, 1701, 1134);

            default:
                // Only unlisted codes reach these tests, e.g. 265 & 0xff = 9 selects the all-1440
                // group and 263 & 0xff = 7 the group ending in 1134.
                if ((tableType & 0xff) == 9)
                    return new Widths(1440, 1440, 1440, 1440);
                if ((tableType & 0xff) == 7)
                    return new Widths(1417, 1417, 1417, 1134);
                if ((tableType & 0xff) == 10)
                    return new Widths(1701, 1701, 1417, 1417);

                // Any other code, including 0 and negatives (e.g. -1 & 0xff = 255), gets 1417 for
                // all four.
                return new Widths(1417, 1417, 1417, 1417);
        }
    }

    /**
     * Only 1033 maps to 720; every other code, including those that share its Widths, maps to 708.
     */
    static int lookupOffset(int tableType) {
        switch (tableType) {
            case 1033:
                return 720;

            default:
                return 708;
        }
    }

    /**
     * Mutable holder for four ints in constructor order; any values are accepted unchecked.
     */
    static final class Widths {
        int first, second, third, fourth;

        Widths(int width1, int width2, int width3, int width4) {
            this.first = width1;
            this.second = width2;
            this.third = width3;
            this.fourth = width4;
        }
    }


    /**
     * Input model, read for content widths and flags; measureRows also writes capped fixed widths
     * back into its columns.
     */
    private ColumnModel source;
    /**
     * Output model with one column per source column; its min widths become the grid widths.
     */
    private ColumnModel target;
    private int availableWidth;
    /**
     * Zero means auto (see isAutoTable).
     */
    private int tableWidth;
    /**
     * Set in measureRows when fixed shares exist, otherwise at the end of distributeSlack.
     */
    private int targetWidth;
    /**
     * Set in measureRows and used by distributeSlack as the width that fixed shares divide;
     * distributeSlack's own running total is a local of the same name.
     */
    private int usedWidth;
    /**
     * Part of targetWidth taken by the summed fixed shares; remainingWidth subtracts it.
     */
    private int pctWidth;
    /**
     * Running totals over all columns: fixed share total, content-width sums and summed min
     * widths.
     */
    private ColumnInfo totalCell;
    /**
     * This field and the two below are accumulated in distributeSlack only, over columns without a
     * fixed share.
     */
    private int maxSum;
    private int minSum;
    private int fixedSum;
    /**
     * Set when a fixed column's share is below its max content width; skips applyDelta and makes
     * assignWidths finish with shrinkCells.
     */
    private boolean overflowed;
    private boolean fixedLayout;

    /**
     * Throws if the binding's holder, node or branch is not of the cast types (see
     * readWidthOffset).
     */
    private TableLayout(Binding binding, ColumnModel columns) throws Exception {
        this.source = columns;
        target = ColumnModel.create(columns.getCount());
        availableWidth = readWidthOffset(binding);
        PreferredWidth preferredWidth = binding.getLayoutInfo().getPreferredWidth();
        if (preferredWidth.isAuto()) {
            tableWidth = 0;
        } else {
            if (preferredWidth.isPercent() && preferredWidth.getRawValue() > 0) {
                int layoutWidth = binding.getLayoutInfo().getAvailableWidth();
                // Integer division, e.g. a layout width of 1000 gives 20, added to availableWidth
                // before scaling by the raw value over 5000.
                int extra = layoutWidth / 50;
                tableWidth = MathUtil.proportion((availableWidth + extra) * preferredWidth.getRawValue(), 5000);
            } else {
                // A percent with a raw value of 0 or less also ends here and uses raw points.
                tableWidth = binding.getLayoutInfo().getPreferredWidth().getRawPoints();
            }
        }
        // Max and preferred content widths start at 0 because distributeSlack adds each column's
        // values into them.
        totalCell = ColumnInfo.create();
        totalCell.getContentWidths().setMaxContentWidth(0);
        totalCell.getContentWidths().setPreferredContentWidth(0);

        fixedLayout = binding.getProperties().isFixedLayout();
    }

    /**
     * Entry point; the only output is the grid widths set from target's min widths.
     */
    static void layoutTable(Binding binding, ColumnModel columns) throws Exception {
        TableLayout layout = new TableLayout(binding, columns);
        layout.assignWidths();
        binding.getGridAttr().getWidths().getCount();
        layout.target.getCount();
        binding.getGridAttr().setWidths(layout.target.getMinWidths());
    }

    private void assignWidths() {
        measureRows();
        distributeSlack();

        // When the summed max content widths reach targetWidth, each column simply takes its max
        // content width, and commitLayout reworks it only if needsRetry holds.
        if (targetWidth <= totalCell.getContentWidths().getMaxContentWidth()) {
            copyDefined();
            if (needsRetry()) {
                commitLayout();
            }
            return;
        }

        // The stretch step runs unless maxSum and fixedSum are both zero; shrinkCells still runs
        // after it whenever a fixed column overflowed.
        if (!noUnset()) {
            stretchAuto();
        }

        if (overflowed) {
            shrinkCells();
        }
    }

    /**
     * The sums declared here are locals and leave the fields of the same names untouched.
     */
    private void measureRows() {
        int maxFixedWidth = source.maxFixedWidth();
        int fixedSum = 0;
        int preferredSum = 0;
        int maxSum = 0;
        int minSum = 0;
        for (int i = 0; i < source.getCount(); i++) {
            ColumnInfo column = source.getColumn(i);
            column.getContentWidths().getMaxContentWidth();
            if (!column.hasFixedWidth()) {
                preferredSum += column.getContentWidths().getPreferredContentWidth();
                maxSum += column.getContentWidths().getMaxContentWidth();
                // Auto columns count their preferred content width toward minSum, others their
                // effective max width.
                int width = column.isAuto()
                        ? column.getContentWidths().getPreferredContentWidth()
                        : column.getEffectiveMaxWidth();
                minSum += width;
            } else {
                column.getContentWidths().getMaxContentWidth();
                // fixed shares are capped so that their total stays within 5000
                if (5000 <= fixedSum) {
                    column.setFixedWidth(1);
                } else if (5000 < fixedSum + column.getFixedWidth()) {
                    int rest = 5000 - fixedSum;
                    column.setFixedWidth(rest);
                    fixedSum += rest;
                } else {
                    fixedSum += column.getFixedWidth();
                }
            }
        }
        // Holds the capped total, so it never exceeds 5000.
        totalCell.setFixedWidth(fixedSum);

        if (totalCell.hasFixedWidth()) {
            int width = 0;
            // For an auto table the non-fixed min widths are scaled up by 5000 over the free
            // share, kept at least maxFixedWidth and at most availableWidth; with no free share it
            // uses availableWidth if any non-fixed column has width, else maxFixedWidth.
            if (isAutoTable()) {
                int free = 5000 - totalCell.getFixedWidth();
                if (0 < free) {
                    width = Math.max(maxFixedWidth,
                            MathUtil.proportion(minSum * 5000,
                                    free));
                } else if (0 < minSum) {
                    width = availableWidth;
                } else {
                    width = maxFixedWidth;
                }
                width = Math.min(width, availableWidth);
                targetWidth = width;
            } else {
                this.targetWidth = tableWidth;
            }

            pctWidth = MathUtil.proportion(
                    targetWidth * totalCell.getFixedWidth(),
                    5000);
            // usedWidth becomes targetWidth minus maxSum when the remainder can't hold maxSum
            // (this may go negative), pctWidth when it can't hold preferredSum, the same value as
            // pctWidth when preferredSum is positive, else stays targetWidth.
            usedWidth = targetWidth;
            if (remainingWidth() <= maxSum) {
                usedWidth -= maxSum;
                return;
            }
            if (remainingWidth() <= preferredSum) {
                usedWidth = pctWidth;
                return;
            }
            if (0 < preferredSum) {
                usedWidth = MathUtil.proportion(
                        targetWidth * totalCell.getFixedWidth(),
                        5000);
            }
        }
    }

    /**
     * Part type 16 uses the branch width over 50, 2048 the branch's inner start over 50 (e.g. 9000
     * gives 180), any other the layout base width; the layout offset is then added.
     */
    private static int readWidthOffset(Binding binding)
            throws Exception {
        int baseWidth = 0;
        ElementHolder holder =
                (ElementHolder) binding.getHolder();
        Container container = (Container) holder.getNode();
        BranchNode branch = (BranchNode) container.getBranch();
        switch (branch.getPartType()) {
            case 16:
                baseWidth = branch.getWidth() / 50;
                break;
            case 2048:
                baseWidth = branch.getInnerStart() / 50;
                break;
            default:
                baseWidth = binding.getLayoutInfo().getBaseWidth();
                break;
        }
        return baseWidth + binding.getLayoutInfo().getOffset();
    }

    /**
     * Builds target from source: copies fixed widths and raw extra, adds each column into
     * totalCell, and sets each target min width from its share or content width.
     */
    private void distributeSlack() {
        int[] slacks = new int[source.getCount()];

        int usedWidth = 0;
        int fixedColumnsWidth = 0;
        for (int i = 0; i < source.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            ColumnInfo sourceColumn = source.getColumn(i);
            ColumnSize targetSize = column.getContentWidths();
            ColumnSize sourceSize = sourceColumn.getContentWidths();
            targetSize.setMinContentWidth(sourceSize.getRawExtra());
            column.setFixedWidth(sourceColumn.getFixedWidth());

            totalCell.getContentWidths().setMaxContentWidth(
                    totalCell.getContentWidths().getMaxContentWidth()
                            + sourceColumn.getContentWidths().getMaxContentWidth());
            totalCell.getContentWidths().setRawExtra(
                    totalCell.getContentWidths().getRawExtra()
                            + sourceColumn.getContentWidths().getRawExtra());
            totalCell.getContentWidths().setMinContentWidth(
                    totalCell.getContentWidths().getMinContentWidth()
                            + sourceColumn.getContentWidths().getMinContentWidth());

            if (column.hasFixedWidth()) {
                totalCell.hasFixedWidth();
                // share is rounded by proportion, while slacks keeps the floored value that
                // applyDelta receives.
                int share = MathUtil.proportion(
                        this.usedWidth * column.getFixedWidth(),
                        totalCell.getFixedWidth());
                slacks[i] = MathUtil.proportionFloor(
                        this.usedWidth * column.getFixedWidth(),
                        totalCell.getFixedWidth());
                // A share that does not exceed max content is replaced by the max content width,
                // with no slack, and flags the overflow.
                if ((share > sourceColumn.getContentWidths().getMaxContentWidth())) {
                    column.setMinWidth(share);
                } else {
                    column.setMinWidth(sourceColumn.getContentWidths()
                            .getMaxContentWidth());
                    slacks[i] = 0;
                    overflowed = true;
                }
                fixedColumnsWidth += column.getMinWidth();
            } else {
                // Columns with a min width count their max content in fixedSum; the rest add to
                // minSum and maxSum.
                if (sourceColumn.hasMinWidth()) {
                    column.setMinWidth(sourceColumn.getEffectiveMaxWidth());
                    totalCell.setMinWidth(totalCell.getMinWidth()
                            + sourceColumn.getEffectiveMaxWidth());
                    fixedSum += sourceColumn.getContentWidths()
                            .getMaxContentWidth();
                } else {
                    // With fixed shares present, a plain column takes its max content width,
                    // otherwise its preferred width.
                    column.setMinWidth(totalCell.hasFixedWidth()
                            ? sourceColumn.getContentWidths().getMaxContentWidth()
                            : sourceColumn.getContentWidths().getPreferredContentWidth());
                    minSum += sourceColumn.getContentWidths().getPreferredContentWidth();
                    maxSum += sourceColumn.getContentWidths().getMaxContentWidth();
                }
            }

            usedWidth += column.getMinWidth();

        }

        if (!overflowed) {
            // The delta passed is the fixed columns' total width minus the width the shares were
            // computed from.
            TableGrid.applyDelta(target, slacks, fixedColumnsWidth - this.usedWidth);
        }


        // Without fixed shares, targetWidth is the summed min widths capped by availableWidth for
        // an auto table, or tableWidth otherwise.
        if (!totalCell.hasFixedWidth()) {
            if (isAutoTable()) {
                usedWidth = Math.min(usedWidth, availableWidth);
            } else {
                usedWidth = tableWidth;
            }
            this.targetWidth = usedWidth;
        }
    }

    /**
     * Runs only when needsRetry holds; spreads the gap between summed max and min content widths
     * against availableWidth.
     */
    private void commitLayout() {
        copyPreferred();
        TableGrid.spreadWidth(target,
                totalCell.getContentWidths().getMaxContentWidth() - totalCell.getContentWidths()
                        .getMinContentWidth(), totalCell.getContentWidths().getMinContentWidth(),
                availableWidth, true);
    }

    /**
     * Excess is the summed min widths minus targetWidth, passed with the last index and the count
     * of wider columns.
     */
    private void shrinkCells() {
        int minWidthSum = 0;
        int widerCount = 0;
        boolean wider;
        for (int i = 0; i < target.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            ColumnInfo sourceColumn = source.getColumn(i);
            minWidthSum += column.getMinWidth();
            // Columns with a min width and no fixed share never count as wider.
            if (sourceColumn.hasMinWidth() && !sourceColumn.hasFixedWidth()) {
                wider = false;
            } else {
                wider = column.getMinWidth() > sourceColumn.getContentWidths()
                        .getMaxContentWidth();
            }
            column.getContentWidths().setMinContentWidth(
                    sourceColumn.getContentWidths().getMaxContentWidth());
            // Wider columns keep the source max content set just above; the others take their own
            // min width.
            if (wider) {
                widerCount++;
            } else {
                column.getContentWidths().setMinContentWidth(column.getMinWidth());
            }
        }

        TableGrid.distributeRemainder(target,
                target.getCount() - 1, widerCount,
                minWidthSum - targetWidth);
    }

    /**
     * Four tiers, tested in order, by how much of remainingWidth the summed widths use; the last
     * tier, fillFixed, applies when even maxSum plus fixedSum does not fit.
     */
    private void stretchAuto() {
        if (minSum + totalCell.getMinWidth() < remainingWidth()) {
            int[] flags = collectFlags(true);
            boolean hasMinSum = minSum > 0;
            // With no minSum, the remainder is spread by the summed min widths; otherwise the
            // summed min widths are subtracted and the rest spread by minSum over auto columns.
            if (!hasMinSum) {
                TableGrid.applyCellWidths(target, remainingWidth(),
                        totalCell.getMinWidth(), flags);
            } else {
                int[] autoFlags = collectAutoFlags();
                TableGrid.applyCellWidths(target, remainingWidth()
                                - totalCell.getMinWidth(), minSum,
                        autoFlags);
            }

        } else if (maxSum + totalCell.getMinWidth() < remainingWidth()) {
            // The returned flags are unused here; the two collect calls run for their changes to
            // target columns.
            collectFlags(true);
            resetOuter();
            collectAutoFlags();
            TableGrid.spreadWidth(target, minSum - maxSum,
                    maxSum + totalCell.getMinWidth() + pctWidth, targetWidth,
                    false);

        } else if (maxSum + fixedSum < remainingWidth()) {
            stretchAutoFixed();
            resetOuter();
            collectFlags(false);
            TableGrid.spreadWidth(target, totalCell.getMinWidth() - fixedSum,
                    maxSum + fixedSum + pctWidth, targetWidth, false);

        } else {
            fillFixed();

        }
    }

    /**
     * Flag 1 marks columns left untouched (fixed, or lacking a min width); flag 0 columns get
     * their effective max width as min width and, as min content, either that width or their max
     * content width.
     */
    private int[] collectFlags(boolean useEffectiveWidth) {
        int[] flags = new int[target.getCount()];
        for (int i = 0; i < target.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            ColumnInfo sourceColumn = source.getColumn(i);
            if (sourceColumn.hasFixedWidth() || !sourceColumn.hasMinWidth()) {
                flags[i] = 1;
                continue;
            }

            column.setMinWidth(sourceColumn.getEffectiveMaxWidth());
            column.getContentWidths()
                    .setMinContentWidth(
                            useEffectiveWidth ? sourceColumn.getEffectiveMaxWidth() : sourceColumn
                                    .getContentWidths().getMaxContentWidth());
            flags[i] = 0;
        }
        return flags;
    }

    /**
     * Flag 1 marks non-auto columns; auto columns take preferred content as min width and max
     * content as min content.
     */
    private int[] collectAutoFlags() {
        int[] flags = new int[target.getCount()];
        for (int i = 0; i < target.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            ColumnInfo sourceColumn = source.getColumn(i);
            if (!sourceColumn.isAuto()) {
                flags[i] = 1;
                continue;
            }

            column.setMinWidth(sourceColumn.getContentWidths().getPreferredContentWidth());
            column.getContentWidths().setMinContentWidth(
                    sourceColumn.getContentWidths().getMaxContentWidth());
            flags[i] = 0;
        }
        return flags;
    }

    /**
     * Auto columns take their max content width as both min width and min content width; others
     * are left as they are.
     */
    private void stretchAutoFixed() {
        for (int i = 0; i < target.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            ColumnInfo sourceColumn = source.getColumn(i);
            if (sourceColumn.isAuto()) {
                column.setMinWidth(sourceColumn.getContentWidths().getMaxContentWidth());
                column.getContentWidths().setMinContentWidth(
                        sourceColumn.getContentWidths().getMaxContentWidth());
            }
        }
    }

    /**
     * Restores each target min content width from its source column, undoing earlier changes
     * before commitLayout spreads.
     */
    private void copyPreferred() {
        for (int i = 0; i < target.getCount(); i++) {
            ColumnSize size = target.getColumn(i).getContentWidths();
            size.setMinContentWidth(source.getColumn(i).getContentWidths().getMinContentWidth());
        }
    }

    private void copyDefined() {
        for (int i = 0; i < source.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            column.setMinWidth(source.getColumn(i).getContentWidths().getMaxContentWidth());
        }
    }

    /**
     * Fixed columns take their min width as min content width before the spread.
     */
    private void resetOuter() {
        for (int i = 0; i < target.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            if (column.hasFixedWidth()) {
                column.getContentWidths()
                        .setMinContentWidth(column.getMinWidth());
            }
        }
    }

    /**
     * Columns without a fixed share take their max content width; fixed columns keep the width
     * distributeSlack gave them.
     */
    private void fillFixed() {
        for (int i = 0; i < target.getCount(); i++) {
            ColumnInfo column = target.getColumn(i);
            ColumnInfo sourceColumn = source.getColumn(i);
            if (!sourceColumn.hasFixedWidth()) {
                column.setMinWidth(sourceColumn.getContentWidths().getMaxContentWidth());
            }
        }
    }

    /**
     * Example: targetWidth 8000, availableWidth 9000 and summed max content 9500 give true unless
     * the layout is fixed.
     */
    private boolean needsRetry() {
        return !fixedLayout
                && targetWidth <= availableWidth
                && availableWidth < totalCell.getContentWidths()
                .getMaxContentWidth();
    }

    /**
     * Also true when a non-auto width resolved to 0 raw points.
     */
    private boolean isAutoTable() {
        return tableWidth == 0;
    }

    /**
     * True only when every column has a fixed share or all counted content widths are zero.
     */
    private boolean noUnset() {
        return maxSum + fixedSum == 0;
    }

    /**
     * Width left for non-fixed columns after the fixed shares' part.
     */
    private int remainingWidth() {
        return targetWidth - pctWidth;
    }

}
