package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontLocator;
import com.drarorel.tika.asp.words.internal.FontProviderFactory;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Platform;

import java.io.InputStream;
import java.io.OutputStream;

/**
Provides options for substitution of non-installed fonts.
*/
public class TableSubstitutionRule extends FontSubstitutionRule
{
    /**
     Substitution settings.
    */
    /// <summary>
    /// Substitution settings.
    /// </summary>
    private FontProviderFactory substitutionSettings;

    /**
     Initializes a new instance of this class.
     @param syncRoot 
    */
    /// <summary>
    /// Initializes a new instance of this class.
    /// </summary>
    /// <param name="syncRoot"></param>
    TableSubstitutionRule(Object syncRoot)
    {
        // The base class supplies SyncRoot, which every assignment and use of substitutionSettings
        // below locks, except substitute.
        super(syncRoot);

        // Platform defaults are chosen once here, with Linux checked before Android; any other
        // platform gets the Windows defaults. A constructed instance always has settings, because
        // each loader either assigns them or throws out of the constructor.
        if (Platform.isLinux())
            loadLinuxSettings();
        else if (Platform.isAndroid())
            loadAndroidSettings();
        else
            loadWindowsSettings();
    }

    /**
     Loads font substitution settings from a file.
     @param file Name of the file to load.
    */
    /// <summary>
    /// Loads font substitution settings from a file.
    /// </summary>
    /// <param name="file">Name of the file to load.</param>
    public void load(String file) throws Exception
    {
        // The source is closed in the finally block whether or not parsing succeeds.
        InputSource input = NodeUtils.openRead(file);
        try
        {
            applySettings(input);
        }
        finally
        {
            input.close();
        }
    }

    /**
     Applies font substitution settings from the input source.
    */
    private void applySettings(InputSource input) throws Exception
    {
        // Parsing runs outside the lock, so other threads are not blocked while input is read;
        // only the reference swap is locked. If parsing throws, the previous settings stay in
        // place.
        FontProviderFactory fpf = FontProviderFactory.load(input);
        synchronized (SyncRoot) {
            substitutionSettings = fpf;
        }
    }

    /**
     Loads font substitution settings from a stream.
     @param stream Stream to load data from.
    */
    /// <summary>
    /// Loads font substitution settings from a stream.
    /// </summary>
    /// <param name="stream">Stream to load data from.</param>
    public void load(InputStream stream) throws Exception
    {
        applySettings(InputSource.fromStream(stream));
    }

    /**
     Loads font substitution settings with the font names typical for Windows.
    */
    /// <summary>
    /// Loads font substitution settings with the font names typical for Windows.
    /// </summary>
    public void loadWindowsSettings()
    {
        // Checked exceptions are wrapped in RuntimeException so these loaders can be called from
        // the constructor, which declares none.
        try
        {
            FontProviderFactory fpf = FontProviderFactory.createWindowsDefaults();
            synchronized (SyncRoot) {
                substitutionSettings = fpf;
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     Loads font substitution settings with the font names typical for Linux system.
    */
    /// <summary>
    /// Loads font substitution settings with the font names typical for Linux system.
    /// </summary>
    public void loadLinuxSettings()
    {
        try
        {
            FontProviderFactory fpf = FontProviderFactory.createLinuxDefaults();
            synchronized (SyncRoot) {
                substitutionSettings = fpf;
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     Loads font substitution settings with the font names typical for Android system.
    */
    /// <summary>
    /// Loads font substitution settings with the font names typical for Android system.
    /// </summary>
    public void loadAndroidSettings()
    {
        try
        {
            FontProviderFactory fpf = FontProviderFactory.createAndroidDefaults();
            synchronized (SyncRoot) {
                substitutionSettings = fpf;
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     Saves font substitution settings to a file.
     @param file Name of the file to save.
    */
    /// <summary>
    /// Saves font substitution settings to a file.
    /// </summary>
    /// <param name="file">Name of the file to save.</param>
    public void save(String file) throws Exception
    {
        // The target is closed in the finally block even if writing fails.
        InputSource output = NodeUtils.openWrite(file);
        try
        {
            writeSettings(output);
        }
        finally
        {
            output.close();
        }
    }

    /**
     Writes font substitution settings to the output source.
    */
    private void writeSettings(InputSource output) throws Exception
    {
        // Saving under the lock keeps a concurrent load from swapping the settings mid-write.
        synchronized (SyncRoot) {
            substitutionSettings.save(output);
        }
    }

    /**
     Saves font substitution settings to a stream.
     @param outputStream Stream to save data to.
    */
    /// <summary>
    /// Saves font substitution settings to a stream.
    /// </summary>
    /// <param name="outputStream">Stream to save data to.</param>
    public void save(OutputStream outputStream) throws Exception
    {
        writeSettings(InputSource.forOutput(outputStream));
    }

    /**
     Gets a list of substitutes that can be used instead of the missing font.
     @param originalName The original font name.
     @return a collection of substituted font names.
    */
    /// <summary>
    /// Gets a list of substitutes that can be used instead of the missing font.
    /// </summary>
    /// <param name="originalName">The original font name.</param>
    /// <returns>a collection of substituted font names.</returns>
    public Iterable<String> getSubstitutes(String originalName)
    {
        synchronized (SyncRoot) {
            // The lock covers only the lookup call; the caller uses the returned iterable outside
            // it.
            return substitutionSettings.getSubstitutes(originalName);
        }
    }

    /**
     Sets multiple substitute fonts for a missing font to be used instead.
     @param originalName The original font name.
     @param substitutes A list of the substitute font names.
    */
    /// <summary>
    /// Sets multiple substitute fonts for a missing font to be used instead.
    /// </summary>
    /// <param name="originalName">The original font name.</param>
    /// <param name="substitutes">A list of the substitute font names.</param>
    public void setSubstitutes(String originalName, String... substitutes)
    {
        synchronized (SyncRoot) {
            // Changes go through the same lock as loads, so they act on whichever settings object
            // is current at that moment.
            substitutionSettings.setSubstitutes(originalName, substitutes);
        }
    }

    /**
     Adds multiple substitute fonts for a missing font to be used instead.
     @param originalName The original font name.
     @param substitutes A list of the substitute font names.
    */
    /// <summary>
    /// Adds multiple substitute fonts for a missing font to be used instead.
    /// </summary>
    /// <param name="originalName">The original font name.</param>
    /// <param name="substitutes">A list of the substitute font names.</param>
    public void addSubstitutes(String originalName, String... substitutes)
    {
        synchronized (SyncRoot) {
            substitutionSettings.addSubstitutes(originalName, substitutes);
        }
    }

    /**
     * Final override that delegates to the current settings, passing the font locator through
     * unchanged.
     */
    @Override
    final FontFile substitute(String originalFontName, int hint, FontInfo info, FontLocator fontLocator)
    {
        // The alternative name from FontInfo is passed as the charset name; it is null when no
        // FontInfo is given.
        String charsetName = (info != null) ? info.getAltName() : null;
        return substitutionSettings.substitute(originalFontName, hint, charsetName, fontLocator);
    }
}
