/*
 * Runs as an element visitor over the embedded resources of a fixed-page saver. For each resource
 * it builds a ResourceSavingArgs seeded with the saver's current file name and URI. It lets the
 * callback change that object, then copies the outcome back onto the resource. The document is
 * only passed along inside the args.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EmbeddedResource;

/**
 * Forwards each resource a fixed-page saver is about to write to an {@link IResourceSavingCallback},
 * then hands the file name, URI and stream the callback chose back to the saver.
 */
final class ResourceSavingAdapter implements com.drarorel.tika.asp.words.internal.ElementVisitor
{
    ResourceSavingAdapter(Document document, IResourceSavingCallback callback)
    {
        mDocument = document;
        mCallback = callback;
    }

    @Override
    public final void visit(EmbeddedResource resource) throws Exception
    {
        // A null callback leaves the resource as the saver named it.
        if (mCallback == null)
            return;

        ResourceSavingArgs args = new ResourceSavingArgs(mDocument, resource.getResourceFileName(),
                resource.getResourceFileUri());
        mCallback.resourceSaving(args);

        // The file name is copied back every time; the args started from the resource's own name,
        // so a name the callback left alone comes back unchanged.
        resource.setResourceFileName(args.getResourceFileName());
        // Only a URI the callback set explicitly replaces the one the saver would derive.
        if (args.isResourceFileUriSet())
            resource.setResourceFileUri(args.getResourceFileUri());
        // The stream and the keep-open flag are copied exactly as the args hold them after the
        // callback, whether the callback set them or not.
        resource.setResourceStream(args.getResourceStream());
        resource.setKeepResourceStreamOpen(args.getKeepResourceStreamOpen());
    }

    private final Document mDocument;
    private final IResourceSavingCallback mCallback;
}
