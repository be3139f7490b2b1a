/*
 * Bundles the data stream, name table, font infos, format version and warning callback that
 * internal readers share; create is the only way to get an instance, and options is set afterwards
 * by the caller, so isAborted returns false until then.
 */
package tika.words;

import tika.words.internal.StreamReader;

/**
 * Regroups all parameters for constructing an internal reader.
 */
final class ParseContext
{
	private ParseContext()
	{
	}

	/** Creates a new instance */
	static ParseContext create(StreamReader stream, FontInfoCollection fontInfos, NameTable state, int version,
			IWarningCallback warningCallback)
	{
		ParseContext context = new ParseContext();

		context.stream = stream;
		context.state = state;
		context.version = version;
		context.fontInfos = fontInfos;
		context.warningCallback = warningCallback;
		return context;
	}

	/**
	 * Returns true when load options are attached and report {@link LoadOptions#isLevelSet()}.
	 */
	final boolean isAborted()
	{
		if (options != null && options.isLevelSet())
			return true;
		return false;
	}

	/**
	 * Stored as given, so every reader built from one context reads the same stream object.
	 */
	StreamReader stream;
	IWarningCallback warningCallback;
	NameTable state;
	FontInfoCollection fontInfos;
	int version;
	LoadOptions options;
}
