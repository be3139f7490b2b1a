/*
 * Reads JSON text from a file or an InputSource and exposes the result through get(). parseSource
 * wraps a top-level array under a generated root name, parses the JSON into an XML Document with
 * JsonReader, prunes and tags that document, then reads it back as XML into a DataSet and deletes
 * rows marked EmptyArray. Column types are then inferred by ParseOptions mode: mode 0 hands the
 * DataSet to DataSetTypeInferrer with a ValueParser, while mode 1 uses per-row JSON type codes
 * kept in a reserved column and then runs a date-only pass. The value is the first table, its
 * single row for a one-row non-array result, or an empty list when no table was produced.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DBNull;
import com.drarorel.tika.asp.words.net.System.Data.DataColumn;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataSet;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads JSON data into {@link DataTable} or {@link DataRow} objects.
 */
public final class JsonDataReader implements Supplier
{
    /**
     * Initializes a new instance of the JsonDataReader class.
     *
     * @param fileName The name of the file to read.
     * @param options An object used to control how JSON data is parsed.
     * @throws Exception if parse failed.
     */
    public JsonDataReader(String fileName, ParseOptions options) throws Exception
    {
        // Only the file name is checked here; parseSource reads the file because the source
        // argument is null.
        MessageFormatter.checkNotNull(fileName);
        this.value = parseSource(fileName, (InputSource)null, options);
    }

    /**
     * Initializes a new instance of the JsonDataReader class.
     *
     * @param source An object used to access JSON data to be read.
     * @param options An object used to control how JSON data is parsed.
     * @throws Exception if parse failed.
     */
    public JsonDataReader(InputSource source, ParseOptions options) throws Exception
    {
        // readText prefers a non-null source, so the text comes from it; unlike the file-name
        // constructor, no null check is made here.
        this.value = parseSource(null, source, options);
    }

    /**
     * Gets the object that was read.
     *
     * @return The object that was read.
     */
    @Override
    public final Object get()
    {
        return value;
    }
    /**
     * Set once in a constructor to a DataTable, a DataRow or an empty ArrayList, as chosen at the
     * end of parseSource.
     */
    private Object value;

    private static Object parseSource(String fileName, InputSource source, ParseOptions options) throws Exception {
        String jsonText = readText(fileName, source);
        // Array detection runs on the raw text before parsing because parseJson needs it to wrap
        // the array inside an object.
        boolean isArray = looksLikeJsonArray(jsonText);
        // A null options falls back to DEFAULT, built by the private constructor, so its mode is 0
        // and its date format is null.
        if (options == null) options = ParseOptions.DEFAULT;

        Document xmlDocument = parseJson(jsonText, isArray, options);

        // The pruning is given the same reserved name that also appears in
        // SpecialColumnNames.names.
        DataSetTypeInferrer.pruneXmlDocument(xmlDocument,
                "_32FBD34A-2E27-495C-96FE-CC48EC4F120C");

        // docFormat 1 marks array input: the text began with '[', or the document's root looks
        // like an array to isArrayDocument; for example the text "  [1,2]" gives 1.
        int docFormat = (isArray || isArrayDocument(xmlDocument)) ? 1 : 0;
        // Check if single object has been read.

        Element dataRoot = (Element)xmlDocument.getChildNodes().item(0);
        // For a non-array document whose root has more than one child and no attributes, an empty
        // attribute with a reserved name is added before conversion; a root that already carries
        // attributes is left as it is.
        if (docFormat == 0 && dataRoot.getChildNodes().getLength() > 1 && dataRoot.getAttributes().getLength() == 0)
        {
            dataRoot.setAttribute("_08DC1760-C677-476A-B47B-BC3998AB3598", "");
        }

    	DataSet result = toDataSet(xmlDocument);
    	// For DEFAULT options the format is null, which makes ValueParser try IntParser.parseDate
    	// instead of an exact-format parse.
    	ValueParser valueParser = new ValueParser(options.getExactDateTimeParseFormat());
    	
    	// Any mode other than 0 or 1 throws, although the public ParseOptions constructor already
    	// rejects such values.
    	switch (options.getSimpleValueParseMode())
    	{
    	case 0:
            DataSetTypeInferrer.inferColumnTypesWith(result, valueParser);
	        break;
        case 1:
            inferColumnTypes(result);
            DataSetTypeInferrer.inferColumnTypesFrom(result, new Class[] { DateKinds.dateClass }, valueParser);
            break;
        default:
            throw new IllegalStateException();
    	}

        // With no tables the caller gets an empty ArrayList rather than null.
        if (result.getTables().getCount() == 0) return new ArrayList<Object>();
        // Array input always yields the whole first table; non-array input yields the single row
        // only when the first table has exactly one row, so a first table with three rows is
        // returned as the table.
        if (docFormat != 0 || result.getTables().get(0).getRows().getCount() != 1)
        {
            return result.getTables().get(0);
        }
        else
        {
            return result.getTables().get(0).getRows().get(0);
        }
    }
    
