/*
 * Lays out the widths of a row's cells. The private constructor captures the row's available
 * width, its preferred width and its locked flag. distribute then runs sumCellWidths, which caps
 * percentage shares and picks the target width and the span for percentage cells, and
 * distributeExtra, which seeds targetCells and the totals. It then expands, shrinks or scales the
 * working columns. layoutTable drives this and writes the resulting point widths back into the
 * row's grid. sourceCells is only read, while targetCells and the sums are shared state written by
 * earlier steps and read by later ones, so the step order matters. lookupMetrics and defaultHeight
 * are static tables that map an integer code to four widths or to one height.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * Computes the horizontal layout of cells within a given row.
 */
class CellLayout {
    // Column info as measured for the row.
    private ColumnModel sourceCells;
    // Working copy of columns that we will (potentially) re-lay out
    private ColumnModel targetCells;
    // Available width of the row, derived from its container and indents
    private int baseWidth;
    // Preferred width of the row; 0 when the row width is auto
    private int totalWidth;
    // Width the row is laid out to
    private int targetWidth;
    // Width shared among the percentage-based cells
    private int spanWidth;
    // Reserved width for cells that contain percentage-based widths
    private int reservedSize;
    // Totals over all cells in the row
    private ColumnInfo totalCell;
    // The sum of the maximum content widths of auto-width cells
    private int prefixSum;
    // The sum of the preferred content widths of auto-width cells
    private int minSum;
    // The sum of the maximum content widths of fixed-width cells
    private int fixedSum;
    // true -> a percentage-based cell was widened to its content width
    private boolean overflowed;
    /**
     * Copied from the row settings; when true, isOverflowing returns false, so distribute never
     * takes the scale-down path.
     */
    private boolean lockedLayout;

    /**
     * Listed codes get a fixed set of four widths. For any other code, the low byte picks one of
     * three fallback sets, else all four widths are 1417. Example: 6153 is unlisted, 6153 & 0xff =
     * 9, so it gets 1440 for each width.
     */
    static Metrics lookupMetrics(int classPart) {
        switch (classPart) {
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
                return new Metrics(1417, 1417, 1417, 1417);

            case 1030:
                return new Metrics(1134, 1134, 1701, 1701);

            case 1031:
            case 2055:
            case 3079:
            case 4103:
            case 5127:
                return new Metrics(1417, 1417, 1417, 1134);

            case 1032:
            case 1037:
            case 2052:
                return new Metrics(1800, 1800, 1440, 1440);

            case 1033:
            case 2057:
            case 3081:
            case 4105:
            case 5129:
                return new Metrics(1440, 1440, 1440, 1440);

            case 1040:
            case 2064:
                return new Metrics(1417, 1134, 1134, 1134);

            case 1041:
                return new Metrics(1701, 1701, 1985, 1701);

            case 1046:
            case 2058:
            case 2070:
            case 3082:
            case 11274:
            case 13322:
                return new Metrics(1701, 1701, 1417, 1417);

            case 1049:
            case 1092:
                return new Metrics(1701, 850, 1134, 1134);

            case 1058:
                return new Metrics(1417, 850, 850, 850);

            case 1063:
                return new Metrics(1701, 567, 1701, 1134);

            default:
                // Only unlisted codes reach here, and the low byte decides; a listed code never
                // falls through, even if its low byte matches.
                if ((classPart & 0xff) == 9)
                    return new Metrics(1440, 1440, 1440, 1440);
                if ((classPart & 0xff) == 7)
                    return new Metrics(1417, 1417, 1417, 1134);
                if ((classPart & 0xff) == 10)
                    return new Metrics(1701, 1701, 1417, 1417);

                // Any code whose low byte is not 9, 7 or 10, including zero and negative codes.
                return new Metrics(1417, 1417, 1417, 1417);
        }
    } // end of lookupMetrics

    /**
     * Returns 720 only for 1033; every other value, including zero, gets 708.
     */
    static int defaultHeight(int headerContext) {
        switch (headerContext) {
            case 1033:
                return 720;

            default:
                return 708;
        }
    } // end of defaultHeight

