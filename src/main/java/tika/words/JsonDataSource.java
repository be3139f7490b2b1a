package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.JsonParseOptions;
import tika.words.internal.JsonResult;
import tika.words.internal.OutputSink;
import tika.words.internal.ValueSupplier;

import java.io.InputStream;

/**
 * Represents a data source built from JSON (JavaScript Object Notation).
 */
public class JsonDataSource implements CoreConvertible
{
  /**
   * Creates a JSON data source from Json file path.
   *
   * @param jsonPath A path to a file containing JSON.
   */
  public JsonDataSource(String jsonPath)
          throws java.lang.Exception
  {
    // The null cast selects the (String, JsonDataLoadOptions) overload. Null options become null
    // parse options.
    this(jsonPath, (JsonDataLoadOptions) (null));
  }

  private JsonDataSource(OutputSink jsonStream)
          throws java.lang.Exception
  {
    this(jsonStream, (JsonDataLoadOptions) (null));
  }

  /**
   * Creates a JSON data source from Json stream.
   *
   * @param jsonStream A stream containing JSON.
   */
  public JsonDataSource(InputStream jsonStream)
          throws java.lang.Exception
  {
    // Wraps the stream in an OutputSink, then delegates to the private constructor.
    this(OutputSink.fromStream(jsonStream));
  }

  /**
   * Creates a JSON data source from Json file path.
   *
   * @param jsonPath A path to a file containing JSON.
   * @param options Specifies options used for parsing JSON data.
   */
  public JsonDataSource(String jsonPath, JsonDataLoadOptions options)
          throws java.lang.Exception
  {
    CollectionUtil.checkNotNull(jsonPath, "jsonPath");
    // The path is checked before the options are converted. An invalid parse mode therefore fails
    // construction with IllegalArgumentException.
    core = new JsonResult(jsonPath,convertOptions(options));
  }

  private JsonDataSource(OutputSink jsonStream, JsonDataLoadOptions options)
          throws java.lang.Exception
  {
    CollectionUtil.checkNotNull(jsonStream, "jsonStream");
    core = new JsonResult(jsonStream,convertOptions(options));
  }

  /**
   * Creates a JSON data source from Json stream.
   *
   * @param jsonStream A stream containing JSON.
   * @param options Specifies options used for parsing JSON data.
   */
  public JsonDataSource(InputStream jsonStream, JsonDataLoadOptions options)
          throws java.lang.Exception
  {
    this(OutputSink.fromStream(jsonStream), options);
  }

  private static JsonParseOptions convertOptions(JsonDataLoadOptions options)
  {
    // Options are read once, here. Later changes to the options object do not reach this data
    // source.
    if (options != null) return options.toInternalOptions();
    return null;
  }

  @Override
  @ReservedForInternalUse
  @Deprecated
  public ValueSupplier toCore()
  {
      // Returns the same JsonResult on every call.
      return core;
  }

  private JsonResult core;
}
