package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

/**
 * Specifies protection type for document saving.
 */
public final class DocumentSecurity
{
	/**
	 * The member represents the absence of protection.
	 */
	public static final int NONE = 0;

	/**
	 * The document is password protected.
	 */
	public static final int PASSWORD_PROTECTED = 1;

	/**
	 * The document is recommended to be opened as read-only.
	 */
	public static final int READ_ONLY_RECOMMENDED = 2;

	/**
	 * The document is enforced to be read-only.
	 */
	public static final int READ_ONLY_ENFORCED = 4;

	/**
	 * The document is read-only except for annotations.
	 */
	public static final int READ_ONLY_EXCEPT_ANNOTATIONS = 8;

	/**
	 * Length of the members.
	 */
	public static final int length = 5;

	/**
	 * This is a static class. Construction is prohibited.
	 */
	private DocumentSecurity()
	{
	}

	/**
	 * Returns member name of a DocumentSecurity value.
	 */
	public static String getName(int documentSecurity)
	{
		// Matches single values only. A combined value such as 5 falls to the default text, so use
		// getNames for combinations.
		switch (documentSecurity)
		{
			case NONE:
				return "NONE";

			case PASSWORD_PROTECTED:
				return "PASSWORD_PROTECTED";

			case READ_ONLY_RECOMMENDED:
				return "READ_ONLY_RECOMMENDED";

			case READ_ONLY_ENFORCED:
				return "READ_ONLY_ENFORCED";

			case READ_ONLY_EXCEPT_ANNOTATIONS:
				return "READ_ONLY_EXCEPT_ANNOTATIONS";

			default: return "Unknown DocumentSecurity value.";
		}
	}

	/**
	 * Returns a set of member names of a DocumentSecurity value.
	 */
	public static Set<String> getNames(int documentSecurity)
	{
	    // Members are distinct powers of two, so a combined value gives one name per set bit. For
	    // example, 3 gives PASSWORD_PROTECTED and READ_ONLY_RECOMMENDED. Bits above 8 add no name.
	    Set result = new HashSet();
	    if (documentSecurity == NONE) result.add("NONE");
	    if ((PASSWORD_PROTECTED & documentSecurity) == PASSWORD_PROTECTED) result.add("PASSWORD_PROTECTED");
	    if ((READ_ONLY_RECOMMENDED & documentSecurity) == READ_ONLY_RECOMMENDED) result.add("READ_ONLY_RECOMMENDED");
	    if ((READ_ONLY_ENFORCED & documentSecurity) == READ_ONLY_ENFORCED) result.add("READ_ONLY_ENFORCED");
	    if ((READ_ONLY_EXCEPT_ANNOTATIONS & documentSecurity) == READ_ONLY_EXCEPT_ANNOTATIONS) result.add("READ_ONLY_EXCEPT_ANNOTATIONS");
	    
	    return result;
	}
	
	/**
	 * Returns string representation of a DocumentSecurity value.
	 */
	public static String toString(int documentSecurity)
	{
		// Uses different spellings from getName. Combined values get the unknown text here as
		// well.
		switch (documentSecurity)
		{
			case NONE:
				return "None";

			case PASSWORD_PROTECTED:
				return "PasswordProtected";

			case READ_ONLY_RECOMMENDED:
				return "ReadOnlyRecommended";

			case READ_ONLY_ENFORCED:
				return "ReadOnlyEnforced";

			case READ_ONLY_EXCEPT_ANNOTATIONS:
				return "ReadOnlyExceptAnnotations";

			default: return "Unknown DocumentSecurity value.";
		}
	}

	/**
	 * Returns DocumentSecurity value from a member name.
	 */
	public static int fromName(String documentSecurityName)
	{
		if ("NONE".equals(documentSecurityName)) return NONE;
		if ("PASSWORD_PROTECTED".equals(documentSecurityName)) return PASSWORD_PROTECTED;
		if ("READ_ONLY_RECOMMENDED".equals(documentSecurityName)) return READ_ONLY_RECOMMENDED;
		if ("READ_ONLY_ENFORCED".equals(documentSecurityName)) return READ_ONLY_ENFORCED;
		if ("READ_ONLY_EXCEPT_ANNOTATIONS".equals(documentSecurityName)) return READ_ONLY_EXCEPT_ANNOTATIONS;
		
		// A null or unmatched name ends up here, because equals on a literal is false for null.
		throw new IllegalArgumentException("Unknown DocumentSecurity name.");
	}
	
	/**
	 * Returns DocumentSecurity value from a set of member names.
	 */
	public static int fromNames(Set<String> documentSecurityNames)
	{
		// The names are ORed together, so an empty set gives NONE. The first unknown name throws,
		// and a null set throws on iteration.
		int result = NONE;
		for (String name : documentSecurityNames)
		{
		    result |= fromName(name);
		}
		return result;
	}
	
	/**
	 * Returns identification number of each member.
	 */
	public static int[] getValues()
	{
	    // A new array is built on each call, so callers may change it freely.
	    return new int[] {
	            NONE,
	            PASSWORD_PROTECTED,
	            READ_ONLY_RECOMMENDED,
	            READ_ONLY_ENFORCED,
	            READ_ONLY_EXCEPT_ANNOTATIONS
	    };
	}
	
}
