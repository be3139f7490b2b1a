/*
 * Writes a FixedDocument XML stream page by page. The constructor writes the root element,
 * beginPage and endPage bracket each PageContent, and a fresh ObjectList per page receives the
 * drawing calls. Fonts and images go to a ResourceWriter and are saved when flushWriter runs.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class FixedDocumentBuilder {
    public FixedDocumentBuilder(OutputSink stream, SaveOptions options) throws Exception {
        writer = new XmlWriter(stream, true);
        resourceWriter = new ResourceWriter(options);
        writeHeader();
    }

    public final void flushWriter() throws Exception {
        writer.flush();
        // The XML is flushed before any resource files are written.
        resourceWriter.saveResources();
    }

    public final void beginPage(float width, float height) throws Exception {
        writer.startElement("PageContent");
        // Each page gets its own content writer, initialized with the 1-based page number.
        // getContentWriter returns null before the first beginPage.
        pageContentWriter = new ObjectList(resourceWriter, writer);
        pageContentWriter.init(pageNumber, width, height);
    }

    public final void endPage() {
        pageContentWriter.endPage();
        writer.endElement();
        pageNumber++;

    }

    public final void writeResource(ResourceItem resource) throws Exception {
        // The list of seen names spans all pages, so a resource drawn on one page is skipped on
        // every later page.
        if (!writtenResources.contains(resource.getName())) {
            pageContentWriter.drawResource(resourceWriter.getResourceRef(resource.getName()), resource.getPageContent());
            Checks.addUnique(writtenResources, resource.getName());
        }
    }

    private void writeHeader() {
        writer.writeStartElement("FixedDocument");
        writer.writeAttribute("xmlns",
                "http://schemas.microsoft.com/winfx/2006/xaml/presentation");
    }

    public final ObjectList getContentWriter() {
        return pageContentWriter;
    }

    private XmlWriter writer;
    private int pageNumber = 1;
    private ResourceWriter resourceWriter;
    private ObjectList pageContentWriter;
    private ArrayList<String> writtenResources = new ArrayList<String>();
}
