/*
 * Exposes an OLE object's properties and content by reading and writing attributes on the owning
 * ShapeAttributes3 under fixed integer keys, with the object itself stored under key 4112. Whether
 * the object is linked or embedded depends on whether it has a source full name, which can fall
 * back to a package's own file name. Embedded content is reached through the OleEmbeddedEntry root
 * storage, and saving, raw data, entries, the CLSID and control lookup all come from it. The
 * parsed OlePackage, the icon info and the OleControl are cached lazily; replacing the object
 * clears the package cache and refreshes the icon flag.
 */
package tika.words;

import java.io.OutputStream;
import java.util.UUID;
import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

/**
	This class controls properties of OLE embedded object as well as provides ability for working
	with OLE objects content directly.
	*/
public class OleFormat
{
	/**
	 * Owner whose attribute store holds every property of this object; all getters and setters
	 * delegate to it.
	 */
	private ShapeAttributes3 shape;
	/**
	 * Parsed lazily from the direct shape attribute 4102; see getShapeInfo.
	 */
	private IconSpec shapeInfo;
	/**
	 * Cached result of getOlePackage; reset to null whenever setOleObject stores a new object.
	 */
	private OlePackage olePackage;
	/**
	 * Cached result of OleControlFactory.create, built on the first getOleControl call.
	 */
	private OleControl oleControl;

	OleFormat(ShapeAttributes3 parent)
	{
		shape = parent;
	}

	/** Saves data of the embedded object into the specified stream.
		@param stream Stream to save data.
		*/
	public void save(OutputStream stream) throws Exception
	{
		// Serializes into an in-memory buffer first, then rewinds to position 0 so the copy starts
		// at the beginning rather than at the end, where writing left it.
		ByteBuffer2 buffer = new ByteBuffer2();
		writeTo(buffer);
		buffer.seek(0L);
		CharUtils.copy(buffer, stream);
	}

	private void writeTo(OutputSink stream) throws Exception
	{
		if (stream == null) throw new NullPointerException("stream");
		// Linked objects hold no content of their own, so saving them is refused before the stored
		// object is touched.
		if (isLink())
			throw new IllegalStateException("This OLE object is linked, and cannot be saved. Only embedded OLE objects can be saved.");

		getOleObject().writeTo(stream, shape);
	}

	/** Saves the data of embedded object to a local file.
		@param fileName Full path to the new file.
		*/
	public void save(String fileName) throws Exception
	{
		OutputSink stream = CollectionUtil.openOutput(fileName);
		// The sink is closed in finally so the file is released even when writing throws, for
		// example for a linked object.
		try
		{
			writeTo(stream);
		}
		finally
		{
			stream.close();
		}
	}

	/** Gets the caption of icon, associated with the OLE object.
		@return Empty string if the OLE object is not displayed as an icon or has no caption.
		*/
	public String getIconCaption() throws Exception
	{
		// The caption is looked up only when the object is shown as an icon; otherwise the result
		// is the empty string.
		if (getOleIcon())
		{
			// Prefers the icon name from the shape's icon info, then falls back to the native file
			// name of an embedded entry that has a native stream.
			if (getShapeInfo() != null && getShapeInfo().isValid() && getShapeInfo().getIconName() != null)
				return getShapeInfo().getIconName();

			OleEmbeddedEntry entry = CollectionUtil.cast(getOleObject(), OleEmbeddedEntry.class);
			if (entry != null && entry.hasNativeStream()) return entry.getNativeFileName();
		}

		return "";
	}

	/** Returns suggested extension for the file where content of this OLE object may be saved.
		@return Suggested extension. May be null or empty string, for some types of objects.
		*/
	public String getSuggestedExtension() throws Exception
	{
		// The stored object derives the extension from the ProgId; with no object the result is
		// empty.
		if (getOleObject() != null) return getOleObject().parseName(getProgId());
		return "";
	}

	/** Returns suggested name of the file where content of this OLE object may be saved.
		@return Suggested file name.
		*/
	public String getSuggestedFileName() throws Exception
	{
		if (getOleObject() != null) return getOleObject().readContent();
		return "";
	}

	private ByteBuffer2 openEntry(String entryName)
	{

		// Streams are looked up in the embedded root storage; linked or absent objects give null,
		// which getOleEntry passes on.
		if (getEmbeddedObject() != null) return getEmbeddedObject().getRoot().getStream(entryName);
		return null;
	}

