package tika.words;

import tika.words.internal.MessageFormatter;

/**
 Represents a reference used by a VBA project.

 References are represented by derivatives of VbaReference, see VbaReferenceType.
 */
public abstract class VbaReference implements Cloneable
{
	/**
	 * Creates a shallow copy of VbaReference.
     *
	 * @return A copy of VbaReference.
	 */
	final VbaReference cloneReference()
	{
		// Shallow: fields of the concrete subclass are shared by the original and the copy.
		return (VbaReference) this.memberwiseClone();
	}

	/**
	 * Initializes a new instance of the VbaReference class.
	 * 
	 * @param name The name of VbaReference.
	 */
	VbaReference(String name)
	{
		this.mName = name;
	}

	static VbaReference readFrom(VbaDirReader reader) throws Exception {
		// Layout: a name record (tags 22 and 62), a type word, then fields the subclass reads
		// itself.
		String name = reader.readStringOrDefault(22, 62); 

		// Masking reads the word as unsigned, 0..65535, to compare with the VbaReferenceType
		// constants.
		int type = reader.readWord() & 0xFFFF;
		VbaReference ref = VbaReference.createReference(type, name);
		ref.readFields(reader);

		return ref;
	}

	abstract void writeTo(VbaDirWriter writer) throws Exception;

	abstract void readFields(VbaDirReader reader) throws Exception;

	private static VbaReference createReference(int type, String name)
	{
		// An unknown type throws, which stops reading the rest of the dir stream.
		switch (type)
		{
			case VbaReferenceType.REGISTERED:
				return new VbaRegisteredReference(name);
			case VbaReferenceType.ORIGINAL:
				return new VbaOriginalReference(name);
			case VbaReferenceType.CONTROL:
				return new VbaControlReference(name);
			case VbaReferenceType.PROJECT:
				return new VbaProjectReference(name);
			default:
				throw new IllegalArgumentException(new StringBuilder("Specified argument was out of the range of valid values.\r\nParameter name: ")
						.append(MessageFormatter.format("Unexpected VBA reference type: {0}", type)).toString());
		}
	}

	/**
	 * Obtains the type of VbaReference.
	 */
	public abstract int getType();

	/**
	 * Obtains the library id of VbaReference.
	 */
	public abstract String getLibId();

	/**
	 * Obtains the name of VbaReference.
	 */
	final String getName()
	{
		return this.mName;
	}
	private String mName;

	protected Object memberwiseClone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
