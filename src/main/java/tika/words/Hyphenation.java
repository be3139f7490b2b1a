package tika.words;

import tika.words.internal.FileOutputSink;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;

import java.io.InputStream;

/**
 * <p>This class is used for managing hyphenation dictionaries.</p>
 * <p>The resulting document does not persist information about which dictionaries were used,
 * so the caller has to load all the necessary dictionries to format the document correctly.</p>
 * <p>This class also defines a callback that is called when a dictionary is missing.
 * To register a dictionary in response, call {@link #registerDictionary(String, InputStream)} or {@link #registerDictionary(String, String)}.</p>
 * <p>If the callback is null or does not register the required dictionary,
 * a warning is reported.</p>
 */
public class Hyphenation {
    /**
     * Only static members exist, and the dictionary cache and callbacks are shared by every
     * caller.
     */
    private Hyphenation() {
    }

    /**
     * Registers hyphenation dictionary stream.
     * <p>
     * To unload a dictionary use {@link #unregisterDictionary(String)}.
     * <p>
     * To check if dictionary was loaded by this engine, use {@link #isDictionaryRegistered(String)}.
     * <p>
     * Sets loaded {@link Hyphenator2} dictionaries cache.
     *
     * @param language Language name.
     * @param stream   Dictionary stream.
     */
    private static void registerFromStream(String language, OutputSink stream) throws Exception {
        registerLoaded(toLanguageId(language), stream);
    }

    /**
     * <p>Register hyphenation dictionary stream.
     * To unload a dictionary use {@link #unregisterDictionary(String)}.
     * To check if dictionary was loaded by this engine, use {@link #isDictionaryRegistered(String)}.</p>
     * <p>Sets loaded {@link Hyphenator2} dictionaries cache.</p>
     *
     * @param language   Language name.
     * @param dictStream Dictionary stream.
     */
    public static void registerDictionary(String language, InputStream dictStream) throws Exception {
        registerFromStream(language, OutputSink.wrap(dictStream));

    }

    /**
     * <p>Register specified dictionary file for rendering.
     * If the file name is null or empty then the language is marked as having no dictionary.
     * To check if the dictionary has been loaded, use {@link #isDictionaryRegistered(String)}.</p>
     *
     * @param language     Language name.
     * @param dictFileName Dictionary file name with path.
     */
    public static void registerDictionary(String language, String dictFileName) throws Exception {
        // The language is validated before the file is touched, so an unsupported name throws
        // without opening anything.
        int languageId = toLanguageId(language);
        if (StringUtil.hasChars(dictFileName))
        {
            // Just create hyphenation dictionary from provided file.
            OutputSink sink = new FileOutputSink(dictFileName, 3, 1);
            try {
                registerLoaded(languageId, sink);
            } finally {
                sink.close();
            }
        } else {
            // The default instance acts as a "no dictionary" marker. isDictionaryRegistered
            // reports false for it, and findDictionary stops without calling the callback.
            synchronized (lock) {
                // Mark the language as already processed so we don't invoke the callback again.
                dictionaries.set(languageId, Hyphenator2.defaultInstance);
            }
        }
    }

    /**
     * Common routine for processing dictionary from input stream.
     * <p>
     * Sets loaded {@link Hyphenator2} dictionaries cache.
     *
     * @param languageId Language id.
     * @param stream     Dictionary stream.
     */
    private static void registerLoaded(int languageId, OutputSink stream) throws Exception {
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        // Parsing runs outside the lock, so a slow load does not block lookups. The cache changes
        // only after a successful load.
        Hyphenator2 dict = loadDictionary(stream);
        synchronized (lock) {
            dictionaries.set(languageId, dict);
        }
    }

    /**
     * Unload specified hyphenation dictionary to save memory.
     * <p>
     * If the language is null or empty then all dictionaries are unloaded.
     * To check if the dictionary has been loaded, use {@link #isDictionaryRegistered(String)}.
     * <p>
     * Modifies loaded {@link Hyphenator2} dictionaries cache.
     *
     * @param language Language name.
     */
    public static void unregisterDictionary(String language) {
        // A null or empty language clears every dictionary, including the markers. Other entry
        // points throw on a null language instead.
        boolean hasLang = StringUtil.hasChars(language);
        if (hasLang) {
            // Just unload specified language dictionary.
            int languageId = toLanguageId(language);
            synchronized (lock) {
                dictionaries.remove(languageId);
            }
        } else {
            synchronized (lock) {
                dictionaries.clear();
            }
        }
    }

    /**
     * Indicates whether specified hyphenation dictionary for language is registered.
     * <p>
     * Gets loaded {@link Hyphenator2} dictionaries cache.
     *
     * @param language Language name.
     * @return {@code true} if dictionary is registered.
     */
    public static boolean isDictionaryRegistered(String language) {
        int languageId = Hyphenation.toLanguageId(language);
        synchronized (lock) {
            Hyphenator2 dict = dictionaries.get(languageId);
            // The default marker counts as not registered.
            return dict != null && !dict.isDefault();
        }
    }

