/*
 * Reports whether content is encrypted, decrypts it and exposes its data stream.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

interface Encryptable {

	void decrypt() throws Exception;

	boolean isEncrypted();

	InputSource getDataStream() throws Exception;
}
