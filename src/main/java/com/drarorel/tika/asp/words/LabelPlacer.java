/*
 * Spreads apart pie data labels that overlap. Labels are keyed by mid angle and read by position,
 * and positions wrap, so the list acts as a ring. collectRuns groups consecutive labels that
 * overlap their neighbour and stay in one quadrant into runs. placeRuns then starts at each run's
 * centre and pushes labels outward both ways, placing each one just beyond the union of those
 * already placed. propagate carries on past the run while the next label still overlaps. Only
 * labels whose isPositionOverridden returns true are moved, and those get leader lines.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class LabelPlacer 
{
    private com.drarorel.tika.asp.words.internal.IntKeyMap<DataLabelLayout> entries;

    private LabelPlacer(ArrayList<DataLabelLayout> labels) 
    {
        entries = buildSortedMap(labels);
    }

    static void apply(ArrayList<DataLabelLayout> labels) 
    {
        if (labels == null || labels.size() == 0)
            return;

        LabelPlacer tmp;
        tmp = new LabelPlacer(labels);
        tmp.placeAll();
    }

    private void placeAll() 
    {
        ArrayList<Run2> runs;

        if ((runs = findRunStart()) == null)
            return;

        placeRuns(runs);
    }

    private ArrayList<Run2> findRunStart()
    {
        if (entries.getCount()==0)
            return null;

        int index;
        // Scanning starts at the first label that does not overlap its predecessor, so a run is
        // not split where the ring wraps. The result is 0 when every adjacent pair overlaps or
        // there is only one label.
        index = findFirstChange();

        return collectRuns(index);
    }

    private ArrayList<Run2> collectRuns(int index)
    {
        double angle, angle2;

        int t, start, quadrant, quadrant2, count;
        DataLabelLayout left, right;

        ArrayList<Run2> runs;
        runs = new ArrayList<Run2>();

        // With no such break, scanning starts at the first quadrant change instead, which is again
        // 0 when all labels share one quadrant.
        start = index = (index == 0 ? findQuadrantBreak() : index);
        angle = getAngle(start);

        quadrant = quadrantOf(angle, true);
        count = 0;
        left = getLabel(index);

        for (int i = 1; i < entries.getCount(); i++) 
        {
            t = wrapIndex(index + i);

            angle2 = getAngle(t);
            quadrant2 = quadrantOf(angle2, true);
            right = getLabel(t);

            // A run ends at a label that no longer overlaps the previous one or that enters
            // another quadrant. A run covers count + 1 labels; e.g. labels 2, 3 and 4 chained by
            // overlaps give Run2(2, 3). Lone labels form no run.
            if (!overlaps(left, right) || quadrant2 != quadrant) 
            {
                if (count > 0)
                    com.drarorel.tika.asp.words.internal.NodeUtils.add(runs, new Run2(start, count + 1));

                start = t;
                count = 0;
            } 
            else
            {
                count++;
            }

            left = right;
            quadrant = quadrant2;
        }

        if (count > 0)
            com.drarorel.tika.asp.words.internal.NodeUtils.add(runs, new Run2(start, count + 1));

        return runs.size() > 0 ? runs : null;
    }

    private int findFirstChange() 
    {
        DataLabelLayout left, right;

        int index = 0;
        for (int i = 1; i < entries.getCount(); i++) 
        {
            left = getLabel(i - 1);
            right = getLabel(i);

            if (!overlaps(left, right))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    private int findQuadrantBreak() 
    {
        int index = 0;

        double angle;
        angle = getAngle(0);

        int quadrant;
        quadrant = quadrantOf(angle, true);

        int quadrant2;
        for (int i = 0; i < entries.getCount(); i++) 
        {
            angle = getAngle(i);
            quadrant2 = quadrantOf(angle, true);

            if (quadrant2 != quadrant) 
            {
                index = i;
                break;
            }
        }

        return index;
    }

    private void placeRuns(ArrayList<Run2> runs) 
    {
        Run2 run;
        int ln, rn, index;
        com.drarorel.tika.asp.words.internal.RectF anchor;

        for (Run2 tmp : runs) 
        {
            run = tmp;
            index = run.center();
            rn = index;
            // For an even run, rn and ln are the two middle labels; e.g. start 3 and count 4 give
            // centre 5 and ln 4, while count 5 from start 3 gives rn = ln = 5.
            ln = (run.isEvenCount() ? index - 1 : index);
            anchor = alignPair(index, ln, run.isEvenCount());

            // spread labels outward from the center of the run in both directions
            for (int i = 1; i <= (run.count - 1) / 2; i++) 
            {
                // Each step places one more label on each side; with count 5 from start 3, two
                // steps reach 6, 7 and 4, 3, and the anchor grows to the union of all placed
                // bounds.
                rn++;
                com.drarorel.tika.asp.words.internal.RectF tmp2;

                tmp2 = placeLabel(rn, anchor, true);

                ln--;

                anchor = com.drarorel.tika.asp.words.internal.RectF.union(tmp2, placeLabel(ln, anchor, false));
            }

            propagate(rn, anchor, true);
            propagate(ln, anchor, false);

        }
    }

    private com.drarorel.tika.asp.words.internal.RectF alignPair(int li, int ri, boolean even) 
    {
        // For an odd run the middle label stays where it is, and its bounds start the anchor.
        if (!even)
            return getLabel(li).getLabelBounds();

        DataLabelLayout left, right;
        left = getLabel(li);
        right = getLabel(ri);

        if (left.isPositionOverridden() && right.isPositionOverridden())
        {
            com.drarorel.tika.asp.words.internal.RectF avg;
            // When both middle labels may move, they are pushed apart from a zero-size anchor at
            // the centre of their overlap. The zero width and height make placeLabel use a quarter
            // of the leader gap instead of half.
            avg = com.drarorel.tika.asp.words.internal.RectF.intersect(left.getLabelBounds(), right.getLabelBounds());
            float x, y;
            x = avg.getX() + avg.getWidth() / 2.0f;
            y = avg.getY() + avg.getHeight() / 2.0f;
            com.drarorel.tika.asp.words.internal.RectF anchor;
            anchor = new com.drarorel.tika.asp.words.internal.RectF(x, y, 0.0f, 0.0f);
            placeLabel(li, anchor, true);
            placeLabel(ri, anchor, false);
        } 
        else if (left.isPositionOverridden())
        {
            // If only one of the two may move, it is pushed off the other's bounds.
            placeLabel(li, right.getLabelBounds(), true);
        }
        else if (right.isPositionOverridden())
        {
            placeLabel(ri, left.getLabelBounds(), false);
        }

        return com.drarorel.tika.asp.words.internal.RectF.union(left.getLabelBounds(), right.getLabelBounds());
    }

    private void propagate(int index, com.drarorel.tika.asp.words.internal.RectF anchor, boolean forward) 
    {
        for (int i = 1; i < entries.getCount(); i++) 
        {
            // Stops at the first neighbour that does not overlap. The loop bound keeps the walk
            // under one full turn of the ring even when everything overlaps, and getLabel wraps
            // indices past either end.
            if (!overlaps(getLabel(index), getLabel(index + (forward ? 1 : -1))))
                break;

            index = (forward ? index + 1 : index - 1);
            anchor = placeLabel(index, anchor, forward);
        }
    }

    private com.drarorel.tika.asp.words.internal.RectF placeLabel(int index,com.drarorel.tika.asp.words.internal.RectF anchor, boolean forward)
    {
        double angle;
        if ((getLabel(index)).isPositionOverridden()) 
        {
            angle = getAngle(index);

            int quadrant;
            quadrant = quadrantOf(angle, forward);

            float x = 0.0f, y = 0.0f;

            float leader;
            leader = (getLabel(index)).leaderGap() / (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(anchor.getWidth()) ? 4 : 2);

            float leader2;
            leader2 = (getLabel(index)).leaderGap() / (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(anchor.getHeight()) ? 4 : 2);

            // The quadrant picks one axis and one edge. 0 sets the label's right edge at the
            // anchor's left minus the gap, and 1 sets its left edge at the anchor's right plus the
            // gap. 2 sets its bottom at the anchor's top minus the gap, and 3 sets its top at the
            // anchor's bottom plus the gap.
            switch (quadrant) 
            {
                case 0:
                    x = anchor.getX() - (getLabel(index)).getLabelBounds().getRight() - leader;
                    break;
                case 1:
                    x = anchor.getRight() - (getLabel(index)).getLabelBounds().getX() + leader;
                    break;
                case 2:
                    y = anchor.getY() - (getLabel(index)).getLabelBounds().getBottom() - leader2;
                    break;
                case 3:
                    y = anchor.getBottom() - (getLabel(index)).getLabelBounds().getY() + leader2;
                    break;
                default:
                    break;
            }

            (getLabel(index)).translate(x, y);
            (getLabel(index)).setShowLeaderLines(true);
        }
        // Labels that may not move still widen the returned anchor.
        return com.drarorel.tika.asp.words.internal.RectF.union(anchor, (getLabel(index)).getLabelBounds());
    }

    private int wrapIndex(int i) 
    {
        // Maps any index onto 0 to count - 1; e.g. with 5 labels, 7 becomes 2, -1 becomes 4 and -6
        // becomes 4.
        if (Math.abs(i) >= entries.getCount())
            i = i % entries.getCount();

        if (i < 0)
            i += entries.getCount();

        return i;
    }

    private DataLabelLayout getLabel(int i) 
    {
        return entries.getValueAt(wrapIndex(i));
    }

    private double getAngle(int i) 
    {
        i = wrapIndex(i);

        double angle;
        // Dividing the key by 60000 gives back the mid angle in degrees, to within the 1/60000
        // degree lost when the key was truncated.
        angle = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(entries.getKeyAt(i) / 60000.0);

        return angle;
    }

    private static int quadrantOf(double degrees, boolean start) 
    {
        // With start true, angles near 0° give 3, near 90° give 0, near 180° give 2 and near 270°
        // give 1. With start false, 0 swaps with 1 and 2 with 3, so forward and backward placement
        // push to opposite sides.
        if (degrees >= 315.0 || degrees < 45.0) {
            return start ? 3 : 2;
        }
        if (degrees >= 45.0 && degrees < 135.0) {
            return start ? 0 : 1;
        }
        if (degrees >= 135.0 && degrees < 225.0) {
            return start ? 2 : 3;
        }
        return start ? 1 : 0;
    }

    // labels keyed by their normalized mid angle scaled to an integer
    private static com.drarorel.tika.asp.words.internal.IntKeyMap<DataLabelLayout> buildSortedMap(ArrayList<DataLabelLayout> labels)
    {
        com.drarorel.tika.asp.words.internal.IntKeyMap<DataLabelLayout> map;
        map = new com.drarorel.tika.asp.words.internal.IntKeyMap<DataLabelLayout>();

        double angle;
        for (DataLabelLayout tmp : labels) 
        {
            angle = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(tmp.getMidAngle());

            // E.g. 90.5 degrees gives key 5430000; two labels whose scaled angles truncate to the
            // same integer collide on one key.
            map.set((int) (angle * 60000.0), tmp);
        }

        return map;
    }

    private static boolean overlaps(DataLabelLayout left, DataLabelLayout right)
    {
        com.drarorel.tika.asp.words.internal.RectF region;
        region = com.drarorel.tika.asp.words.internal.RectF.intersect(left.getLabelBounds(), right.getLabelBounds());
        return !region.isEmpty();
    }

    static final class Run2 
    {
        private int start;
        public int count;

        public Run2(int index1, int count) 
        {
            this.start = index1;
            this.count = count;
        }

        public final boolean isEvenCount() 
        {
            return count % 2 == 0;
        }

        public final int center() 
        {
            if (isEvenCount())
            {
                return start + count / 2;
            }
            return start + (int) Math.floor(count / 2.0);
        }
    }
}
