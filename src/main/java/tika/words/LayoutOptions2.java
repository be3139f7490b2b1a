/*
 * Holds the direction and alignment settings that ColumnLayout reads, filled from an attribute map
 * by load; linDir and both alignments keep their current values when their keys are absent.
 */
package tika.words;

import tika.words.internal.AttrMap;

// Contains configuration parameters for the ColumnLayout class.

final class LayoutOptions2 {
    public final void load(AttrMap<String> attrs) {
        if (attrs.containsKey("linDir"))
            this.linDir = LinearDirection.ofName(attrs.get("linDir"));
        if (attrs.containsKey("nodeHorzAlign"))
            this.horzAlign = EnumParser.parseHorzAlign(attrs.get("nodeHorzAlign"));
        if (attrs.containsKey("nodeVertAlign"))
            this.vertAlign = EnumParser.parseVertAlign(attrs.get("nodeVertAlign"));
        if (attrs.containsKey("fallback"))
            EnumParser.parseFallback(attrs.get("fallback"));
        // This runs on every call whatever keys are present, so fallback is replaced each time
        // load runs.
        this.fallback = Alignment.parse(attrs);
    }

    // `linDir`
    // ``````````````````````````````````````````````````````````````````````

    public final LinearDirection getLinDir() {
        return this.linDir;
    }

    // `horzAlign`
    // ``````````````````````````````````````````````````````````````````````

    public final int getHorzAlign() {
        return this.horzAlign;
    }

    // `vertAlign`
    // ``````````````````````````````````````````````````````````````````````

    public final int getVertAlign() {
        return this.vertAlign;
    }

    // `fallback`
    // ``````````````````````````````````````````````````````````````````````

    public final Alignment getFallback() {
        return this.fallback;
    }

    /**
     * The defaults are left-to-right, horzAlign 0 and vertAlign 1, which VerticalDirection and
     * HorizontalDirection both treat as centring.
     */
    private LinearDirection linDir = new LeftDirection();
    private int horzAlign = 0;
    private int vertAlign = 1;
    private Alignment fallback;
}
