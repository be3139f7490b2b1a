package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DisposableNode;
import tika.words.internal.MessageFormatter;
import gti.cn.tika.words.ref.Ref;

import java.util.HashMap;

/// Wraps a text shaper factory to add text shaper caching capabilities.
/**
	This class allows one to wrap a custom text shaper factory so that a single
	text shaper per font and face index is reused by all the rendering threads.
*/
public final class BasicTextShaperCache implements ITextShaperFactory, DisposableNode
{
    /// Creates new instance of the BasicTextShaperCache class.
	/**
		@param factory The text shaper factory to wrap.
	
	*/
	public BasicTextShaperCache(ITextShaperFactory factory)
	{
		{
			
			// Checked first, so a cache never wraps a null factory; a null factory later marks the
			// cache as disposed.
			if (factory == null)
				throw new NullPointerException("factory");
		}


		this.factory = factory;
	}

	/// For internal use.
	/**
		Returns the cached text shaper instance for the given font file name or
		creates and caches a new one.
	
	*/
    @Override
    @ReservedForInternalUse
    @Deprecated
	public final ITextShaper getTextShaper(String fontPath, int faceIndex)
	{

        {
            // The path is part of the cache key, so it must be non-null before the key is built.
            if (fontPath == null)
                throw new NullPointerException("fontPath");
        }


		ITextShaper shaper;

		// One cached shaper per path and face index, so faces of the same file get separate
		// shapers.
		String checkedKey = MessageFormatter.format("{0}:{1}", MessageFormatter.quote(fontPath), Integer.valueOf(faceIndex));

        Ref<ITextShaper> shaperRef = new Ref<ITextShaper>(null);
        // First lookup without the lock; a hit here is returned without any locking.
        CollectionUtil.tryGet(getShaperMap(), checkedKey, shaperRef);
		// Try double checked locking at first to check if we can fetch shaper from cache.
        shaper = shaperRef.get();

		synchronized (lock)
		{
            shaperRef.set(shaper);

			// Look again under the lock so that two threads missing together create only one
			// shaper per key.
			boolean doubleCheck = !CollectionUtil.tryGet(getShaperMap(), checkedKey, shaperRef);
            shaper = shaperRef.get();
			if (doubleCheck)
			{
				// Creation runs while holding the lock, so a slow factory blocks every other cache
				// miss until it returns.
				shaper = factory.getTextShaper(fontPath, faceIndex);
				CollectionUtil.put(getShaperMap(), checkedKey, shaper);
			}
		}

		return shaper;
	}

	/// For internal use.
	/**
		Returns the cached text shaper instance for the given font data or
		creates and caches a new one.
	
	*/
    @Override
    @ReservedForInternalUse
    @Deprecated
	public final ITextShaper getTextShaper(String fontId, byte[] fontBlob, int faceIndex)
	{

        {
            if (fontId == null)
                throw new NullPointerException("fontId");
        }


		{
				if (fontBlob == null)
					throw new NullPointerException("fontBlob");
		}

		ITextShaper shaper;

		// Keyed by the id rather than the blob, so callers must give distinct ids to different
		// font data.
		String checkedKey = MessageFormatter.format("{0}:{1}", fontId, Integer.valueOf(faceIndex));

        Ref<ITextShaper> shaperRef = new Ref<ITextShaper>(null);
        CollectionUtil.tryGet(getShaperMap(), checkedKey, shaperRef);
		// Try double checked locking at first to check if we can fetch shaper from cache.
        shaper = shaperRef.get();

		synchronized (lock)
		{
            shaperRef.set(shaper);

			// Same re-check under the lock as the path overload, so the factory runs at most once
			// per key.
			boolean doubleCheck = !CollectionUtil.tryGet(getShaperMap(), checkedKey, shaperRef);
            shaper = shaperRef.get();
			if (doubleCheck)
			{
				shaper = factory.getTextShaper(fontId, fontBlob, faceIndex);
				CollectionUtil.put(getShaperMap(), checkedKey, shaper);
			}
		}

		return shaper;
	}

    private HashMap<String, ITextShaper> getShaperMap()
    {
        // A null factory means the cache was disposed, so any lookup after dispose throws.
        if (factory == null)
            throw new IllegalStateException("Disposed object: " + "BasicTextShaperCache");
        return shaperMap;
    }

    private HashMap<String, ITextShaper> shaperMap = new HashMap<String, ITextShaper>();
    private ITextShaperFactory factory;	/// Underlying factory object.
    private Object lock = new Object();	/// Lock to ensure thread safety.
    
	private void disposeShapers(boolean disposing) throws Exception
    {
        // A second dispose does nothing because the first one cleared the factory.
        if (factory == null)
            return;

		synchronized (lock)
		{
            // If one shaper's dispose throws, the remaining shapers, the map and the factory are
            // left untouched, and the instance is not marked disposed.
            for (ITextShaper shaper : shaperMap.values())
            {
                ITextShaper shaper1;
                if ( (shaper1 = shaper) != null)
                {
                    // this might throw an exception
                    shaper1.dispose();
                }
            }

				shaperMap.clear();

			// Marks this instance as disposed, so the code above runs only once.
			factory = null;
		}
    }
	
    @Override
    public final void dispose() throws Exception
	{
        disposeShapers(true);
	}
}
