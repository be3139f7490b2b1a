package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.PathUtils;
import tika.words.internal.StringUtil;

/**
 * Represents the FILENAME field that inserts the document's file name.
 */
public class FieldFileName extends Field implements TypeLookup
{
    /// <summary>
    /// Creates the field result from the document's file name.
    /// </summary>
    @Override
    final FieldUpdater3 createResult() throws Exception
    {
        // The result is computed once from the main document and the field's switches.
        return new StaticFieldResult(this, resolveFileName(getStart().getMainDocument(), getArgs()));
    }

    /// <summary>
    /// Resolves the document's file name.
    /// </summary>
    private static String resolveFileName(Document source, NameResolver cx) throws Exception
    {
        // Prefer the file name from the field options, then the original and default file names.
        String fileName = source.getFieldOptions().getFileName();

        if (!StringUtil.hasValue(fileName))
            fileName = source.getOriginalFileName();

        if (!StringUtil.hasValue(fileName))
            fileName = source.getDefaultFileName();

        // Unless the \\p switch is given, keep only the file name without its path.
        if (StringUtil.hasValue(fileName) && !cx.isKnown("\\p"))
            fileName = PathUtils.getFileName(fileName);
        return fileName;
    }

    /// <summary>
    /// If specified, includes the full path of the file.
    /// </summary>
    public boolean getIncludeFullPath() throws Exception
    {
        // Reads the same "\p" switch that resolveFileName checks.
        return getArgs().isKnown("\\p");
    }

    public void setIncludeFullPath(boolean value) throws Exception
    {
        getArgs().setSwitch("\\p", value);
    }

    /// <summary>
    /// Reserved for internal use.
    /// </summary>
    @Override @ReservedForInternalUse @Deprecated public int getSwitchType(String switchName)
    {
        return switchTypeFor(switchName);
    }

    /// <summary>
    /// Gets the type of the specified switch.
    /// </summary>
    static int switchTypeFor(String token)
    {
        // Switch "\p" (index 0) has type 1. Every other name, unknown ones included, has type 0.
        switch (switchWords.indexOf(token))
        {
            case 0:
                return 1;
            default:
                return 0;
        }
    }

    /// <summary>
    /// Creates a static result for the specified field.
    /// </summary>
    static ElementBuilder factory = (dest, cx) -> new FieldNameResult(resolveFileName(dest, cx));

    private final static KeywordTable switchWords = new KeywordTable("\\p");
}
