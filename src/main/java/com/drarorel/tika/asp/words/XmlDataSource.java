/*
 * Wraps XML data, optionally with a schema, given as file paths or input streams, in a
 * DataSetLoader that toCore hands out. Each constructor checks its arguments through NodeUtils
 * before building the loader. The public stream constructors wrap each InputStream with
 * InputSource.of and pass it to a private constructor that does the checks.
 */
package com.drarorel.tika.asp.words;

import java.io.InputStream;

import com.drarorel.tika.asp.words.internal.DataSetLoader;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Supplier;

public class XmlDataSource implements CoreConvertible {
	/**
	 * Assigned only in the constructors.
	 */
	private DataSetLoader impl;

	public XmlDataSource(String xmlPath) throws Exception {
		NodeUtils.checkPath(xmlPath, "xmlPath");
		impl = new DataSetLoader(xmlPath);
	}

	/**
	 * Runs its check on the wrapped InputSource rather than the raw InputStream.
	 */
	private XmlDataSource(InputSource xmlStream) throws Exception {
		NodeUtils.checkStream(xmlStream, "xmlStream");
		impl = new DataSetLoader(xmlStream);
	}

	public XmlDataSource(InputStream xmlStream) throws Exception {
		this(InputSource.of(xmlStream));
	}

	public XmlDataSource(String xmlPath, String xmlSchemaPath) throws Exception {
		NodeUtils.checkPath(xmlPath, "xmlPath");
		// Both paths are checked before the DataSetLoader is built, and the data path is checked first.
		NodeUtils.checkPath(xmlSchemaPath, "xmlSchemaPath");
		impl = new DataSetLoader(xmlPath, xmlSchemaPath);
	}

	private XmlDataSource(InputSource xmlStream, InputSource xmlSchemaStream) throws Exception {
		NodeUtils.checkStream(xmlStream, "xmlStream");
		NodeUtils.checkStream(xmlSchemaStream, "xmlSchemaStream");
		impl = new DataSetLoader(xmlStream, xmlSchemaStream);
	}

	public XmlDataSource(InputStream xmlStream, InputStream xmlSchemaStream) throws Exception {
		// Both streams are wrapped before either is checked, and the data stream is checked first.
		this(InputSource.of(xmlStream), InputSource.of(xmlSchemaStream));
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Supplier toCore() {
		// Returns the same DataSetLoader this source holds, not a new one.
		return impl;
	}
}
