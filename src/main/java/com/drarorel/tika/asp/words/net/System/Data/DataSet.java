/*
 * Builds tables, columns and nested parent-child relations, either from an XML schema or by
 * inference from an XML document, and fills rows from that document. readXml scans the whole
 * document once into an XmlShape, which decides which elements are tables. It creates tables and
 * columns through inferTable before loadRow adds the rows. readXmlSchema walks the top-level
 * declarations through complexTypeOf and particles into readSchemaTable. Both paths share
 * ensureColumn and ensureNestedRelation, which keep any column or relation already present, so
 * columns made from a schema keep their types when readXml meets the same names. The
 * auto-increment counters in lastKeys live as long as the set.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.InputSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>System.Data.DataSet</code>: a set of tables and the relations between them. The tables can
 * be read from XML, with or without an XML schema.
 * <p>
 * Without a schema the structure is inferred from the data: an element with attributes or child
 * elements, or one that repeats within its parent, becomes a table; attributes and single simple
 * child elements become its string columns; the text of an element inferred as a table goes to the
 * column "name_Text". A table nested in another gets the hidden int column "parent_Id" in both, joined
 * by the nested relation "parent_child". The document element stands for the data set itself unless
 * it has attributes or simple child elements, in which case it is a table too and the data set is
 * called "NewDataSet".
 */
public class DataSet {
    public DataSet() {
        // The default name. readXml replaces it with the document element's name when that element
        // is not itself a table and the set has no tables yet.
        this("NewDataSet");
    }

    public DataSet(String dataSetName) {
        this.dataSetName = dataSetName;
        // The table collection is given this set as its owner.
        this.tables = new DataTableCollection(this);
        this.relations = new DataRelationCollection();
    }

    public String getDataSetName() {
        return this.dataSetName;
    }

    public void setDataSetName(String value) {
        this.dataSetName = value;
    }

    public DataTableCollection getTables() {
        return this.tables;
    }

    public DataRelationCollection getRelations() {
        return this.relations;
    }

    public boolean getEnforceConstraints() {
        return this.enforceConstraints;
    }

    /**
     * Applies to every table of the set, present and future.
     */
    public void setEnforceConstraints(boolean value) {
        this.enforceConstraints = value;
        for (DataTable table : this.tables) {
            table.setEnforceConstraints(value);
        }
    }

    /**
     * Reads tables and columns from an XML schema: each element with a complex type becomes a
     * table, its simple child elements and attributes typed columns, and a complex element nested
     * in another a related child table.
     */
    public void readXmlSchema(InputSource schema) {
        // parse gives null only for a null source, so a null schema ends in the DataException
        // below.
        Element root = parse(schema);
        // The namespace check works because parse is namespace aware; a root in no namespace, or
        // in any other namespace, is refused.
        if (root == null || !XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(root.getNamespaceURI())) {
            throw new DataException("The stream does not hold an XML schema.");
        }
        // Only top-level element declarations are read. Those without a complex type, such as
        // simple top-level elements, add nothing.
        for (Element element : childElements(root, "element")) {
            Element complexType = complexTypeOf(element, root);
            if (complexType == null) {
                continue;
            }
            // The data set element gives the set its name, and each element declared in its
            // content groups becomes a top-level table; any other complex top-level element is
            // itself a table.
            if (isDataSetElement(element, complexType)) {
                this.dataSetName = element.getAttribute("name");
                for (Element tableElement : particles(complexType)) {
                    readSchemaTable(tableElement, null, root);
                }
            } else {
                readSchemaTable(element, null, root);
            }
        }
    }

