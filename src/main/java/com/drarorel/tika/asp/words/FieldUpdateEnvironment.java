/*
 * Holds the state that the field updates of one document share: a component list, a task registry,
 * an inline flag cache, a code map cache and a ChangeTracker over the document. The getters hand
 * out the objects themselves, so whatever one update adds to them is seen by every later update
 * that uses the same environment.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The environment in which the fields of one document are updated. A field updater builds one for
 * its document, or reuses the one its user handler supplies, so that several updates can share
 * what is gathered here: the components of the update, the deferred tasks of each pass, and the
 * caches of hidden inlines and of sequence numbering.
 */
final class FieldUpdateEnvironment
{
    FieldUpdateEnvironment(Document document)
    {
        // The tracker is the only member built from the document, so an environment serves just
        // the document it was constructed with.
        this.documentReader = new ChangeTracker(document);
    }

    /**
     * The components the field context of an update is built from; shared by the updates that use
     * this environment.
     */
    final ArrayList<Object> getComponentList()
    {
        return componentList;
    }

    /**
     * The tasks deferred to a pass of the update, run at the start of that pass.
     */
    final TaskRegistry getTextBuffer()
    {
        return textBuffer;
    }

    /**
     * Which inlines are deleted or hidden, cached per inline.
     */
    final InlineFlagCache getLayoutCache()
    {
        return layoutCache;
    }

    /**
     * The numbering maps of the sequence fields, by expression.
     */
    final CodeMapCache getPageState()
    {
        return pageState;
    }

    /**
     * Reads the document's revisions and building blocks for the fields.
     */
    final ChangeTracker getDocumentReader()
    {
        return documentReader;
    }

    /**
     * All five fields are final, so each getter returns the same object for the whole life of the
     * environment; the four lists and caches start empty.
     */
    private final ArrayList<Object> componentList = new ArrayList<Object>();
    private final TaskRegistry textBuffer = new TaskRegistry();
    private final InlineFlagCache layoutCache = new InlineFlagCache();
    private final CodeMapCache pageState = new CodeMapCache();
    private final ChangeTracker documentReader;
}
