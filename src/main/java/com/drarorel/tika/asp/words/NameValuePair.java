/*
 * Mutable holder for one string key and one string value; both start as null and either setter
 * accepts any string, null included.
 */
package com.drarorel.tika.asp.words;

final class NameValuePair {

	private String key;
	private String value;

	NameValuePair() {
	}

	final String getKey() {
		return this.key;
	}

	final void setKey(String key) {
		this.key = key;
	}

	final String getValue() {
		return this.value;
	}

	final void setValue(String value) {
		this.value = value;
	}
}
