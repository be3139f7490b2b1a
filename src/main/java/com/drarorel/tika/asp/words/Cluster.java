package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;

/**
 A cluster is a sequence of one or more glyphs combined into a symbol and formatted in such a way that
 the symbol is clear, neat and pleasant.*/
public class Cluster
{
    public Cluster(int[] codepoints, Glyph[] glyphs)
    {
        // Stores both arrays by reference, not as copies, so later changes a caller makes to them
        // show up in this cluster.
        this.codepoints = codepoints;
        this.glyphs = glyphs;
    }


    /**
     The codepoints this cluster is formed from.*/
    public int[] getCodepoints()
    {
        return codepoints;
    }
    private int[] codepoints;

    public int getCodepointsLength()
    {
        return getCodepoints().length;
    }


    /**
     Glyphs forming this cluster.*/
    public Glyph[] getGlyphs()
    {
        return glyphs;
    }
    private Glyph[] glyphs;

    public float getWidth(int em, float fontSize)
    {
        // The width is the sum of the glyph widths. An empty glyph array gives 0.
        float width = 0 ;
        for (Glyph g : getGlyphs())
        {
            width += g.getWidth(em, fontSize);
        }

        return width;
    }

    /**
     Returns clusters as a regular text. Ligature and other glyph combinations are represented
     as their base characters.*/
    public static String getString(Cluster[] clusters)
    {
        // The capacity is only a hint of one char per cluster. Clusters with several codepoints,
        // such as ligatures, make the builder grow.
        StringBuilder sb = new StringBuilder(clusters.length);
        for (Cluster c : clusters)
        {
            for (int cp : c.getCodepoints())
            {
                NodeUtils.append(sb, StreamUtil.codePointToString(cp));
            }
        }

        return sb.toString();
    }


    /**
     Creates a copy of itself and every subobject.*/
    public Cluster deepClone()
    {
        int[] cps = new int[getCodepoints().length];
        Glyph[] gs = new Glyph[getGlyphs().length];

        System.arraycopy(getCodepoints(), 0, cps, 0, getCodepoints().length);

        // Each glyph is cloned on its own so the copy shares no glyph with this cluster.
        // Codepoints are plain ints, so arraycopy is enough for them.
        for (int i = 0; i < getGlyphs().length; i ++)
             gs[i] = getGlyphs()[i].deepClone();

        return new Cluster(cps, gs);
    }
}