    /**
     * Reads rows from XML. Tables and columns that the set does not have yet are inferred from the
     * data; all inferred columns hold strings.
     */
    public void readXml(InputSource data) {
        Element root = parse(data);
        if (root == null) {
            // A null source reads nothing and leaves the set unchanged.
            return;
        }
        XmlShape shape = new XmlShape();
        // The whole document is scanned before anything is built, because whether a name is a
        // table depends on every occurrence of it, not only the first.
        shape.scan(root, null);

        // The root is a table only when it has data of its own. In <Books><book id="1"/></Books>
        // it has none, so Books names the set and book is the table; <Books owner="x"> would make
        // Books a table.
        boolean rootIsTable = isTableElement(root, shape) && hasColumnContent(root, shape);
        if (rootIsTable) {
            inferTable(root, null, shape);
            loadRow(root, null, shape);
        } else {
            // The set takes the root's name only while it has no tables, so a second readXml into
            // a filled set keeps the first name.
            if (this.tables.getCount() == 0 && localName(root) != null) {
                this.dataSetName = localName(root);
            }
            // Every child's tables and columns are created before any row is loaded, so all rows
            // are loaded against the final columns. For example, a hidden key column added because
            // of a later sibling's nested table then gets a value in the earlier rows too.
            for (Element child : childElements(root, null)) {
                if (isTableElement(child, shape)) {
                    inferTable(child, null, shape);
                }
            }
            for (Element child : childElements(root, null)) {
                if (isTableElement(child, shape)) {
                    loadRow(child, null, shape);
                }
            }
        }
    }

    // ---- inference from data -------------------------------------------------------------------

    /**
     * What the whole document says about each element name: whether any occurrence has attributes
     * or child elements, and whether it repeats within one parent.
     */
    private static final class XmlShape {
        /**
         * Local names of elements that have data attributes or child elements anywhere in the
         * document. Names are pooled document-wide regardless of parent, so one complex occurrence
         * makes every element of that name complex.
         */
        final HashSet<String> complexNames = new HashSet<String>();

        /**
         * Names that occur more than once under at least one parent, e.g. two <book> elements
         * under one <books>.
         */
        final HashSet<String> repeatedNames = new HashSet<String>();

