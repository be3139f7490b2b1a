package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DBNull;
import gti.cn.tika.words.net.System.Data.DataColumn;
import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataSet;
import gti.cn.tika.words.net.System.Data.DataTable;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Contains a parsed JSON text. */
public final class JsonResult implements ValueSupplier
{
	/**
	 * Initializes a parsed JSON text.
	 * 
	 * @param text A JSON text to parse.
	 * @param options Options to control parsing behavior.
	 * @throws Exception If parsing fails.
	 */
	public JsonResult(String text, JsonParseOptions options) throws Exception
	{
		// Only the text constructor checks its argument here; the stream constructor passes
		// straight to parse.
		MessageFormatter.requireText(text);
		this.value = parse(text, null, options);
	}
	
	/**
	 * Initializes a parsed JSON text.
	 * 
	 * @param stream A stream to read.
	 * @param options Options to control parsing behavior.
	 * @throws Exception If parsing fails.
	 */
	public JsonResult(OutputSink stream, JsonParseOptions options) throws Exception
	{
		// The stream takes precedence in readText, so passing null text here is expected.
		this.value = parse(null, stream, options);
	}

	/** Gets a root object of the parsed JSON text. */
	@Override public final Object getValue()
	{
		return this.value;
	}
	private Object value;
	
	// #region Helpers
	
	/** Converts a JSON text to a value. */
	private static Object parse(String jsonText, OutputSink jsonStream, JsonParseOptions options) throws Exception
	{
		// Get a JSON text.
		String text = readText(jsonText, jsonStream);
		
		// Determine whether top level is array or not.
		boolean topLevelIsArray = startsWithArray(text);

		// Parse the JSON to an XML document.
		if (options == null)
			options = JsonParseOptions.DEFAULT;
		// When the top level is an array, parseDocument wraps it as an object under a generated
		// root name, so the array becomes repeated child elements of one root.
		Document doc = parseDocument(text, topLevelIsArray, options);

		// Add the leaf marker attribute.
		DataSetColumnConverter.addAttributeToLeaves(doc, MetadataKeys.markerColumnNames[2]);
		
		// Determine whether the result is an array.
		boolean isArray = topLevelIsArray || isArrayDocument(doc);
		// The first child node of the document is taken as the document element.
		Element docElm = (Element)doc.getChildNodes().item(0);
		
		// If the JSON is not an array and the document element has several children but no attributes...
		if (isArray == false && docElm.getChildNodes().getLength() > 1 && docElm.getAttributes().getLength() == 0)
		{			
			// Mark the document element.
			docElm.setAttribute(MetadataKeys.markerColumnNames[3], "");
		}
		
		// Convert the document to a DataSet.
		DataSet ds = toDataSet(doc);
		
		// One resolver serves both modes; a null exact format selects the format-free parsing
		// path.
		StringDateResolver ssp = new StringDateResolver(options.getExactDateTimeParseFormat());
		
		// Resolve values according to parsing options.
		switch (options.getSimpleValueParseMode())
		{
			// Mode 0 runs every column through the resolver, with no type hints.
			case 0:
			{
				// Resolve all values.
				DataSetColumnConverter.convertAllColumnsWith(ds, ssp);
				break;
			}
			// Mode 1 applies type hints first, so the later date pass sees the column types the
			// hints chose, and only date-typed columns are resolved.
			case 1:
			{
				// Apply hinted format.
				applyTypeHints(ds);
				
				// Resolve date columns.
				DataSetColumnConverter.convertColumnsToTypes(
					ds,
					new Class<?>[] { DateTypes.dateClass },
					ssp);
				break;
			}
			// The public options constructor accepts only 0 or 1, and DEFAULT holds 0.
			default: throw new IllegalStateException();
		}
		// No tables gives an empty list rather than null.
		if (ds.getTables().getCount() == 0)
			return new ArrayList<Object>();
			
		// A non-array with one row comes back as that DataRow; anything else comes back as the
		// whole first DataTable.
		if (isArray == false && ds.getTables().get(0).getRows().getCount() == 1)
			return ds.getTables().get(0).getRows().get(0);
		return ds.getTables().get(0);
	}
	
