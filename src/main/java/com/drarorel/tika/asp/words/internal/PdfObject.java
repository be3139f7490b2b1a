/*
 * Gives each indirect object its number and its write-once behavior. Subclasses supply writeBody
 * and, if they refer to other objects, visitChildren, and callers write a whole tree by calling
 * writeTo on its root.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Base of the PDF indirect objects. Each object takes its id from the document context when it is
 * created, is referred to by its label "id 0 R", and is written once: writeTo frames writeBody as
 * "id 0 obj ... endobj", then writes the objects it refers to through visitChildren.
 */
public abstract class PdfObject
{
	protected PdfObject(DocumentContext context)
	{
		this.context = context;
		this.id = context.nextId();
	}

	/** The document context the object belongs to. */
	public final DocumentContext getContext()
	{
		return this.context;
	}

	/** The object number. */
	public final int getId()
	{
		return this.id;
	}

	/** The indirect reference to this object, e.g. "12 0 R". */
	public final String getLabel()
	{
		return MessageFormatter.format("{0} 0 R", IntParser.format(this.id));
	}

	/**
	 * The key that this object's strings and streams are encrypted with, or null when the
	 * document is not encrypted. The encryption dictionary itself is never encrypted.
	 */
	protected EncryptionKeyHolder getEncryption()
	{
		PdfStandardEncryption encryption = this.context.getEncryption();
		// The encryption dictionary matches itself here, so its own strings are written in the
		// clear.
		if (encryption == null || encryption == this)
			return null;

		// The key depends on the object number, with generation 0.
		return encryption.getObjectKey(this.id, 0);
	}

	/**
	 * Writes the object, then the objects it refers to. An object already written writes nothing,
	 * so shared objects appear once however many others refer to them.
	 */
	public final void writeTo(PdfOutput out) throws Exception
	{
		if (this.written)
			return;

		// The flag is set before anything is written, so an object reached again through its own
		// children returns at once instead of recursing.
		this.written = true;

		EncryptionKeyHolder previous = out.getEncryption();
		out.beginObject(this.id);
		out.setEncryption(getEncryption());
		try
		{
			writeBody(out);
		}
		finally
		{
			// Restoring in finally puts the caller's key back even when writeBody throws.
			out.setEncryption(previous);
		}
		out.endObject();

		// Children come after endobj, so indirect objects are never nested.
		visitChildren(out);
	}

	/** Writes the object's value: a dictionary, a stream or a plain value. */
	protected abstract void writeBody(PdfOutput out) throws Exception;

	/** Writes the objects this one refers to. Objects that refer to none write nothing. */
	protected void visitChildren(PdfOutput out) throws Exception
	{
	}

	private DocumentContext context;
	private int id;
	private boolean written;
}
