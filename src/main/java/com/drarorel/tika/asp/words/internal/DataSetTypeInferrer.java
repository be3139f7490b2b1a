/*
 * Replaces string columns of a DataSet with columns of a stronger inferred type, and separately
 * prunes mixed-content text from an XML document. For each table, mapping 3 is first turned back
 * to 1. String columns that are neither key columns nor mapping 4 are then collected. For each of
 * these, candidate types are tried in order, and the first type that every non-empty value parses
 * as replaces the column. The XML part first records the paths of elements that have element
 * children, then removes non-blank text under those paths.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.Constraint;
import com.drarorel.tika.asp.words.net.System.Data.ConstraintCollection;
import com.drarorel.tika.asp.words.net.System.Data.DBNull;
import com.drarorel.tika.asp.words.net.System.Data.DataColumn;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataRowCollection;
import com.drarorel.tika.asp.words.net.System.Data.DataSet;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;
import com.drarorel.tika.asp.words.net.System.Data.ForeignKeyConstraint;
import com.drarorel.tika.asp.words.net.System.Data.UniqueConstraint;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class DataSetTypeInferrer {
	/**
	 * 依据每一列的值推断它应该的实际类型并启用类型转换。
	 */
	static void inferColumnTypes(DataSet dataSet) {
		inferColumnTypesWith(dataSet, null);
	}

	/**
	 * 使用可选的值解析器进行原始字符串的类型推断。
	 */
	static void inferColumnTypesWith(DataSet dataSet, ValueResolver resolver) {
		// The order of scalarTypes sets priority: int, then long, double, boolean and finally the
		// date class.
		inferColumnTypesFrom(dataSet, scalarTypes, resolver);
	}

	/**
	 * 仅从给定的候选类型中推断列类型。
	 */
	static void inferColumnTypesFrom(DataSet dataSet, Class[] subset, ValueResolver resolver) {
		Iterator tables = dataSet.getTables().iterator();
		while (tables.hasNext()) {
			DataTable table = (DataTable) tables.next();
			// Runs before collection, so every mapping 3 column becomes mapping 1 whether or not
			// it is later converted.
			resetSpecialMappings(table);
			// Copied into a separate list, so the loop below does not iterate the table's own
			// columns while convertColumn adds and removes columns.
			ArrayList<DataColumn> stringCols = collectStringColumns(table);

			for (DataColumn col : stringCols) {
				Class detectedType = findColumnType(table.getRows(), col, subset, resolver);
				// null means either every value is empty or no candidate fits; the column then
				// stays a string column.
				if (detectedType != null)
					convertColumn(table, col, detectedType, resolver);
			}
		}
	}

	/** 收集表中可参与类型推断的字符串列。 */
	static ArrayList<DataColumn> collectStringColumns(DataTable table, String... except) {
		// except names columns to keep as strings. Passing no names gives an empty varargs array.
		ArrayList<DataColumn> cols = new ArrayList<DataColumn>(table.getColumns().getCount());
		Iterator columns = table.getColumns().iterator();
		while (columns.hasNext()) {
			DataColumn col = (DataColumn) columns.next();
			// Skipped when the column is not String, has mapping 4, appears in a key constraint,
			// or is named in except.
			if (col.getDataType() != String.class
					|| col.getColumnMapping() == 4
					|| isKeyColumn(col, table.getConstraints())
					|| except != null && ArrayUtils.contains(except, col.getColumnName())) continue;

			NodeUtils.addItem(cols, col);
		}
		return cols;
	}

	/** 将特殊列的映射转换回普通元素。 */
	static void resetSpecialMappings(DataTable table) {
		Iterator columns = table.getColumns().iterator();
		while (columns.hasNext()) {
			DataColumn col = (DataColumn) columns.next();
			if (col.getColumnMapping() == 3)
				col.setColumnMapping(1);
		}
	}

	/** 指示此列是否用于键或关系（我们不应该对它进行类型推断）。 */
	private static boolean isKeyColumn(DataColumn column, ConstraintCollection constraints) {
		Iterator iterator = constraints.iterator();
		while (iterator.hasNext()) {
			Constraint constraint = (Constraint) iterator.next();
			UniqueConstraint u = NodeUtils.asType(constraint, UniqueConstraint.class);
			// A column in the column list of either a unique constraint or a foreign key
			// constraint counts as a key.
			if (u != null && ArrayUtil.indexOf(u.getColumns(), column, 0, u.getColumns().length) >= 0)
				return true;

			ForeignKeyConstraint f = NodeUtils.asType(constraint, ForeignKeyConstraint.class);
			if (f != null && ArrayUtil.indexOf(f.getColumns(), column, 0, f.getColumns().length) >= 0)
				return true;
		}
		return false;
	}

	/**
	 * 为一列值选择合适的具体类型。
	 */
	private static Class findColumnType(DataRowCollection rows, DataColumn column,
										Class[] subset, ValueResolver resolver) {
		Object val;
		column.getDataType();
		// Candidates are tried in order and the first one that every non-empty value parses as is
		// returned. For example, values that all fail int but all pass long give long.
		for (Class nextType : subset) {
			boolean hasValues = false;
			boolean canConvert = true;
			Iterator rowIterator = rows.iterator();
			while (rowIterator.hasNext()) {
				DataRow row = (DataRow) rowIterator.next();
				val = row.get(column);
				// DBNull and empty strings are skipped and not tested. The String cast holds
				// because only String-typed columns are collected.
				if (val == DBNull.Value || MessageFormatter.areEqual((String) val, "")) {
					continue;
				}

				hasValues = true;
				canConvert = canParseAs((String) val, nextType, resolver);
				if (!canConvert) break;
			}

			// A column with only empty or DBNull values returns null at the first candidate, so no
			// further types are tried.
			if (!hasValues) return null;

			if (canConvert) return nextType;
		}
		return null;
	}

	/** 检测单个字符串值的最强符合类型。 */
	static Class detectValueType(String value) {
		if (MessageFormatter.isNullOrEmpty(value)) return null;

		for (Class nextType : scalarTypes) {
			// Dates are skipped here, so a date-like value falls through to String unless it
			// parses as a number or a boolean.
			if (nextType == DateKinds.dateClass) continue;

			if (canParseAs(value, nextType, null))
				return nextType;
		}
		// Non-empty text that fits no scalar type stays String, unlike null or empty input, which
		// gives null.
		return String.class;
	}

	private static boolean canParseAs(String value, Class type, ValueResolver resolver) {
		if (MessageFormatter.isNullOrEmpty(value)) return false;

		if (type == int.class)
			return isInRange(value, Integer.MIN_VALUE, Integer.MAX_VALUE);

		if (type == long.class)
			return isInRange(value, Long.MIN_VALUE, Long.MAX_VALUE);

		if (type == double.class)
			return !Double.isNaN(IntParser.parseDouble(value));

		if (type == boolean.class)
			return MessageFormatter.equalsIgnoreCase(value, "true") || MessageFormatter.equalsIgnoreCase(value, "false");

		// A result equal to DateValue.MIN_VALUE counts as a failed parse.
		if (type == DateKinds.dateClass)
			return !DateValue.areEqual(resolveParsed(value, resolver), DateValue.MIN_VALUE);

		return false;
	}

	private static boolean isInRange(String value, long min, long max) {
		long parsed = IntParser.parseLong(value);
		// A parse result of Long.MIN_VALUE is treated as failure.
		return parsed != Long.MIN_VALUE && parsed >= min && parsed <= max;
	}

	private static Object parseValue(String value, Class type, ValueResolver resolver) {
		// Empty text becomes DBNull, so the new column gets a null rather than a parsed value.
		if (MessageFormatter.isNullOrEmpty(value)) return DBNull.Value;

		if (type == int.class) return IntParser.parseInt(value);
		if (type == long.class) return IntParser.parseLong(value);
		if (type == double.class) return IntParser.parseDouble(value);
		// Any text other than true in some case maps to false. During inference, only values that
		// passed canParseAs reach this point.
		if (type == boolean.class) return MessageFormatter.equalsIgnoreCase(value, "true");
		if (type == DateKinds.dateClass)
			return DateValue.toDate(resolveParsed(value, resolver));

		// Types outside the scalar set give null.
		return null;
	}

	private static DateValue resolveParsed(String value, ValueResolver resolver) {
		// A supplied resolver replaces IntParser.parseDate for both the check and the conversion,
		// so the two agree.
		return resolver != null ? resolver.parse(value) : IntParser.parseDate(value, true);
	}

	/** 转换前给旧列换上临时唯一名称，转换后删除它。 */
	static void convertColumn(DataTable table, DataColumn column, Class nextType,
							  ValueResolver resolver) {
		String oldName = column.getColumnName();
		column.setColumnName(ClassId.newId().toString());
		DataColumn newCol = table.getColumns().add(oldName, nextType);

		Iterator rowIterator = table.getRows().iterator();
		while (rowIterator.hasNext()) {
			DataRow row = (DataRow) rowIterator.next();
			Object obj = row.get(column);
			// DBNull is copied as is and every other value is parsed. Since empty strings also
			// parse to DBNull, blank cells end up null in the new column.
			if (obj != DBNull.Value)
				row.set(newCol, parseValue((String) obj, nextType, resolver));
			else
				row.set(newCol, obj);
		}

		table.getColumns().remove(column);
	}

	/** 删除混合内容元素中的文本节点，并为清空后的元素加上标记属性。 */
	static void pruneXmlDocument(Document doc, String emptyElementAttr) {
		// Paths are collected over the whole document before any node is removed.
		ObjectSet<String> keepPoints = new ObjectSet<String>();
		collectElementPaths(doc, keepPoints);
		pruneNodes(doc, keepPoints, emptyElementAttr);
	}

	private static void collectElementPaths(Node node, ObjectSet<String> paths) {
		boolean marked = false;
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node child = node.getChildNodes().item(i);
			if (child.getNodeType() != Node.DOCUMENT_TYPE_NODE &&
					child.getNodeType() != Node.ELEMENT_NODE)
				continue;

			// The path is recorded on the first element or doctype child, and only for an element
			// whose parent is also an element, so the document element itself is never recorded.
			if (!marked
					&& node.getNodeType() == Node.ELEMENT_NODE
					&& node.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
				// 记录该节点的路径，只记一次。
				paths.add(nodePath(node));
				marked = true;
			}

			// Only element children are recursed into; text children are not visited here.
			if (child.getNodeType() == Node.ELEMENT_NODE)
				collectElementPaths(child, paths);
		}
	}

	/**
	 * Only element and text children are recursed into. An element gets the marker attribute only if it had
	 * children and none remain afterwards.
	 */
	private static void pruneNodes(Node node, ObjectSet<String> keepPaths, String emptyAttrName) {
		if (node.hasChildNodes()) {
			// 倒序遍历，因为子节点可能被删除。
			for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
				Node child = node.getChildNodes().item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE || child.getNodeType() == Node.TEXT_NODE)
					pruneNodes(child, keepPaths, emptyAttrName);
			}

			// 为清空后的元素加上标记属性。
			if (node.getNodeType() == Node.ELEMENT_NODE && !node.hasChildNodes())
				((Element) node).setAttribute(emptyAttrName, "");
		} else if (!MessageFormatter.isBlank(node.getNodeValue())
				&& keepPaths.contains(nodePath(node.getParentNode()))) {
			// Example: in <a><b>x<c/></b></a>, the path a\b was recorded because b has the element
			// child c. The text x is removed, and b keeps c, so it gets no marker attribute.
			node.getParentNode().removeChild(node);
		}
	}

	private static String nodePath(Node node) {
		// The path joins only the parent's name and the node's name with a backslash. Same-named
		// elements under same-named parents anywhere in the document therefore share one entry.
		return node.getParentNode().getNodeName() + "\\" + node.getNodeName();
	}

	/**
	 * Order matters: findColumnType and detectValueType return the first type that fits.
	 */
	private static Class[] scalarTypes = {
			int.class, long.class, double.class,
			boolean.class, DateKinds.dateClass
	};

	/**
	 * Replaces default date parsing. Its result is compared with DateValue.MIN_VALUE to decide
	 * success.
	 */
	interface ValueResolver {
		/**
		 * Called both when checking and when converting a column, so each converted value is
		 * parsed twice.
		 */
		DateValue parse(String value);
	}
}
