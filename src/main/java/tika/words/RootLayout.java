/*
 * Runs the base layout, then logs the finished layout through the diagnostics tracer.
 */
package tika.words;

final class RootLayout extends SizedLayout {

    public RootLayout(RenderContext2 context) {
        super(context);
    }

    @Override
    protected final void layoutContent() throws Exception {
        super.layoutContent();
        getContext().getDiagnostics().logLayoutFinished(this);
    }
}
