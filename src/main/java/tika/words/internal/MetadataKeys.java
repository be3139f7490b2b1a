package tika.words.internal;

/** Column names to use in parsing. */
final class MetadataKeys
{
	/**
	 * Marker column and attribute names.
	 * 
	 * The first one marks arrays; its value is EmptyArray for an empty array.
	 */
	static String[] markerColumnNames = new String[] { "_3CEA27C9-DD7D-4935-9FD9-79B0CE397135", "_700A2E7E-5DFE-4F6E-A019-73FEB95F11F0", "_32FBD34A-2E27-495C-96FE-CC48EC4F120C", "_08DC1760-C677-476A-B47B-BC3998AB3598" };
}
