/*
 * Packages a document as an EPUB archive. save fills the shared fields in a fixed order: first a
 * sanitized title and a random urn:uuid identifier. Next, prepareHtml exports the document as
 * XHTML, adds an optional cover, sorts the exported items into content and resource lists, and
 * adds each item as a part under OEBPS/. The container, OPF package and NCX parts are then built
 * from those lists, the cover flag and the collected navigation points, and the package is written
 * with the application/epub+zip type.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.ArrayUtil;
import tika.words.internal.AttrMap;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FormatConverter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PathUtils;
import tika.words.internal.RandomUtil;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.Utf8Encoding;

final class EpubExporter implements Saver
{
	// ///////////////////////////////////////////////////////////////////
	// /// Properties

	private ShapeSaver document;
	private HtmlSaveOptions htmlOptions;
	private PackageParts epubPackage;
	private String bookTitle;
	//
	private ArrayList<ResourceEntry> resourceItems = new ArrayList<>();
	private ArrayList<ResourceEntry> contentItems = new ArrayList<>();
	private AttrMap<ResourceEntry> resourceMap = new AttrMap<ResourceEntry>();
	private boolean hasCover;
	private ArrayList<NavEntry> navPoints;
	private static RegexPattern nameSanitizer = new RegexPattern("[^-_a-zA-Z0-9 ]*", 0);
	private String bookId;

	// ///////////////////////////////////////////////////////////////////
	// /// Methods

	@Override
	public final SaveOutputParameters save(ShapeSaver exportContext) throws Exception
	{
		document = exportContext;
		document.reindexShapes();
		epubPackage = new PackageParts();
		bookId = "urn:uuid:" + RandomUtil.newUuid();

		resolveTitle();

		// Create HTML pages
		prepareHtml();
		// These writers read contentItems, resourceMap, hasCover and navPoints filled by
		// prepareHtml, so they must follow it; the same bookId goes to both the OPF package and
		// the NCX.
		writeNavDoc();
		writeContentDoc();
		writeNcx();
		epubPackage.save(document.writer, "application/epub+zip", null);

		return new SaveOutputParameters("application/epub+zip");
	}

	private void resolveTitle() throws Exception
	{
		String title;
		// Characters other than letters, digits, space, hyphen and underscore are removed from the
		// normalized title, e.g. "Q&A: Part 1" becomes "QA Part 1"; if nothing is left, the output
		// path's base name is used, or "document" when there is no path.
		if (StringUtil.hasValue(title = nameSanitizer.replace(MessageFormatter.normalize(document.document.getBuiltInDocumentProperties().getTitle()), "")))
		{
			bookTitle = title;
		}
		else
		{
			if (StringUtil.hasValue(document.outputPath))
			{
				bookTitle = PathUtils.getBaseName(document.outputPath);
			}
			else
				bookTitle = "document";
		}
	}

	private void writeNavDoc() throws Exception
	{
		ContainerXmlPart containerXml;
		(containerXml = new ContainerXmlPart(bookTitle, document)).writeContent();
		epubPackage.getParts().add(containerXml.toPart());
	}

	private void writeContentDoc() throws Exception
	{
		OpfPackageWriter package_;
		(package_ = new OpfPackageWriter(bookTitle, document, contentItems, resourceMap.getValues(), hasCover, bookId)).writePackage();
		epubPackage.getParts().add(package_.toPart());
	}

	private void writeNcx() throws Exception
	{
		NcxWriter ncxWriter;
		(ncxWriter = new NcxWriter(bookTitle, document, navPoints, bookId)).writeDocument();
		epubPackage.getParts().add(ncxWriter.toPart());
	}

	private void prepareHtml() throws Exception
	{
		htmlOptions = ((HtmlSaveOptions) document.saveOptions).copyOptions();
		// These settings are forced whatever the caller chose: transitional XHTML typed
		// application/xhtml+xml, text inputs written as text, CSS in a linked file, and fonts not
		// embedded as Base64.
		htmlOptions.setExportXhtmlTransitional(true);
		htmlOptions.setExportTextInputFormFieldAsText(true);
		htmlOptions.setContentType("application/xhtml+xml");
		htmlOptions.setCssFileExported(true);
		htmlOptions.setCssStylesheetLinked(true);
		htmlOptions.setExportFontsAsBase64(false);

		int codePage;
		// Only UTF-8 and the little- and big-endian Unicode encodings are kept; any other code
		// page is replaced by UTF-8.
		if (!((codePage = htmlOptions.getEncodingHolder().getCodePage()) == TextEncoding.getUtf8().getCodePage() || codePage == TextEncoding.getUnicode().getCodePage() || codePage == TextEncoding.getBigEndianUnicode().getCodePage()))
		{
			htmlOptions.setEncodingHolder(new Utf8Encoding(false));
		}

		// Content
		ByteBuffer2 compatCss = null;
		// With split criteria 0 the exporter gets a buffer that addSplitContent later adds as one
		// XHTML content item; otherwise null is passed and that step adds nothing.
		if (htmlOptions.getDocumentSplitCriteria() == 0)
			compatCss = new ByteBuffer2();

		NavPointCollector navCollector = new NavPointCollector(htmlOptions.getEpubNavigationMapLevel());
		ChildEntryList entries = new ChildEntryList();

		HtmlDocumentExporter formatter = new HtmlDocumentExporter(document.document, compatCss, null, htmlOptions, document, entries, navCollector);
		// The collector is built before the exporter that takes it, so its link back to the
		// exporter is set afterwards, before export starts.
		navCollector.setContext(formatter);
		formatter.exportDocument();

		// The cover comes first, so its image and page precede the exported items in both lists;
		// writeItems runs last because it turns every collected item into a package part.
		writeCover();
		registerResources(entries.getItems());
		addSplitContent(compatCss);

		navPoints = navCollector.getEntries();

		writeItems();

	}

	private void writeCover() throws Exception
	{
		byte[] thumbData = document.document.getBuiltInDocumentProperties().getThumbnail();
		// The format check runs before any cover item is added, so an unusable thumbnail throws
		// without leaving partial entries.
		hasCover = ArrayUtil.hasElements(thumbData);

		if (hasCover)
		{
			int format;
			checkThumbnailFormat(format = EndRecordLocator.detectImageFormat(thumbData));
			String extension = FormatConverter.getExtension(format);
			String filename = "cover-image." + extension;
			addCoverImage(filename, extension, thumbData);
			writeCoverPage(filename);
		}
	}

	private void registerResources(ArrayList<ResourceEntry> items)
	{
		for (ResourceEntry item : items)
		{
			CollectionUtil.add(resourceItems, item);
			// Every item becomes a package part; XHTML items are also listed as content, others
			// are keyed by URI in resourceMap.
			if ("application/xhtml+xml".equals(item.getContentType()))
				CollectionUtil.add(contentItems, item);
			else
				resourceMap.add(item.getUri(), item);
		}
	}

	private void addSplitContent(ByteBuffer2 result) throws Exception
	{
		if (result != null)
		{
			ByteArraySource source = new ByteArraySource(htmlOptions.getEncodingHolder(), htmlOptions.getContentType(), EpubWriterBase.htmlPath(bookTitle, true), result);
			CollectionUtil.add(resourceItems, source);
			CollectionUtil.add(contentItems, source);
		}
	}

	private void writeItems() throws Exception
	{
		for (ResourceEntry item : resourceItems)
		{
			// E.g. an item at cover/cover-page.html becomes the part OEBPS/cover/cover-page.html.
			PackagePart str = new PackagePart("OEBPS/" + item.getUri(), item.open());
			epubPackage.getParts().add(str);
		}
	}

	private void addCoverImage(String filename, String extension, byte[] thumbData)
	{
		String uri = "cover/" + filename;
		ByteArraySource source = new ByteArraySource("image/" + extension, uri, thumbData);

		CollectionUtil.add(resourceItems, source);
		resourceMap.add(uri, source);
	}

	private void writeCoverPage(String coverImageUri) throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();
		try
		{
			PrettyHtmlWriter htmlWriter;
			(htmlWriter = new PrettyHtmlWriter(buffer, htmlOptions)).startRootElement("html");
			htmlWriter.startElement("head");
			htmlWriter.writeElement("title", "Cover");

			htmlWriter.startElement("style");
			htmlWriter.writeAttribute3("type", "text/css");
			htmlWriter.writeText("body { text-align: center; padding:0pt; margin: 0pt; }");
			htmlWriter.endRawElementNamed("style");

			htmlWriter.endRawElementNamed("head");

			htmlWriter.startElement("body");

			htmlWriter.startElement("img");
			// The page sits at cover/cover-page.html, so the bare file name resolves relative to
			// it to the image at cover/ plus that name.
			htmlWriter.writeAttribute3("src", coverImageUri);
			htmlWriter.writeAttribute3("alt", "Cover Image");
			htmlWriter.writeAttribute3("style", "height: 100%");
			htmlWriter.endElementNamed("img");

			htmlWriter.endRawElementNamed("body");

			htmlWriter.endDocument();

			ByteArraySource source = new ByteArraySource(htmlOptions.getEncodingHolder(), htmlOptions.getContentType(), "cover/cover-page.html", buffer);
			CollectionUtil.add(resourceItems, source);
			CollectionUtil.add(contentItems, source);
		}
		finally
		{
			// The buffer is closed even when writing the page fails.
			buffer.close();
		}
	}

	private static void checkThumbnailFormat(int format)
	{
		// Codes 5, 6 and 9 pass; 0 means detection failed and gives IllegalStateException, any
		// other code UnsupportedOperationException.
		switch (format)
		{
		// supported thumbnail formats
		case 5:
		case 6:
		case 9:
			break;
		case 0:
			throw new IllegalStateException("Thumbnail data is in unknown format.");
		default:
			throw new UnsupportedOperationException("Only Gif, Jpeg and Png thumbnails are supported for ePub.");
		}
	}
}
