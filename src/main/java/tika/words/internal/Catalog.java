package tika.words.internal;

/**
 * The document root. Page tree and outlines always exist, while AcroForm and viewer preferences
 * are created only on first access.
 */
final class Catalog extends PdfObject {
    private int pendingCount = 0;
    private PageTree pageTree;
    private OutlineTree outlines;
    private OutputIntent outputIntent;
    private MetadataStream metadata;
    private AcroForm acroForm;
    private ViewerPreferences viewerPreferences;
    private String language = "";
    private StructTreeRootWriter structTree;

    /**
     * PDF/A always gets an output intent and metadata. Outside PDF/A, metadata is added only when
     * custom property export is 2.
     */
    Catalog(WriterContext context) throws Exception {
        super(context);
        pageTree = new PageTree(context);
        outlines = new OutlineTree(context);
        if (getContext().getComplianceLevel().isPdfA()) {
            outputIntent = new OutputIntent(getContext());
            metadata = new MetadataStream(getContext(), false, false);
        } else if (getContext().getOptions().getCustomPropertiesExport() == 2) {
            metadata = new MetadataStream(getContext(), true, true);
        }
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {

        // The sub-writers only append entries, so their order decides the key order inside the
        // dictionary.
        writer.write("<<");
        writer.writeEntry("/Type", "/Catalog");
        writer.writeEntry("/Pages", pageTree.getAliasName());
        writeDocumentOptions(writer);
        writeStructTreeRoot(writer);
        writeMetadataAndIntents(writer);
        writeOpenAction(writer);
        writer.write(">>");
    }

    private void writeDocumentOptions(PdfWriter writer) throws Exception {
        // prepare must run before getRootReference is read. Empty outlines are left out here and
        // in visitChildren alike.
        if (!outlines.isEmpty()) {
            outlines.prepare();
            writer.writeEntry("/Outlines", outlines.getRootReference());
        }

        if (viewerPreferences != null) {
            writer.writeEntry("/ViewerPreferences", viewerPreferences.getAliasName());
        }

        writePageMode(writer);
        // This is true only after getAcroForm has been called at least once, because that call
        // creates the form.
        if (hasAcroForm()) {
            writer.writeEntry("/AcroForm", getAcroForm().getAliasName());
        }

        if (StringUtil.isNotEmpty(language)) {
            writer.writeStringEntry("/Lang", language, true);
        }
    }

    /**
     * When the context has metadata, setStructTree must have been called first, because structTree
     * is used without a null check.
     */
    private void writeStructTreeRoot(PdfWriter writer) throws Exception {
        if (!getContext().hasMetadata()) {
            return;
        }

        writer.writeEntry("/StructTreeRoot", structTree.getAliasName());
        writer.writeRaw("/MarkInfo");
        writer.write("<<");
        writer.writeEntry("/Marked", "true");
        writer.write(">>");
    }

    /**
     * Mode 0 writes no /PageMode entry. Mode 3 also sets the display-title preference, but only if
     * viewer preferences already exist.
     */
    private void writePageMode(PdfWriter writer) throws Exception {

        int pageMode;
        if ((pageMode = getPageMode2()) != 0) {
            writer.writeEntry("/PageMode", CollectionUtil.pageModeName(pageMode));
        }
        if (pageMode == 3) {
            if (viewerPreferences != null) {
                getViewerPreferences().setDisplayDocTitle(true);
            }
        }
    }

    // Falls back to the default page mode when outlines are requested but there are none.
    private int getPageMode2() {
        if (getContext().getOptions().getPageMode() == 1) {
            if (outlines.isEmpty()) {
                return 0;
            }
        }
        return getContext().getOptions().getPageMode();
    }

    private void writeMetadataAndIntents(PdfWriter writer) throws Exception {
        if (metadata != null) {
            writer.writeEntry("/Metadata", metadata.getAliasName());
        }
        // The same PDF/A condition created outputIntent in the constructor, so the reference here
        // is not null.
        if (getContext().getComplianceLevel().isPdfA()) {
            writer.writeEntry("/OutputIntents", " ");
            writer.write("[");
            writer.write("<<");
            writer.writeEntry("/Type", "/OutputIntent");
            writer.writeStringEntry("/Info", "sRGB IEC61966-2.1", true);
            writer.writeEntry("/S", "/GTS_PDFA1");
            writer.writeStringEntry("/OutputConditionIdentifier", "Custom", true);
            writer.writeEntry("/DestOutputProfile", this.outputIntent.getAliasName());
            writer.write(">>");
            writer.write("]");
        }
    }

    /**
     * Page index 0 opens at the top of the first page with the configured zoom. Any other index is
     * passed to the Destination constructor together with the page height.
     */
    private void writeOpenAction(PdfWriter writer) throws Exception {
        if (getContext().getOptions().hasOpenAction()) {

            writer.write("/OpenAction ");
            Destination destination;
            if (getContext().getOptions().getOpenPageIndex() == 0) {
                destination = Destination.create(this.pageTree.getFirstKid(),
                        0.0F, getContext().getPageHeight(), getContext().getOptions().getOpenZoom());
            } else {
                destination = new Destination(this.pageTree.getFirstKid(),
                        getContext().getOptions().getOpenPageIndex(), getContext().getPageHeight());
            }

            Action action;
            (action = new GoToAction(destination)).writeAction(writer);
        }
    }

    /**
     * Outlines are skipped when empty, which keeps the children in step with the entries written
     * by writeBody.
     */
    @Override
    protected final void visitChildren(ContentWriter m) throws Exception {

        if (viewerPreferences != null) {
            viewerPreferences.write(m);
        }

        if (hasAcroForm()) {
            getAcroForm().write(m);
        }

        pageTree.write(m);
        if (!outlines.isEmpty()) {
            outlines.write(m);
        }

        if (outputIntent != null) {
            outputIntent.write(m);
        }

        if (metadata != null) {
            metadata.write(m);
        }

        writeStructTreeContent(m);
    }

    private void writeStructTreeContent(ContentWriter m) throws Exception {
        if (!getContext().hasMetadata()) {
            return;
        }
        // Tagged output sends the structure tree through a StructTreeWriter, which must be
        // finished after writing.
        if (getContext().getComplianceLevel().isTagged()) {
            StructTreeWriter structTreeWriter = new StructTreeWriter(getContext(), m);
            structTree.write(structTreeWriter);
            structTreeWriter.finish();
        } else {

            structTree.write(m);
        }
    }

    final PageTree getPageTree() {
        return pageTree;
    }

    final OutlineTree getOutlines() {
        return outlines;
    }

    /**
     * Lazily created, so calling this getter is enough to make the catalog emit /AcroForm.
     */
    final AcroForm getAcroForm() {
        if (acroForm == null) {
            acroForm = new AcroForm(getContext());
        }
        return acroForm;
    }

    private boolean hasAcroForm() {
        if (acroForm != null) {
            return true;
        }
        return false;
    }

    /**
     * Lazily created, so calling this getter is enough to make the catalog emit
     * /ViewerPreferences.
     */
    final ViewerPreferences getViewerPreferences() {
        if (this.viewerPreferences == null) {
            this.viewerPreferences = new ViewerPreferences(getContext());
        }
        return this.viewerPreferences;
    }

    final String getLanguage() {
        return language;
    }

    final void setLanguage(String v) {
        language = v;
    }

    public final void setStructTree(StructTreeRootWriter v) {
        structTree = v;
    }
}
