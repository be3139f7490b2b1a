/*
 * Pairs a run of codepoints with the glyphs that render them. It sums glyph widths for layout and
 * rebuilds text from a sequence of clusters, and deepClone gives a copy whose arrays are not
 * shared with the original.
 */
package tika.words;

public class Cluster { 
	/**
	 * Both arrays are stored as given, so the getters hand back the caller's own arrays.
	 */
	public Cluster(int[] codepoints, Glyph[] glyphs) { 
		this.codepoints = codepoints; 
		this.glyphs = glyphs; 
	} 
 
	public int[] getCodepoints() { 
		return codepoints; 
	} 
	private int[] codepoints; 
 
	public int getCodepointsLength() {
		return getCodepoints().length;
	}
 
	public Glyph[] getGlyphs() { 
		return glyphs; 
	} 
	private Glyph[] glyphs; 
 
	/**
	 * The width is the plain sum of each glyph's width for this em and font size, so a cluster
	 * with no glyphs measures 0.
	 */
	public float getWidth(int em, float fontSize) { 
		float w = 0.0F;
		for (Glyph glyph : getGlyphs()) {
			w += glyph.getWidth(em, fontSize);
		}
		return w;
	}

    public static String getString(Cluster[] clusters) { 
        StringBuilder sb = new StringBuilder(clusters.length);
 
        for (Cluster cls : clusters)
            for (int cp : cls.getCodepoints())
                // Append each codepoint to the string builder.
                tika.words.internal.CollectionUtil.append(sb, tika.words.internal.CharUtils.fromCodePoint(cp));
 
        return sb.toString(); 
    } 
 
    /**
     Deep copy of cluster. 
     */ 
    public Cluster deepClone() { 
	// Fresh arrays mean later edits to either cluster's arrays stay local, while each glyph is
	// copied through its own deepClone.
	int[] codepoints = new int[getCodepoints().length];
	Glyph[] clonedGlyphs = new Glyph[getGlyphs().length];
 
	System.arraycopy(getCodepoints(), 0, codepoints, 0, getCodepoints().length);
	for (int i = 0; i < getGlyphs().length; i++)
			clonedGlyphs[i] = getGlyphs()[i].deepClone();
 
	return new Cluster(codepoints, clonedGlyphs); 
    } 
}
