package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FileDictionarySource;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.io.InputStream;

/**
 * Manages custom hyphenation dictionaries and methods.
 */
public class Hyphenation {
	/// Registers a hyphenation dictionary for the language from the given source.
	private static void registerDictionaryFromSource(String language, InputSource source) throws Exception {
		int languageId = getLanguageId(language);
		storeDictionary(languageId, source);
	}

	/// Registers a custom hyphenation dictionary from an input stream.
	public static void registerDictionary(String language, InputStream stream) throws Exception {
		// The stream-backed source is not closed here, unlike the file source in the other
		// overload.
		registerDictionaryFromSource(language, InputSource.fromStream(stream));
	}

	/// Registers a custom hyphenation dictionary from a file.
	/// If the file name is null or empty, the language is marked with the default dictionary.
	public static void registerDictionary(String language, String fileName) throws Exception {
		// The language is checked first, so an unsupported name throws even when only the default
		// is being set.
		int languageId = getLanguageId(language);
		if (StringUtil2.isNotEmpty(fileName)) {
			InputSource source = new FileDictionarySource(fileName, 3, 1);

			try {
				storeDictionary(languageId, source);
			} finally {
				// Closed even when loading fails.
				source.close();
			}
		} else {
			synchronized (dictionaryLock) {
				// Storing the default instead of removing the entry means findDictionary finds an
				// entry and never asks the callback for this language.
				dictionaries.set(languageId, Hyphenator.DEFAULT);
			}
		}
	}

	private static void storeDictionary(int languageId, InputSource source) throws Exception {
		// A null source throws NullPointerException before anything is stored.
		if ((source) == null) {
			throw new NullPointerException("stream");
		}

		// Parsing happens outside the lock and only the map update is locked, so a slow load does
		// not block lookups.
		Hyphenator dictionary = loadDictionary(source);
		synchronized (dictionaryLock) {
			dictionaries.set(languageId, dictionary);
		}
	}

	/// Unregisters the hyphenation dictionary of the given language.
	/// If the language is empty or null, unregisters every dictionary.
	public static void unregisterDictionary(String language) {
		if (StringUtil2.isNotEmpty(language)) {
			int languageId = getLanguageId(language);

			synchronized (dictionaryLock) {
				dictionaries.remove(languageId);
			}
		} else {
			synchronized (dictionaryLock) {
				dictionaries.clear();
			}
		}
	}

	/// Determines whether a non-empty dictionary is registered for the specified language.
	public static boolean isDictionaryRegistered(String language) {
		int languageId = getLanguageId(language);

		boolean registered;
		synchronized (dictionaryLock) {
			Hyphenator dictionary = dictionaries.get(languageId);
			registered = dictionary != null && !dictionary.isEmpty();
		}

		return registered;
	}

	/// Gets the callback.
	public static IHyphenationCallback getCallback() {
		return hyphenationCallback;
	}

	/// Sets the callback.
	public static void setCallback(IHyphenationCallback value) {
		hyphenationCallback = value;
	}

	/// Gets the warning callback.
	public static IWarningCallback getWarningCallback() {
		return warningCallback;
	}

	/// Sets the warning callback.
	public static void setWarningCallback(IWarningCallback value) {
		warningCallback = value;
	}

	/// Looks up the dictionary for the language, asking the callback once if it is missing.
	static Hyphenator findDictionary(int languageId, DocumentLayout t) throws Exception {
		boolean flag;

		// At most two passes. On the first miss the callback is asked once and may register the
		// dictionary; a second miss, or an empty dictionary, ends with a warning and null.
		for (int num = 0;; num++) {
			Hyphenator dictionary;

			synchronized (dictionaryLock) {
				dictionary = dictionaries.get(languageId);
			}

			if (dictionary == null) {
				IHyphenationCallback item = getCallback();
				if (num == 0 && item != null) {
					item.requestDictionary(BooleanParser.formatLocaleId(languageId, true));
				} else {
					flag = true;
					break;
				}
			} else {
				// An empty dictionary is treated the same as a missing one.
				if (!dictionary.isEmpty()) {
					return dictionary;
				}

				flag = true;
				break;
			}
		}

		if (flag) {
			NodeUtils.warn(t.getWarningCallback(), WarningType.MINOR_FORMATTING_LOSS, WarningSource.LAYOUT,
					"Missing hyphenation dictionary. Lines of text can wrap differently.");
		}

		return (Hyphenator)null;
	}

	private static int getLanguageId(String language) {
		if (language == null) {
			throw new NullPointerException("language");
		}

		String languageName = language;

		int languageId = BooleanParser.parseLocaleId(language, true);
		// A result of 127 from parseLanguageId is treated as an unsupported name.
		if (languageId == 127) {
			throw new IllegalArgumentException(MessageFormatter.format("Language name '{0}' is not supported.", language));
		}

		return languageId;
	}

	private static Hyphenator loadDictionary(InputSource source) throws Exception {
		PatternLoader loader = new PatternLoader();
		loader.load(source);

		// Passes in the warning callback that is set at load time.
		return new Hyphenator(loader.getPatterns(), loader.getEncoding(), getWarningCallback());
	}

	private Hyphenation() {
	}

	/**
	 * Read and written only while holding dictionaryLock; the two callback fields below are not
	 * guarded by it.
	 */
	private static IdMap2<Hyphenator> dictionaries = new IdMap2<Hyphenator>();
	private static Object dictionaryLock = new Object();
	private static IHyphenationCallback hyphenationCallback;
	private static IWarningCallback warningCallback;
}
