/*
 * Retypes string columns of a DataSet from the values they hold, and rewrites XML documents. For
 * each table, column mappings are normalized and candidate string columns are picked. The first
 * candidate type that parses every non-empty value is chosen, and the column is replaced by one of
 * that type holding the parsed values. On the XML side, parent\child paths of elements that have
 * element children are collected first; a later walk removes non-blank text nodes under those
 * paths and tags elements left empty with an attribute.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.Constraint;
import gti.cn.tika.words.net.System.Data.ConstraintCollection;
import gti.cn.tika.words.net.System.Data.DBNull;
import gti.cn.tika.words.net.System.Data.DataColumn;
import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataRowCollection;
import gti.cn.tika.words.net.System.Data.DataSet;
import gti.cn.tika.words.net.System.Data.DataTable;
import gti.cn.tika.words.net.System.Data.ForeignKeyConstraint;
import gti.cn.tika.words.net.System.Data.UniqueConstraint;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class DataSetColumnConverter
{
    /**
     * Stands in for SdtValueParser.parseDate; a result equal to DateTimeValue.EMPTY counts as a
     * failed parse.
     */
    interface ValueParser
    {
        DateTimeValue parse(String value);
    }

    static void convertAllColumns(DataSet dataSet)
    {
        convertAllColumnsWith(dataSet, null);
    }

    static void convertAllColumnsWith(DataSet dataSet, ValueParser parser)
    {
        convertColumnsToTypes(dataSet, primitiveTypes, parser);
    }

    /**
     * A column is replaced only when some type fits all of its non-empty values.
     */
    static void convertColumnsToTypes(DataSet dataSet, Class[] types, ValueParser parser)
    {
        for (DataTable table : dataSet.getTables())
        {
            restoreColumnMappings(table);
            for (DataColumn column : findStringColumns(table))
            {
                Class type;
                if ((type = findConvertibleType(table.getRows(), column, types, parser)) != null)
                {
                    replaceColumn(table, column, type, parser);
                }
            }
        }
    }

    /**
     * Candidates hold strings, have a mapping other than 4, belong to no unique or foreign key
     * constraint and are not named in reserved. When no names are passed, reserved is an empty
     * array and excludes nothing.
     */
    static ArrayList<DataColumn> findStringColumns(DataTable table, String...reserved)
    {
        ArrayList<DataColumn> result = new ArrayList<DataColumn>(table.getColumns().getCount());
        for (DataColumn c : table.getColumns())
        {
            if (c.getDataType() == String.class && c.getColumnMapping() != 4
                && !isKeyColumn(c, table.getConstraints())
                && (reserved == null || !ArrayUtil.contains(reserved, c.getColumnName())))
            {
                Checks.addToList(result, c);
            }
        }
        return result;
    }

    /**
     * Runs on each table before its columns are scanned and rewrites every mapping of 3 to 1.
     */
    static void restoreColumnMappings(DataTable table)
    {
        for (DataColumn c : table.getColumns())
        {
            if (c.getColumnMapping() == 3)
            {
                c.setColumnMapping(1);
            }
        }
    }

    private static boolean isKeyColumn(DataColumn column, ConstraintCollection constraints)
    {
        for (Constraint c : constraints)
        {
            UniqueConstraint uniqueConstraint;
            if ((uniqueConstraint = Checks.safeCast(c, UniqueConstraint.class)) != null && DataReader.indexOf(uniqueConstraint.getColumns(), column, 0, uniqueConstraint.getColumns().length) >= 0)
            {
                return true;
            }

            ForeignKeyConstraint foreignKeyConstraint;
            if ((foreignKeyConstraint = Checks.safeCast(c, ForeignKeyConstraint.class)) != null && DataReader.indexOf(foreignKeyConstraint.getColumns(), column, 0, foreignKeyConstraint.getColumns().length) >= 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: the values "12", "" and "3000000000" skip the empty one and fail int on the last,
     * which exceeds Integer.MAX_VALUE. They then pass long, so long is returned.
     */
    private static Class findConvertibleType(DataRowCollection rows, DataColumn column, Class[] types, ValueParser parser)
    {
        column.getDataType();
        for (Class type : types)
        {
            boolean result = true;
            boolean hasValue = false;
            for (DataRow row : rows)
            {
                Object value;
                if ((value = row.get(column)) == DBNull.Value || MessageFormatter.areEqual((String)value, ""))
                {
                    continue;
                }

                hasValue = true;
                if (!(result = canParseAs((String)value, type, parser)))
                {
                    break;
                }
            }

            // Tested before result, so a column with only DBNull or empty values is never typed,
            // even though result stays true.
            if (!hasValue)
            {
                return null;
            }

            if (result)
            {
                return type;
            }
        }
        return null;
    }

    /**
     * Tries every primitive type but dates in order, so text that fits an int is reported as int.
     * Null or empty text gives null, and text no type parses gives String.class.
     */
    static Class inferType(String value)
    {
        if (MessageFormatter.isNullOrEmpty(value))
        {
            return null;
        }

        for (Class type : primitiveTypes)
        {
            if (type != DateTypes.dateClass && canParseAs(value, type, null))
            {
                return type;
            }
        }
        return String.class;
    }

    /**
     * Integers are parsed as long and then range-checked, and doubles fail when the parser returns
     * NaN. Booleans accept only true or false in any case, and dates fail when the result equals
     * DateTimeValue.EMPTY.
     */
    private static boolean canParseAs(String value, Class type, ValueParser parser)
    {
        if (MessageFormatter.isNullOrEmpty(value))
        {
            return false;
        }

        if (type == int.class)
        {
            return isInLongRange(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
        else if (type == long.class)
        {
            return isInLongRange(value, Long.MIN_VALUE, Long.MAX_VALUE);
        }
        else if (type == double.class)
        {
            return !Double.isNaN(SdtValueParser.parseDouble(value));
        }
        else if (type == boolean.class)
        {
            return StringUtil.equalsIgnoreCase(value, "true") || StringUtil.equalsIgnoreCase(value, "false");
        }
        else if (type == DateTypes.dateClass)
        {
            DateTimeValue result;
            return !DateTimeValue.areEqual(result = resolveParseResult(value, parser), DateTimeValue.EMPTY);
        }
        return false;
    }

    /**
     * A parseLong result of Long.MIN_VALUE is taken as a failed parse before the bounds are
     * checked.
     */
    private static boolean isInLongRange(String value, long minValue, long maxValue)
    {
        long intValue;
        return (intValue = SdtValueParser.parseLong(value)) != Long.MIN_VALUE
            && intValue >= minValue && intValue <= maxValue;
    }

    /**
     * Returns the converted value for the same types canParseAs tests; empty text becomes
     * DBNull.Value, so empty strings turn into nulls in the new column.
     */
    private static Object parseAs(String value, Class type, ValueParser parser)
    {
        if (MessageFormatter.isNullOrEmpty(value))
        {
            return DBNull.Value;
        }

        if (type == int.class)
        {
            return SdtValueParser.parseInt(value);
        }
        else if (type == long.class)
        {
            return SdtValueParser.parseLong(value);
        }
        else if (type == double.class)
        {
            return SdtValueParser.parseDouble(value);
        }
        else if (type == boolean.class)
        {
            return StringUtil.equalsIgnoreCase(value, "true");
        }
        else if (type == DateTypes.dateClass)
        {
            DateTimeValue result;
            return DateTypes.unwrap(result = resolveParseResult(value, parser));
        }
        return null;
    }

    private static DateTimeValue resolveParseResult(String value, ValueParser parser)
    {
        return parser != null ? parser.parse(value) : SdtValueParser.parseDate(value, true);
    }

    /**
     * The old column is first renamed to a fresh unique id so the new column can take the original
     * name. Values are copied row by row, parsed unless they are DBNull, and the old column is
     * removed only after all its values have been read.
     */
    static void replaceColumn(DataTable table, DataColumn column, Class type, ValueParser parser)
    {
        String columnName;
        columnName = column.getColumnName();
        column.setColumnName(Storage.newUniqueId().toString());
        DataColumn newColumn;
        newColumn = table.getColumns().add(columnName, type);
        for (DataRow row : table.getRows())
        {
            Object value;
            if ((value = row.get(column)) != DBNull.Value)
            {
                row.set(newColumn, parseAs((String)value, type, parser));
            }
            else
            {
                row.set(newColumn, value);
            }
        }
        table.getColumns().remove(column);
    }

    /**
     * Paths are collected over the whole document before markEmptyElements starts changing the
     * tree it walks.
     */
    static void addAttributeToLeaves(Document document, String attributeName)
    {
        UniqueSet<String> elementPaths;
        elementPaths = new UniqueSet<String>();

        collectElementPaths(document, elementPaths);
        markEmptyElements(document, elementPaths, attributeName);
    }

    /**
     * Adds this node's path once, at its first element or document-type child, when the node is an
     * element under another element; the root element is skipped because its parent is the
     * document. Example: in orders/order/id, order adds "orders\order".
     */
    private static void collectElementPaths(Node node, UniqueSet<String> elementPaths)
    {
        boolean nextContentNodeHandled = false;
        for (int i = 0; i < node.getChildNodes().getLength(); i++)
        {
            Node childNode;
            if ((childNode = node.getChildNodes().item(i)).getNodeType() == Node.DOCUMENT_TYPE_NODE || childNode.getNodeType() == Node.ELEMENT_NODE)
            {
                if (!nextContentNodeHandled && node.getNodeType() == Node.ELEMENT_NODE && node.getParentNode().getNodeType() == Node.ELEMENT_NODE)
                {
                    elementPaths.add(pathOf(node));
                    nextContentNodeHandled = true;
                }

                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    collectElementPaths(childNode, elementPaths);
                }
            }
        }
    }

    private static void markEmptyElements(Node node, UniqueSet<String> elementPaths, String attributeName)
    {
        if (node.hasChildNodes())
        {
            // Walks children from last to first, so removing a child does not shift the indexes
            // still to be visited.
            for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--)
            {
                Node childNode;
                if ((childNode = node.getChildNodes().item(i)).getNodeType() == Node.ELEMENT_NODE || childNode.getNodeType() == Node.TEXT_NODE)
                {
                    markEmptyElements(childNode, elementPaths, attributeName);
                }
            }

            // Reached only for an element that had children on entry, so the attribute marks
            // elements whose child nodes were all removed by the recursive calls.
            if (node.getNodeType() == Node.ELEMENT_NODE && !node.hasChildNodes())
            {
                ((Element)node).setAttribute(attributeName, "");
            }
        }
        else if (!StringUtil.isBlank(node.getNodeValue()) && elementPaths.contains(pathOf(node.getParentNode())))
        {
            node.getParentNode().removeChild(node);
        }
    }

    /**
     * Keys a node by its parent's name and its own, joined by a backslash, so nodes with the same
     * names under different ancestors share a key.
     */
    private static String pathOf(Node node)
    {
        return node.getParentNode().getNodeName() + "\\" + node.getNodeName();
    }

    /**
     * The order sets the preference when several types parse the same text: int before long before
     * double.
     */
    private static Class[] primitiveTypes =
    {
        int.class, long.class, double.class, boolean.class, DateTypes.dateClass
    };
}
