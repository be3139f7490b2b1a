/*
 * Holds the result of format detection: the load format, encryption and signature flags, encoding,
 * compatibility mode, a version number and an internal package stream. Code in this package fills
 * it through the package-private setters, and callers read it through the public getters. Until
 * they are set, the load format is LoadFormat.UNKNOWN, the version is 0, the flags are false and
 * the references are null.
 */
package com.drarorel.tika.asp.words;

import java.nio.charset.Charset;

public class FileFormatInfo {
	private int loadFormat;
	private boolean encrypted;
	private boolean hasDigitalSignatureFlag;
	private com.drarorel.tika.asp.words.internal.Encodings encoding;
	private boolean compatibilityMode;
	private int version;
	private com.drarorel.tika.asp.words.internal.PackageKeyStream internalInfo;

	FileFormatInfo() {
		loadFormat = LoadFormat.UNKNOWN; // unknown load format
		version = 0;
	}

	public int getLoadFormat() {
		return loadFormat;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public boolean hasDigitalSignature() {
		return hasDigitalSignatureFlag;
	}

	final com.drarorel.tika.asp.words.internal.Encodings getEncodingInternal() {
		return encoding;
	}

	public Charset getEncoding() {
		// Converts the stored internal encoding to a Charset on each call via Encodings.toCharset.
		return com.drarorel.tika.asp.words.internal.Encodings.toCharset(encoding);
	}

	final int getVersion() {
		return version;
	}

	final void setVersion(int value) {
		version = value;
	}

	final void setLoadFormat(int value) {
		loadFormat = value;
	}

	final void setEncrypted(boolean value) {
		encrypted = value;
	}

	final void setDigitalSignature(boolean value) {
		hasDigitalSignatureFlag = value;
	}

	final void setEncodingInternal(com.drarorel.tika.asp.words.internal.Encodings value) {
		encoding = value;
	}

	final com.drarorel.tika.asp.words.internal.PackageKeyStream getInternalInfo() {
		return internalInfo;
	}

	final void setInternalInfo(com.drarorel.tika.asp.words.internal.PackageKeyStream value) {
		internalInfo = value;
	}

	final boolean isCompatibilityMode() {
		return compatibilityMode;
	}

	final void setCompatibilityMode(boolean value) {
		compatibilityMode = value;
	}
}
