/*
 * Detects a document's format and translates between load formats, save formats, content types,
 * file extensions and image types. Every translation passes through an internal key: one table
 * turns a public code into the key, and another turns the key into the target code. A lookup that
 * misses falls back to a sentinel, which most public methods turn into IllegalArgumentException.
 * All six tables are filled once in the static initializer by registerFormatMapping. Detection
 * opens or wraps an input, hands it to FileFormatDetector, and turns parsing failures into
 * FileCorruptedException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ImageTypes;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.io.EOFException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipException;

public class FileFormatUtil {
	private FileFormatUtil() {
	}

	public static FileFormatInfo detectFileFormat(String fileName)
			throws Exception {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(fileName, "fileName");
		InputSource stream;
		stream = com.drarorel.tika.asp.words.internal.NodeUtils
				.openFile(fileName);

		try {
			return detectFileFormatInternal(stream);
		} finally {
			stream.close();
		}
	}

	public static FileFormatInfo detectFileFormat(InputStream input)
			throws Exception {
		InputSource stream;
		stream = com.drarorel.tika.asp.words.internal.InputSource.fromStream(input);
		// Unlike the file-name overload, this one does not close the wrapper, so the caller keeps
		// ownership of the input stream.
		return detectFileFormatInternal(stream);
	}

	static FileFormatInfo detectFileFormatInternal(
			InputSource stream) throws Exception {
		// Checked before the try, so a null stream surfaces as NullPointerException rather than
		// being wrapped as a corrupted file.
		if (stream == null)
			throw new NullPointerException("stream");

		try {
			FileFormatDetector detector = new FileFormatDetector();
			// detectFileFormat()的返回格式
			return detector.detect(stream, null);
		} catch (Exception e) {
			// Failures of the types listed in wrapFormatException become FileCorruptedException;
			// other exceptions propagate unchanged.
			throw wrapFormatException(e);
		}
	}

	public static int contentTypeToLoadFormat(String contentType) {

		int result;
		result = contentTypeToInternal(ImageTypes
				.fromContentType(contentType));

		if (result != LoadFormat.UNKNOWN) {
			return result;
		}

		throw new IllegalArgumentException("Cannot convert this content type "
				+ "to a load format.");
	}

	public static int contentTypeToSaveFormat(String contentType) {
		int result;
		result = toSaveFormatCode(ImageTypes.fromContentType(contentType));

		if (result != 0) {
			return result;
		}

		throw new IllegalArgumentException("Cannot convert this content type "
				+ "to a save format.");
	}

	public static String loadFormatToExtension(int loadFormat) {
		// DOC_PRE_WORD_60 is folded into DOC before lookup, so both give the same extension.
		if (loadFormat == LoadFormat.DOC_PRE_WORD_60) {
			loadFormat = LoadFormat.DOC;
		}

		String extension;
		extension = ImageTypes
				.toExtension(loadFormatToInternal(loadFormat));

		if (StringUtil2.isNotEmpty(extension)) {
			return new StringBuilder(".").append(extension).toString();
		}

		throw new IllegalArgumentException("Cannot convert this load format "
				+ "to a file extension.");
	}

	public static int saveFormatToLoadFormat(int saveFormat) {
		int result;
		// Example: save format 10 maps to key 11, whose content entry is 10 from the first
		// registration, so 10 is returned. Save format 45 maps to key 26, which has no content
		// entry, so the 255 default is what gets compared with LoadFormat.UNKNOWN.
		result = contentTypeToInternal(saveFormatToInternal(saveFormat));

		if (result != LoadFormat.UNKNOWN) {
			return result;
		}

		throw new IllegalArgumentException("Cannot convert this save format "
				+ "to a load format.");
	}

	public static int loadFormatToSaveFormat(int loadFormat) {
		int result;
		// Example: load format 64 maps to key 33 and then to save format 40. Load format 52 maps
		// to key 28, which was registered with save code 0, so the lookup yields 0 and the call
		// throws.
		result = toSaveFormatCode(loadFormatToInternal(loadFormat));

		if (result != 0) {
			return result;
		}

		throw new IllegalArgumentException("Cannot convert this load format "
				+ "to a save format.");
	}

	public static String saveFormatToExtension(int saveFormat) {
		String extension;
		extension = ImageTypes
				.toExtension(saveFormatToInternal(saveFormat));

		if (StringUtil2.isNotEmpty(extension)) {
			return new StringBuilder(".").append(extension).toString();
		}

		throw new IllegalArgumentException("Cannot convert this save format "
				+ "to a file extension.");
	}

	public static int extensionToSaveFormat(String extension) {
		if (extension == null) {
			throw new NullPointerException("extension");
		}

		// Unlike contentTypeToSaveFormat, an unrecognised extension returns 0 here instead of
		// throwing.
		return toSaveFormatCode(ImageTypes.fromExtension(extension));
	}

	public static String imageTypeToExtension(int imageType) {
		// Image types 0 and 1 are rejected outright; other values go through imageTypeMap, whose
		// registered keys are 2 to 7.
		switch (imageType) {
		case 0:
		case 1:
			throw new IllegalArgumentException("Cannot convert this image "
					+ "type to a file extension.");

		default:
			return new StringBuilder(".").append(ImageTypes
					.toExtension(imageTypeToInternal(imageType))).toString();
		}
	}

	/**
	 * The wrapper is returned rather than thrown, so callers must throw the result. The original
	 * exception is passed to the FileCorruptedException constructor.
	 */
	static Exception wrapFormatException(Exception e) {
		if (e instanceof IllegalStateException) {
			return new FileCorruptedException(e);
		}
		if (e instanceof EOFException) {
			return new FileCorruptedException(e);
		}
		if (e instanceof IndexOutOfBoundsException) {
			return new FileCorruptedException(e);
		}
		if (e instanceof IllegalArgumentException) {
			return new FileCorruptedException(e);
		}
		if (e instanceof NullPointerException) {
			return new FileCorruptedException(e);
		}
		if (e instanceof NumberFormatException) {
			return new FileCorruptedException(e);
		}
		if (e instanceof ZipException) {
			return new FileCorruptedException(e);
		}

		return e;
	}

	static String saveFormatName(int value) {
		return ImageTypes.toString(saveFormatToInternal(value));
	}

	static int toSaveFormatCode(int value) {
		// tryGetValue reports whether the key exists; a miss yields 0, which callers treat as no
		// save format.
		RefInt result = new RefInt(0);
		boolean test = com.drarorel.tika.asp.words.internal.NodeUtils
				.tryGetValue(saveFormatMap, value, result);
		int result1 = result.get();

		if (test) {
			return result1;
		}

		return 0;
	}

	static int toLoadFormatCode(int value) {
		RefInt result = new RefInt(0);
		boolean test = com.drarorel.tika.asp.words.internal.NodeUtils
				.tryGetValue(loadFormatMap, value, result);
		int result1 = result.get();

		// A miss yields 1, the same value registerFormatMapping skips for image codes.
		if (test) {
			return result1;
		}

		return 1;
	}

	static boolean isRecognizedFormat(int imageType) {
		// True only for 20 to 27 and 31.
		if (imageType == 20 || imageType == 21 || imageType == 22
				|| imageType == 23 || imageType == 24 || imageType == 25
				|| imageType == 26 || imageType == 27 || imageType == 31) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * As registerFormatMapping fills them, loadToSaveMap maps load code to key, saveToLoadMap maps
	 * save code to key, and imageTypeMap maps image code to key. contentTypeMap, saveFormatMap and
	 * loadFormatMap map a key to its load, save and image code.
	 */
	private static HashMap<Integer, Integer> loadToSaveMap;
	private static HashMap<Integer, Integer> saveToLoadMap;
	private static HashMap<Integer, Integer> imageTypeMap;
	private static HashMap<Integer, Integer> contentTypeMap;
	private static HashMap<Integer, Integer> saveFormatMap;
	private static HashMap<Integer, Integer> loadFormatMap;

	private static int loadFormatToInternal(int value) {
		return Integer.valueOf(com.drarorel.tika.asp.words.internal.NodeUtils.getOrDefault(loadToSaveMap, Integer.valueOf(value),
				Integer.valueOf(0)));
	}

	static int saveFormatToInternal(int value) {
		return Integer.valueOf(com.drarorel.tika.asp.words.internal.NodeUtils.getOrDefault(saveToLoadMap, Integer.valueOf(value),
				Integer.valueOf(0)));
	}

	private static int imageTypeToInternal(int imageType) {
		return Integer.valueOf(com.drarorel.tika.asp.words.internal.NodeUtils.getOrDefault(imageTypeMap, Integer.valueOf(imageType),
				Integer.valueOf(0)));
	}

	private static int contentTypeToInternal(int contentType) {
		return Integer.valueOf(com.drarorel.tika.asp.words.internal.NodeUtils.getOrDefault(contentTypeMap, Integer.valueOf(contentType),
				Integer.valueOf(255)));
	}

	// Registers one format in every lookup table; 0, 255 and 1 mean "no such code".
	private static void registerFormatMapping(int internalKey, int saveCode,
			int loadCode, int imageCode) {
		if (saveCode != 0) {
			com.drarorel.tika.asp.words.internal.NodeUtils.put(saveFormatMap, internalKey, saveCode);
			com.drarorel.tika.asp.words.internal.NodeUtils.put(saveToLoadMap, saveCode, internalKey);
		}

		if (loadCode != 255) {
			// Only the first load code registered for a key is kept here, while loadToSaveMap
			// takes every load code. So key 11 answers with load code 10, even though load code 0
			// also routes to it.
			if (!contentTypeMap.containsKey(internalKey)) {
				com.drarorel.tika.asp.words.internal.NodeUtils.put(contentTypeMap, internalKey, loadCode);
			}

			com.drarorel.tika.asp.words.internal.NodeUtils.put(loadToSaveMap, loadCode, internalKey);
		}

		if (imageCode != 1) {
			com.drarorel.tika.asp.words.internal.NodeUtils.put(loadFormatMap, internalKey, imageCode);
			com.drarorel.tika.asp.words.internal.NodeUtils.put(imageTypeMap, imageCode, internalKey);
		}
	}

	static {
		// The tables must exist before any registration below. The calls must also keep their
		// order, since contentTypeMap keeps the first load code per key and the reverse tables
		// keep the last registration per code.
		loadToSaveMap = new HashMap<Integer, Integer>();
		saveToLoadMap = new HashMap<Integer, Integer>();
		imageTypeMap = new HashMap<Integer, Integer>();
		contentTypeMap = new HashMap<Integer, Integer>();
		saveFormatMap = new HashMap<Integer, Integer>();
		loadFormatMap = new HashMap<Integer, Integer>();
		registerFormatMapping(11, 10, 10, 1);
		// Adds load code 0 as a second route to key 11 without disturbing its save code or content
		// entry.
		registerFormatMapping(11, 0, 0, 1);
		registerFormatMapping(12, 11, 11, 1);
		registerFormatMapping(13, 20, 20, 1);
		registerFormatMapping(13, 0, 254, 1);
		registerFormatMapping(14, 21, 21, 1);
		registerFormatMapping(15, 22, 22, 1);
		registerFormatMapping(16, 23, 23, 1);
		registerFormatMapping(18, 24, 24, 1);
		registerFormatMapping(19, 25, 25, 1);
		registerFormatMapping(20, 26, 26, 1);
		registerFormatMapping(21, 27, 27, 1);
		registerFormatMapping(24, 30, 30, 1);
		registerFormatMapping(17, 31, 31, 1);
		registerFormatMapping(25, 50, 50, 1);
		registerFormatMapping(26, 45, 255, 1);
		registerFormatMapping(27, 51, 51, 1);
		registerFormatMapping(28, 0, 52, 1);
		registerFormatMapping(29, 0, 53, 1);
		registerFormatMapping(22, 60, 60, 1);
		registerFormatMapping(23, 61, 61, 1);
		registerFormatMapping(33, 40, 64, 1);
		registerFormatMapping(40, 47, 255, 1);
		registerFormatMapping(41, 48, 255, 1);
		registerFormatMapping(34, 41, 255, 1);
		registerFormatMapping(35, 46, 255, 1);
		registerFormatMapping(37, 42, 255, 1);
		registerFormatMapping(36, 44, 255, 1);
		registerFormatMapping(30, 52, 255, 1);
		registerFormatMapping(31, 70, 62, 1);
		registerFormatMapping(32, 73, 63, 1);
		registerFormatMapping(38, 71, 255, 1);
		registerFormatMapping(8, 100, 255, 1);
		registerFormatMapping(9, 105, 255, 1);
		registerFormatMapping(6, 101, 255, 6);
		registerFormatMapping(7, 102, 255, 7);
		registerFormatMapping(5, 104, 255, 5);
		registerFormatMapping(4, 0, 255, 4);
		registerFormatMapping(3, 0, 255, 3);
		registerFormatMapping(39, 72, 255, 1);
		registerFormatMapping(2, 103, 255, 2);
	}
}
