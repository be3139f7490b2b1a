/*
 * Writes the catalog dictionary and then the objects it points to. The constructor creates the
 * page tree, the outlines and, depending on compliance and options, an output intent and metadata.
 * writeBody refers to each of these by label, and visitChildren, run by PdfObject.writeTo after
 * the catalog's own body, writes those same objects. The acro form and viewer preferences exist
 * only once their getters have been called, so callers must request them before the catalog is
 * written. For tagged output, setStructTree must be called first, because both the body and the
 * children use the structure tree.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The document root. Page tree and outlines always exist, while AcroForm and viewer preferences
 * are created only on first access.
 */
final class PdfCatalog extends PdfObject {
    private int pendingCount = 0;
    private PageTree pageTree;
    private CollectionCopier outlines;
    private OutputIntent outputIntent;
    private MetadataStream metadata;
    private AcroFormDictionary acroForm;
    private ViewerPreferences viewerPreferences;
    /**
     * The empty default keeps /Lang out until setLanguage gives a non-empty value.
     */
    private String language = "";
    private StructTreeRootWriter structTree;

    /**
     * PDF/A always gets an output intent and metadata. Outside PDF/A, metadata is added only when
     * custom property export is 2.
     */
    PdfCatalog(DocumentContext context) throws Exception {
        // The catalog takes its object id before the page tree and outlines created below take
        // theirs.
        super(context);
        pageTree = new PageTree(context);
        outlines = new CollectionCopier(context);
        // The PDF/A branch wins over the custom property setting, so under PDF/A the metadata is
        // always made with false, false, whatever that setting is.
        if (getContext().getCompliance().isPdf14OrPdfA1()) {
            outputIntent = new OutputIntent(getContext());
            metadata = new MetadataStream(getContext(), false, false);
        } else if (getContext().getOptions().getCustomPropertiesExport() == 2) {
            metadata = new MetadataStream(getContext(), true, true);
        }
    }

    @Override
    protected final void writeBody(PdfOutput writer) throws Exception {

        // The sub-writers only append entries, so their order decides the key order inside the
        // dictionary.
        writer.write("<<");
        writer.writeEntry("/Type", "/Catalog");
        writer.writeEntry("/Pages", pageTree.getLabel());
        writeDocumentOptions(writer);
        writeStructTreeRoot(writer);
        writeMetadataAndIntents(writer);
        writeOpenAction(writer);
        writer.write(">>");
    }

    private void writeDocumentOptions(PdfOutput writer) throws Exception {
        // prepare must run before getRootReference is read. Empty outlines are left out here and
        // in visitChildren alike.
        if (!outlines.isEmpty()) {
            outlines.prepare();
            writer.writeEntry("/Outlines", outlines.getRootReference());
        }

        // The field is read directly rather than through getViewerPreferences, which would create
        // the preferences and make the entry appear on its own.
        if (viewerPreferences != null) {
            writer.writeEntry("/ViewerPreferences", viewerPreferences.getLabel());
        }

        // The page mode is handled after /ViewerPreferences has been written; turning on the
        // display title there still reaches the output, because the preferences object's body is
        // written later, in visitChildren.
        writePageMode(writer);
        // This is true only after getAcroForm has been called at least once, because that call
        // creates the form.
        if (hasAcroForm()) {
            writer.writeEntry("/AcroForm", getAcroForm().getLabel());
        }

        if (StringUtil2.isNotEmpty(language)) {
            writer.writeTextEntry("/Lang", language, true);
        }
    }

    /**
     * When the context has metadata, setStructTree must have been called first, because structTree
     * is used without a null check.
     */
    private void writeStructTreeRoot(PdfOutput writer) throws Exception {
        if (!getContext().isTagged()) {
            return;
        }

        // A tagged document whose structTree was never set fails here with a null reference.
        writer.writeEntry("/StructTreeRoot", structTree.getLabel());
        // writeRaw adds the space that keeps the name apart from the following "<<".
        writer.writeRaw("/MarkInfo");
        writer.write("<<");
        writer.writeEntry("/Marked", "true");
        writer.write(">>");
    }