    /**
     * Plain holder of four widths, filled in constructor-argument order; the fields are
     * package-visible and not final.
     */
    static final class Metrics {
        Metrics(int widthFirst, int widthSecond,
                int widthThird, int widthFourth) {
            this.widthFirst = widthFirst;
            this.widthSecond = widthSecond;
            this.widthThird = widthThird;
            this.widthFourth = widthFourth;
        }

        int widthFirst;
        int widthSecond;
        int widthThird;
        int widthFourth;
    } // end of class Metrics

    /**
     * baseWidth must be computed before the preferred width, because a percentage preferred width
     * is scaled from it. A percentage with a raw value of zero falls through to the points branch.
     * Example: raw 2500, baseWidth 9000, total width 50000 gives 2500 * (9000 + 1000) / 5000 =
     * 5000.
     */
    private CellLayout(Column row, ColumnModel columnWidths) throws Exception {
        sourceCells = columnWidths;
        targetCells = ColumnModel.createColumns(sourceCells.getCount());

        baseWidth = computeBaseWidth(row);
        PreferredWidth preferred = row.getProperties().getPreferredWidth();
        if (preferred.isAuto())
            this.totalWidth = 0;
        else if (preferred.isPercent() && (preferred.getRawValue() > 0)) {
            int maxWidth = row.getProperties().getTotalWidth();
            this.totalWidth = DoubleUtil.divideRounded(
                    preferred.getRawValue() * (baseWidth + (maxWidth / 50)), 5000);
        } else
            this.totalWidth = row.getProperties().getPreferredWidth().getPointsValue();

        this.totalCell = ColumnInfo.create();

        // These totals must start at zero because distributeExtra adds every source column into
        // them.
        totalCell.getContentWidths().setMaxContentWidth(0);
        totalCell.getContentWidths().setPreferredContentWidth(0);

        this.lockedLayout = row.getSettings().isLocked();
    } // end of constructor

    /**
     * Entry point that builds the layout, runs the whole distribution and then replaces the row's
     * grid width list with the working columns' point widths. Exceptions from computeBaseWidth
     * propagate to the caller.
     */
    static void layoutTable(Column row, ColumnModel columnWidths) throws Exception {
        CellLayout layout = new CellLayout(row, columnWidths);
        layout.distribute();

        row.getGridAttr().getWidthList().getCount();
        layout.targetCells.getCount();

        row.getGridAttr().setWidthList(layout.targetCells.toPointWidths());
    } // end layout

    /**
     * sumCellWidths must run first: distributeExtra reads spanWidth and the capped percentage
     * total that it sets. If the target is wider than all max content widths together, the cells
     * grow, unless no auto or fixed content exists. If a percentage cell was widened, they are
     * then shrunk back to the target. Otherwise each cell takes its max content width, and is
     * scaled only when an unlocked row's content exceeds baseWidth.
     */
    private void distribute() {
        sumCellWidths();
        distributeExtra();

        if (targetWidth > totalCell.getContentWidths().getMaxContentWidth()) {
            if (!isEmptySpan())
                expandCells();
            if (overflowed)
                shrinkCells();
        } else {
            copySourceWidths();
            if (isOverflowing())
                applyWidths();
        }
    } // end of distribute