    /**
     * Processes only tables that carry the reserved type-code column; for each column returned by
     * collectStringColumns, rows typed as JSON null are set to DBNull first, then the column is
     * converted when the inferred type differs from its current type.
     */
    private static void inferColumnTypes(DataSet dataSet)
    {
        for (DataTable dataTable : dataSet.getTables())
        {
            DataColumn typeColumn =
                    dataTable.getColumns().get("_700A2E7E-5DFE-4F6E-A019-73FEB95F11F0");
            if (typeColumn == null) continue;

            DataSetTypeInferrer.resetSpecialMappings(dataTable);

            HashMap<String, int[]> typeCodeMap =
                    collectTypeCodes(dataTable, typeColumn);

            ArrayList<DataColumn> columnsToConvert =
                    DataSetTypeInferrer.collectStringColumns(dataTable, SpecialColumnNames.names);

            for (DataColumn column : columnsToConvert)
            {
                int[] valueTypes = typeCodeMap.get(column.getColumnName());
                // Clearing null-typed rows first means the later conversion sees DBNull in those
                // cells.
                nullifyNullTypes(dataTable, column, valueTypes);

                Class columnType = inferColumnType(dataTable, column, valueTypes);
                if (columnType != column.getDataType())
                {
                    DataSetTypeInferrer.convertColumn(dataTable, column, columnType, null);
                }
            }
        }
    }

    /**
     * Builds, per field name, an array of type codes indexed by row, from the string that
     * NodeUtils.parseFields reads out of each row's type column. Each array is sized to the row
     * count when its name is first seen, and rows without that field keep code 0; for example
     * three rows where only row 2 lists field "a" with code 2 give a -> [0, 0, 2].
     */
    private static HashMap<String, int[]> collectTypeCodes(
        DataTable dataTable,
        DataColumn typeColumn)
    {
        typeColumn.getDataType();
        HashMap<String, int[]> result = new HashMap<String, int[]>();
        for (int rowIndex = 0; rowIndex < dataTable.getRows().getCount(); rowIndex++)
        {
            Object rawProperties =
                dataTable.getRows().get(rowIndex).get(typeColumn);
            // A DBNull in the type column contributes no codes for that row.
            if (rawProperties == DBNull.Value) continue;

            for (JsonField field : NodeUtils.parseFields((String)rawProperties))
            {
                Ref<int[]> columnList = new Ref<int[]>(null);
                // tryGet reports whether the name is already mapped and places any existing array
                // in columnList.
                boolean isNew = !NodeUtils.tryGet(result, field.getName(), columnList);
                int[] typeCodes = columnList.get();
                if (isNew)
                {
                    typeCodes = new int[dataTable.getRows().getCount()];
                    NodeUtils.putValue(result, field.getName(), typeCodes);
                }

                // If a field name repeats within one row, the later entry's code overwrites the
                // earlier one.
                typeCodes[rowIndex] = field.getType();
            }
        }

        return result;
    }

