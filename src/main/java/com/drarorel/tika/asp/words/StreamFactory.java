/*
 * Creates a scaled font from the given run properties.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ScaledFont;

interface StreamFactory {

	ScaledFont createStream(RunProperties run) throws Exception;
}