    /**
     * Percentage shares are summed against a ceiling of 5000, the value the code treats as the
     * whole row. Example: shares 3000 and 3000 leave the second trimmed to 2000, for a total of
     * 5000. A third percentage cell is set to 1 and not added. Non-percentage cells feed
     * prevPercent (preferred content), minTotal (max content) and fConstTotal (preferred content
     * if auto, maximum width otherwise).
     */
    private void sumCellWidths() {
        int percentWidth = 0;
        int i;

        int minRemainder = sourceCells.computeMaxPercentWidth();
        int prevPercent = 0;
        int minTotal = 0;      // sum of maximum content widths of non-percentage cells
        int fConstTotal = 0;   // sum of fixed or preferred widths of non-percentage cells
        for (i = 0; i < sourceCells.getCount(); ++ i) {
            ColumnInfo cell = sourceCells.getColumn(i);

            int pWidth2 = cell.getContentWidths().getMaxContentWidth();
            if (!cell.hasPercentWidth()) {
                prevPercent += cell.getContentWidths().getPreferredContentWidth();
                minTotal += cell.getContentWidths().getMaxContentWidth();

                int width;
                if (cell.isAuto())
                    width = cell.getContentWidths().getPreferredContentWidth();
                else
                    width = cell.getMaximumWidth();

                fConstTotal += width;
            } else {
                pWidth2 = cell.getContentWidths().getMaxContentWidth();
                if (5000 <= percentWidth)
                    cell.setPercentWidth(1);
                else {
                    // Trims a share that would cross the ceiling to the part that is left, and
                    // writes it back to the source cell.
                    if ((5000 < (percentWidth + cell.getPercentWidth())))
                        cell.setPercentWidth((pWidth2 = 5000 - percentWidth));
                    else
                        pWidth2 = cell.getPercentWidth();
                    percentWidth += pWidth2;
                }
            }
        } // for
        totalCell.setPercentWidth(percentWidth);
        // targetWidth and spanWidth are set here only when some percentage share exists; otherwise
        // distributeExtra sets targetWidth.
        if (totalCell.hasPercentWidth()) {
            if (isAutoWidth()) {
                // For an auto-width row, this finds a width in which the non-percentage cells fill
                // the share left over. Example: fConstTotal 2000 with 3000 taken gives 2000 * 5000
                // / 2000 = 5000; the larger of that and the column model's value is then capped by
                // baseWidth. When no share is left but fixed content exists, the whole baseWidth
                // is used.
                int remainingPercent = 5000 - totalCell.getPercentWidth();
                if (0 < remainingPercent)
                    minRemainder = Math.max(minRemainder, DoubleUtil.divideRounded(fConstTotal * 5000, remainingPercent));
                else if (0 < fConstTotal)
                    minRemainder = baseWidth;

                targetWidth = Math.min(minRemainder, baseWidth);
            } else {
                targetWidth = totalWidth;
            }
            // The width held for percentage cells. Example: target 6000 at a total share of 2500
            // gives 3000.
            reservedSize = DoubleUtil.divideRounded(targetWidth * totalCell.getPercentWidth(), 5000);
            spanWidth
                    = targetWidth;
            // The span for percentage cells depends on what the rest of the row needs. If the
            // width left after reserving cannot exceed the max content of the other cells, the
            // span is the target minus that content. If it cannot exceed their preferred content,
            // the span is the reserved size. If they have any preferred content, the span is again
            // the reserved size. If they have none, the span stays the full target.
            if (remainingWidth() <= minTotal) {
                spanWidth
                        -= minTotal;
            } else if (remainingWidth() <= prevPercent) {
                spanWidth
                        = reservedSize;
            } else if (prevPercent > 0) {
                spanWidth
                        = DoubleUtil.divideRounded(targetWidth * totalCell.getPercentWidth(), 5000);
            }
        }
    } // end of sumCellWidths

    /**
     * The casts assume the row head is a RowBox whose first child is a BoxLayout; other types
     * raise ClassCastException. Part type 16 uses the container width / 50, 2048 uses its height /
     * 50, and any other type uses the left indent; the right indent is added in every case.
     * Example: width 450000 and right indent 0 give 9000.
     */
    private static int computeBaseWidth(Column row) throws Exception {
        RowBox rowBox = (RowBox) row.getHead();
        BoxLayout header = (BoxLayout) rowBox.getFirstChild();
        ContainerNode cellBox = header.getContainer();
        int baseWidth;
        switch (cellBox.getPartType()) {
            case 16:
                baseWidth = cellBox.getWidth() / 50;
                break;
            case 2048:
                baseWidth = cellBox.getHeight() / 50;
                break;
            default:
                baseWidth = row.getProperties().getLeftIndent();
                break;
        }
        return baseWidth + row.getProperties().getRightIndent();
    } // end of computeBaseWidth()