	/** Returns the data of the OLE entry with the name specified in the parameter.
		@param oleEntryName Name of the OLE entry.
		*/
	public byte[] getOleEntry(String oleEntryName)
	{

		ByteBuffer2 entry = openEntry(oleEntryName);
		return entry != null ? entry.toByteArray() : null;
	}

	/** Returns a data array in its pure, raw form, suitable for saving on a hard disk.
		Works only for the embedded OLE objects.
		*/
	public byte[] getRawData() throws Exception
	{
		// Only embedded objects have a root storage to write; for any other object the result is
		// null.
		if (getEmbeddedObject() == null) return null;
		// The whole root storage is written in native form into a memory buffer, and the buffer's
		// bytes are returned.
		OleNativeWriter writer = new OleNativeWriter(getEmbeddedObject().getRoot());
		ByteBuffer2 buffer = new ByteBuffer2();
		writer.writeTo(buffer);

		return buffer.toByteArray();
	}

	final boolean isLinkUnavailable() throws Exception
	{
		// A link whose target object is not present is reported as unavailable.
		if (isLink() && getOleObject() == null) return true;
		return false;
	}

	/** 
	Returns string that uniquely specifies the application that created the embedded object.
	*/
	public String getProgId()
	{
		// Keys 4113 to 4119 hold the ProgId, source name, source item, auto update, lock and the
		// two offsets; each getter casts the stored value to the type its setter writes.
		return (String) getShapeAttr(4113);
	}

	public void setProgId(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		putShapeAttr(4113, value);
	}

	/** 
	Returns true if the OLE object is linked, that is, if it has a source full name.
	*/
	public boolean isLink() throws Exception
	{
		return StringUtil.hasText(getSourceFullName());
	}

	final boolean isOleLinkValid() throws Exception
	{
		// A link counts as valid only when getOlePackage yields a package, which requires the
		// package ProgId and an embedded object.
		if (isLink() && getOlePackage() == null) return false;
		return true;
	}

	/** 
	For linked objects only (see {@link #isLink()}), full path to the source document.
	*/
	public String getSourceFullName() throws Exception
	{
		String fileName;
		// A missing or empty attribute falls back to the package's file name, but only for a
		// package that is itself a link, meaning it has no package data.
		if (!StringUtil.hasText((fileName = (String) getShapeAttr(4114))))
		{
			// OLE packages has the source filename embedded in their data too
			if (getOlePackage() != null && getOlePackage().isLink())
				return getOlePackage().getFileName();
		}

		return fileName;
	}

	public void setSourceFullName(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		putShapeAttr(4114, value);
	}

	/** 
	For linked objects only (see {@link #isLink()}),
	source item identifies a part of the source document that is linked to.
	*/
	public String getSourceItem()
	{
		return (String) getShapeAttr(4115);
	}

	public void setSourceItem(String value)
	{
		CollectionUtil.checkNotNull(value, "value");
		putShapeAttr(4115, value);
	}

	/** 
	For linked objects only (see {@link #isLink()}),
	true if objects are automatically updated.
	*/
	public boolean getAutoUpdate()
	{
		return (Boolean) getShapeAttr(4116);
	}

	public void setAutoUpdate(boolean value)
	{
		putShapeAttr(4116, value);
	}

	/** 
	Gets a value specifying whether an icon (true) or the contents (false) of the OLE object are displayed.
	*/
	public boolean getOleIcon()
	{
		return (Boolean) getShapeAttr(826);
	}

	final void setIconVisible(boolean value)
	{
		putShapeAttr(826, value);
	}

	/** 
	Gets true if the object is locked.
	*/
	public boolean isLocked()
	{
		return (Boolean) getShapeAttr(4117);
	}

	public void isLocked(boolean value)
	{
		putShapeAttr(4117, value);
	}

	final BinaryAttrValue getClsidStorage()
	{
		// Embedded objects take the CLSID from their root storage and linked ones from the link
		// object's kind; with neither, the EMPTY value is used.
		if (getEmbeddedObject() != null) return getEmbeddedObject().getRoot().getClsid();
		if (getLinkObject() != null) return getLinkObject().getKind();
		return BinaryAttrValue.EMPTY;
	}

	/** 
	Gets the CLSID of this OLE object. This indicates the type of this object.
	*/
	public UUID getClsid()
	{
		return BinaryAttrValue.toUuid(getClsidStorage());
	}

