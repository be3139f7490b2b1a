/*
 * Gives each exported font and image a URI and writes their bytes out when the document is
 * finished. exportFont and exportImage let the base class produce a temporary file name, then let
 * the element visitor inspect an EmbeddedResource and optionally set its URI or supply a stream.
 * flushResources then writes each font in compact form, and each image's bytes, either to the
 * supplied stream or to a file under the resources folder.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

final class ResourceExporter extends ExporterBase {

	ResourceExporter(SaveOptions options) {
		super(options.getResourcesFolderAlias(), options.getJpegQuality(), options.getLayout(), false);
		this.options = options;
		visitor = options.getElementVisitor();
	}

	@Override
	final void flushResources() throws Exception {
		if (getFonts().getCount() > 0 || getImages().getCount() > 0) {
			for (Map.Entry<String, FontSubset> fontPair : getFonts()) {
				// The font must have been published by exportResource, which maps its file name to
				// the URI its resource is kept under; otherwise resource is null.
				EmbeddedResource resource = resources.get(resolvedUris.get(fontPair.getKey()));
				OutputStream stream = openStream(resource);

				ByteBuffer2 fontBytes = new ByteBuffer2();
				// A stream the resource asks to keep open is written but not closed; any other
				// stream is closed even if writing fails.
				if (resource.getKeepResourceStreamOpen()) {
					fontPair.getValue().writeCompact(fontBytes);
					StreamUtil.copy(fontBytes, stream);
				} else {
					try {
						fontPair.getValue().writeCompact(fontBytes);
						StreamUtil.copy(fontBytes, stream);
					} finally {
						if (stream != null)
							stream.close();
					}
				}
			}
		}

		for (int i = 0; i < getImages().getCount(); i++) {
			ExportedImage image = getImages().getAt(i);
			// Images are looked up by their URI as a key of resolvedUris, so they must have been
			// published through exportImage.
			EmbeddedResource resource = resources.get(resolvedUris.get(image.getUri()));
			OutputStream stream = openStream(resource);
			if (resource.getKeepResourceStreamOpen()) {
				stream.write(image.getImageBytes(), 0, image.getImageBytes().length);
			} else {
				try {
					stream.write(image.getImageBytes(), 0, image.getImageBytes().length);
				} finally {
					if (stream != null)
						stream.close();
				}
			}
		}
	}

	private OutputStream openStream(EmbeddedResource resource) throws Exception {
		OutputStream outputStream;
		// A supplied stream wins; otherwise a file is created under the resources folder, which is
		// checked and made first if it does not exist.
		if (resource.hasStream()) {
			return resource.getResourceStream();
		} else {
			validateFolder();
			if (!FileCheck.exists(options.getResourcesFolder()))
				FileCheck.createDirectory(options.getResourcesFolder());

			String filePath = PathUtil.combine(options.getResourcesFolder(), resource.getResourceFileName());
			outputStream = new FileOutputStream(filePath);
		}

		return outputStream;
	}

	private void validateFolder() {
		String message = "Resource file(s) cannot be written to disk. When saving the document to a stream either ResourceFolder should be specified or "
				+ "ExportEmbeddedImages, ExportEmbeddedFonts, ExportEmbeddedCss, and ExportEmbeddedSvg should be set or custom streams should be provided via ResourceSavingCallback.";
		// A blank or missing resources folder stops the export with IllegalStateException whenever
		// a resource has no stream of its own.
		if (!StringUtil2.isNotBlank(options.getResourcesFolder())) {
			throw new IllegalStateException(message);
		}
	}

	@Override
	protected final String exportFont(FontFile font) throws Exception {
		return exportResource(
				super.exportFont(font));
	}

	@Override
	protected final String exportImage(byte[] bytes) throws Exception {
		return exportResource(
				super.exportImage(bytes));
	}

	private String exportResource(String tempFileName) throws Exception {
		String resolvedUri;
		// Repeated exports of the same temporary file name return the first URI without visiting
		// the resource again.
		if (resolvedUris.get(tempFileName) != null) {
			return resolvedUris.get(tempFileName);
		} else {
			String originalName = PathUtil.getFileName(tempFileName);
			EmbeddedResource embeddedResource = new EmbeddedResource(originalName, tempFileName);
			visitor.visit(embeddedResource);
			// Use the URI set by the visitor, otherwise derive one from the file name.
			resolvedUri = embeddedResource.isUriSet() ? embeddedResource.getResourceFileUri()
					: resolveUri(embeddedResource.getResourceFileName());
			// Both maps are needed later: flushResources goes from temporary name to URI, and from
			// URI to the resource.
			resources.put(resolvedUri, embeddedResource);
			resolvedUris.put(tempFileName, resolvedUri);
			return resolvedUri;
		}
	}

	@Override
	final boolean isInlineImages() {
		return false;
	}

	private EndMarkerMap<EmbeddedResource> resources = new EndMarkerMap<EmbeddedResource>();
	private EndMarkerMap<String> resolvedUris = new EndMarkerMap<String>();
	private SaveOptions options;
	private ElementVisitor visitor;
}
