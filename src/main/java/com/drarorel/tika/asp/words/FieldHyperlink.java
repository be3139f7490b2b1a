package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;


import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil;

/**
 * Supports reading and modifying the properties of a HYPERLINK field.
 *
 *
 * <b>Syntax</b>
 * <pre>HYPERLINK "path-and-filename" [switches]</pre>
 *
 * <b>Switches</b>
 * <ul>
 * <li><b>\o "screen-tip"</b><br/>
 * specifies the ScreenTip text that appears
 * when the mouse pointer hovers over the hyperlink.</li>
 *
 * <li><b>\l "subaddress"</b><br/>
 * specifies the subaddress for specific hyperlink navigation.
 * The subaddress value is concatenated to the address specified in the first part of the HYPERLINK field code with a number sign (#) between the two value if a filename was specified.
 * If you omit the subaddress, a number sign is not required between the filename and the subaddress.
 * You cannot specify the subaddress value alone.
 * You can specify either a bookmark (in a document), an HTML anchor (in a webpage), or a named range in a spreadsheet.</li>
 *
 * <li><b>\m</b><br/>
 * specifies that a particular mapping coordinate is used for server-side image maps on the Web.</li>
 *
 * <li><b>\n</b><br/>
 * when this switch is specified with web-based hyperlinks (designated with "http:" or "https:"), accesses the hyperlink in a new browser window. The switch is ignored for FTP hyperlinks or non-web-based hyperlinks in general.</li>
 *
 * <li><b>\t "target"</b><br/>
 * specifies the target window or frame in which the hyperlink will be displayed.
 * You can specify standard window and frame names such as _blank, _self, _parent, or _top, or specify the name of a specific frame or window in the active window.
 * You can also use this switch to specify the frame that will be represented by the URL.</li>
 * </ul>
 *
 * <b>if document is a webpage</b>
 * <ul>
 * <li>
 * specifies the target frame or window in which you want to display the hyperlink.
 * You can specify standard window and frame names, such as _blank, _self, _parent, or _top, or you can specify the name of a specific frame or window in the active window.
 * You can also use this switch to specify the frame that will be represented by the URL in the HYPERLINK field.</li>
 * <li>
 * when this switch is specified with web-based hyperlinks (designated with "http:" or "https:"), accesses the hyperlink in a new browser window. The switch is ignored for FTP hyperlinks or non-web-based hyperlinks in general.</li>
 * <li>specifies that a particular mapping coordinate is used for server-side image maps on the web.</li>
 * </ul>
 */
public class FieldHyperlink extends Field implements FieldSource, SwitchedField
{
    /**
     * Builds the displayed result. Nested content is checked first, so a result area that already
     * holds more than its boundary nodes is never overwritten with address text.
     */
    @Override
    final FieldCommand createResult() throws Exception
    {
        if (hasNestedContent())
            return new NoOpCommand(this);

        // The reference is the address, the \l subaddress, or both joined (see buildReference). It
        // is null only when both are empty, and that case falls through to the error text below.
        final String reference;
        if ((reference = buildReference()) != null)
            return new TextFieldCommand(this, reference);

        // Reached only when neither the address nor the \l subaddress has any text.
        return new TextWriteCommand(this, "Error! Hyperlink reference not valid.");
    }

    /**
     * Runs before the result is rebuilt. Every run in the result area that carries character style
     * 85 loses run property 50. Runs with any other style identifier, and nodes that are not
     * Inline, are left untouched.
     */
    @Override
    final void prepareUpdate()
    {
        for (final Node node : getAreaRange(1))
        {
            final Inline inline;
            // clear the run's hyperlink character style (style identifier 85)
            if ((inline = NodeUtils.safeCast(node, Inline.class)) != null && inline.getFont().getStyleIdentifier() == 85)
                inline.getRunProperties().remove(50);
        }
    }

