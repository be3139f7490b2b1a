/*
 * Packages a document as an ePub zip. save works in a fixed order: it names the book, exports the
 * document to XHTML parts with options adjusted for ePub, and collects table-of-contents entries.
 * It then writes the container, OPF and NCX parts from what that export left in the instance's
 * lists and maps. configureOptions must run before the three writers, because it fills xhtmlItems,
 * itemsByUri, navPoints and hasCover, and it also copies every collected item into the zip under
 * "OEBPS/". resolveDocumentName must run before it, since the split-content path is built from
 * documentName.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.ImageTypes;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.SecureRandomUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.Iterator;

final class EpubSaver implements SaveOptionsWriter
{
	@Override
	public final SaveOutputParameters save(DocumentShapeState document)
			throws Exception {
		// Later steps read the document, its context, file name and save options through this
		// field, so it has to be set first.
		document1 = document;

		document1.assignZOrderRanges();

		epubPackage = new ZipPackage();

		// One fresh identifier per save; the same bookId is handed to both the OPF and the NCX
		// writer, so the two always agree.
		bookId = "urn:uuid:" + ClassId.newId();

		resolveDocumentName();

		configureOptions();

		addNavigation();

		addContentDocument();

		addNcxDocument();

		// The zip is written only after every part has been added; parts added after this call
		// would not be saved.
		epubPackage.save(document1.context, "application/epub+zip", null);

		return new SaveOutputParameters("application/epub+zip");
	}

	private void resolveDocumentName()
			throws Exception {
		// The title is normalized and then stripped of unsafe characters. If nothing is left, the
		// file name without its extension is used, and failing that the literal "document".
		String name = MessageFormatter.normalize(document1.document
				.getBuiltInDocumentProperties().getTitle());

		// The pattern removes every character that is not a hyphen, underscore, ASCII letter,
		// digit or space, so "Q&A: Part 1" becomes "QA Part 1" and a title made only of such
		// characters becomes empty.
		name = unsafeCharPattern.replace(name, "");

		if (StringUtil2.isNotEmpty(name)) {
			documentName = name;
		} else if (StringUtil2.isNotEmpty(document1.fileName)) {
			documentName = PathUtil
					.getFileNameWithoutExtension(document1.fileName);

		} else {
			documentName = "document";
		}
	}

	private void addNavigation()
			throws Exception {
		ContainerXmlPart container = new ContainerXmlPart(documentName,
				document1);

		container.writeContainerXml();

		epubPackage.getParts().add(container.getPart());
	}

	private void addContentDocument()
			throws Exception {
		OpfPackageWriter cw = new OpfPackageWriter(documentName, document1,
				xhtmlItems, itemsByUri.values(), hasCover, bookId);

		cw.write();

		epubPackage.getParts().add(cw.getPart());
	}

	private void addNcxDocument()
			throws Exception {
		NcxWriter ncx = new NcxWriter(documentName, document1, navPoints,
				bookId);

		ncx.writeNcx();

		epubPackage.getParts().add(ncx.getPart());
	}

	private void configureOptions()
			throws Exception {
		HtmlSaveOptions saveOptions = (HtmlSaveOptions) document1
				.saveOptions;

		// The caller's options are copied, so the ePub-specific settings below do not change the
		// options on the document.
		this.htmlOptions = saveOptions.copy();

		htmlOptions.setExportXhtmlTransitional(true);

		htmlOptions.setExportTextInputFormFieldAsText(true);

		htmlOptions.setContentType("application/xhtml+xml");

		htmlOptions.markPostProcessed(true);

		htmlOptions.markLayoutUpdated(true);

		htmlOptions.setExportFontsAsBase64(false);

		int codePage = htmlOptions.getEncodingHolder().getCodePage();

		// Any code page other than UTF-8, Unicode or the one Encodings returns for 28591 is
		// replaced by a default charset wrapper.
		if ((codePage != Encodings.getUtf8().getCodePage())
				&& (codePage != Encodings.getUnicode().getCodePage())
				&& (codePage != Encodings.getEncoding(28591).getCodePage())) {
			htmlOptions.setEncodingHolder(new DefaultCharsetWrapper(false));
		}

		ByteBuffer2 buffer = null;

		// A buffer exists only when the split criteria is 0. In that case the whole document is
		// exported into this one buffer, and addSplitContent later turns it into a single XHTML
		// part.
		if (htmlOptions.getDocumentSplitCriteria() == 0) {
			buffer = new ByteBuffer2();
		}

		TocEntryCollector collector = new TocEntryCollector(
				htmlOptions.getEpubNavigationMapLevel());

		PartList parts = new PartList();

		HtmlExportVisitor visitor = new HtmlExportVisitor(
				document1.document, buffer,
				null, htmlOptions, document1, parts,
				collector);

		// The collector and the visitor refer to each other: the visitor fills the collector while
		// it exports, and the collector sends bookmarks back to the visitor.
		collector.setBookmarkSink(visitor);

		visitor.exportDocument();

		// The cover is added before the exported parts are registered, so the cover page comes
		// first in items and xhtmlItems.
		addCoverImage();

		ArrayList<PackagePart> newParts = parts.getParts();

		registerItems(newParts);

		addSplitContent(buffer);

		navPoints = collector.getEntries();

		addPackageItems();
	}

	private void addCoverImage()
			throws Exception {
		byte[] coverData = document1.document
				.getBuiltInDocumentProperties().getThumbnail();

		hasCover = ArrayUtils.isNotEmpty(coverData);

		if (hasCover) {
			int imgType = ImageUtils.getImageType(coverData);

			checkThumbnailFormat(imgType);

			String extension = ImageTypes.toExtension(imgType);

			String coverFileName = "cover-image." + extension;

			addCoverItem(coverFileName, extension, coverData);

			addCoverPage(coverFileName);
		}
	}

	private void registerItems(ArrayList<PackagePart> parts) {
		Iterator<PackagePart> iterator = parts.iterator();

		while (iterator.hasNext()) {
			PackagePart part = iterator.next();

			// Every part goes into items, which is what gets zipped. XHTML parts also go into
			// xhtmlItems, and all other parts are keyed by URI in itemsByUri for the OPF writer.
			NodeUtils.add(items, part);

			if ("application/xhtml+xml".equals(part.getContentType())) {
				NodeUtils.add(xhtmlItems, part);
			} else {
				itemsByUri.put(part.getUri(), part);
			}
		}
	}

	private void addSplitContent(ByteBuffer2 buffer)
			throws Exception {
		if (buffer != null) {
			ByteArrayPart part = new ByteArrayPart(
					htmlOptions.getEncodingHolder(),
					htmlOptions.getContentType(),
					EpubPartWriter.buildHtmlPath(documentName, true), buffer);

			NodeUtils.add(items, part);

			NodeUtils.add(xhtmlItems, part);
		}
	}

	private void addPackageItems()
			throws Exception {
		Iterator<PackagePart> iterator = items.iterator();

		while (iterator.hasNext()) {
			PackagePart current = iterator.next();

			// The content of each collected item is placed under the "OEBPS/" folder of the zip,
			// keeping its own relative URI.
			ZipPackagePart part = new ZipPackagePart("OEBPS/"
					+ current.getUri(), current.openContent());

			epubPackage.getParts().add(part);
		}
	}

	private void addCoverItem(String url, String imageType, byte[] bytes) {
		// The image is stored as "cover/cover-image.<ext>" and goes into both items and
		// itemsByUri, so it is zipped and also listed in the OPF.
		String fileName = "cover/" + url;

		ByteArrayPart item = new ByteArrayPart("image/"
				+ imageType, fileName, bytes);

		NodeUtils.add(items, item);
		itemsByUri.put(fileName, item);
	}

	private void addCoverPage(String coverImageName)
			throws Exception {
		ByteBuffer2 buffer = new ByteBuffer2();

		try {
			HtmlDocumentWriter writer = new HtmlDocumentWriter(buffer,
					htmlOptions);

			writer.startInlineElement("html");

			writer.writeStartElement("head");
			writer.writeElementString("title", "Cover");

			writer.writeStartElement("style");
			writer.writeAttribute("type", "text/css");
			writer.writeText("body { text-align: center; padding:0pt; margin: 0pt; }");
			writer.closeEmptyNamed("style");

			writer.closeEmptyNamed("head");
			writer.writeStartElement("body");
			writer.writeStartElement("img");
			// The src is just the file name, which resolves because the page is written to
			// "cover/cover-page.html", the same folder as the image.
			writer.writeAttribute("src", coverImageName);
			writer.writeAttribute("alt", "Cover Image");
			writer.writeAttribute("style", "height: 100%");

			writer.closeElementNamed("img");

			writer.closeEmptyNamed("body");

			writer.endDocument();

			ByteArrayPart part = new ByteArrayPart(
					htmlOptions.getEncodingHolder(),
					htmlOptions.getContentType(),
					"cover/cover-page.html", buffer);

			NodeUtils.add(items, part);
			NodeUtils.add(xhtmlItems, part);
		} finally {
			// The buffer is closed even when writing fails; on success its content has already
			// been handed to the part.
			buffer.close();
		}
	}

	/**
	 * Type 0 raises IllegalStateException. Only types 5, 6 and 9 pass, and any other type raises
	 * UnsupportedOperationException.
	 */
	private static void checkThumbnailFormat(int type) {
		switch (type) {
		case 0:
			throw new IllegalStateException(
					"Thumbnail data is in unknown format.");
		case 5:
		case 6:
		case 9:
			return;
		}

		throw new UnsupportedOperationException(
				"Only Gif, Jpeg and Png thumbnails are supported for ePub.");
	}

	private DocumentShapeState document1;

	private HtmlSaveOptions htmlOptions;

	private ZipPackage epubPackage;

	/**
	 * Every part to be zipped under OEBPS, in the order it was added.
	 */
	private ArrayList<PackagePart> items = new ArrayList<>();

	private ArrayList<PackagePart> xhtmlItems = new ArrayList<>();

	/**
	 * Non-XHTML parts keyed by URI, including the cover image.
	 */
	private OrderedMap<PackagePart> itemsByUri = new OrderedMap<>();

	private boolean hasCover;

	/**
	 * Table-of-contents entries from the collector, limited to the ePub navigation map level; the
	 * NCX writer reads them.
	 */
	private ArrayList<TocEntry> navPoints;

	private static RegexPattern unsafeCharPattern = new RegexPattern(
			"[^-_a-zA-Z0-9 ]*", 0);

	private String documentName;

	private String bookId;
}
