/*
 * UTF-7 charset using the standard base64 alphabet, which writes a fixed set of ASCII letters,
 * digits, some punctuation, space, tab, CR and LF directly.
 */
package tika.words.internal;

public final class Utf7Charset extends Base64Charset {

	private String directChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789'(),-./:? \t\r\n";

	public Utf7Charset() {
		this("UTF-7", new String[] { "utf-7" }, false);
	}

	private Utf7Charset(String canonical, String[] aliases, boolean b) {
		super(canonical, aliases, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", true);
	}

	@Override
	final boolean isDirectChar(char c) {
		return directChars.indexOf(c) >= 0;
	}
}
