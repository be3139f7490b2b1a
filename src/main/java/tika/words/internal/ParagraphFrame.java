package tika.words.internal;

/**
 * Bundles what text layout needs for one frame: a new LineSplitter on each getLayouter call, one
 * TextRunLayout built from the packed height, rectangle and header, and the given font factory as
 * measurer.
 */
final class ParagraphFrame implements LayoutConfig {
    public ParagraphFrame(long packedHeight, Rect rect, MetafileHeader2 header,
                           FontFactory frameSource) {
        this.frameSource = frameSource;
        this.layout = new TextRunLayout(packedHeight, rect, header);
    }

    @Override
    public final Layouter getLayouter() {
        return new LineSplitter();
    }

    @Override
    public final PageRenderer getRenderer() {
        return layout;
    }

    @Override
    public final FontFactory getMeasurer() {
        return frameSource;
    }

    private TextRunLayout layout;
    private FontFactory frameSource;
}
