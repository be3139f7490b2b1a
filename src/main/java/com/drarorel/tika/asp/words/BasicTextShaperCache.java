package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.HashMap;

/**
 Represents a cache of text shapers created by a wrapped factory.
 */
public final class BasicTextShaperCache implements ITextShaperFactory, com.drarorel.tika.asp.words.internal.BitSource {
    /**
     * A null factory is what marks the cache as disposed, so one is required here.
     */
    public BasicTextShaperCache(ITextShaperFactory factory) {
        if (factory == null) {
            throw new NullPointerException("factory");
        }
        this.factory = factory;
    }

    /// <summary>
    /// Requests a text shaper instance for the font file specified by
    /// <paramref name="fontPath"/> and <paramref name="faceIndex"/>.
    /// </summary>
    /// <param name="fontPath">Path to the font file.</param>
    /// <param name="faceIndex">Index of the face in the font file.</param>
    /// <returns>A text shaper instance for the specified font file.</returns>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final ITextShaper getTextShaper(String fontPath, int faceIndex) {
        if (fontPath == null) {
            throw new NullPointerException("fontPath");
        }

        // Key is the normalized path, a colon and the face index. Face 2 of a path gives a key
        // ending in ":2", so paths that normalize alike share a shaper.
        String key = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:{1}",
                com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(fontPath), Integer.valueOf(faceIndex));
        Ref<ITextShaper> shaper = new Ref<ITextShaper>(null);
        // This unlocked lookup only seeds the value. The lookup that decides is repeated under the
        // lock.
        com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(this.getCache(), key, shaper);

        ITextShaper result;
        synchronized (lock) {
            shaper.set(result = shaper.get());
            // Checking and creating under one lock means concurrent callers make at most one
            // factory call per key.
            boolean cached = com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(this.getCache(), key, shaper);

            if (cached) {
                result = shaper.get();
            } else {
                result = factory.getTextShaper(fontPath, faceIndex);
                // Stored as the factory returned it; dispose skips null entries.
                com.drarorel.tika.asp.words.internal.NodeUtils.putValue(this.getCache(), key, result);
            }
        }

        return result;
    }

    /// <summary>
    /// Requests a text shaper instance for the font blob specified by
    /// <paramref name="fontBlob"/> and <paramref name="faceIndex"/>.
    /// </summary>
    /// <param name="fontId">Identifier for the font blob.</param>
    /// <param name="fontBlob">Byte array containing font bytes.</param>
    /// <param name="faceIndex">Index of the face in the font blob.</param>
    /// <returns>A text shaper instance for the specified font blob.</returns>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final ITextShaper getTextShaper(String fontId, byte[] fontBlob, int faceIndex) {
        if (fontId == null) {
            throw new NullPointerException("fontId");
        }
        if (fontBlob == null) {
            throw new NullPointerException("fontBlob");
        }

        // fontId is used as given, without normalizing. The blob bytes are not part of the key, so
        // blobs sharing an id and face index share one shaper.
        String key = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:{1}", fontId, Integer.valueOf(faceIndex));
        Ref<ITextShaper> shaper = new Ref<ITextShaper>(null);
        com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(this.getCache(), key, shaper);

        ITextShaper result;
        synchronized (lock) {
            shaper.set(result = shaper.get());
            boolean cached = com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(this.getCache(), key, shaper);

            if (cached) {
                result = shaper.get();
            } else {
                result = factory.getTextShaper(fontId, fontBlob, faceIndex);
                com.drarorel.tika.asp.words.internal.NodeUtils.putValue(this.getCache(), key, result);
            }
        }

        return result;
    }

    /**
     Returns the shaper cache; throws when this object has been disposed.
     */
    private HashMap<String, ITextShaper> getCache() {
        // Every cache access passes through here, so any request after dispose throws
        // IllegalStateException.
        if (factory == null) {
            throw new IllegalStateException("Disposed object: BasicTextShaperCache");
        }
        return this.cache;
    }

    private HashMap<String, ITextShaper> cache = new HashMap<String, ITextShaper>();

    private ITextShaperFactory factory;
    private Object lock = new Object();

    /**
     Disposes the cached shapers and releases the factory.
     */
    private void disposeShapers(boolean disposing) throws Exception {
        // Already disposed: a second dispose does nothing.
        if (factory == null) {
            return;
        }
        synchronized (lock) {

            // Each cached shaper is disposed once, then the map is emptied. The wrapped factory is
            // only released, not disposed.
            for (ITextShaper shaper : this.cache.values()) {
                if (shaper != null) {
                    shaper.dispose();
                }
            }

            this.cache.clear();
            // Clearing the factory is what puts getCache into its disposed state.
            this.factory = null;
        }
    }

    @Override
    public final void dispose() throws Exception {
        disposeShapers(true);
    }
}
