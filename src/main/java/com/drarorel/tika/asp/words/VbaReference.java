/*
 * Base type for the four kinds of project reference stored in the VBA dir stream. readFrom reads
 * the shared name record and a type tag, picks the matching subclass through createReference and
 * lets it read its own fields, while writeTo writes a reference back. copy is a shallow clone.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

public abstract class VbaReference implements Cloneable
{
	VbaReference(String name)
	{
		this.name = name;
	}

	public abstract int getType();

	public abstract String getLibId();

	final VbaReference copy()
	{
		return (VbaReference)memberwiseClone();
	}

	/**
	 * The type tag is masked to 0 to 65535. A tag that matches none of the four kinds throws, so
	 * the project constructor stops reading the remaining references and modules.
	 */
	static VbaReference readFrom(VbaDirReader reader) throws Exception
	{
		VbaReference vbaRef = null;
		String name = reader.readStringOrDefault(22, 62);

		int refType = reader.readUShort() & 0xffff;


		vbaRef = createReference(refType, name);
		vbaRef.readFields(reader);

		return vbaRef;
	}

	abstract void writeTo(VbaDirWriter writer) throws Exception;

	abstract void readFields(VbaDirReader reader) throws Exception;

	/**
	 * The name that has already been read is passed to the new subclass, which reads only the
	 * fields after the type tag.
	 */
	private static VbaReference createReference(int referenceType, String inheritedName)
	{
		switch (referenceType)
		{
			case VbaReferenceType.ORIGINAL:
				return new VbaOriginalReference(inheritedName);
			case VbaReferenceType.CONTROL:
				return new VbaControlReference(inheritedName);
			case VbaReferenceType.REGISTERED:
				return new VbaRegisteredReference(inheritedName);
			case VbaReferenceType.PROJECT:
				return new VbaProjectReference(inheritedName);
			default:

				throw new IllegalArgumentException(new StringBuilder().append("Specified argument was out of the range of valid values.\r\n").append("Parameter name: ").append(MessageFormatter.format("Unexpected VBA reference type: {0}", referenceType)).toString());
				}
		}


		private String name;
		final String getName()
		{
			return name;
		}

		protected Object memberwiseClone()
		{
			try
			{
				return clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}



	}