    /**
     * Seeds each working cell with its source's share and uses the source's base width as its
     * minimum, while summing max, base and min content into totalCell. Percentage cells get their
     * part of spanWidth, fixed-point cells their maximum width, and auto cells max content when
     * percentages exist, else preferred content.
     */
    private void distributeExtra() {
        int totalPoints;
        int percentPoints = 0;
        int i;
        totalPoints = 0;
        int[] ratios = new int[sourceCells.getCount()];
        for (i = 0; i < sourceCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);
            cell.getContentWidths().setMinContentWidth(src.getContentWidths().getBaseWidth());
            cell.setPercentWidth(src.getPercentWidth());
            totalCell.getContentWidths().setMaxContentWidth(totalCell.getContentWidths().getMaxContentWidth() + src.getContentWidths().getMaxContentWidth());
            totalCell.getContentWidths().setBaseWidth(totalCell.getContentWidths().getBaseWidth() + src.getContentWidths().getBaseWidth());
            totalCell.getContentWidths().setMinContentWidth(totalCell.getContentWidths().getMinContentWidth() + src.getContentWidths().getMinContentWidth());
            if (cell.hasPercentWidth()) {
                int width;
                boolean percentOverflow;
                if (totalCell.hasPercentWidth())
                    width = spanWidth * cell.getPercentWidth();
                else
                    width = spanWidth * cell.getPercentWidth();
                // Example: span 3000, cell share 2500 of a total 2500 gives 3000. If the cell's
                // max content is 3500, the cell is raised to 3500, its ratio is cleared and
                // overflowed is set.
                width = DoubleUtil.divideRounded(width, totalCell.getPercentWidth());
                // Floor of the same share, kept as the cell's weight for distributeRemainder.
                ratios[i] = DoubleUtil.floorDivide(spanWidth * cell.getPercentWidth(), totalCell.getPercentWidth());
                if ((percentOverflow = width > src.getContentWidths().getMaxContentWidth()))
                    width = width;
                else
                    width = src.getContentWidths().getMaxContentWidth();
                cell.setPointWidth(width);

                // NOTE:
                // if the width of this cell gets bumped up to its minimum,
                // we need to stop considering it when we distribute the
                // remaining cell width.
                if (!percentOverflow) {
                    ratios[i] = 0;
                    overflowed = true;
                }
                percentPoints += cell.getPointWidth();
            } else if (src.hasPointWidth()) {
                cell.setPointWidth(src.getMaximumWidth());
                totalCell.setPointWidth(totalCell.getPointWidth() + src.getMaximumWidth());
                fixedSum += src.getContentWidths().getMaxContentWidth();
            } else {
                int width;
                if (totalCell.hasPercentWidth())
                    width = src.getContentWidths().getMaxContentWidth();
                else
                    width = src.getContentWidths().getPreferredContentWidth();

                cell.setPointWidth(width);
                minSum += src.getContentWidths().getPreferredContentWidth();
                prefixSum += src.getContentWidths().getMaxContentWidth();
            }

            totalPoints += cell.getPointWidth();
        } // for
        // Skipped once any percentage cell was widened to its content; shrinkCells handles that
        // case later.
        if (!overflowed) {
            int spare = percentPoints - spanWidth;
            TableGridCalculator.distributeRemainder(targetCells, ratios, spare);
        }