        void scan(Element element, Element parent) {
            String name = localName(element);
            if (hasDataAttributes(element) || !childElements(element, null).isEmpty()) {
                this.complexNames.add(name);
            }
            // Counts are per parent, so a single <book> under each of two parents does not make
            // book repeated.
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            for (Element child : childElements(element, null)) {
                String childName = localName(child);
                Integer count = counts.get(childName);
                counts.put(childName, count == null ? 1 : count + 1);
                scan(child, element);
            }
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                if (entry.getValue() > 1) {
                    this.repeatedNames.add(entry.getKey());
                }
            }
        }
    }

    /**
     * An element is also a table when the set already has a table of that name, from a schema or
     * an earlier readXml. The equals check makes that match exact, whatever lookup contains and
     * get use.
     */
    private boolean isTableElement(Element element, XmlShape shape) {
        String name = localName(element);
        return shape.complexNames.contains(name) || shape.repeatedNames.contains(name)
                || this.tables.contains(name) && this.tables.get(name).getTableName().equals(name);
    }

    /**
     * True when the element carries data of its own: attributes or simple child elements.
     */
    private static boolean hasColumnContent(Element element, XmlShape shape) {
        if (hasDataAttributes(element)) {
            return true;
        }
        for (Element child : childElements(element, null)) {
            String name = localName(child);
            // A child counts as column data when its name is neither complex nor repeated, that
            // is, when it would become a column rather than a nested table.
            if (!shape.complexNames.contains(name) && !shape.repeatedNames.contains(name)) {
                return true;
            }
        }
        return false;
    }

    private DataTable inferTable(Element element, DataTable parent, XmlShape shape) {
        String name = localName(element);
        // An existing table of that name is reused, so each further occurrence of the element only
        // adds the columns not seen yet.
        DataTable table = this.tables.contains(name) ? this.tables.get(name) : null;
        if (table == null) {
            table = new DataTable(name);
            this.tables.add(table);
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            // Namespace declarations and xsi attributes make no columns.
            if (isDataAttribute(attribute)) {
                ensureColumn(table, localName(attribute), String.class, MAPPING_ATTRIBUTE);
            }
        }
        boolean hasChildElements = false;
        for (Element child : childElements(element, null)) {
            hasChildElements = true;
            // The child table is inferred recursively before the relation is made, so the relation
            // joins tables that already exist.
            if (isTableElement(child, shape)) {
                DataTable childTable = inferTable(child, table, shape);
                // This runs once per nested occurrence; the relation-name check inside makes the
                // repeats do nothing.
                ensureNestedRelation(table, childTable);
            } else {
                ensureColumn(table, localName(child), String.class, MAPPING_ELEMENT);
            }
        }
        // The text column is only for leaf elements with non-blank text. <price
        // currency="EUR">5</price>, a table because of its attribute, gets the columns currency
        // and price_Text. Text mixed with child elements is not kept.
        if (!hasChildElements && textOf(element).trim().length() > 0) {
            ensureColumn(table, name + "_Text", String.class, MAPPING_SIMPLE_CONTENT);
        }
        return table;
    }

    /**
     * An existing column is returned unchanged, keeping its type and mapping. Only a new column
     * gets the given type and mapping, so the first source to name a column decides both.
     */
    private static DataColumn ensureColumn(DataTable table, String name, Class<?> type, int mapping) {
        DataColumn column = table.getColumns().get(name);
        if (column == null) {
            column = table.getColumns().add(name, type);
            column.setColumnMapping(mapping);
        }
        return column;
    }

    /**
     * Joins a nested table to its parent through hidden "parent_Id" columns.
     */
    private void ensureNestedRelation(DataTable parent, DataTable child) {
        // For parent book and child author, the relation is "book_author" and both tables get the
        // hidden int column "book_Id".
        String relationName = parent.getTableName() + "_" + child.getTableName();
        // Relations are looked up by name, which makes this idempotent; the early return also
        // keeps the key columns from being set up again.
        if (this.relations.get(relationName) != null) {
            return;
        }
        String keyName = parent.getTableName() + "_Id";
        DataColumn parentKey = ensureColumn(parent, keyName, Integer.class, MAPPING_HIDDEN);
        // The auto-increment flag is what makes loadRow number the parent rows through nextKey;
        // the child key only copies that number.
        parentKey.setAutoIncrement(true);
        parentKey.setAllowDBNull(false);
        DataColumn childKey = ensureColumn(child, keyName, Integer.class, MAPPING_HIDDEN);
        DataRelation relation = new DataRelation(relationName, parentKey, childKey, true);
        relation.setNested(true);
        this.relations.add(relation);
    }

    /**
     * Adds the row of a table element, then the rows nested in it.
     */
    private void loadRow(Element element, DataRow parentRow, XmlShape shape) {
        // The table must already exist. readXml infers every table before loading, so get finds it
        // by the element's local name.
        DataTable table = this.tables.get(localName(element));
        DataRow row = table.newRow();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            // Attributes without a matching column are dropped, for example when the table came
            // from a schema that lacks them.
            DataColumn column = isDataAttribute(attribute) ? table.getColumns().get(localName(attribute)) : null;
            if (column != null) {
                row.set(column.getOrdinal(), attribute.getValue());
            }
        }
        ArrayList<Element> nested = new ArrayList<Element>();
        boolean hasChildElements = false;
        for (Element child : childElements(element, null)) {
            hasChildElements = true;
            // Nested table elements are held back until this row has its key and is in its table,
            // because their rows copy that key.
            if (isTableElement(child, shape)) {
                nested.add(child);
                continue;
            }
            DataColumn column = table.getColumns().get(localName(child));
            if (column != null) {
                // textOf gives the text of all descendants, untrimmed.
                row.set(column.getOrdinal(), textOf(child));
            }
        }
        // Only a leaf element's text is stored, and only into a column made for simple content,
        // not into a data column that happens to be named name_Text.
        if (!hasChildElements) {
            DataColumn textColumn = table.getColumns().get(table.getTableName() + "_Text");
            if (textColumn != null && textColumn.getColumnMapping() == MAPPING_SIMPLE_CONTENT) {
                row.set(textColumn.getOrdinal(), textOf(element));
            }
        }
        if (parentRow != null) {
            // The child's copy of the parent key is named after the parent table, e.g. book_Id in
            // author, and takes the value already set in the parent row.
            DataColumn parentKey = table.getColumns().get(parentRow.getTable().getTableName() + "_Id");
            if (parentKey != null) {
                row.set(parentKey.getOrdinal(),
                        parentRow.get(parentRow.getTable().getColumns().get(parentKey.getColumnName())));
            }
        }
        DataColumn ownKey = table.getColumns().get(table.getTableName() + "_Id");
        // Only an auto-increment key is numbered here; ensureNestedRelation turns that flag on for
        // the parent side of a relation.
        if (ownKey != null && ownKey.getAutoIncrement()) {
            row.set(ownKey.getOrdinal(), nextKey(table));
        }
        // The row is added before its nested rows are loaded, so a parent row always precedes its
        // children in load order.
        table.getRows().add(row);
        for (Element child : nested) {
            loadRow(child, row, shape);
        }
    }

    /**
     * Counters are per table and start at 0: the first book row gets 0 and the second gets 1. They
     * keep counting across later readXml calls on the same set.
     */
    private int nextKey(DataTable table) {
        Integer last = this.lastKeys.get(table);
        int next = last == null ? 0 : last + 1;
        this.lastKeys.put(table, next);
        return next;
    }

    // ---- schema --------------------------------------------------------------------------------

    private static boolean isDataSetElement(Element element, Element complexType) {
        // The IsDataSet attribute is matched by its namespace, and its value is compared
        // case-insensitively.
        String isDataSet = element.getAttributeNS(MSDATA_NS, "IsDataSet");
        if ("true".equalsIgnoreCase(isDataSet)) {
            return true;
        }
        // An element whose content is an unbounded choice of complex elements holds tables.
        for (Element group : childElements(complexType, "choice")) {
            // Only choice groups placed directly under the complex type are looked at.
            if ("unbounded".equals(group.getAttribute("maxOccurs"))) {
                return true;
            }
        }
        return false;
    }

    private DataTable readSchemaTable(Element element, DataTable parent, Element schemaRoot) {
        String name = element.getAttribute("name");
        // A declaration by reference has no name, so the referenced name without its prefix is
        // used; ref="tns:item" gives item.
        if (name.length() == 0) {
            name = stripPrefix(element.getAttribute("ref"));
        }
        Element complexType = complexTypeOf(element, schemaRoot);
        DataTable table = this.tables.contains(name) ? this.tables.get(name) : null;
        if (table == null) {
            table = new DataTable(name);
            this.tables.add(table);
        }
        // Without a complex type, the table is left as it was created or found, with no columns
        // added.
        if (complexType != null) {
            for (Element child : particles(complexType)) {
                Element childType = complexTypeOf(child, schemaRoot);
                String childName = child.getAttribute("name");
                // A child with a complex type becomes a nested table joined to this one. A named
                // child without one becomes a column typed from its type attribute, and an unnamed
                // reference without a complex type adds nothing.
                if (childType != null) {
                    DataTable childTable = readSchemaTable(child, table, schemaRoot);
                    ensureNestedRelation(table, childTable);
                } else if (childName.length() > 0) {
                    ensureColumn(table, childName, schemaType(child.getAttribute("type")), MAPPING_ELEMENT);
                }
            }
            for (Element attribute : attributesOf(complexType)) {
                String attributeName = attribute.getAttribute("name");
                if (attributeName.length() > 0) {
                    ensureColumn(table, attributeName, schemaType(attribute.getAttribute("type")),
                            MAPPING_ATTRIBUTE);
                }
            }
            // Simple content gives the element's text a column typed from the extension's base;
            // base="xs:decimal" gives a double column named name_Text.
            for (Element simpleContent : childElements(complexType, "simpleContent")) {
                for (Element extension : childElements(simpleContent, "extension")) {
                    ensureColumn(table, name + "_Text", schemaType(extension.getAttribute("base")),
                            MAPPING_SIMPLE_CONTENT);
                }
            }
        }
        return table;
    }

    /**
     * The complex type of a schema element: inline, or named through its type attribute.
     */
    private static Element complexTypeOf(Element element, Element schemaRoot) {
        // The first inline complexType wins. Otherwise only top-level named complex types are
        // searched, matched on the type name without its prefix, so a built-in or unknown type
        // gives null.
        for (Element complexType : childElements(element, "complexType")) {
            return complexType;
        }
        String typeName = stripPrefix(element.getAttribute("type"));
        if (typeName.length() == 0) {
            return null;
        }
        for (Element complexType : childElements(schemaRoot, "complexType")) {
            if (typeName.equals(complexType.getAttribute("name"))) {
                return complexType;
            }
        }
        return null;
    }

    /**
     * The element declarations of a complex type's sequence, choice or all groups, nested groups
     * included.
     */
    private static ArrayList<Element> particles(Element container) {
        ArrayList<Element> result = new ArrayList<Element>();
        // Groups are flattened recursively in document order; any other child, such as an
        // attribute declaration, is skipped.
        for (Element child : childElements(container, null)) {
            String name = localName(child);
            if ("element".equals(name)) {
                result.add(child);
            } else if ("sequence".equals(name) || "choice".equals(name) || "all".equals(name)) {
                result.addAll(particles(child));
            }
        }
        return result;
    }

    private static ArrayList<Element> attributesOf(Element complexType) {
        // Direct attribute declarations come first, then those inside simpleContent extensions,
        // which is where an element with text content declares its attributes.
        ArrayList<Element> result = new ArrayList<Element>(childElements(complexType, "attribute"));
        for (Element simpleContent : childElements(complexType, "simpleContent")) {
            for (Element extension : childElements(simpleContent, "extension")) {
                result.addAll(childElements(extension, "attribute"));
            }
        }
        return result;
    }

    /**
     * The column type of an XML schema built-in type; anything else holds strings.
     */
    private static Class<?> schemaType(String type) {
        // The prefix is stripped, so xs:int and int match alike, and an empty or unknown name
        // falls through to String. unsignedInt maps to long because its values reach 4294967295,
        // past the range of int.
        switch (stripPrefix(type)) {
            case "int":
            case "integer":
            case "short":
            case "byte":
            case "unsignedShort":
            case "unsignedByte":
                return int.class;
            case "long":
            case "unsignedInt":
                return long.class;
            case "double":
            case "float":
            case "decimal":
                return double.class;
            case "boolean":
                return boolean.class;
            case "date":
            case "dateTime":
                return Date.class;
            default:
                return String.class;
        }
    }

    // ---- DOM helpers ---------------------------------------------------------------------------

    /**
     * The document element of the XML; a stream that holds no well-formed XML throws DataException.
     */
    private static Element parse(InputSource source) {
        // Only a null source gives null. Every other failure, an I/O error or an unsupported
        // parser feature included, is thrown as DataException.
        if (source == null) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getLocalName and for the schema namespace check in
            // readXmlSchema.
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // A document that has a DOCTYPE declaration fails to parse and so ends in
            // DataException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(InputSource.toInputStream(source)).getDocumentElement();
        } catch (Exception e) {
            throw new DataException(e);
        }
    }

    /**
     * The child elements, all of them or those with the given local name.
     */
    private static ArrayList<Element> childElements(Element parent, String name) {
        ArrayList<Element> result = new ArrayList<Element>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct children are returned, matched by local name whatever their prefix or
            // namespace.
            if (child.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(child)))) {
                result.add((Element) child);
            }
        }
        return result;
    }

    private static String localName(Node node) {
        // getLocalName is null for nodes created without namespace support, so the qualified node
        // name is used instead.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static String textOf(Element element) {
        // getTextContent joins the text of all descendants into one string.
        return element.getTextContent();
    }

    private static boolean hasDataAttributes(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (isDataAttribute((Attr) attributes.item(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Namespace declarations and schema-instance attributes describe the XML, not the data.
     */
    private static boolean isDataAttribute(Attr attribute) {
        String namespace = attribute.getNamespaceURI();
        // xmlns declarations belong to the XMLNS namespace, and attributes such as xsi:nil or
        // xsi:schemaLocation to the schema-instance namespace.
        return !XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespace)
                && !XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI.equals(namespace);
    }

    private static String stripPrefix(String qualifiedName) {
        // Keeps everything after the first colon. A name without a colon is returned whole, and an
        // empty name stays empty, which callers treat as absent.
        int colon = qualifiedName.indexOf(':');
        return colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1);
    }

    private static final String MSDATA_NS = "urn:schemas-microsoft-com:xml-msdata";

    // Column mappings, as DataColumn.getColumnMapping reports them.
    private static final int MAPPING_ELEMENT = 1;

    private static final int MAPPING_ATTRIBUTE = 2;

    /**
     * loadRow compares a column's mapping with this value to find the column for an element's
     * text.
     */
    private static final int MAPPING_SIMPLE_CONTENT = 3;

    /**
     * Marks the int _Id key columns that join nested tables.
     */
    private static final int MAPPING_HIDDEN = 4;

    private String dataSetName;

    private final DataTableCollection tables;

    private final DataRelationCollection relations;

    private boolean enforceConstraints = true;

    /**
     * The last key given out for each table; nextKey reads and advances it.
     */
    private final LinkedHashMap<DataTable, Integer> lastKeys = new LinkedHashMap<DataTable, Integer>();
}
