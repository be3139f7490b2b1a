/*
 * Writes the generated CSS to a file and reports the link to it. The constructor takes the file
 * name from the configured style sheet name, adding .css when it has no extension. Otherwise it
 * takes the document name with its extension changed to .css. With neither, the name is null and
 * getUri returns null. resolveFolder picks the folder, and a ResourcePath resolves both the URI
 * and the file path.
 */
package tika.words;

import tika.words.internal.EncodingWriter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PathUtils;
import tika.words.internal.StringUtil;

final class StyleSheetFile extends StyleSheetSink
{
    StyleSheetFile(String __doc, HtmlSaveOptions __o) throws Exception
    {
        styleSheetName = PathUtils.getFileName(__o.getCssStyleSheetFileName());

        if (StringUtil.isNotEmpty(styleSheetName))
        {
            if (!PathUtils.hasExtension(styleSheetName))
                styleSheetName = MessageFormatter.concat(styleSheetName, ".css");
        }
        else if (StringUtil.isNotEmpty(__doc))
        {
            styleSheetName = PathUtils.getFileName(__doc);
            styleSheetName = PathUtils.changeExtension(styleSheetName, ".css");
        }
        else
        {
            styleSheetName = null;
        }

        String styleSheetFolder = resolveFolder(__o);
        resourceLinker = new ResourcePath(__doc, null, styleSheetFolder, __o.getResourceFolderAlias(), "", false, true);
    }

    @Override
    final String getUri() throws Exception
    {
        if (styleSheetName != null) return resourceLinker.resolveUri(styleSheetName);
        return null;
    }

    @Override
    protected final void writeContent(String __css) throws Exception
    {
        getUri();
        resourceLinker.validate();

        String styleSheetPath = resourceLinker.resolvePath(styleSheetName);

        EncodingWriter sw = new EncodingWriter(styleSheetPath);
        try
        {
            sw.write(__css);
        }
        finally
        {
            // The writer is closed even when writing fails.
            sw.close();
        }
    }

    // Uses the folder of the configured style sheet file, else the resource folder.
    private static String resolveFolder(HtmlSaveOptions __o) throws Exception
    {
        String cssPath;
        // For a configured "css/site.css" the folder is "css"; a bare "site.css" has an empty
        // directory and falls back to the resource folder.
        if (!MessageFormatter.areEqual(__o.getCssStyleSheetFileName(), "") &&
                !MessageFormatter.areEqual(cssPath = PathUtils.getDirectoryName(__o.getCssStyleSheetFileName()), ""))
            return cssPath;
        return __o.getResourceFolder();
    }

    private String styleSheetName;
    private ResourcePath resourceLinker;
}
