/*
 * Base class for charsets that write text with a base64 alphabet; every decoder and encoder it
 * creates shares its one Base64Alphabet and is built in strict mode, and subclasses decide which
 * chars are written directly.
 */
package tika.words.internal;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.List;

abstract class Base64Charset extends Charset {

	/**
	 * contains() reports true only for these names, matched exactly against the other charset's
	 * canonical name.
	 */
	private static final List<String> compatibleNames = Arrays.asList("US-ASCII", "ISO-8859-1", "UTF-8", "UTF-16",
			"UTF-16LE", "UTF-16BE");
	private boolean strict;
	private Base64Alphabet alphabet;

	protected Base64Charset(String canonical, String[] aliases, String base64Alphabet, boolean b) {
		super(canonical, aliases);
		this.alphabet = new Base64Alphabet(base64Alphabet);
		this.strict = true;
	}

	@Override
	public boolean contains(Charset cs) {
		return compatibleNames.contains(cs.name());
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new Utf7Decoder(this, alphabet, strict);
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new Utf7Encoder(this, alphabet, strict);
	}

	abstract boolean isDirectChar(char c);
}