    /**
     * True when some node of the result area other than the range's start and end nodes has a
     * content length above zero. The boundary nodes are excluded, so an otherwise empty result
     * does not count as nested content.
     */
    private boolean hasNestedContent()
    {
        final CursorRange range = getAreaRange(1);
        for (final Node node : range)
            if (range.getStartPosition().getNode() != node && range.getEndPosition().getNode() != node && node.getText().length() > 0)
                return true;

        return false;
    }

    /**
     * Example: an address of doc.docx with a subaddress of Intro gives "doc.docx - Intro". An
     * address alone gives doc.docx, a subaddress alone gives Intro, and neither gives null.
     */
    private String buildReference() throws Exception
    {
        final String result;
        // This branch is taken unless both parts have text; it then uses whichever single part is
        // non-empty.
        if (!StringUtil2.isNotEmpty(getAddress()) || !StringUtil2.isNotEmpty(getSubAddress()))
        {
            if (StringUtil2.isNotEmpty(getAddress()))
                result = getAddress();
            else if (StringUtil2.isNotEmpty(getSubAddress()))
                result = getSubAddress();
            else
                result = null;
        }
        else
            result = MessageFormatter.format("{0} - {1}", getAddress(), getSubAddress());

        return result;
    }

    /**
     * A field without an owner always stores its old result nodes; otherwise the base class
     * decides.
     */
    @Override
    protected boolean needStoreOldResultNodes() throws Exception
    {
        if (isResultMissing() || super.needStoreOldResultNodes())
            return true;

        return false;
    }

    /**
     * Combines the address and the \l subaddress through StringUtil.combineAddress. This is separate from
     * buildReference, which produces the " - " display form.
     */
    final String getHRef() throws Exception
    {
        return StringUtil.combineAddress(getAddress(), getSubAddress());
    }

    /**
     * Returns the target frame or window in which the hyperlink will be displayed.
     * Specifies the target frame or window in which you want to display the hyperlink.
     * You can specify standard window and frame names, such as _blank, _self, _parent, or _top, or you can specify the name of a specific frame or window in the active window.
     * You can also use this switch to specify the frame that will be represented by the URL in the HYPERLINK field.
     *
     * @return Returns the target frame or window in which the hyperlink will be displayed.
     */
    public String getTarget() throws Exception { return getFieldCodeInfo().getText("\\t", false); }

    /**
     * Sets the target frame or window in which the hyperlink will be displayed.
     * Specifies the target frame or window in which you want to display the hyperlink.
     * You can specify standard window and frame names, such as _blank, _self, _parent, or _top, or you can specify the name of a specific frame or window in the active window.
     * You can also use this switch to specify the frame that will be represented by the URL in the HYPERLINK field.
     *
     * @param value The target frame or window in which the hyperlink will be displayed.
     */
    public void setTarget(String value) throws Exception { getFieldCodeInfo().setText("\\t", value); }

    /**
     * Returns the path or filename.
     * Specifies the path and either the filename of a destination within the current document, or the URL of a document. If the path is located on a drive letter in the filesystem, use the UNC format, such as \\server\share\path\file.bmp.
     * Local paths are relative to the current document.
     *
     * @return Returns the path or filename.
     */
    public String getAddress() throws Exception { return getFieldCodeInfo().readValue(0, true, false); }

    /**
     * Sets the path or filename.
     * Specifies the path and either the filename of a destination within the current document, or the URL of a document. If the path is located on a drive letter in the filesystem, use the UNC format, such as \\server\share\path\file.bmp.
     * Local paths are relative to the current document.
     *
     * @param value The path and either the filename of a destination within the current document, or the URL of a document.
     */
    public void setAddress(String value) throws Exception { getFieldCodeInfo().setArgumentAt(0, value); }

