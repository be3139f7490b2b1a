/*
 * Stylesheet target that writes the CSS to a separate file on disk. The constructor takes the file
 * name from the configured stylesheet name, or else from the document path. It then builds a
 * resource locator for the chosen folder. getUri resolves the name through that locator. writeCss
 * makes sure the folder exists, combines the folder and name into a path, and writes the text
 * through a buffered writer that is closed in a finally block.
 */
package com.drarorel.tika.asp.words;

final class ExternalCssResource extends CssResource {
	ExternalCssResource(String documentPath, HtmlSaveOptions options) throws Exception {
		cssFileName = com.drarorel.tika.asp.words.internal.PathUtil.getFileName(options.getCssStyleSheetFileName());
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(cssFileName)) {
			// A configured name with no extension gets .css added; for example, main becomes
			// main.css.
			if (!com.drarorel.tika.asp.words.internal.PathUtil.hasExtension(cssFileName)) {
				cssFileName = com.drarorel.tika.asp.words.internal.MessageFormatter.concat(cssFileName, ".css");
			}
		} else {
			// With no configured name, the document's file name is used with its extension
			// changed, so report.docx becomes report.css. With no document path, the name stays
			// null and getUri returns null.
			if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(documentPath)) {
				cssFileName = null;
			} else {
				cssFileName = com.drarorel.tika.asp.words.internal.PathUtil.getFileName(documentPath);
				cssFileName = com.drarorel.tika.asp.words.internal.PathUtil.changeExtension(cssFileName, ".css");
			}
		}

		final var folder = resolveCssFolder(options);
		resourceLocator = new ResourceLocator(documentPath, null, folder, options.getResourceFolderAlias(), "", false,
				true);
	}

	@Override
	final String getUri() throws Exception {
		String uri;
		if (cssFileName != null) {
			uri = resourceLocator.resolvePath(cssFileName);
		} else {
			uri = null;
		}

		return uri;
	}

	@Override
	protected final void writeCss(String css) throws Exception {
		getUri();
		resourceLocator.ensureFolderExists();
		final var path = resourceLocator.combinePath(cssFileName);
		final var writer = new com.drarorel.tika.asp.words.internal.BufferedWriter2(com.drarorel.tika.asp.words.internal.IoUtil.openFile(path, com.drarorel.tika.asp.words.internal.IoUtil.MODE_CREATE));
		try {
			writer.write(css);
		} finally {
			writer.close();
		}
	}

	private static String resolveCssFolder(HtmlSaveOptions options) throws Exception {
		String folder;
		// The folder part of the configured stylesheet path is used only when both the configured
		// name and its directory part are non-empty. Otherwise the general resource folder is
		// used.
		if ((!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(options.getCssStyleSheetFileName(), ""))
				&& (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(
						folder = com.drarorel.tika.asp.words.internal.PathUtil.getDirectoryName(options.getCssStyleSheetFileName()),
						""))) {
			return folder;
		}
		folder = options.getResourceFolder();
		return folder;
	}

	private String cssFileName;

	private ResourceLocator resourceLocator;
}