	/** Resolves date-time values from strings. */
	static final class StringDateResolver implements DataSetColumnConverter.ValueParser
	{
		StringDateResolver(String theDateFormat)
		{
			this.theDateFormat = theDateFormat;
		}
		
		/** Exact format used to parse date-time values. */
		private String theDateFormat;
		
		/**
		 * Without an exact format: format-free parse, then lenient parse. With a non-empty format:
		 * exact parse only. Failures reach parseFallback.
		 */
		@Override public final DateTimeValue parse(String value)
		{
            // If the exact format is not specified...
            if (this.theDateFormat == null)
            {
                // Try parsing with no format.
                DateTimeValue theDate = Checks.parseDate(value, null);
                // UNSPECIFIED is the no-result value, so only a real date returns here.
                if (!DateTimeValue.isSameAs(theDate, DateTimeValue.UNSPECIFIED))
                    return theDate;

                return SdtValueParser.parseLenient(value, true);
            }
            // Else...
            else
            {
                // If the exact format is not empty...
                Ref<DateTimeValue> theDate = new Ref<>(null);
                // An empty format skips the exact parse and goes straight to parseFallback.
                if (!MessageFormatter.isSameText(this.theDateFormat, "") && DateTimeValue.tryParse(value, this.theDateFormat, null, 128, theDate))
                    return theDate.get();
            }

            // Reached when the exact parse fails or the format is empty.
            return Checks.parseFallback(value);
		}
	}
	
	/** Adjusts data columns for hinted format. */
	private static void applyTypeHints(DataSet ds)
	{
		// Repeat for each tables...
		for (DataTable t : ds.getTables())
		{
			// Get a column storing a type code.
			DataColumn typeCodeColumn = t.getColumns().get(MetadataKeys.markerColumnNames[1]);
			// Tables without a type code column keep their types as loaded.
			if (typeCodeColumn == null)
			{
				continue;
			}
			
			// Restore column mappings.
			DataSetColumnConverter.restoreColumnMappings(t);
			
			// Collect types.
			HashMap<String, int[]> typeCodes = collectValueTypes(t, typeCodeColumn);
			
			// Repeat for each found column...
			for (DataColumn c : DataSetColumnConverter.findStringColumns(t, MetadataKeys.markerColumnNames))
			{
				// Get types for the column.
				int[] types = typeCodes.get(c.getColumnName());
				
				// Set DBNull for unknown values.
				nullifyUnknown(t, c, types);
				
				// Get found type.
				Class<?> type = resolveColumnType(t, c, types);
				
				// Replace the column if the type changed.
				if (type != c.getDataType())
				{
					// The column is only replaced when the resolved type differs.
					DataSetColumnConverter.replaceColumn(t, c, type, null);
				}
			}
		}
	}
	
	/** Collects value types. */
	private static HashMap<String, int[]> collectValueTypes(DataTable t, DataColumn typeColumn)
	{		
		// Create a map for type data.
		HashMap<String, int[]> r = new HashMap<String, int[]>();

		// Repeat for each rows...
		for (int i = 0; i < t.getRows().getCount(); i++)
		{
			// Get a type code.
			Object codeObj = t.getRows().get(i).get(typeColumn);
			// Rows with no type code leave 0 in every array, which resolveColumnType treats as
			// "infer from the text".
			if (codeObj == DBNull.Value)
				continue;

			// Repeat for styles...
			for (DecorationStyleA style : Checks.parseStyles((String)codeObj))
			{
				// Get data array for this type.
				Ref<int[]> dataBox = new Ref<>(null);
				// The first time a column name is seen, an array sized to the row count is
				// allocated. Entries for other rows stay 0.
				boolean addNew = !Checks.tryGetValue(r, style.getName(), dataBox);
				int[] data = dataBox.get();
				if (addNew)
					Checks.putValue(r, style.getName(), data = new int[t.getRows().getCount()]);

				// Set type.
				data[i] = style.getType();
			}
		}
		
		return r;
	}
	
