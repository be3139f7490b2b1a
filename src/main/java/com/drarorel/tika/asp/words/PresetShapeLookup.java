/*
 * Maps a preset shape name to its definition line from a bundled XML resource. The resource is
 * read once, on first use, under double-checked locking on a volatile field. The first two lines
 * are skipped, and each later line up to the closing tag is stored under the text of its first
 * tag. map looks up the name with NodeUtils.lookup and rethrows any loading failure as a
 * RuntimeException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.HashMap;
import java.util.Map;

final class PresetShapeLookup implements StringMapper {
	@Override
	public final String map(String name) {
		try {
			return NodeUtils.lookup(PresetShapeLookup.getDefinitions(), name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static HashMap<String, String> loadShapeDefinitions() throws Exception {
		String name = "Aspose.Words.Resources.PresetShapeDefinitions.xml";
		InputSource isource = FontUtil.loadResource(name, Document.class);
		HashMap<String, String> hashMap;
		try {
			InputSourceReader reader = new InputSourceReader(isource);
			try {
				HashMap<String, String> defs = new HashMap<String, String>(190);
				PresetShapeLookup.skipHeaderLines(reader);
				String line = reader.readLine();
				while (line != null) {
					if (line.startsWith("</presetShapeDefinitons>"))
						break;
					String key = PresetShapeLookup.extractKey(line);
					NodeUtils.put(defs, key, line);
					line = reader.readLine();
				}
				hashMap = defs;
			} finally {
				// Both the reader and the resource are closed in finally blocks, even when reading
				// fails.
				reader.close();
			}
		} finally {
			if (null != isource)
				isource.close();
		}
		return hashMap;
	}

	// Returns the name of the first tag on the line
	private static String extractKey(String line) {
		// For "<rect>", m is 0 and n is 5 - 0 - 1 = 4, giving "rect". With attributes, everything
		// between < and > is returned.
		int m = line.indexOf("<");
		int n = line.indexOf(">") - m - 1;
		return line.substring(m + 1, m + 1 + n);
	}

	private static void skipHeaderLines(InputSourceReader reader) throws Exception {
		reader.readLine();
		reader.readLine();
	}

	private static Map<String, String> getDefinitions() throws Exception {
		if (PresetShapeLookup.definitions == null) {
			synchronized (lock) {
				// The second check inside the lock stops a thread that waited on the lock from
				// loading the file again.
				if (PresetShapeLookup.definitions == null) {
					definitions = PresetShapeLookup.loadShapeDefinitions();
				}
			}
		}
		return PresetShapeLookup.definitions;
	}

	private static volatile HashMap<String, String> definitions;
	private static Object lock = new Object();
}