	/** 
	Returns an OLE package that covers OLE object with package as progId.
	*/
	public OlePackage getOlePackage() throws Exception
	{
		// The package is built at most once, and only when the ProgId matches the package format's
		// ProgId through MessageFormatter.sameText and the object is embedded.
		if (olePackage == null && MessageFormatter.sameText(getProgId(), OfficeFormat.getPackageFormat().progId) && getOleObject() instanceof OleEmbeddedEntry)
		{
			OleEmbeddedEntry entry = (OleEmbeddedEntry)getOleObject();
			// Now, load data if this OLE object is a package
			olePackage = new OlePackage(entry);
			// Load information from "Ole10Native", if it exists.
			Ole10NativeEntry oleEntry;
			// Without an Ole10Native entry the package keeps its unread fields but is still
			// cached.
			if ((oleEntry = Ole10NativeEntry.read(entry.getRoot())) != null)
			{
				// Package bytes are decoded with code page 1251, the same code page that
				// OlePackage uses for its null-terminated names.
				TextEncoding oemTextEncoding = TextEncoding.forCodePage(1251);
				ByteBuffer2 stream = new ByteBuffer2(oleEntry.getNativeData());
				try
				{
					StreamReader reader = new StreamReader(stream, oemTextEncoding);
					try
					{
						// The finally blocks are nested so that the reader closes before its
						// buffer and both close even when parsing throws.
						olePackage.readFrom(reader);
					}
					finally
					{
						reader.close();
					}
				}
				finally
				{
					stream.close();
				}
			}
		}
		return olePackage;
	}

	final NumberedEntry getOleObject()
	{
		return (NumberedEntry) getShapeAttr(4112);
	}

	final void setOleObject(NumberedEntry h)
	{
		// A null object is rejected before any state changes.
		if (h == null) throw new NullPointerException("value");
		putShapeAttr(4112, h);
		// Dropping the cached package makes getOlePackage parse the new object again; the icon
		// flag is then synced from the new object's info.
		olePackage = null;
		refreshIcon();
	}

	final OleEmbeddedEntry getEmbeddedObject()
	{
		return CollectionUtil.cast(getOleObject(), OleEmbeddedEntry.class);
	}

	final SheetFormulaValue getLinkObject()
	{
		return CollectionUtil.cast(getOleObject(), SheetFormulaValue.class);
	}

	private void refreshIcon()
	{
		try
		{
			ObjectInfoRecord info;
			if (getEmbeddedObject() != null && (info = ObjectInfoRecord.read(getEmbeddedObject().getRoot())) != null)
			{
				// The icon flag copies the info record's linked flag; with no embedded object or
				// no record, the flag is left as it is.
				setIconVisible(info.isLinked());
			}
		}
		catch (Exception e)
		{
			// Checked exceptions from reading the record are rethrown unchecked, so setOleObject
			// needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	final void setWrapFlags(int value)
	{
		putShapeAttr(267, value);
	}

	final int getOffsetX()
	{
		return (Integer) getShapeAttr(4118);
	}

	final void setOffsetX(int value)
	{
		putShapeAttr(4118, value);
	}

	final int getOffsetY()
	{
		return (Integer) getShapeAttr(4119);
	}

	final void setOffsetY(int value)
	{
		putShapeAttr(4119, value);
	}

	public OleControl getOleControl() throws Exception
	{
		if (getEmbeddedObject() == null) return null;
		// Created from the embedded root on the first call and reused afterwards; linked or absent
		// objects give null and nothing is cached.
		if (oleControl == null) oleControl = OleControlFactory.create(getEmbeddedObject().getRoot());
		return oleControl;
	}

	private IconSpec getShapeInfo() throws Exception
	{
		if (shapeInfo == null)
		{
			// Parsed once and cached even when invalid; callers then get null instead of an
			// invalid spec.
			byte[] infoData = (byte[])shape.getDirectShapeAttr(4102);
			shapeInfo = new IconSpec(infoData);
		}
		return shapeInfo.isValid() ? shapeInfo : null;
	}

	/**
	 * Every property read goes through fetchShapeAttr, while the icon info at 4102 is read with
	 * getDirectShapeAttr instead.
	 */
	private Object getShapeAttr(int key)
	{
		return shape.fetchShapeAttr(key);
	}

	private void putShapeAttr(int key, Object value)
	{
		shape.setShapeAttr(key, value);
	}

}