	/** Resolves a most strict data type. */
	private static Class<?> resolveColumnType(DataTable t, DataColumn c, int[] types)
	{
		// Get a result type as column type.
		Class<?> resultType = c.getDataType();
		
		// Get a most proper type.
		Class<?> newType = null;

		// Repeat for recorded types...
		for (int i = 0; i < t.getRows().getCount(); i++)
		{
			// Get a type to apply.
			int type = types[i];
			Object v = t.getRows().get(i).get(c);

			// Get a new type from a type code.
			Class<?> aType;
			// Code 7 and DBNull values do not take part in choosing the column type.
			if (type == 7 || v == DBNull.Value)
			{
				continue;
			}
			else if (type == 0)
			{
				// Code 0 infers from the stored text. A null result means no type, and the row is
				// skipped.
				aType = DataSetColumnConverter.inferType((String)t.getRows().get(i).get(c));
				if (aType == null)
					continue;
			}
			else
			{
				// Codes 1 to 6 map directly. Any other code throws.
				aType = typeFromCode(type);
			}
			
			// If it's only first type...
			if (newType == null)
				newType = aType;
			// Else, if it's same type...
			else if (isCompatibleType(aType, newType))
			{
			}
			// Else, if it can be an extended type...
			else if (isCompatibleType(newType, aType))
				newType = aType;
			// Else...
			else
			{
				// Use a string type.
				newType = String.class;
				// Types only widen int to long to double. Any other mix ends at String, e.g. int,
				// long gives long; long, double gives double; int, boolean gives String.
				break;
			}
		}
		
		// If a new type found...
		if (newType != null)
			resultType = newType;
		// If no row gave a type, the column keeps its current type.
		return resultType;
	}
	
	/** Nullify column values for unknown type in column value. */
	private static void nullifyUnknown(DataTable t, DataColumn c, int[] types)
	{
		// Nullify each value.
		for (int i = 0; i < t.getRows().getCount(); i++)
		{
			// Code 7 values become DBNull before type resolution, which also skips DBNull.
			if (types[i] == 7)
				t.getRows().get(i).set(c, DBNull.Value);			
		}
	}
	
	/** Gets a Java type from a type code. */
	private static Class<?> typeFromCode(int code)
	{
		switch (code)
		{
			// Callers handle 0 and 7 before calling, so reaching them here is a state error.
			case 0:
			case 7:
				throw new IllegalStateException("Unknown value type.");
			case 1:
				return String.class;
			case 2:
				return int.class;
			case 3:
				return long.class;
			case 4:
				return double.class;
			case 5:
				return boolean.class;
			case 6:
				return DateTypes.dateClass;
			default:
				throw new IllegalStateException("Wrong value type.");
		}
	}
	
	/** Gets a value indicating whether a given type is compatible to a destination type. */
	private static boolean isCompatibleType(Class<?> type, Class<?> destType)
	{
		// Each type is compatible with itself. The only widenings are int to long, and int or long
		// to double.
		return
			destType == type ||
			destType == double.class &&
				(type == int.class ||
				type == long.class) ||
			destType == long.class &&
				type == int.class;
	}
	
	/** Removes rows for empty arrays. */
	private static void removeEmptyArrays(DataSet ds)
	{
		// Repeat for each tables...
		for (DataTable t : ds.getTables())
		{
			// Get an array marker column.
			DataColumn arrayMarker = t.getColumns().get(MetadataKeys.markerColumnNames[0]);
			if (arrayMarker == null)
				continue;
			
			// Repeat for each rows in reverse order, because rows are removed...
			for (int i = t.getRows().getCount() - 1; i >= 0; i--)
			{
				// Checks for an empty array.
				DataRow r = t.getRows().get(i);
                String arrayType = r.get(MetadataKeys.markerColumnNames[0]).toString();
				if (!EMPTY_ARRAY.equals(arrayType))
					continue;
				
				// Remove the row.
				r.delete();
			}
		}
	}
	private static final String EMPTY_ARRAY = "EmptyArray";
	
