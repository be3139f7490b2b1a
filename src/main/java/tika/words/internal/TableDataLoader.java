/*
 * Reads XML data, with an optional schema, from a file path or a given stream into a DataSet and
 * reduces it to one value. That value is an empty list when there are no tables, and the single
 * row only when the first table has exactly one row whose table name matches the document's root
 * element; otherwise it is the first table. The value is computed once, in the constructor.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataSet;

import java.util.ArrayList;

public final class TableDataLoader implements ValueSupplier {
    public TableDataLoader(String resource) throws Exception {
        this(resource, null, null, null);
    }

    public TableDataLoader(OutputSink stream) throws Exception {
        this(null, null, stream, null);
    }

    public TableDataLoader(String resource,
            String schemaResource) throws Exception {
        this(resource, schemaResource, null, null);
    }

    public TableDataLoader(OutputSink stream, OutputSink schemaStream) throws Exception {
        this(null, null, stream, schemaStream);
    }

    private TableDataLoader(String resource, String schemaResource, OutputSink stream,
            OutputSink schemaStream) throws Exception {
        MessageFormatter.isEmpty(resource);
        value = loadData(resource, schemaResource, stream, schemaStream);
    }

    @Override
    public final Object getValue() {
        return value;
    }

    private Object value;

    private static Object loadData(String resource,
            String schemaResource,
            OutputSink stream,
            OutputSink schemaStream) throws Exception {
        OutputSink dataStream = openStream(resource, stream);
        DataSet set;
        try {
            // Remembered before reading so the root element can be read again later; -1 marks a
            // stream that cannot seek.
            final long pos = dataStream.canSeek() ? dataStream.getPosition() : -1;
            OutputSink schemaDataStream = openStream(schemaResource,
                    schemaStream);
            try {
                set = readDataSet(dataStream,
                        schemaDataStream);
            } finally {
                // Only a schema stream opened here from a path is closed; a stream supplied by the
                // caller stays open.
                if (schemaDataStream != schemaStream && schemaDataStream != null) {
                    schemaDataStream.close();
                }
            }

            if (set.getTables().getCount() == 0) {
                // A raw ArrayList, not a table, is the value when no tables were read.
                return new ArrayList();
            }

            if (set.getTables().get(0).getRows().getCount() != 1) {
                return set.getTables().get(0);
            }

            // Reached only for a single-row table, and a stream that cannot seek throws here.
            restorePosition(dataStream, pos);
            String rootName = getRootElementName(dataStream);
            // For example, a one-row table named Person yields that row when the root element is
            // Person, but the whole table when the root is People.
            if (!MessageFormatter.areEqual(rootName, set.getTables().get(0).getTableName())) {
                return set.getTables().get(0);
            }
        } finally {
            // Streams opened from a path are closed, while a stream supplied by the caller is left
            // open.
            if (dataStream != stream) {
                dataStream.close();
            }
        }

        return set.getTables().get(0).getRows().get(0);
    }

    private static void restorePosition(OutputSink stream, long position) throws Exception {
        if (stream == null) {
            return;
        }

        if (!stream.canSeek()) {
            throw new IllegalStateException("The stream does not support changing position.");
        }

        stream.seek(position, 0);
    }

    private static OutputSink openStream(String resource,
            OutputSink stream) throws Exception {
        // A non-empty path wins over the stream argument.
        if (!MessageFormatter.isEmpty(resource)) {
            return Checks.openFile(resource);
        }
        return stream;
    }

    private static String getRootElementName(OutputSink stream) {
        XmlPullReader reader = XmlConverter.createReader(stream);
        while (reader.read()) {
            // Type 1 is an element, so the first element's local name is taken as the root name;
            // the result is null when the stream has no element.
            if (reader.getNodeType() == 1) {
                return reader.getLocalName();
            }
        }
        return null;
    }

    private static DataSet readDataSet(OutputSink stream,
            OutputSink schemaStream) {
        DataSet set = new DataSet();
        // The schema is loaded before the data. Without a schema, columns are converted after
        // reading instead.
        if (schemaStream != null) {
            set.readXmlSchema(schemaStream);
        }

        set.readXml(stream);
        if (schemaStream == null) {
            DataSetColumnConverter.convertAllColumns(set);
        }
        return set;
    }
}
