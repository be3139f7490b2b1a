package com.drarorel.tika.asp.words;

import java.util.Map;

/**
 * Signs the requests of a RestClient and reproduces the signature of its responses.
 */
interface ContentDecoder
{
    /**
     * Adds the signing fields computed over the text (the query string of a GET, the body of a
     * POST or PUT) to fields; the client sends them as request headers, and a GET may extend the
     * text itself.
     */
    void appendFields(StringBuilder text, Map<String, String> fields);

    /**
     * The signature of the bytes (response body, date and nonce), compared as is with the
     * signature header of the response.
     */
    String decodeBytes(byte[] data) throws Exception;
}