	/** Converts data to a DataSet. */
	private static DataSet toDataSet(Document doc) throws Exception
	{
		// The document is written to an in-memory buffer and read back. The buffer must be rewound
		// before readXml, or nothing is read.
		ByteBuffer2 x = new ByteBuffer2();
		XmlConverter.export(doc, x);
		x.seek(0L);
		DataSet r = new DataSet();
		r.readXml(x);
		// Empty-array rows are dropped right after loading, before any value conversion.
		removeEmptyArrays(r);
		return r;
	}
	/** Parses a JSON text into an XML document. */
	private static Document parseDocument(String jsonText, boolean containerize, JsonParseOptions options) throws Exception
	{
		// Choose root node name.
		String rootName = "_" + Storage.get().nextName("N");
		
		// If need to containerize...
		if (containerize)
			jsonText = MessageFormatter.format("{{ {0}: {1} }}", rootName, jsonText);
		
		// Convert to XML.
		try
		{
			JsonReaderSettings settings = new JsonReaderSettings();
			settings.setRootName(rootName);
			settings.setTrimValues(true);
			// Strict numbers apply only in mode 1, where type hints decide column types.
			settings.setStrictNumbers(options.getSimpleValueParseMode() == 1);
			settings.depth = 0;
			return Checks.parseJson(jsonText, settings);
		}
		catch (JsonException e)
		{
			// Reader errors are rethrown as IllegalStateException with the original as cause.
			throw new IllegalStateException("There is an error on reading the JSON. " + e.getMessage(), e);
		}
	}
	
    /** Retrieves a JSON text. */
    private static String readText(String sourceText, OutputSink sourceStream) throws Exception
    {
        // If input is stream...
        if (sourceStream != null)
        {
            // Read.
            HtmlContentWriter conv = new HtmlContentWriter(sourceStream);
            // When a stream is given, any text argument is ignored.
            return conv.convert();
        }
        // Else, if the text is specified...
        else
        {
            // Prepare it with the default settings.
            return Checks.prepareText(sourceText, TextDefaults.getCurrent());
        }
    }
    /** Checks for a top level object is a simple array. */
	private static boolean startsWithArray(String text)
	{
		// If the text is null...
		if (text == null)
			return false;
		
		// Repeat for each characters...
		for (int i = 0; i < text.length(); i++)
		{
			// Get a character.
			char c = text.charAt(i);
			
			// If the character is not space... 
			if (!CharUtils.isWhitespace(c))
			{
				// If the character is bracket...
				if (c == '[')
					return true;
				
				// Only the first non-whitespace character decides. Null, empty or all-whitespace
				// text is not an array.
				return false;
			}
		}
		
		return false;
	}
	// Checks a XML document is considered as an array.
	private static boolean isArrayDocument(Document doc)
	{
		// If the document element has no children...
		Node docElm = doc.getChildNodes().item(0);
		// An empty document element is not an array.
		if (!docElm.hasChildNodes())
			return false;
		
		// Get the first child.
		Node root;
		
		// If the root has more than 1 child and all children has the same name...
		if (docElm.getChildNodes().getLength() > 1)
		{
			// Get the first child name.
			String n = docElm.getChildNodes().item(0).getNodeName();
			
			// If all remaining children has the same name.
			for (int i = 0; i < docElm.getChildNodes().getLength(); i++)
			{
				// Several children count as an array only when every child, including the first,
				// has the same name.
				if (!MessageFormatter.isSameText(docElm.getChildNodes().item(i).getNodeName(), n))
					return false;
			}
		}
		// Else, if the root has only single child...
		else
		{
			// Get the child.
			root = docElm.getChildNodes().item(0);
			// Non-element children have no attributes, so a single such child is not an array.
			if (root.getAttributes() == null)
				return false;
			Attr attr = (Attr)root.getAttributes().getNamedItem(MetadataKeys.markerColumnNames[0]);
			
			// If the root has array attribute...
			if (attr != null && "Array".equals(attr.getNodeValue()))
				return true;
			else
				return false;
		}
		
		// Reached only when all of several children share one name.
		return true;
	}
//#endregion
}
