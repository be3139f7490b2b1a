/*
 * Holds integer codes for three resource types and converts between a code, its upper-case
 * constant name and a mixed-case display string. Unknown codes give a fixed message from getName
 * and toString, while fromName throws for an unknown or null name.
 */
package tika.words;

public final class ResourceType {
	 public static final int IMAGE = 0;
	 public static final int CSS_STYLE_SHEET = 1;
	 public static final int DOCUMENT = 2;
	 /**
	  * Counts the codes, and equals the length of the getValues array.
	  */
	 public static final int length = 3; 

	 private ResourceType() {
	  } 
		public static String getName(int resourceType) { 
	    switch (resourceType) {
	        case IMAGE: return "IMAGE";
	        case CSS_STYLE_SHEET: return "CSS_STYLE_SHEET";
	        case DOCUMENT: return "DOCUMENT";
	        default: return "Unknown ResourceType value.";
	    }
	  } 
		public static String toString(int resourceType) { 
	    switch (resourceType) {
	        case IMAGE: return "Image";
	        case CSS_STYLE_SHEET: return "CssStyleSheet";
	        case DOCUMENT: return "Document";
	        default: return "Unknown ResourceType value.";
	    }
	  } 
		/**
		 * Matching is case-sensitive, so "Image" falls through to the exception.
		 */
		public static int fromName(String resourceTypeName) { 
	    if ("IMAGE".equals(resourceTypeName)) return ResourceType.IMAGE;
	    if ("CSS_STYLE_SHEET".equals(resourceTypeName)) return ResourceType.CSS_STYLE_SHEET;
	    if ("DOCUMENT".equals(resourceTypeName)) return ResourceType.DOCUMENT; 
	    throw new IllegalArgumentException("Unknown ResourceType name.");
	  } 
		public static int[] getValues() { 
	    return new int[] {
					ResourceType.IMAGE,
					ResourceType.CSS_STYLE_SHEET,
					ResourceType.DOCUMENT }; 
	  }


}
