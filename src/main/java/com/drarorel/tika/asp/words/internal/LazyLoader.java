/*
 * The first call does the work under a lock on this object, and later calls see the flag without
 * locking.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A collection filled on first use: ensureLoaded runs the subclass's loadFonts the first time it
 * is called (once, also when several threads ask at once); later calls do nothing.
 */
public abstract class LazyLoader
{
    /**
     * Volatile so that the unlocked check sees true only together with everything loadFonts wrote
     * before the flag was set.
     */
    private volatile boolean loaded;

    /** Fills the collection. Called once, by ensureLoaded. */
    protected abstract void loadFonts();

    public final void ensureLoaded()
    {
        if (loaded)
            return;
        synchronized (this)
        {
            if (!loaded)
            {
                loadFonts();
                // The flag is set only after loadFonts returns, so an exception leaves it false
                // and the next call retries.
                loaded = true;
            }
        }
    }

    /** Whether the collection has been filled. */
    public final boolean isLoaded()
    {
        return loaded;
    }
}
