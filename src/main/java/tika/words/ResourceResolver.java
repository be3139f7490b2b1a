/*
 * Loads resource bytes or text by combining a base path with a key, either directly or through an
 * optional loading callback that can redirect, skip or supply the data. Two maps hold bytes:
 * dataCache, filled by cacheData and keyed by resource key, is checked first, and loadedCache,
 * keyed by the resolved URI, remembers every load. Data URIs are decoded inline, and other URIs
 * are fetched with webRequestTimeout. Failures raise a warning when a warning callback is set.
 * Mode 0 results also pass through gunzipIfNeeded.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FontSources;
import tika.words.internal.OutputSink;
import tika.words.internal.TextEncoding;
import java.util.HashMap;

final class ResourceResolver
{
    private IResourceLoadingCallback resourceCallback;
    private IWarningCallback warningCallback;
    private HashMap<String, byte[]> loadedCache;
    private HashMap<String, byte[]> dataCache;
    /**
     * Passed to FontSources.fetchWithTimeout; both constructors set it to 100000.
     */
    private int webRequestTimeout;

    /**
     * With no callbacks, resolve always fetches directly and load warnings are dropped.
     */
    ResourceResolver()
    {
        this.loadedCache = new HashMap();
        this.dataCache = new HashMap();
        this.webRequestTimeout = 100000;
    }

    ResourceResolver(IResourceLoadingCallback callback, IWarningCallback warningCallback)
    {
        this.loadedCache = new HashMap();
        this.dataCache = new HashMap();
        this.webRequestTimeout = 100000;
        this.resourceCallback = callback;
        this.warningCallback = warningCallback;
    }

    final byte[] loadResource(String resourcePath, String resourceKey) throws Exception
    {
        return this.loadResourceOrEmpty(resourcePath, resourceKey, true);
    }

    /**
     * Length 1 gives null with no fallback. Data accepted by NodeUtils.hasData is returned. At
     * length 0 without data, loadCached retries. Any remaining case returns
     * EndRecordLocator.emptyBytes() when allowEmpty, else null.
     */
    final byte[] loadResourceOrEmpty(String resourcePath, String resourceKey, boolean allowEmpty) throws Exception
    {
        ByteSlice slice = this.resolve(resourcePath, resourceKey, 0);
        if (slice.getLength() == 1)
        {
            return null;
        }
        else if (NodeUtils.hasData(slice.getData()))
        {
            return slice.getData();
        }
        else if (slice.getLength() == 0)
        {
            byte[] data = this.loadCached(resourcePath, resourceKey);
            if (NodeUtils.hasData(data))
            {
                return data;
            }
        }

        return allowEmpty ? EndRecordLocator.emptyBytes() : null;
    }

    /**
     * Mode 2 skips gunzip; returns whatever resolve produced, possibly null.
     */
    final byte[] loadBytes(String resourcePath, String resourceKey) throws Exception
    {
        ByteSlice slice = this.resolve(resourcePath, resourceKey, 2);
        return slice.getData();
    }

    /**
     * Mode 1 bytes are decoded with the default text encoding; null data gives null.
     */
    final String loadText(String resourcePath, String resourceKey) throws Exception
    {
        ByteSlice slice = this.resolve(resourcePath, resourceKey, 1);
        return slice.getData() == null ? null : TextEncoding.getDefault().decodeText(slice.getData());
    }

    /**
     * fetchBytes returns these bytes for this key before consulting loadedCache or loading
     * anything.
     */
    final void cacheData(String resourceKey, byte[] data)
    {
        this.dataCache.put(resourceKey, data);
    }

    final int getWebRequestTimeout()
    {
        return this.webRequestTimeout;
    }

    final void setWebRequestTimeout(int timeout)
    {
        this.webRequestTimeout = timeout;
    }

    /**
     * Runs only when the key is in dataCache: removing the entry first makes the second resolve
     * skip those bytes and go to loadedCache or a fresh load.
     */
    private byte[] loadCached(String resourcePath, String resourceKey) throws Exception
    {
        if (this.dataCache.containsKey(resourceKey))
        {
            CollectionUtil.removeKey(this.dataCache, resourceKey);
            ByteSlice slice = this.resolve(resourcePath, resourceKey, 0);
            return slice.getData();
        }
        else
        {
            return null;
        }
    }

    // status: 0 = loaded by default, 1 = skipped by the callback, 2 = data supplied by the callback
    private ByteSlice resolve(String resourcePath, String resourceKey, int mode) throws Exception
    {
        byte status = 0;
        byte[] data = null;
        String resolvedPath;
        // Without a callback the combined path is fetched directly and status stays 0.
        if (this.resourceCallback == null)
        {
            resolvedPath = FileNameUtils.combinePath(resourcePath, resourceKey);
            data = this.fetchBytes(resourceKey, resolvedPath, mode);
        }
        else
        {
            String combinedPath = FileNameUtils.combinePath(resourcePath, resourceKey);
            ResourceLoadingArgs args = new ResourceLoadingArgs(combinedPath, resourceKey, mode);
            // A result of 0 fetches from the URI held in args rather than combinedPath; 2 takes
            // the callback's bytes; 1 and any other value skip with no data.
            switch (this.resourceCallback.resourceLoading(args))
            {
                case 0:
                    data = this.fetchBytes(resourceKey, args.getUri(), mode);
                    break;
                case 1:
                default:
                    status = 1;
                    break;
                case 2:
                    data = args.getData();
                    status = 2;
            }
        }

        // Only mode 0 data is passed through gunzipIfNeeded, including bytes supplied by the
        // callback.
        data = mode == 0 ? WordArtFormat.gunzipIfNeeded(data) : data;
        return new ByteSlice(data, status);
    }

    /**
     * Order: dataCache by key, then loadedCache by URI, then a real load whose result is stored
     * even when null, so a failed URI is not loaded again.
     */
    private byte[] fetchBytes(String sourceUri, String targetUri, int mode) throws Exception
    {
        if (this.dataCache.containsKey(sourceUri))
        {
            return (byte[]) this.dataCache.get(sourceUri);
        }
        else if (this.loadedCache.containsKey(targetUri))
        {
            return (byte[]) this.loadedCache.get(targetUri);
        }
        else
        {
            byte[] data = this.loadByType(targetUri, mode);
            this.loadedCache.put(targetUri, data);
            return data;
        }
    }

    /**
     * Mode 0: an empty data URI warns and gives null; otherwise decoded bytes are kept only if
     * they look like zip data, else the raw data. Non-data absolute URIs give null, others are
     * fetched. Modes 1 and 2 always fetch; other modes give null.
     */
    private byte[] loadByType(String targetUri, int mode) throws Exception
    {
        switch (mode)
        {
            case 0:
                DataUri dataUri = DataUri.parse(targetUri);
                if (dataUri != null)
                {
                    if (dataUri.getData().length == 0)
                    {
                        this.warnLoadFailure(targetUri);
                        return null;
                    }
                    else
                    {
                        byte[] data = dataUri.getDecodedData();
                        return EndRecordLocator.isZipData(data) ? data : dataUri.getData();
                    }
                }

                return FileNameUtils.isAbsoluteUri(targetUri) ? null : this.loadFromUri(targetUri);
            case 1:
            case 2:
                return this.loadFromUri(targetUri);
            default:
                return null;
        }
    }

    private byte[] loadFromUri(String uri) throws Exception
    {
        byte[] data = null;

        try
        {
            OutputSink sink = FontSources.fetchWithTimeout(uri, this.webRequestTimeout);

            try
            {
                // An empty response leaves data null and is reported like a failure.
                if (sink.size() > 0L)
                {
                    data = CollectionUtil.readAll(sink);
                }
            }
            finally
            {
                if (sink != null)
                {
                    sink.close();
                }
            }
        }
        catch (Exception e)
        {
            // a failed download is reported below as a warning
        }

        if (data == null)
        {
            this.warnLoadFailure(uri);
        }

        return data;
    }

    /**
     * Warns only when a callback is set; a URI over 256 characters keeps its first 256 plus "...",
     * so 300 characters become 259.
     */
    private void warnLoadFailure(String uri)
    {
        if (this.warningCallback != null)
        {
            if (uri.length() > 256)
            {
                uri = uri.substring(0, 256) + "...";
            }

            this.warningCallback.warning(new WarningInfo(1, 16, "Couldn't load a resource from '" + uri + "'."));
        }

    }
}