    /**
     * Widens a candidate type row by row: code 7 rows, DBNull cells and a null detected type are
     * skipped, code 0 detects the type from the cell text, and other codes map through
     * typeForCode. A type the candidate already covers changes nothing, a wider compatible one
     * replaces it, and anything else makes the column String and stops the scan; codes 2, 3, 4
     * give int, long, then double, while 2 then 5 give String. With no typed row the column keeps
     * its current type.
     */
    private static Class inferColumnType(
        DataTable dataTable,
        DataColumn column,
        int[] valueTypes)
    {
        column.getDataType();
        Class columnInferredType = null;
        for (int rowIndex = 0; rowIndex < dataTable.getRows().getCount(); rowIndex++)
        {
            int rowJsType = valueTypes[rowIndex];
            if (rowJsType == 7) continue; //Skipping null
            
            Object rowValue = dataTable.getRows().get(rowIndex).get(column);
            if (rowValue == DBNull.Value) continue;

            Class rowType = null;

            if (rowJsType == 0)
            {
                rowType = DataSetTypeInferrer.detectValueType(
                    (String)dataTable.getRows().get(rowIndex).get(column));
            }
            else
            {
                rowType = typeForCode(rowJsType);
            }

            if (rowType != null && !isCompatibleType(rowType, columnInferredType))
            {
                if (columnInferredType == null || isCompatibleType(columnInferredType, rowType))
                {
                    columnInferredType = rowType;
                }
                else
                {
                    columnInferredType = String.class;
                    break;
                }
            }
        }

        return (columnInferredType != null)
            ? columnInferredType
            : column.getDataType();
    }

    /**
     * Code 7 marks a JSON null in that row, so the cell becomes DBNull whatever it held before.
     */
    private static void nullifyNullTypes(
        DataTable dataTable,
        DataColumn column,
        int[] valueTypes)
    {
        for (int rowIndex = 0; rowIndex < dataTable.getRows().getCount(); rowIndex++)
        {
            int rowJsType = valueTypes[rowIndex];
            if (rowJsType == 7)
            {
                dataTable.getRows().get(rowIndex).set(column, DBNull.Value);
            }
        }   
    }

    /**
     * Codes 0 and 7 have no fixed type because callers handle them before mapping, 0 by detecting
     * from text and 7 by skipping, so reaching either here throws.
     */
    private static Class typeForCode(int rowJsType)
    {
        switch (rowJsType)
        {
            case 0:
            case 7: throw new IllegalStateException("Unknown value type.");
            case 1: return String.class;
            case 2: return int.class;
            case 3: return long.class;
            case 4: return double.class;
            case 5: return boolean.class;
            case 6: return DateKinds.dateClass;
    
            default:
                throw new IllegalStateException("Wrong value type.");
        }
    }

    /**
     * True when a value of the subject type fits a column of superType unchanged: equal types, int
     * or long into double, or int into long. A null superType matches nothing, so the first typed
     * row always sets the candidate.
     */
    private static boolean isCompatibleType(Class subject, Class superType)
    {
        return superType == subject
            || (superType == double.class  && subject == int.class)
            || (superType == double.class  && subject == long.class)
            || (superType == long.class    && subject == int.class);
    }

    /**
     * Rows whose reserved array column holds the text EmptyArray are deleted; the loop runs
     * backward so each delete leaves the indices of rows still to visit unchanged.
     */
    private static void removeEmptyArrayRows(DataSet dataSet)
    {
        for (DataTable dataTable : dataSet.getTables())
        {
            DataColumn dataArrayColumn =
                dataTable.getColumns().get("_3CEA27C9-DD7D-4935-9FD9-79B0CE397135");

            if (dataArrayColumn != null)
            {
                for (int rowIndex = dataTable.getRows().getCount() - 1; rowIndex >= 0; rowIndex--)
                {
                    DataRow row = dataTable.getRows().get(rowIndex);
                    String columnValue = row.get("_3CEA27C9-DD7D-4935-9FD9-79B0CE397135").toString();
                    if ("EmptyArray".equals(columnValue))
                    {
                        row.delete();
                    }
                }
            }
        }
    }

    /**
     * The Document is saved into an in-memory buffer, which is rewound to position 0 so that
     * readXml reads from the first byte rather than from the end of what was written.
     */
    private static DataSet toDataSet(Document dataDocument) throws Exception
    {
    	ByteBuffer2 xmlStream = new ByteBuffer2();
    	XmlReaderFactory.save(dataDocument, xmlStream);
    	xmlStream.setPosition(0);

        DataSet result = new DataSet();
        result.readXml(xmlStream);
        removeEmptyArrayRows(result);

        return result;
    }

