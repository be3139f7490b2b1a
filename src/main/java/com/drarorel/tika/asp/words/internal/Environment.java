/*
 * Holds one frame list and one flags scope per run; both getters return the live objects, so
 * callers open and close frames and set flags directly on them.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.LinkedList;

/**
 * The state a template run carries from node to node: the frames (scopes) opened so far, the
 * latest last, and the run's own scope, whose flag marks that a frame has been opened.
 */
final class Environment
{
    final LinkedList<Scope> getFrames()
    {
        return frames;
    }

    final Scope getFlags()
    {
        return flags;
    }

    private final LinkedList<Scope> frames = new LinkedList<Scope>();
    private final Scope flags = new Scope();
}
