package tika.words.internal;

final class StyleResolver {
    public StyleResolver(RenderContext3 context) {
        this.context = context;
        brushes = this.context.getBrushes();
        objects = this.context.getObjects();
        text = this.context.getText();
    }

    /**
     * Follows the flag read by the last load; call load first.
     */
    public final FillStyle resolveStyle() {
        return useRef ? new ShapeWrapper(styleRef) : text.getStyle(styleIndex);
    }

    public final void load()
            throws Exception {
        // Check if style is stored as inline ColorRef
        useRef = brushes.getFlags().isBitSet(0);

        if (useRef) {
            // Read color directly from stream
            styleRef = objects.readColor();
        } else {
            // Read style index to look up in style table
            styleIndex = objects.readIndex();
        }
    }


    private RenderContext3 context;
    private boolean useRef;
    private ColorValue styleRef;
    private int styleIndex;
    private FieldSource brushes;
    private BitReader objects;
    private ListStyles text;
}