    /**
     * A top-level array is wrapped as the value of one member named by the generated name, and the
     * same name is given to the reader as its root name. The reader is strict and treats simple
     * values specially only in mode 1; any JsonException is rethrown as IllegalStateException
     * carrying the original message.
     */
    private static Document parseJson(String jsonText, boolean isArray, ParseOptions options) throws Exception
    {
        StringBuilder stringBuilder = new StringBuilder();
        // The name is an underscore followed by an id from ClassId.newId() in "N" format.
        String specialName = stringBuilder.append("_").append(ClassId.newId().format("N")).toString();
        if (isArray)
        {
            jsonText = MessageFormatter.format("{{ {0}: {1} }}", specialName, jsonText);
        }

        try
        {
            JsonReader jsonReader = new JsonReader();
            jsonReader.setRootName(specialName);
            jsonReader.setStrict(true);
            jsonReader.setSimpleValues(options.getSimpleValueParseMode() == 1);
            jsonReader.depth = 0;
            return NodeUtils.parseJsonDocument(jsonText, jsonReader);
        }
        catch (JsonException exc)
        {
            throw new IllegalStateException(
                new StringBuilder("There is an error on reading the JSON. ").append(exc.getMessage()).toString(),
                exc);
        }
    }

    /**
     * A non-null source wins over fileName; otherwise the file is read with the encoding from
     * Encodings.getDefault().
     */
    private static String readText(String fileName, InputSource source) throws Exception {
        if (source != null)
        {
            InputSourceReader rd = new InputSourceReader(source);
            return rd.readToEnd();
        }

        return NodeUtils.readAllText(fileName, Encodings.getDefault());
    }

    /**
     * Only the first non-whitespace character decides: "  [1]" is an array and "{\"a\":[1]}" is
     * not, while null, empty or all-whitespace text gives false.
     */
    private static boolean looksLikeJsonArray(String text) {
        if (text == null) return false;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (!StringUtil2.isWhitespace(c))
                return c == '[';
        }

        return false;
    }
    
    /**
     * Treats the document's first child as the data root. A childless root is not an array,
     * several children count only when all share the first child's node name, and a single child
     * counts only when its reserved array attribute equals Array; children item, item, item give
     * true, item, name give false.
     */
    private static boolean isArrayDocument(Document dataDocument)
    {
        int nodesCount = dataDocument.getChildNodes().getLength();

        Node dataRoot = dataDocument.getChildNodes().item(0);
        if (!dataRoot.hasChildNodes())
        {
            return false;
        }

        if (dataRoot.getChildNodes().getLength() > 1)
        {
            String childName = dataRoot.getChildNodes().item(0).getNodeName();
            for (int i = 0; i < dataRoot.getChildNodes().getLength(); i++)
            {
                if (!MessageFormatter.areEqual (dataRoot.getChildNodes().item(i).getNodeName(), childName))
                {
                    return false;
                }
            }

            return true;
        }

        Node onlyNode = dataRoot.getChildNodes().item(0);
        // DOM getAttributes returns null for nodes that are not elements, such as text nodes.
        if (onlyNode.getAttributes() == null)
        {
            return false;
        }

        Attr value = (Attr)onlyNode.getAttributes().getNamedItem("_3CEA27C9-DD7D-4935-9FD9-79B0CE397135");
        if (value != null && "Array".equals(value.getNodeValue()))
        {
            return true;
        }
        else
        {
            return false;
        }
    } 
    
    /**
     * Resolves string values for DataSetTypeInferrer: without an exact format, IntParser.parseDate
     * is tried and kept unless it equals DateValue.MIN_VALUE, otherwise IntParser.parseValue
     * decides.
     */
    static final class ValueParser implements DataSetTypeInferrer.ValueResolver
    {
        ValueParser(String dateTimeFormat)
        {
        	this.dateTimeFormat = dateTimeFormat;
        }
        private String dateTimeFormat;

        @Override
        public final DateValue parse(String text)
        {    
        	if (dateTimeFormat == null)
        	{
        		DateValue dv = IntParser.parseDate(text);
        		if (!DateValue.areEqual(dv, DateValue.MIN_VALUE))
        			return dv;

                return IntParser.parseValue(text, true);
            }

            Ref<DateValue> r = new Ref<DateValue>(null);
            // An empty format short-circuits, so tryParse is never called and parseResult stays
            // null; a failed or skipped exact parse hands the text to IntParser.parseValue.
            boolean b =
                !MessageFormatter.areEqual(dateTimeFormat, "")
                && DateValue.tryParse(text, dateTimeFormat, null, 128, r);
            DateValue parseResult = r.get();
            if (b) return parseResult;

            else return IntParser.parseValue(text, true);
    	}
    }
}
