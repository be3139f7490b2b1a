/*
 * Holds one tab stop's alignment, leader, position and a flag for default stops. Both constructors
 * pass the position through twipsToPoints, and the getters only read the stored values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TabStopValue
{
    private int alignment;
    private double position;
    private int leader;
    private boolean defaultStop;

    TabStopValue(TabStop stop)
    {
        this.position = twipsToPoints(stop.getPosition());
        this.alignment = stop.getAlignment();
        this.leader = stop.getLeader();
        this.defaultStop = false;
    }

    /**
     * Builds a default stop from a bare position, with alignment and leader 0.
     */
    TabStopValue(double position)
    {
        this.position = twipsToPoints(position);
        this.alignment = 0;
        this.leader = 0;
        this.defaultStop = true;
    }

    final int getAlignment()
    {
        return alignment;
    }

    final double getPosition()
    {
        return position;
    }

    final int getLeader()
    {
        return leader;
    }

    final boolean isDefaultStop()
    {
        return defaultStop;
    }

    /**
     * Converts with NodeUtils.pointsToTwips, narrows through DoubleUtil.toShort, then divides by
     * 20.0, so an intermediate value of 725 is stored as 36.25.
     */
    private static double twipsToPoints(double position)
    {
        int positionMillis;

        positionMillis = NodeUtils.pointsToTwips(position);

        return DoubleUtil.toShort(positionMillis) / 20.0;
    }
}
