package tika.words;

import java.io.InputStream;
import java.io.OutputStream;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FontFallbackTable;
import tika.words.internal.OutputSink;

/**
 * Contains the settings which describe how fonts are substituted
 * in the output document when some font used in the input document
 * is missing in the system.
 */
public class FontFallbackSettings
{

	FontFallbackSettings(Object syncRoot, FontSettings settings) {
		this.lock = syncRoot;
		this.settings = settings;
	}

	final FontFallbackTable getFallbackTable() {
		synchronized(this.lock) {
			return this.fallbackTable;
		}
	}

	/**
	 * Loads the font fallback settings from a file.
	 * 
	 * @param fileName Path to the file containing the settings.
	 */
	public void load(String fileName) throws Exception {
		// The sink is closed even when reading fails.
		OutputSink sink = CollectionUtil.openFile(fileName);

		try {
			this.loadFromHandle(sink);
		} finally {
			sink.close();
		}

	}

	private void loadFromHandle(OutputSink sink) throws Exception {
		// The file is parsed before the lock is taken, so a failed read leaves the current table
		// in place. The lock covers only the swap.
		FontFallbackTable table = FontFallbackTable.read(sink);
		synchronized(this.lock) {
			this.fallbackTable = table;
		}
	}

	/**
	 * Loads the font fallback settings from a stream.
	 * 
	 * @param stream Stream with input settings.
	 */
	public void load(InputStream stream) throws Exception {
		// Nothing here closes the caller's stream.
		this.loadFromHandle(OutputSink.fromInputStream(stream));
	}

	public void loadMsOfficeFallbackSettings() {
		FontFallbackTable table = FontFallbackTable.msOfficeDefaults();
		synchronized(this.lock) {
			this.fallbackTable = table;
		}
	}

	public void loadNotoFallbackSettings() throws Exception {
		FontFallbackTable table = FontFallbackTable.notoDefaults();
		synchronized(this.lock) {
			this.fallbackTable = table;
		}
	}

	private void saveToHandle(OutputSink sink) throws Exception {
		synchronized(this.lock) {
			// Writing under the lock keeps a concurrent load from swapping the table halfway
			// through a save.
			this.fallbackTable.write(sink);
		}
	}

	/**
	 * Saves the font fallback settings to a stream.
	 * 
	 * @param stream Output stream.
	 */
	public void save(OutputStream stream) throws Exception {
		this.saveToHandle(OutputSink.fromOutputStream(stream));
	}

	/**
	 * Saves the font fallback settings to a file.
	 * 
	 * @param fileName Path to the file.
	 */
	public void save(String fileName) throws Exception {
		OutputSink sink = CollectionUtil.createFile(fileName);

		try {
			this.saveToHandle(sink);
		} finally {
			sink.close();
		}
	}

	public void buildAutomatic() {
		// The table is built from the current font descriptors outside the lock, then swapped in.
		FontFallbackTable table = FontFallbackTable.build(this.settings.getFontDescriptors());
		synchronized(this.lock) {
			this.fallbackTable = table;
		}
	}
	/**
	 * The MS Office defaults apply until another table is loaded or built.
	 */
	private FontFallbackTable fallbackTable = FontFallbackTable.msOfficeDefaults();
	private Object lock;
	private FontSettings settings;
}