    /**
     * Returns the address destination within the document.
     * Specifies the address of a destination within the document. The exact type of destination depends on the type of document specified by the Filename argument:
     * if document is a webpage
     * <ul>
     * <li>specifies the target frame or window in which the hyperlink will be displayed.
     * You can specify standard window and frame names, such as _blank, _self, _parent, or _top, or you can specify the name of a specific frame or window in the active window.
     * You can also use this switch to specify the frame that will be represented by the URL.</li></ul>
     * if document is a webpage or document
     * <ul>
     * <li>The subaddress value is concatenated to the address specified in the first part of the HYPERLINK field code using a number sign (#) between them if a filename was specified.
     * If you omit the subaddress value, you do not need a number sign between the filename and the subaddress.</li>
     * <li>You cannot specify the subaddress alone.</li>
     * </ul>
     * if the document is a webpage
     * <ul><li>you can specify either a bookmark (for a Word document), an HTML anchor (for a webpage), or a named range (for a spreadsheet).</li></ul>
     *
     * @return Returns the address destination within the document.
     */
    public String getSubAddress() throws Exception { return getFieldCodeInfo().getText("\\l", false); }

    /**
     * Sets the address destination within the document.
     * Specifies the address of a destination within the document. The exact type of destination depends on the type of document specified by the Filename argument:
     * if document is a webpage
     * <ul>
     * <li>specifies the target frame or window in which the hyperlink will be displayed.
     * You can specify standard window and frame names, such as _blank, _self, _parent, or _top, or you can specify the name of a specific frame or window in the active window.
     * You can also use this switch to specify the frame that will be represented by the URL.</li></ul>
     * if document is a webpage or document
     * <ul>
     * <li>The subaddress value is concatenated to the address specified in the first part of the HYPERLINK field code using a number sign (#) between them if a filename was specified.
     * If you omit the subaddress value, you do not need a number sign between the filename and the subaddress.</li>
     * <li>You cannot specify the subaddress alone.</li>
     * </ul>
     * if the document is a webpage
     * <ul><li>you can specify either a bookmark (for a Word document), an HTML anchor (for a webpage), or a named range (for a spreadsheet).</li></ul>
     *
     * @param value The address destination within the document.
     */
    public void setSubAddress(String value) throws Exception { getFieldCodeInfo().setText("\\l", value); }

    /**
     * Returns true that a particular mapping coordinate is used for server-side image maps on the Web.
     *
     * @return true that a particular mapping coordinate is used for server-side image maps on the Web.
     */
    public boolean isImageMap() throws Exception { return getFieldCodeInfo().isKnown("\\m"); }

    /**
     * Sets whether a particular mapping coordinate is used for server-side image maps on the Web.
     *
     * @param value Whether a particular mapping coordinate is used for server-side image maps on the Web.
     */
    public void isImageMap(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue("\\m", value); }


    /**
     * Returns true if, when this switch is specified with web-based hyperlinks (designated with "http:" or "https:"), accesses the hyperlink in a new browser window. The switch is ignored for FTP hyperlinks or non-web-based hyperlinks in general.
     *
     * @return True if, when this switch is specified with web-based hyperlinks (designated with "http:" or "https:"), accesses the hyperlink in a new browser window. The switch is ignored for FTP hyperlinks or non-web-based hyperlinks in general.
     */
    public boolean getOpenInNewWindow() throws Exception { return getFieldCodeInfo().isKnown("\\n"); }

    /**
     * Sets whether, when this switch is specified with web-based hyperlinks (designated with "http:" or "https:"), accesses the hyperlink in a new browser window. The switch is ignored for FTP hyperlinks or non-web-based hyperlinks in general.
     *
     * @param value Whether, when this switch is specified with web-based hyperlinks (designated with "http:" or "https:"), accesses the hyperlink in a new browser window. The switch is ignored for FTP hyperlinks or non-web-based hyperlinks in general.
     */
    public void setOpenInNewWindow(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue("\\n", value); }

    /**
     * Returns the the ScreenTip text that appears when the mouse pointer hovers over the hyperlink.
     *
     * @return The the ScreenTip text that appears when the mouse pointer hovers over the hyperlink.
     */
    public String getScreenTip() throws Exception { return getFieldCodeInfo().getText("\\o", false); }

