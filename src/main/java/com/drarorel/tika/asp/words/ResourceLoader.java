/*
 * Loads resources named by a URL relative to a base URI and returns their bytes or text,
 * optionally letting an IResourceLoadingCallback load, skip or supply each one. Every public load
 * goes through fetchResource, which resolves the URL, consults the callback and then reads through
 * getResourceData. getResourceData prefers bytes registered with cacheResource, then earlier
 * results per resolved URI, then loadResourceBytes, which decodes data URIs or downloads with the
 * configured timeout. Download failures are swallowed and reported as data-loss warnings.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.StringUtil;

import java.util.HashMap;

final class ResourceLoader
{
    private IResourceLoadingCallback loadingCallback;
    private IWarningCallback warningCallback;
    /**
     * Results per resolved URI, null results included, so a failed load is answered from here
     * instead of being repeated.
     */
    private HashMap<String, byte[]> resolvedCache;
    /**
     * Bytes registered by the unresolved url. They are checked before resolvedCache and are never
     * stored there.
     */
    private HashMap<String, byte[]> dataCache;
    private int webRequestTimeout;

    ResourceLoader()
    {
        resolvedCache = new HashMap<>();
        dataCache = new HashMap<>();
        webRequestTimeout = 100000;
    }

    ResourceLoader(IResourceLoadingCallback loadingCallback, IWarningCallback warningCallback)
    {
        this();

        this.loadingCallback = loadingCallback;
        this.warningCallback = warningCallback;
    }

    final byte[] loadResource(String baseUri, String url) throws Exception
    {
        return loadResourceOrDefault(baseUri, url, true);
    }

    final byte[] loadResourceOrDefault(String baseUri, String url, boolean loadDefault) throws Exception
    {
        ByteSegment segment;
        // status 1: the callback skipped the resource
        if ((segment = fetchResource(baseUri, url, 0)).getStatus() == 1)
        {
            return null;
        }

        if (com.drarorel.tika.asp.words.internal.ArrayUtils.isNotEmpty(segment.getData()))
        {
            return segment.getData();
        }

        byte[] data;
        // The registered-bytes fallback runs only for status 0. An empty result supplied by the
        // callback (status 2) goes straight to the placeholder or null.
        if (segment.getStatus() == 0 && com.drarorel.tika.asp.words.internal.ArrayUtils.isNotEmpty(data = loadCachedResource(baseUri, url)))
        {
            return data;
        }

        if (loadDefault)
        {
            // With loadDefault set, a missing resource yields placeholder image bytes instead of
            // null.
            return ImageUtils.getNoImageBytes();
        }

        return null;
    }

    final byte[] loadRawResource(String baseUri, String url) throws Exception
    {
        ByteSegment segment;
        // Response type 2 reads through the same caches as images but skips data-URI decoding and
        // gzip handling.
        return (segment = fetchResource(baseUri, url, 2)).getData();
    }

    final String loadResourceText(String baseUri, String url) throws Exception
    {
        ByteSegment segment;
        if ((segment = fetchResource(baseUri, url, 1)).getData() == null) return null;

        // The text is decoded with the default encoding from Encodings, whatever the resource
        // declares.
        return Encodings.getDefault().getString(segment.getData());
    }

    final void cacheResource(String fileName, byte[] data)
    {
        dataCache.put(fileName, data);
    }

    final int getWebRequestTimeout()
    {
        return webRequestTimeout;
    }

    final void setWebRequestTimeout(int value)
    {
        webRequestTimeout = value;
    }

    private byte[] loadCachedResource(String baseUri, String fileName) throws Exception
    {
        if (dataCache.containsKey(fileName))
        {
            // The entry is reached only after it produced null or empty bytes. Removing it lets
            // the repeated fetch bypass it and load by resolved URI, and a later call will not
            // find it again.
            NodeUtils.removeKey(dataCache, fileName);

            ByteSegment segment;
            return (segment = fetchResource(baseUri, fileName, 0)).getData();
        }

        return null;
    }

    private ByteSegment fetchResource(String baseUri, String url, int responseType) throws Exception
    {
        byte[] data = null;
        int status = 0;
        String uri = StringUtil.resolveUrl(baseUri, url);

        if (loadingCallback == null)
        {
            data = getResourceData(url, uri, responseType);
        }
        else
        {
            ResourceLoadingArgs args = new ResourceLoadingArgs(uri, url, responseType);
            // Result 0 loads normally but at the URI the callback may have changed in args. Result
            // 2 takes the callback's own bytes, and any other result skips the resource.
            switch (loadingCallback.resourceLoading(args))
            {
                case 0:
                    data = getResourceData(url, args.getUri(), responseType);
                    break;

                case 2:
                    // data supplied by the callback
                    data = args.getData();
                    status = 2;
                    break;

                default:
                    status = 1;
                    break;
            }
        }

        if (responseType == 0)
        {
            // Only image-type loads are passed through gzip decompression, including bytes
            // supplied by the callback.
            data = VmlValueFormatter.decompressIfGzipped(data);
        }

        return new ByteSegment(data, status);
    }

    private byte[] getResourceData(String fileName, String uri, int responseType) throws Exception
    {
        if (dataCache.containsKey(fileName))
        {
            return dataCache.get(fileName);
        }

        if (resolvedCache.containsKey(uri))
        {
            return resolvedCache.get(uri);
        }

        byte[] data;
        resolvedCache.put(uri, data = loadResourceBytes(uri, responseType));
        return data;
    }

    private byte[] loadResourceBytes(String uri, int responseType) throws Exception
    {
        DataUri dataUri;
        byte[] decoded;

        switch (responseType)
        {
            case 0:
                // A parsed data URI with no payload is reported and gives null. Otherwise the
                // charset-decoded bytes are used when they form an image, and the raw payload when
                // they don't.
                if ((dataUri = DataUri.parseDataUri(uri)) != null)
                {
                    if (dataUri.getData().length == 0)
                    {
                        warnLoadFailure(uri);
                        return null;
                    }

                    if (ImageUtils.isImage(decoded = dataUri.decodeCharset()))
                    {
                        return decoded;
                    }

                    return dataUri.getData();
                }

                // A string that looks like a data URI but failed to parse gives null without a
                // warning; anything else is downloaded.
                if (!StringUtil.isDataUri(uri))
                {
                    return loadFromWeb(uri);
                }

                return null;

            case 1:
            case 2:
                return loadFromWeb(uri);
        }

        return null;
    }

    private byte[] loadFromWeb(String uri) throws Exception
    {
        byte[] data = null;

        try
        {
            InputSource input = FontUtil.fetchUrl(uri, webRequestTimeout);

            try
            {
                // A zero-length response is left as null, so it is reported like a failed
                // download.
                if (input.length() > 0) data = CommonUtil.readAllBytes(input);
            }
            finally
            {
                if (input != null) input.close();
            }
        }
        catch (Exception ignored)
        {
        }

        if (data == null)
        {
            warnLoadFailure(uri);
        }

        return data;
    }

    private void warnLoadFailure(String uri)
    {
        if (warningCallback != null)
        {
            // Long URIs, such as data URIs, are cut to 256 characters plus "..." in the message.
            if (uri.length() > 256)
            {
                uri = uri.substring(0, 256) + "...";
            }

            warningCallback.warning(new WarningInfo(
                    WarningType.DATA_LOSS,
                    WarningSource.HTML,
                    "Couldn't load a resource from '" + uri + "'."
            ));
        }
    }
}
