/*
 * Writes a frame layout as HTML tables that hold iframes. writeTable opens a table with the table
 * class and uses getMarginLeft() to lay children out either as stacked rows or as cells of one
 * row. Each child whose hasPendingChanges() is true recurses back into writeTable, so layout
 * nesting becomes table nesting. Any other child becomes an iframe with the frame class. Cells get
 * top alignment and a height or width from the child, plus a spacing value from getSpacingAfter
 * when it is nonzero. Frame documents are saved through the FrameFileSaver, and warnings go to the
 * VmlShapeBuilder.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.PathUtils;
import tika.words.internal.StringUtil;

/// 
/// Serializes a frame layout to HTML as nested tables holding iframes.
/// 
final class TableHtmlWriter
{
	/// 
	/// Constructs the writer with dependencies.
	/// 
	/// <param name="w">HTML document builder.</param>
	/// <param name="saveFormatter">Saves frame documents and returns their location.</param>
	/// <param name="recorder">Receives warnings.</param>
	/// <param name="nodeClass">CSS class for tables.</param>
	/// <param name="documentClass">CSS class for frames.</param>
	TableHtmlWriter(DomTreeBuilder w, FrameFileSaver saveFormatter, VmlShapeBuilder recorder, String nodeClass, String documentClass)
	{
		m_writer = (w);
		m_saveFormatter = (saveFormatter);
		m_recorder = (recorder);
		m_tableClass = (nodeClass);
		m_frameClass = (documentClass);
	}

	/// 
	/// Writes the frame layout of the document.
	/// 
	/// <param name="table">Document whose frames are written.</param>
	final void write(Document table) throws Exception
	{
		table.getVbaSigner();

		// The object returned by getVbaSigner() is the root container. writeTable treats it like
		// any nested container.
		writeTable(table.getVbaSigner());
	}

    private void writeTable(DocumentProperties2 table) throws Exception
	{
        // Render nested tables recursively, emitting HTML for elements and nested containers.
        table.hasPendingChanges();
        // The table is opened before the switch and closed after it, so every layout value,
        // including ones that write no rows, still yields a closed table.
        m_writer.openElement("table", 0);
        m_writer.addProperty("class", m_tableClass);

        // Value 0 stacks children as rows, 1 places them side by side in one row, and any other
        // value leaves the table empty.
        switch (table.getMarginLeft())
        {
            case 0:
                writeTableRows(table);
                break;
            case 1:
                writeSingleRowTable(table);
                break;
            case 2:
                break;
            default:
                break;
        }

        m_writer.closeNamedElement("table");
    }

    private void writeTableRows(DocumentProperties2 table) throws Exception
	{
        table.hasPendingChanges();
        table.getMarginLeft();
        // Write each frame as its own row.
        for (int i = 0; i < table.getChangeCounter().getCount(); i++)
        {
            // Children are read by index from the ElementList2 returned by getChangeCounter(), and
            // the count is read again on every pass.
            DocumentProperties2 childTable = table.getChangeCounter().get(i);
            m_writer.openElement("tr", 0);
            m_writer.openElement("td", 0);

            PropertySet3 cssStyles = new PropertySet3();
            cssStyles.addLiteral("vertical-align", "top");
            // Stacked rows take their size from the child's height.
            applyHeight(childTable, cssStyles);

            double s;
            // getSpacingAfter returns zero for the last child, so the final row never gets the
            // spacing style.
            if (!MathUtil.isZero(s = getSpacingAfter(table.getChangeCounter(), i)))
            {
                cssStyles.setRotate(ItemSink.SOLID, new LengthValue2(s, 4), null);
            }

            if (cssStyles.getCount() != 0)
            {
                m_writer.addStyle(cssStyles.toSheet());
            }

            // A child with pending changes is a container and becomes a nested table inside this
            // cell. Any other child becomes an iframe.
            if (childTable.hasPendingChanges())
            {
                writeTable(childTable);
            }
            else
            {
                writeFrame(childTable);
            }

            m_writer.closeNamedElement("td");
            m_writer.closeNamedElement("tr");
        }
    }

    private void writeSingleRowTable(DocumentProperties2 table) throws Exception
	{
        table.hasPendingChanges();
        table.getMarginLeft();
        // All frames go into a single row.
        m_writer.openElement("tr", 0);
        for (int i = 0; i < table.getChangeCounter().getCount(); i++)
        {
            DocumentProperties2 childTable = table.getChangeCounter().get(i);
            m_writer.openElement("td", 0);

            PropertySet3 cssStyles = new PropertySet3();
            cssStyles.addLiteral("vertical-align", "top");
            // Side-by-side cells take their size from the child's width rather than its height.
            applyWidth(childTable, cssStyles);

            double s;
            if (!MathUtil.isZero(s = getSpacingAfter(table.getChangeCounter(), i)))
            {
                // Same spacing rule as the row layout, but the value goes through setScale instead
                // of setRotate.
                cssStyles.setScale(ItemSink.SOLID, new LengthValue2(s, 4), null);
            }

            if (cssStyles.getCount() != 0)
            {
                m_writer.addStyle(cssStyles.toSheet());
            }

            if (childTable.hasPendingChanges())
            {
                writeTable(childTable);
            }
            else
            {
                writeFrame(childTable);
            }

            m_writer.closeNamedElement("td");
        }
        // The row closes after the loop, so an empty child list still produces one empty tr.
        m_writer.closeNamedElement("tr");
    }

    private void writeFrame(DocumentProperties2 frame) throws Exception
	{
        m_writer.openElement("iframe", 0);
        m_writer.addProperty("class", m_frameClass);

        PropertySet3 cssStyles = new PropertySet3();
        // Because border none is always added, the style is written even for a frame with no
        // margins.
        cssStyles.addLiteral("border", "none");

        if (StringUtil.hasText(frame.getTitle()))
        {
            m_writer.addProperty("title", frame.getTitle());
        }

        if (StringUtil.hasText(frame.getName()))
        {
            m_writer.addProperty("name", frame.getName());
        }

        if (StringUtil.hasText(frame.getFileName()))
        {
            // Only frames with a file name are saved. The location the saver returns is normalized
            // and then escaped before it becomes src.
            String uri = CssUtils.normalizeUri(m_saveFormatter.saveFrame(frame));
            m_writer.addProperty("src", PathUtils.escapeUri(uri));
        }

        if (frame.getSectionStart() > 0)
        {
            // getSectionStart() is a pixel count converted to points and applied to both side
            // margins. Zero or negative values add nothing.
            cssStyles.addScaled("margin-left", CollectionUtil.pixelToPoint(frame.getSectionStart()), 4);
            cssStyles.addScaled("margin-right", CollectionUtil.pixelToPoint(frame.getSectionStart()), 4);
        }

        if (frame.getSectionEnd() > 0)
        {
            // getSectionEnd() is converted the same way and applied to the top and bottom margins.
            cssStyles.addScaled("margin-top", CollectionUtil.pixelToPoint(frame.getSectionEnd()), 4);
            cssStyles.addScaled("margin-bottom", CollectionUtil.pixelToPoint(frame.getSectionEnd()), 4);
        }

        if (!frame.isPrintable())
        {
            // Both warnings only report settings an iframe cannot carry; the iframe is still
            // written.
            m_recorder.warn(268435456, "Frame.NoResize property doesn't have a counterpart in iframe HTML element and has been ignored.");
        }

        if (frame.getMarginTop() != 0)
        {
            m_recorder.warn(268435456, "Frame.ScrollType property doesn't have a counterpart in iframe HTML5 element and has been ignored.");
        }

        m_writer.addStyle(cssStyles.toSheet());

        m_writer.closeNamedElement("iframe");
    }

    private static void applyWidth(DocumentProperties2 childTable, PropertySet3 cssStyles)
	{
        switch (childTable.getPageType())
        {
            case 0:
            case 1:
                // Page types 0 and 1 write the page scale in unit code 6 through addScaled, type 2
                // writes it through addLength, and any other type adds no width.
                cssStyles.addScaled("width", childTable.getPageScale(), 6);
                break;
            case 2:
                cssStyles.addLength("width", childTable.getPageScale());
                break;
        }

    }

    private static void applyHeight(DocumentProperties2 frame, PropertySet3 cssStyles)
	{
        switch (frame.getPageType())
        {
            case 0:
            case 1:
                // Mirrors applyWidth for height, with the same type-to-unit choice.
                cssStyles.addScaled("height", frame.getPageScale(), 6);
                break;

            case 2:
                cssStyles.addLength("height", frame.getPageScale());
                break;
        }
    }

    private static double getSpacingAfter(ElementList2 items, int index)
	{
        // The last frame has no spacing after it.
        if (index == items.getCount() - 1)
        {
            return 0;
        }

        DocumentProperties2 childTable;
        double lines = 0;
        if ((childTable = items.get(index)).hasGrid())
        {
            // The current child's line count is used when it has a grid. Otherwise the next
            // child's count is used if that child has a grid, and 0 if neither does.
            lines = childTable.getLineCount();
        }
        else
        {
            if ((index + 1 < items.getCount()) && ((childTable = items.get(index + 1)).hasGrid()))
            {
                lines = childTable.getLineCount();
            }
        }

        double gridPitch = lines;

        // Example: 30 lines on the current child gives 1.5. A non-grid child followed by a grid
        // child with 10 lines gives 0.5.
        return lines / 20.0;
    }

    /*
     * HTML writer.
     */
    private final DomTreeBuilder m_writer;

    /*
     * Saves frame documents.
     */
    private final FrameFileSaver m_saveFormatter;

    /*
     * Receives warnings.
     */
    private final VmlShapeBuilder m_recorder;

    /*
     * Class for HTML tables.
     */
    private String m_tableClass;

    /*
     * Class for HTML frames.
     */
    private String m_frameClass;
}
