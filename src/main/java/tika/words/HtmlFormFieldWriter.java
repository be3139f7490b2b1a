/*
 * Writes form fields and field boundaries into HTML during export. onFormField emits an input, a
 * select or a checkbox according to the form field type, or plain text when the options ask for
 * it. For a fixed set of field types, and only when roundtrip information is exported,
 * processField, onFieldSeparator and onFieldEnd add empty spans. Their inline -aw-field-* styles
 * mark the field's start, code, separator and end. All tags go through the DomTreeBuilder of the
 * shared ExportSession. The start and end marker spans are written before the base class handles
 * the field.
 */
package tika.words;

final class HtmlFormFieldWriter extends FieldProcessor
{
    HtmlFormFieldWriter(Document pDoc, HtmlSaveOptions pOptions, RunTextWriter pRunWriter, ImageLinkHandler pImgWriter, ExportSession pContext, HtmlRunWriter pRtfWriter, BookmarkExporter pBookmarkWriter)
    {
        // The base class receives the TOC page-number, text-input-as-text and roundtrip flags as
        // read from the options at construction.
        super(pDoc, pOptions.getExportTocPageNumbers(), pOptions.getExportTextInputFormFieldAsText(), pOptions.getExportRoundtripInformation(), pRunWriter, pImgWriter);

        options = pOptions;
        tagWriter = pContext;
        textWriter2 = pRtfWriter;
        fieldTracker = pBookmarkWriter;
    }

    @Override
    final int onFormField(FormField __node) throws Exception
    {
        switch (__node.getType())
        {
            // Type 70 produces an input only when isTextOnlyField accepts the field; otherwise
            // nothing is written here and 0 is still returned.
            case 70:
                if (isTextOnlyField(__node.getField()))
                {
                    // Any anchor still open is closed before the control element starts.
                    fieldTracker.closeOpenAnchor();
                    tagBuilder().openElement("input", 1);
                    tagBuilder().addProperty("type", "text");
                    tagBuilder().addProperty("name", __node.getName());
                    // The maxlength attribute is written only for a nonzero length.
                    if (__node.getMaxLength() != 0)
                        tagBuilder().addIntProperty("maxlength", __node.getMaxLength());
                    tagBuilder().addProperty("value", __node.getResult());
                    tagBuilder().closeNamedElement("input");
                }

                break;

            case 83:
                // With a linked stylesheet or the drop-down-as-text option, only the selected text
                // is written, through the run writer with the field's font. An empty selection
                // writes nothing.
                if (options.isCssStylesheetLinked() ||
                        options.getExportDropDownFormFieldAsText())
                {
                    String selectedValue;
                    if ((selectedValue = __node.getDropDownSelectedText()).length() != 0)
                    {
                        textWriter2.writeRawText(__node.getFont(), selectedValue);
                    }
                }
                else
                {
                    fieldTracker.closeOpenAnchor();
                    tagBuilder().openElement("select", 0);
                    tagBuilder().addProperty("name", __node.getName());
                    // Each item becomes an option, and only the one whose position equals the
                    // selected index is marked. A selected index outside the item range marks
                    // none.
                    for (int j = 0; j < __node.getDropDownItems().getCount(); j++)
                    {
                        tagBuilder().openElement("option", 0);
                        if (j == __node.getDropDownSelectedIndex())
                            tagBuilder().addProperty("selected", "selected");
                        tagBuilder().addEscapedText(__node.getDropDownItems().get(j));
                        tagBuilder().closeNamedElement("option");
                    }

                    tagBuilder().closeNamedElement("select");
                }

                break;

            case 71:
                // With a linked stylesheet the checkbox becomes a glyph in a span whose Wingdings
                // font size is scaled from the field font size, instead of an input.
                if (options.isCssStylesheetLinked())
                {
                    tagBuilder().openElement("span", 0);
                    PropertySet3 checkBoxProps;
                    (checkBoxProps = new PropertySet3()).setFontFamily("Wingdings");
                    checkBoxProps.addScaled("font-size", __node.getFont().getSize(), 4);
                    tagWriter.getStyleWriter().addStyle(checkBoxProps);

                    // Wingdings glyphs for a checked and an unchecked box.
                    String checkBox = __node.getChecked() ? "&#xfd;" : "&#x6f;";
                    tagBuilder().addText(checkBox);
                    tagBuilder().closeNamedElement("span");
                }
                else
                {
                    fieldTracker.closeOpenAnchor();
                    tagBuilder().openElement("input", 1);
                    tagBuilder().addProperty("type", "checkbox");
                    tagBuilder().addProperty("name", __node.getName());
                    if (__node.getChecked()) tagBuilder().addProperty("checked", "checked");
                    tagBuilder().closeNamedElement("input");
                }

                break;

            default:
                // Any other form field type stops the export with an exception.
                throw new IllegalStateException("Unknown form field type.");
        }

        return 0;
    }

    @Override
    final void onFieldSeparator(FieldSeparator __node)
    {
        if (isRoundtripFieldType(__node.getFieldType()))
        {
            tagBuilder().openElement("span", 0);
            PropertySet3 pr;
            (pr = new PropertySet3()).addLiteral("-aw-field-separator", "true");
            tagWriter.getStyleWriter().addStyle(pr);
            tagBuilder().closeNamedElement("span");
        }
    }

    @Override
    final void onFieldEnd(FieldEnd __node) throws Exception
    {
        if (isRoundtripFieldType(__node.getFieldType()))
        {
            tagBuilder().openElement("span", 0);
            PropertySet3 pr;
            (pr = new PropertySet3()).addLiteral("-aw-field-end", "true");
            tagWriter.getStyleWriter().addStyle(pr);
            tagBuilder().closeNamedElement("span");
        }

        super.onFieldEnd(__node);
    }

    @Override
    protected final void processField(Field pField) throws Exception
    {
        if (isRoundtripFieldType(pField.getType()))
        {
            tagBuilder().openElement("span", 0);
            PropertySet3 pr;
            (pr = new PropertySet3()).addLiteral("-aw-field-start", "true");
            tagWriter.getStyleWriter().addStyle(pr);
            tagBuilder().closeNamedElement("span");
            // The field code goes into a second span's -aw-field-code style, right after the start
            // marker span.
            tagBuilder().openElement("span", 0);
            (pr = new PropertySet3()).addKeyword("-aw-field-code", pField.getFieldCode());
            tagWriter.getStyleWriter().addStyle(pr);
            tagBuilder().closeNamedElement("span");
        }

        super.processField(pField);
    }

    /**
     * Markers are written only when the roundtrip option is on and the field type is one of the
     * six listed codes.
     */
    private boolean isRoundtripFieldType(int __type)
    {
        return options.getExportRoundtripInformation() && (__type == 33 || __type == 26 ||
                __type == 72 ||
                __type == 3 ||
                __type == 17 ||
                __type == 15);
    }

    private DomTreeBuilder tagBuilder()
    {
        return tagWriter.getTagBuilder();
    }

    private HtmlSaveOptions options;
    private ExportSession tagWriter;
    private HtmlRunWriter textWriter2;
    private BookmarkExporter fieldTracker;
}