    /**
     * <p>Callback (delegate) called when hyphenation dictionary for certain language
     * is requested by the rendering engine.</p>
     */
    private static IHyphenationCallback callback;

    /**
     * <p>Callback (delegate) called when hyphenation dictionary for certain language
     * is requested by the rendering engine.</p>
     *
     * @return The callback for loading hyphenation dictionaries.
     */
    public static IHyphenationCallback getCallback() {
        return callback;
    }

    /**
     * <p>Callback (delegate) called when hyphenation dictionary for certain language
     * is requested by the rendering engine.</p>
     */
    public static void setCallback(IHyphenationCallback value) {
        callback = value;
    }

    /**
     * <p>Warning callback (delegate) is called when there are issues with loading hyphenation dictionary.</p>
     */
    private static IWarningCallback warningCallback;

    /**
     * <p>Warning callback (delegate) is called when there are issues with loading hyphenation dictionary.</p>
     *
     * @return The callback for warnings.
     */
    public static IWarningCallback getWarningCallback() {
        return warningCallback;
    }

    /**
     * <p>Warning callback (delegate) is called when there are issues with loading hyphenation dictionary.</p>
     */
    public static void setWarningCallback(IWarningCallback value) {
        warningCallback = value;
    }

    /**
     * Loaded hyphenation dictionaries cache.
     */
    private static FloatArrayMap<Hyphenator2> dictionaries = new FloatArrayMap<Hyphenator2>();
    /**
     * Guards every read and write of dictionaries. The callback fields are read and written
     * without it.
     */
    private static Object lock = new Object();

    /**
     * Finds dictionary for specified language id using cached loaded dictionaries data: {@link #dictionaries}.
     * If there are no loaded dictionary for this language, callback {@link #callback} is called to get one.
     * <p>
     * Gets the dictionary.
     */
    static Hyphenator2 findDictionary(int languageId, PageLayoutModel model) throws Exception {

        int requestedId = languageId;
        // Number of calls was made to fetch a dictionary.
        int count = 0;
        // The loop runs at most twice: a lookup, then at most one callback call, then a second
        // lookup.
        while (true) {
            // Look for the dictionary by the specified language id.
            Hyphenator2 dict;
            synchronized (lock) {
                dict = dictionaries.get(languageId);
            }
            if (dict != null) {
                // A default marker means no dictionary is available. The method returns null with
                // a warning and skips the callback.
                if (!dict.isDefault()) {
                    // This is "real" dictionary for specified language.
                    return dict;
                }
                // The dictionary was not found so no point in trying to fetch it more than once.
                break;
            } else {
                // After one callback call, a still-missing entry ends the search instead of
                // calling the callback again.
                if (count != 0) {
                    // Already called dictionary callback.
                    break;
                }

                // Try to fetch its value using the dictionary requested callback.
                IHyphenationCallback cb = getCallback();
                if (cb != null) {
                    requestedId = languageId;
                    // The callback is expected to call registerDictionary. The next pass of the
                    // loop re-reads the cache to pick up what it registered.
                    cb.requestDictionary(BooleanParser.getLanguageName(languageId, true));
                    count++;
                } else break;
            }
        }
        // There is no callback request OR there is callback, but it did not help.
        WordsUtil.warn(model, "Missing hyphenation dictionary. Lines of text can wrap differently.", null);
        return null;
    }

    private static int toLanguageId(String language) {
        if (language == null) {
            throw new NullPointerException("language");
        }

        String orig = language;
        int langId;

        langId = BooleanParser.parseLanguage(language, true);
        // A parse result of 127 is treated as an unsupported name and rejected.
        if (langId == 127) {
            throw new IllegalArgumentException(MessageFormatter.format("Language name '{0}' is not supported.", language));
        }
        return langId;
    }

    /**
     * Loads hyphenation dictionary from the specified stream and creates instance of {@link Hyphenator2}.
     * <p>
     * It uses {@link #getWarningCallback()} for error reporting.
     * <p>
     * Uses {@link DictionaryLoader} to load dictionary data and passes its
     * {@link DictionaryLoader#getEntries()} and {@link DictionaryLoader#getEncoding()} results
     * to the created {@link Hyphenator2}.
     *
     * @param stream Input dictionary data stream.
     * @return Loaded hyphenation dictionary.
     */
    private static Hyphenator2 loadDictionary(OutputSink stream) throws Exception {
        DictionaryLoader loader = new DictionaryLoader();
        loader.load(stream);
        // Passes the warning callback that is set at load time to the new dictionary.
        Hyphenator2 hyphenator = new Hyphenator2(loader.getEntries(), loader.getEncoding(), Hyphenation.getWarningCallback());
        return hyphenator;
    }

}