        // Without percentages the target is set here. An auto row takes the sum of the seeded
        // widths, capped by baseWidth. Example: 12000 against baseWidth 9000 gives 9000.
        if (!totalCell.hasPercentWidth()) {
            int width;
            if (isAutoWidth())
                width = Math.min(totalPoints, baseWidth);
            else
                width = totalWidth;
            targetWidth = width;
        }
    } // end of distributeExtra

    /**
     * Restores each cell's minimum from its source's min content width. It then scales with the
     * range between the total max and the total min content, bounded by baseWidth.
     */
    private void applyWidths() {
        copyPreferredWidths();
        int start = totalCell.getContentWidths().getMaxContentWidth() -
                totalCell.getContentWidths().getMinContentWidth();
        TableGridCalculator.scaleColumns(targetCells,
                start, totalCell.getContentWidths().getMinContentWidth(), baseWidth, true);
    } // end of applyWidths()

    /**
     * Auto or percentage cells wider than their max content are counted as able to give width
     * back, and their minimum stays at that content. Every other cell is pinned at its current
     * width. The excess of the summed widths over targetWidth is handed to spreadRemainder.
     */
    private void shrinkCells() {
        int i;
        int overflowCount = 0;
        int totalPoints = 0;
        for (i = 0; i < targetCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);
            boolean remainderOverflow = false;
            totalPoints += cell.getPointWidth();
            if ((!src.hasPointWidth()) || src.hasPercentWidth())
                remainderOverflow = cell.getPointWidth() > src.getContentWidths().getMaxContentWidth();

            cell.getContentWidths().setMinContentWidth(src.getContentWidths().getMaxContentWidth());
            if (remainderOverflow) {
                overflowCount += 1;
            } else {
                cell.getContentWidths().setMinContentWidth(cell.getPointWidth());
            }
        }
        int difference = totalPoints - targetWidth;
        int lastIndex = targetCells.getCount() - 1;
        TableGridCalculator.spreadRemainder(targetCells, lastIndex, overflowCount, difference);
    } // end of shrinkCells

    /**
     * The branch is chosen by the width left after reserving for percentages, tested from the
     * smallest demand up. First: auto preferred content plus fixed widths fit. Second: auto max
     * content plus fixed widths fit. Third: auto max content plus fixed max content fit. Failing
     * all three, non-percentage cells just take their max content.
     */
    private void expandCells() {
        if ((minSum + totalCell.getPointWidth()) < remainingWidth()) {
            int[] fixedFlags = captureFixedFlags(true);
            // singleColumn is true whenever minSum is positive. With no auto preferred content,
            // the whole remaining width is applied over the flagged cells. Otherwise only the
            // width beyond the fixed cells is spread, weighted by minSum.
            boolean singleColumn
                    = minSum > 0;
            if (!singleColumn) {
                int spareWidth
                        = remainingWidth();
                TableGridCalculator.applyIntWidths(
                        targetCells, spareWidth, totalCell.getPointWidth(), fixedFlags);
            } else {
                int[] autoFlags = captureAutoFlags();
                TableGridCalculator.applyIntWidths(targetCells,
                        remainingWidth() - totalCell.getPointWidth(), minSum, autoFlags);
            }
        } else if ((prefixSum + totalCell.getPointWidth()) < remainingWidth()) {
            // The returned flags are discarded; the call is made for its side effect of setting
            // fixed cells to their maximum width.
            captureFixedFlags(true);
            fixAutoCells();
            // Called for its side effect only: auto cells drop back to preferred width, with max
            // content as their minimum.
            captureAutoFlags();
            int spareWidth = prefixSum + totalCell.getPointWidth()
                    + reservedSize;
            TableGridCalculator.scaleColumns(targetCells, minSum - prefixSum, spareWidth, targetWidth, false);
        } else if ((prefixSum + fixedSum) < remainingWidth()) {
            // Auto cells start at their max content, and percentage cells are then pinned before
            // fixed cells are reset.
            distributeBoth();
            fixAutoCells();
            captureFixedFlags(false);
            int spareWidth = prefixSum + fixedSum +
                    reservedSize;
            int colSpan = totalCell.getPointWidth()
                    - fixedSum;
            TableGridCalculator.scaleColumns(targetCells, colSpan, spareWidth, targetWidth, false);
        } else
            assignFixedWidths();
    } // end of expandCells

    /**
     * Flags a cell 1 when it has a percentage or no point width. Otherwise it flags the cell 0 and
     * sets it to its maximum width. compress chooses whether that cell's minimum is its maximum
     * width or only its max content.
     */
    private int[] captureFixedFlags(boolean compress) {
        int[] fixedFlags = new int[targetCells.getCount()];

        for (int i = 0; i < targetCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);

            if (src.hasPercentWidth() || (!src.hasPointWidth())) {
                fixedFlags[i] = 1;
            } else {
                cell.setPointWidth(src.getMaximumWidth());
                cell.getContentWidths().setMinContentWidth(compress ? src.getMaximumWidth() : src.getContentWidths().getMaxContentWidth());
                fixedFlags[i] = 0;
            }
        } // for

        return fixedFlags;
    } // end of captureFixedFlags

    /**
     * Here 0 marks an auto cell, which is reset to its preferred content with its max content as
     * the minimum; every other cell is flagged 1.
     */
    private int[] captureAutoFlags() {
        int[] autoFlags = new int[targetCells.getCount()];

        for (int i = 0; i < targetCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);

            if (src.isAuto()) {
                cell.setPointWidth(src.getContentWidths().getPreferredContentWidth());
                cell.getContentWidths().setMinContentWidth(src.getContentWidths().getMaxContentWidth());
                autoFlags[i] = 0;
            } else
                autoFlags[i] = 1;
        } // for

        return autoFlags;
    } // end of captureAutoFlags()

    /**
     * Sets every auto cell's width and minimum to its max content, so scaling cannot take it below
     * that content.
     */
    private void distributeBoth() {
        for (int i = 0; i < targetCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);

            if (src.isAuto()) {
                cell.setPointWidth(src.getContentWidths().getMaxContentWidth());
                cell.getContentWidths().setMinContentWidth(src.getContentWidths().getMaxContentWidth());
            }
        }
    } // end of distributeBoth

    /**
     * Copies the source min content width over the base-width minimum that distributeExtra set.
     */
    private void copyPreferredWidths() {
        for (int i = 0; i < targetCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);
            cell.getContentWidths().setMinContentWidth(src.getContentWidths().getMinContentWidth());
        }
    } // end of copyPreferredWidths

    /**
     * Sets each cell to the maximum content width of its source column
     */
    private void copySourceWidths() {
        // Replaces the widths set by distributeExtra; minimums are left as distributeExtra set
        // them.
        for (int i = 0; i < sourceCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);
            cell.setPointWidth(src.getContentWidths().getMaxContentWidth());
        }
    } // end of copySourceWidths()

    /**
     * Pins every percentage cell by making its current width its minimum; other cells are
     * untouched.
     */
    private void fixAutoCells() {
        for (int i = 0; i < targetCells.getCount(); ++ i) {
            ColumnInfo cell;
            if ((cell = targetCells.getColumn(i)).hasPercentWidth())
                cell.getContentWidths().setMinContentWidth(cell.getPointWidth());
        }
    } // end of fixAutoCells

    /**
     * Percentage cells keep the widths distributeExtra gave them.
     */
    private void assignFixedWidths() {
        for (int i = 0; i < targetCells.getCount(); ++ i) {
            ColumnInfo cell = targetCells.getColumn(i);
            ColumnInfo src = sourceCells.getColumn(i);

            if (!src.hasPercentWidth())
                cell.setPointWidth(src.getContentWidths().getMaxContentWidth());
        }
    } // end of assignFixedWidths

    /**
     * True only for an unlocked row whose target fits within baseWidth while its total max content
     * does not.
     */
    private boolean isOverflowing() {
        return (!lockedLayout) &&
                (targetWidth <= baseWidth) &&
                (baseWidth < totalCell.getContentWidths().getMaxContentWidth());
    } // end of isOverflowing()

    /**
     * A points width of zero also counts as auto, as does a percentage whose raw value is zero,
     * since that falls through to the points branch.
     */
    private boolean isAutoWidth() {
        return (totalWidth == 0);
    } // end of isAutoWidth()

    /**
     * True when no auto or fixed cell has any max content, so only percentage cells could take
     * extra width.
     */
    private boolean isEmptySpan() {
        return (prefixSum + fixedSum) == 0;
    } // end of isEmptySpan()

    /**
     * reservedSize stays 0 unless percentages exist, so without them this is the full target.
     */
    private int remainingWidth() {
        return targetWidth - reservedSize;
    }

} // end of class CellLayout
