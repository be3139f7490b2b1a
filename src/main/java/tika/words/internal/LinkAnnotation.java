/*
 * Writes a PDF link annotation over a rectangle that points either to a named destination or to an
 * action built from the target at construction. Destinations are looked up in load, which is given
 * the document's destination list and then writes the object, so on that path the lookup always
 * comes before writeBody.
 */
package tika.words.internal;

final class LinkAnnotation extends PdfObject implements Loader {
    private Rect rect = Rect.DEFAULT;
    private boolean usesDestination;
    private String target;
    private Destination destination;
    private Action action;
    private int structParent = -1;

    LinkAnnotation(WriterContext context, Rect rect, String target, boolean usesDestination) {
        super(context);
        this.rect = rect;
        this.target = target;
        this.usesDestination = usesDestination;
        createAction(target, context);
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {

        writer.write("<<");
        writer.writeEntry("/Type", "/Annot");
        writer.writeEntry("/Subtype", "/Link");

        // /F 4 sets the Print flag that PDF/A requires on annotations.
        if (getContext().getComplianceLevel().isPdfA()) {
            writer.writeIntEntry("/F", 4);
        }
        writer.writeRectEntry("/Rect", rect);

        getContext().getOptions();
        // A zero-width solid border keeps the link rectangle from being drawn.
        writer.writeEntry("/BS", "<</Type/Border/S/S/W 0>>");
        if (usesDestination) {
            // When no destination matched the target, /Dest is left out entirely.
            if (destination != null) {
                writer.write("/Dest");
                destination.writeTo(writer);
            }
        } else {
            writer.write("/A");
            // action is set here, because createAction builds one whenever usesDestination is
            // false.
            action.writeAction(writer);
        }
        // Only non-negative values are written, so the default -1 leaves out /StructParent.
        if (structParent >= 0) {
            writer.writeIntEntry("/StructParent", structParent);
        }

        writer.write(">>");
    }

    @Override
    public final void load(ContentWriter m, ExtensionList<Destination> destinations) throws Exception {

        this.resolveDestination(destinations);
        this.write(m);
    }

    private void resolveDestination(ExtensionList<Destination> destinations) {
        if (this.usesDestination) {
            // The target is tried as given and then with a leading #, so target "toc" also matches
            // a destination registered as "#toc".
            this.destination = destinations.get(target);
            if (this.destination == null) {
                this.destination = destinations.get("#" + this.target);
            }
        }
    }

    private void createAction(String target, WriterContext context) {
        if (!this.usesDestination) {
            // For new-window links the URI goes through a JavaScript launchURL call with true for
            // a new window, and otherwise a plain URI action is used; both honor the escape
            // option.
            this.action = context.getOptions().getOpenHyperlinksInNewWindow() ?
                    new LaunchAction(target, true, context.getOptions().getEscapeUri())
                    : new UriAction(target, context.getOptions().getEscapeUri());
        }
    }

    public final int getStructParent() {
        return this.structParent;
    }

    /**
     * This must be set before the annotation is written; a negative value leaves out
     * /StructParent.
     */
    public final void setStructParent(int v) {
        this.structParent = v;
    }
}