    /**
     * Mode 0 writes no /PageMode entry. Mode 3 also sets the display-title preference, but only if
     * viewer preferences already exist.
     */
    private void writePageMode(PdfOutput writer) throws Exception {

        int pageMode;
        // The assignment keeps the effective mode for the mode 3 check below; for example, mode 1
        // with empty outlines yields 0, and no entry is written.
        if ((pageMode = getPageMode2()) != 0) {
            writer.writeEntry("/PageMode", NodeUtils.pageModeName(pageMode));
        }
        if (pageMode == 3) {
            // The null check means mode 3 never creates viewer preferences here; it only changes
            // ones already requested.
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

    private void writeMetadataAndIntents(PdfOutput writer) throws Exception {
        if (metadata != null) {
            writer.writeEntry("/Metadata", metadata.getLabel());
        }
        // The same PDF/A condition created outputIntent in the constructor, so the reference here
        // is not null.
        if (getContext().getCompliance().isPdf14OrPdfA1()) {
            // The array follows the key: writeEntry with a space as the value gives
            // "/OutputIntents  [<< ... >>]".
            writer.writeEntry("/OutputIntents", " ");
            writer.write("[");
            writer.write("<<");
            writer.writeEntry("/Type", "/OutputIntent");
            writer.writeTextEntry("/Info", "sRGB IEC61966-2.1", true);
            writer.writeEntry("/S", "/GTS_PDFA1");
            writer.writeTextEntry("/OutputConditionIdentifier", "Custom", true);
            writer.writeEntry("/DestOutputProfile", this.outputIntent.getLabel());
            writer.write(">>");
            writer.write("]");
        }
    }

    /**
     * Page index 0 opens at the top of the first page with the configured zoom. Any other index is
     * passed to the Destination constructor together with the page height.
     */
    private void writeOpenAction(PdfOutput writer) throws Exception {
        if (getContext().getOptions().hasOpenAction()) {

            writer.write("/OpenAction ");
            Destination destination;
            // Both branches point at the page tree's first kid; only the index 0 case passes the
            // zoom, with x 0 and y equal to the page height.
            if (getContext().getOptions().getOpenPageIndex() == 0) {
                destination = Destination.create(this.pageTree.getFirstKid(),
                        0.0F, getContext().getPageHeight(), getContext().getOptions().getOpenZoom());
            } else {
                destination = new Destination(this.pageTree.getFirstKid(),
                        getContext().getOptions().getOpenPageIndex(), getContext().getPageHeight());
            }

            // The action writes its value right after the "/OpenAction " key.
            Action action;
            (action = new GoToAction(destination)).writeAction(writer);
        }
    }

    /**
     * Outlines are skipped when empty, which keeps the children in step with the entries written
     * by writeBody.
     */
    @Override
    protected final void visitChildren(PdfOutput m) throws Exception {

        // Objects are written in this order, which differs from the key order in writeBody;
        // entries refer to their objects only by label.
        if (viewerPreferences != null) {
            viewerPreferences.writeTo(m);
        }

        // hasAcroForm is used so that writing never creates a form that writeBody did not list.
        if (hasAcroForm()) {
            getAcroForm().writeTo(m);
        }

        pageTree.writeTo(m);
        if (!outlines.isEmpty()) {
            outlines.writeTo(m);
        }

        // outputIntent is non-null exactly when the constructor's compliance check was true.
        if (outputIntent != null) {
            outputIntent.writeTo(m);
        }

        if (metadata != null) {
            metadata.writeTo(m);
        }

        writeStructTreeContent(m);
    }

    private void writeStructTreeContent(PdfOutput m) throws Exception {
        // The structure tree exists only for tagged output, where DocumentWriter sets it before
        // the catalog is written.
        if (!getContext().isTagged()) {
            return;
        }
        structTree.writeTo(m);
    }

    final PageTree getPageTree() {
        return pageTree;
    }

    final CollectionCopier getOutlines() {
        return outlines;
    }

    /**
     * Lazily created, so calling this getter is enough to make the catalog emit /AcroForm.
     */
    final AcroFormDictionary getAcroForm() {
        if (acroForm == null) {
            acroForm = new AcroFormDictionary(getContext());
        }
        return acroForm;
    }

    /**
     * Checks the field without creating the form, unlike getAcroForm.
     */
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

    /**
     * Needed before writeTo for tagged output, where the value is used both for /StructTreeRoot
     * and as a child object.
     */
    public final void setStructTree(StructTreeRootWriter v) {
        structTree = v;
    }
}
