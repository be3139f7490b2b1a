/*
 * Loads XML data, with an optional schema, into a DataSet and reduces it to the value get returns.
 * With no tables the value is an empty list. With a first table whose row count is not one, the
 * value is that table. With exactly one row, the data is re-read from its start to compare the
 * root element's local name with the table name: on a match the value is that single row,
 * otherwise the table. Sources given by name are opened here and closed after loading; InputSource
 * arguments are read but left open.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataSet;

import java.util.ArrayList;

public final class DataSetLoader implements Supplier {
	
	public DataSetLoader(String dataStream) throws Exception {
		this(dataStream, null, null, null);
	}

	public DataSetLoader(InputSource data) throws Exception {
		this(null, null, data, null);
	}	
	
	public DataSetLoader(String dataStream, String schemaStream) throws Exception {
		this(dataStream, schemaStream, null, null);
	}
	
	public DataSetLoader(InputSource data, InputSource schema) throws Exception {
		this(null, null, data, schema);
	}

	/**
	 * The string names and the InputSource arguments are alternatives: a non-empty name is opened
	 * as a file and takes precedence over the matching InputSource.
	 */
	private DataSetLoader(String dataStream, String schemaStream, InputSource data, InputSource schema) throws Exception {

		if(MessageFormatter.isNullOrEmpty(dataStream));

		value = load(dataStream, schemaStream, data, schema);
	}

	@Override
	public final Object get() {
		return value;
	}

	private static Object load(String dataStream, String schemaStream, InputSource data, InputSource schema)
			throws Exception {
		// The data start position is recorded before anything is read, so the single-row check can
		// re-read the root element.
		InputSource dataAccessor = openSource(dataStream, data);
		DataSet result;
		try {
			// -1 marks a stream that cannot seek; rewind then throws rather than using it.
			long startPos = dataAccessor.canSeek() ? dataAccessor.position() : -1;
			InputSource schemaAccessor = openSource(schemaStream, schema);
			try {
				result = readDataSet(dataAccessor, schemaAccessor);
			} finally {
				// Only a schema opened here from a file name is closed; a caller's schema source,
				// or no schema at all, is left alone.
				if (schemaAccessor != schema)
					if (schemaAccessor != null)
						schemaAccessor.close();
			}

			// Empty DataSet.
			if (result.getTables().getCount() == 0)
				return new ArrayList();

			// Anything but a single row: return the whole table.
			if (result.getTables().get(0).getRows().getCount() != 1)
				return result.getTables().get(0);

			// Check that root element matches DataSet's table type name.
			rewind(dataAccessor, startPos);
			if (!MessageFormatter.areEqual(readRootName(dataAccessor), result.getTables().get(0).getTableName()))
				return result.getTables().get(0);
		} finally {
			// Only a data source opened here from a file name is closed, and only after the
			// root-name check has re-read it.
			if (dataAccessor != data)
				dataAccessor.close();
		}

		return result.getTables().get(0).getRows().get(0);
	}

	private static void rewind(InputSource stream, long startPos) throws Exception {
		if (stream == null)
			return;

		// Seeking uses origin 0 with the recorded start position, and a non-seekable stream fails
		// with IllegalStateException.
		if (stream.canSeek())
			stream.seek(startPos, 0);
		else
			throw new IllegalStateException("The stream does not support changing position.");
	}

	private static InputSource openSource(String streamName, InputSource stream) throws Exception {
		return !MessageFormatter.isNullOrEmpty(streamName) ? NodeUtils.openFile(streamName) : stream;
	}

	private static String readRootName(InputSource stream) {
		InternalXmlReader reader = XmlReaderFactory.createReader(stream);
		// Reads forward from the current node and returns the local name of the first node whose
		// type is 1; it returns null if the reader starts on type 0 or runs out first.
		for (boolean more = reader.getNodeType() != 0; more; more = reader.read())
			if (reader.getNodeType() == 1)
				return reader.getLocalName();

		return null;
	}

	private static DataSet readDataSet(InputSource data, InputSource schema) {
		DataSet ds = new DataSet();
		// With a schema the table layout comes from it before the data is read; without one,
		// column types are inferred afterwards from the loaded data.
		if (schema != null)
			ds.readXmlSchema(schema);

		ds.readXml(data);
		if (schema == null)
			DataSetTypeInferrer.inferColumnTypes(ds);

		return ds;
	}

	private Object value;
}