    /**
     * Sets the ScreenTip text that appears when the mouse pointer hovers over the hyperlink.
     *
     * @param value The ScreenTip text that appears when the mouse pointer hovers over the hyperlink.
     */
    public void setScreenTip(String value) throws Exception { getFieldCodeInfo().setText("\\o", value); }

    /**
     * Returns a value indicating how the switch is written in the field code of this field.
     *
     * @param switchName The name of the switch to check.
     * @return A value indicating how the switch is written in the field code of this field.
     */
    @Override
    @Deprecated
    @ReservedForInternalUse
    public int getSwitchType(String switchName)
    {
        // The case numbers are indexes into SWITCHES, so they depend on the order of that table.
        // Indexes 0 and 1 are \m and \n, the switches read as flags with isKnown. Indexes 2 to 4
        // are \l, \o and \t, the switches read with getText. Names not in the table give 0.
        return switch (SWITCHES.indexOf(switchName))
        {
            case 0, 1 -> 1;
            case 2, 3, 4 -> 2;
            default -> 0;
        };
    }

    @Override
    @Deprecated
    @ReservedForInternalUse
    public Inline getSourceNode() { return null; }

    /**
     * Without an owner, the formatting of the current result is captured and replayed. Otherwise
     * every run gets the shared hyperlink style applier.
     */
    @Override
    @Deprecated
    @ReservedForInternalUse
    public FieldFormatApplier getFormatApplier() 
    {
        return isResultMissing()
            ? SavedStyleApplier.capture(this)
            : HyperlinkStyleApplier.STYLE_APPLIER;
    }

    /**
     * "Missing result" means only that getOwner() returns null.
     */
    private boolean isResultMissing() { return getOwner() == null; }


    /**
     * Replays one captured run property collection onto every run of a new result range.
     */
    static final class SavedStyleApplier implements FieldFormatApplier
    {
        /**
         * Walks the whole result area and keeps the properties of the last Inline found, since
         * each later run overwrites the earlier one. If the area has no Inline, null is captured
         * and apply then does nothing.
         */
        static SavedStyleApplier capture(Field field)
        {
            RunAttrCollection savedProperties = null;
            for (Node node : field.getAreaRange(1)) {
                Inline inline;
                if ((inline = NodeUtils.safeCast(node, Inline.class)) != null)
                    savedProperties = inline.getRunProperties();

            }
            return new SavedStyleApplier(savedProperties);
        }

        private SavedStyleApplier(RunAttrCollection savedProperties) { this.savedProperties = savedProperties; }

        @Override
        public final void apply(CursorRange fieldRange)
        {
            if (savedProperties == null)
                return;

            for (Node node : fieldRange)
            {
                Inline inline;
                // Each run gets its own deep clone, so editing one run's properties does not reach
                // the other runs or the captured original.
                if ((inline = NodeUtils.safeCast(node, Inline.class)) != null)
                    inline.setRunProperties((RunAttrCollection) savedProperties.deepClone());
            }
        }

        private RunAttrCollection savedProperties;
    }

    /**
     * Holds no state, so one shared instance serves every field.
     */
    static final class HyperlinkStyleApplier implements FieldFormatApplier
    {
        @Override
        public final void apply(CursorRange fieldRange) throws Exception
        {
            for (Node node : fieldRange)
            {
                Inline inline;
                // Sets style 85 on every run of the range; this is the same identifier
                // prepareUpdate looks for.
                if ((inline = NodeUtils.safeCast(node, Inline.class)) != null)
                    inline.getFont().setStyleIdentifier(85);
            }
        }

        private HyperlinkStyleApplier() { }

        static HyperlinkStyleApplier STYLE_APPLIER = new HyperlinkStyleApplier();
    }

    /**
     * The order is significant because getSwitchType maps the indexes of this table.
     */
    private static final KeywordTable SWITCHES = new KeywordTable(
            "\\m",
            "\\n",
            "\\l",
            "\\o",
            "\\t");
}
