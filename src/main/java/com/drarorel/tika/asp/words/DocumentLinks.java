/*
 * flushTo is the entry point. It turns the CssNaming sheet into text and looks for a head among
 * the root's direct children. It then either saves the sheet through writeExternal and adds a link
 * element, or embeds it in a style element. writeExternal tries destinations in a fixed order: the
 * callback's stream, then the part list held by ResourceLocator, then a file on disk. The base
 * constructor receives the message used when a document saved to a stream would need the sheet
 * written to disk.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FileDictionarySource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the collected style sheet of an HTML export where the sheet type wants it: embedded in a
 * style element of the head (types 0 and 1), or as an external CSS file (type 2) that a link
 * element of the head points to. The file goes to the part list when one is given, else beside
 * the document; a CSS saving callback may take the stream or cancel the export.
 */
final class DocumentLinks extends ResourceLocator {
	private final HtmlSaveOptions options;
	private final Document document;
	private final boolean forNode;
	private final HtmlWarnings warnings;

	DocumentLinks(String outputPath, HtmlSaveOptions options, Document document, boolean forNode, PartList resources, HtmlWarnings warnings) {
		super(outputPath, resources, "", "", "CSS file cannot be written to disk when saving the document to a stream.", false, true);
		this.options = options;
		this.document = document;
		this.forNode = forNode;
		this.warnings = warnings;
	}

	/** Writes the sheet into (or links it from) the head of the tree. */
	final void flushTo(CssNaming styleSheet, TreeBuilder html) throws Exception {
		// A node exported on its own has no head: its styles stay inline.
		if (forNode || html.getRoot() == null)
			return;
		String css = styleSheet.toCssText();
		Element head = findHead(html.getRoot());
		if (options.getCssStyleSheetType() == 2) {
			String link = writeExternal(css);
			// writeExternal runs before this head check, so a file may already be written even
			// when no link element is added.
			if (link == null || head == null)
				return;
			TreeBuilder headBuilder = new TreeBuilder(head);
			headBuilder.openElement("link", 1);
			headBuilder.addAttribute("href", link);
			headBuilder.addAttribute("type", "text/css");
			headBuilder.addAttribute("rel", "stylesheet");
			headBuilder.closeElement();
			return;
		}
		// An empty sheet adds nothing for embedded types, while the external type above writes its
		// file even when the sheet is empty.
		if (!StringUtil2.isNotEmpty(css))
			return;
		if (head == null) {
			warnings.reportWarning(1, "The style sheet was not written: the document has no head element.");
			return;
		}
		TreeBuilder headBuilder = new TreeBuilder(head);
		headBuilder.openElement("style", 0);
		// The type attribute is left out for HTML5, where text/css is already the default for
		// style.
		if (!options.isHtml5Version())
			headBuilder.addAttribute("type", "text/css");
		headBuilder.addRawText(css, true);
		headBuilder.closeElement();
	}

	/** Saves the external sheet; returns the link to it, or null when the callback cancelled it. */
	private String writeExternal(String css) throws Exception {
		byte[] data = css.getBytes(StandardCharsets.UTF_8);
		// Falls back to the agent name plus ".css"; an agent name of "report" gives "report.css".
		String fileName = StringUtil2.isNotEmpty(options.getCssStyleSheetFileName())
				? options.getCssStyleSheetFileName()
				: getAgentName() + ".css";
		if (options.getCssSavingCallback() != null) {
			CssSavingArgs args = new CssSavingArgs(document);
			options.getCssSavingCallback().cssSaving(args);
			// A declined export returns null, so flushTo adds no link and writes no file.
			if (!args.isExportNeeded())
				return null;
			if (args.hasCssStream()) {
				OutputStream stream = args.getCssStream();
				stream.write(data);
				stream.flush();
				// The stream belongs to the callback's caller and stays open when asked; the link
				// is only the file name, without its directory.
				if (!args.getKeepCssStreamOpen())
					stream.close();
				return PathUtil.getFileName(fileName);
			}
		}
		String name = PathUtil.getFileName(fileName);
		// With a part list, the sheet becomes a part under its bare name and nothing is written to
		// disk.
		if (getSource() != null) {
			getSource().addPart(new ByteArrayPart(name, "text/css", data));
			return name;
		}
		// An absolute name is used as given; a relative one keeps only its file name, joined by
		// combinePath, so "css/site.css" is written as "site.css".
		String path = new java.io.File(fileName).isAbsolute() ? fileName : combinePath(name);
		if (!new java.io.File(fileName).isAbsolute())
			ensureFolderExists();
		FileDictionarySource stream = NodeUtils.createFile(path);
		// The finally block closes the file even when the write throws.
		try {
			stream.write(data, 0, data.length);
		} finally {
			stream.close();
		}
		return resolvePath(path);
	}

	private static Element findHead(Element root) {
		// Only direct children of root are searched, so a head nested deeper is not found; the
		// name match ignores case.
		for (int i = 0; i < root.getChildNodes().getCount(); i++) {
			Element child = NodeUtils.safeCast(root.getChildNodes().get(i), Element.class);
			if (child != null && "head".equalsIgnoreCase(child.getName()))
				return child;
		}
		return null;
	}
}
