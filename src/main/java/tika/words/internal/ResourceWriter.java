/*
 * Collects font subsets and images, gives each one a resource URI through the Renderer from the
 * save options, and later writes their bytes either to a stream supplied by that callback or to a
 * file in the resources folder. registerResource runs when a URI is formatted. saveResources must
 * come after it, since it looks up the descriptors registered then.
 */
package tika.words.internal;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

final class ResourceWriter extends ExporterBase {
    ResourceWriter(SaveOptions options) {
        super(options.getResourcesFolderAlias(),
                options.getJpegQuality(),
                options.getPrinter(),
                false);
        this.options = options;
        // Called once per new resource with its descriptor, which the callback may fill in with a
        // stream or a URI.
        resourceSaver = options.getRenderer();
    }

    @Override
    final void saveResources() throws Exception {
        // When there is nothing to write, the folder is never checked, so no exception is thrown
        // if the resources folder is unset.
        if (getFontSubsets().getCount() <= 0 && getImages().getCount() <= 0) {
            return;
        }

        for (Map.Entry<String, FontSubset> fontSubset : getFontSubsets()) {
            // Looks up the descriptor registered under the subset's key.
            ResourceDescriptor descriptor = resourceMap.get(fontSubset.getKey());
            OutputStream destinationStream = openResourceStream(descriptor);
            ByteBuffer2 buffer = new ByteBuffer2();
            FontSubset subset = fontSubset.getValue();
            // A stream the callback asked to keep open is left open for its owner; otherwise it is
            // closed even if writing fails.
            if (descriptor.getKeepResourceStreamOpen()) {
                // The subset is written to a memory buffer first and then copied out.
                subset.writeFont(buffer);
                CharUtils.copy(buffer, destinationStream);
            } else {
                try {
                    subset.writeFont(buffer);
                    CharUtils.copy(buffer, destinationStream);
                } finally {
                    if (destinationStream != null) {
                        destinationStream.close();
                    }
                }
            }
        }

        for (int index = 0; index < getImages().getCount(); index++) {
            ImageItem image = getImages().get(index);
            ResourceDescriptor descriptor = resourceMap.get(image.getUri());
            OutputStream destinationStream = openResourceStream(descriptor);
            if (descriptor.getKeepResourceStreamOpen()) {
                destinationStream.write(image.getImageBytes(), 0,
                        image.getImageBytes().length);
            } else {
                try {
                    destinationStream.write(image.getImageBytes(), 0,
                            image.getImageBytes().length);
                } finally {
                    if (destinationStream != null) {
                        destinationStream.close();
                    }
                }
            }
        }
    }

    private OutputStream openResourceStream(ResourceDescriptor descriptor) throws Exception {
        OutputStream destinationStream;
        // A callback-supplied stream takes priority. Only without one is the folder required; it
        // is then created if missing and the file is opened there.
        if (descriptor.hasStream()) {
            destinationStream = descriptor.getResourceStream();
        } else {
            checkResourceFolder();
            if (!FileUtils.exists(options.getResourcesFolder())) {
                FileUtils.createDirectory(options.getResourcesFolder());
            }
            String path = PathUtils.combine(options.getResourcesFolder(),
                    descriptor.getResourceFileName());
            destinationStream = new FileOutputStream(path);
        }

        return destinationStream;
    }

    private void checkResourceFolder() {
        final String msg = "Resource file(s) cannot be written to disk."
                + " When saving the document to a stream either ResourceFolder"
                + " should be specified or ExportEmbeddedImages, ExportEmbeddedFonts, ExportEmbeddedCss, and"
                + " ExportEmbeddedSvg should be set or custom streams should be provided via ResourceSavingCallback.";

        // Throws when the folder has no text as judged by StringUtils.hasText, which covers null
        // and empty.
        if (!StringUtils.hasText(options.getResourcesFolder())) {
            throw new IllegalStateException(msg);
        }
    }

    @Override
    protected final String formatFontUri(FontFile fontFile) throws Exception {
        return registerResource(super.formatFontUri(fontFile));
    }

    @Override
    protected final String formatImageUri(byte[] data) throws Exception {
        return registerResource(super.formatImageUri(data));
    }

    private String registerResource(String uri) throws Exception {
        // Each original URI is registered once; repeats return the cached final URI without
        // invoking the callback again.
        if (resourceNames.get(uri) != null) {
            return resourceNames.get(uri);
        }

        ResourceDescriptor descriptor = new ResourceDescriptor(PathUtils.getFileName(uri), uri);
        resourceSaver.render(descriptor);
        // A URI set by the callback is used as given; otherwise one is built from the file name.
        String resourceUri = descriptor.hasUriSet() ? descriptor.getResourceFileUri() :
                buildResourceUri(descriptor.getResourceFileName());
        // resourceMap is keyed by the final URI for saveResources, and resourceNames maps each
        // original URI to its final URI.
        resourceMap.set(resourceUri, descriptor);
        resourceNames.set(uri, resourceUri);
        return resourceUri;
    }

    @Override
    final boolean useInlineResources() {
        return false;
    }

    private SaveOptions options;
    private ExtensionList<ResourceDescriptor> resourceMap =
            new ExtensionList<ResourceDescriptor>();
    private ExtensionList<String> resourceNames =
            new ExtensionList<String>();
    private Renderer resourceSaver;
}
