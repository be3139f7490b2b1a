/*
 * Holds connector settings read from a string map: source and destination node ids, two arrow
 * styles, a dimension code, a routing code and two lists of connection points. load overwrites
 * only the fields whose keys are present, so absent keys keep the field defaults.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

final class ConnectorProps {
    /**
     * 加载格式.
     */
    public final void load(OrderedMap<String> d) {
        if (d.containsKey("srcNode")) {
            this.srcNode = d.get("srcNode");
        }
        if (d.containsKey("dstNode")) {
            this.dstNode = d.get("dstNode");
        }
        if (d.containsKey("begSty")) {
            this.begSty = Alignments.parseArrowStyle(d.get("begSty"));
        }
        if (d.containsKey("endSty")) {
            this.endSty = Alignments.parseArrowStyle(d.get("endSty"));
        }
        if (d.containsKey("dim")) {
            this.dim = Alignments.parseDimension(d.get("dim"));
        }
        if (d.containsKey("connRout")) {
            this.connRout = Alignments.parseConnectorRouting(d.get("connRout"));
        }
        addPoints(d, "begPts", this.begPts);
        addPoints(d, "endPts", this.endPts);
        Alignment.load(d);
    }

    /**
     * Splits the value on spaces and parses each piece. When the key is absent or
     * StringUtil2.isNotEmpty rejects its text, the four default codes 5, 8, 6, 1 are appended
     * instead. Either way the list only grows, so a second load adds a second set of points.
     */
    private static void addPoints(OrderedMap<String> d, String key, ArrayList<Integer> points) {
        if (d.containsKey(key) && StringUtil2.isNotEmpty(d.get(key))) {
            String[] parts = MessageFormatter.split(d.get(key), ' ');
            for (String part : parts) {
                NodeUtils.add(points, Alignments.parseConnectionPoint(part));
            }
        } else {
            NodeUtils.add(points, 5);
            NodeUtils.add(points, 8);
            NodeUtils.add(points, 6);
            NodeUtils.add(points, 1);
        }
    }

    /**
     * 起点节点标识.
     */
    public final String getSrcNode() {
        return this.srcNode;
    }

    private String srcNode = "";

    /**
     * 终点节点标识.
     */
    public final String getDstNode() {
        return this.dstNode;
    }

    private String dstNode = "";

    public final ArrayList<Integer> getBegPts() {
        return this.begPts;
    }

    private ArrayList<Integer> begPts = new ArrayList<Integer>();

    public final ArrayList<Integer> getEndPts() {
        return this.endPts;
    }

    private ArrayList<Integer> endPts = new ArrayList<Integer>();

    /**
     * 箭头样式.
     */
    private int begSty = 2;

    public final int getConnRout() {
        return this.connRout;
    }

    private int connRout = 3;

    /**
     * 箭头样式
     */
    private int endSty = 0;

    private int dim = 1;

    /**
     * True only when begSty is 0. Its default of 2 makes this false, while endSty's default of 0
     * makes isEndStyNone true until a key changes it.
     */
    public final boolean isBegStyNone() {
        return isZero(this.begSty);
    }

    public final boolean isEndStyNone() {
        return isZero(this.endSty);
    }

    /**
     * dim starts at 1, so this is false unless a dim key parses to 0.
     */
    public final boolean isDimZero() {
        return this.dim == 0;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }
}
