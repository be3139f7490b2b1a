/*
 * Settles every location once in the constructor and keeps it in final fields, so later calls only
 * combine and compare strings. A caller writing files takes the file name from getAgentName and
 * the path from combinePath. It calls ensureFolderExists before the write, then stores the link
 * that resolvePath returns.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.io.File;

/**
 * Where the resources of an exported document (images, frames, style sheets) go: into a part list
 * when one is given, otherwise into files in a folder, and the link the document uses for each.
 * Without a folder, files go beside the document when inResourceFolder is set; when there is
 * neither, writing a file fails with the given message.
 */
class ResourceLocator
{
    ResourceLocator(String documentPath, PartList source, String folder, String folderAlias,
            String missingFolderMessage, boolean absoluteUri, boolean inResourceFolder)
    {
        this.source = source;
        // An empty or null document path makes getAgentName return an empty string.
        this.agentName = StringUtil2.isNotEmpty(documentPath) ? PathUtil.getFileNameWithoutExtension(documentPath) : "";
        // The folder is chosen in this order: an explicit folder, then the document's own folder
        // when inResourceFolder is set, then empty. For document "/out/report.html" with no folder
        // and inResourceFolder true, files go to "/out".
        if (StringUtil2.isNotEmpty(folder))
            this.folder = folder;
        else if (inResourceFolder && StringUtil2.isNotEmpty(documentPath))
            this.folder = PathUtil.getDirectoryName(documentPath);
        else
            this.folder = "";
        // This is null rather than empty when there is no document path, so resolvePath never
        // returns a bare file name in that case.
        this.documentFolder = StringUtil2.isNotEmpty(documentPath) ? PathUtil.getDirectoryName(documentPath) : null;
        // A null alias becomes empty, so resolvePath can test it with isNotEmpty alone.
        this.folderAlias = folderAlias == null ? "" : folderAlias;
        this.missingFolderMessage = missingFolderMessage;
        this.absoluteUri = absoluteUri;
    }

    /** The part list resources are added to, or null when they are written as files. */
    final PartList getSource()
    {
        return source;
    }

    /** The name of the document without its extension; resource file names start with it. */
    final String getAgentName()
    {
        return agentName;
    }

    /** The path of the file fileName in the folder. */
    final String combinePath(String fileName)
    {
        return PathUtil.combine(folder, fileName);
    }

    /** Creates the folder if it does not exist yet; fails when there is no folder to write to. */
    final void ensureFolderExists()
    {
        // The folder is empty only when no folder was given and either inResourceFolder is off or
        // the document path is empty; the caller's message is thrown then.
        if (!StringUtil2.isNotEmpty(folder))
            throw new IllegalStateException(missingFolderMessage);
        new File(folder).mkdirs();
    }

    /**
     * The link to the resource at path: its file name under the folder alias when there is one, its
     * file name alone when it lies beside the document, otherwise the path itself, as a file URI
     * when absoluteUri is set.
     */
    final String resolvePath(String path)
    {
        String name = PathUtil.getFileName(path);
        // The alias wins over every other rule, and the folder plays no part. Alias "img" or
        // "img/" with path "/out/res/a.png" both give "img/a.png".
        if (StringUtil2.isNotEmpty(folderAlias))
            return folderAlias.endsWith("/") ? folderAlias + name : folderAlias + "/" + name;
        // The bare name is used only for relative links, and only when the resource's directory
        // string equals the document's exactly.
        if (!absoluteUri && documentFolder != null && documentFolder.equals(PathUtil.getDirectoryName(path)))
            return name;
        // Otherwise the full path is returned, converted by PathUtil.toUri when absoluteUri is
        // set.
        return absoluteUri ? PathUtil.toUri(path) : path;
    }

    private final PartList source;
    private final String agentName;
    private final String folder;
    private final String documentFolder;
    private final String folderAlias;
    private final String missingFolderMessage;
    private final boolean absoluteUri;
}
