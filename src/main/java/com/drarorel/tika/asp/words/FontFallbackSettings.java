/*
 * Keeps one font fallback table and swaps it as a whole, under a lock object handed in by the
 * owner, so other holders of that lock see a consistent table. It starts with the built-in Office
 * table. A new table can come from a file, a stream, a built-in set, or the owner's physical
 * fonts; saving writes the current one out.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontCatalog;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class  FontFallbackSettings
{
	final FontCatalog getFallback()
	{
		synchronized (syncRoot)
		{
			return fallbackTable;
		}
	}

	/*
	 从文件加载字体回退配置。
	 */
	public void load(String fileName) throws Exception
	{
		InputSource stream = NodeUtils.openFile(fileName);
		try
		{
			// The file source is closed in the finally block even when parsing throws.
			loadFrom(stream);
		}
		finally
		{
			stream.close();
		}
	}

	private void loadFrom(InputSource streamSource) throws Exception
	{
		// Parsing runs outside the lock and only the reference swap is locked; if loading fails,
		// the previous table stays in place.
		FontCatalog table = FontCatalog.load(streamSource);
		synchronized (syncRoot)
		{
			fallbackTable = table;
		}
	}

	/* 从指定的流加载字体回退设置。
	 */
	public void load(InputStream stream) throws Exception
	{
		loadFrom(InputSource.fromInputStream(stream));
	}

	/*
	 Loads the built-in font fallback configuration for Microsoft Office suite.
	*/
	public void loadMsOfficeFallbackSettings()
	{
		FontCatalog table = FontCatalog.createMsOffice();
		synchronized (syncRoot)
		{
			fallbackTable = table;
		}
	}

	/** 
	Loads the built-in font fallback configuration for Google Noto family of fonts.
	*/
	public void loadNotoFallbackSettings() throws Exception
	{
		FontCatalog table = FontCatalog.createNoto();
		synchronized (syncRoot)
		{
			fallbackTable = table;
		}
	}

	private void saveTo(InputSource target) throws Exception
	{
		synchronized (syncRoot)
		{
			// Saving holds the lock so a concurrent load cannot swap the table mid-write.
			fallbackTable.save(target);
		}
	}

	/* 将字体回退配置保存到一个流。
	 */
	public void save(OutputStream stream) throws Exception
	{
		saveTo(InputSource.fromOutputStream(stream));
	}

	/** 
	 Saves font fallback configuration to a file.
	*/
	public void save(String fileName) throws Exception
	{
		InputSource target = NodeUtils.createFile(fileName);
		try
		{
			saveTo(target);
		}
		finally
		{
			target.close();
		}
	}

	/*
	 Automatically fills the {@link FontFallbackSettings} from the physical fonts of the font settings.
	*/
	public void buildAutomatic()
	{
		// Reads the physical fonts from the settings object given to the constructor.
		FontCatalog table = FontCatalog.buildFrom(fontSettings.getPhysicalFonts());
		synchronized (syncRoot)
		{
			fallbackTable = table;
		}
	}

	FontFallbackSettings(Object syncRoot, FontSettings fontSettings)
	{
		this.syncRoot = syncRoot;
		this.fontSettings = fontSettings;
	}

	private FontCatalog fallbackTable = FontCatalog.createMsOffice();
	private Object syncRoot;
	private FontSettings fontSettings;
}
