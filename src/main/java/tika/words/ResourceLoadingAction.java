/*
 * Holds integer codes for three resource loading actions and converts between a code, its
 * upper-case constant name and a mixed-case display string. Unknown codes give a fixed message
 * from getName and toString, while fromName throws for an unknown or null name.
 */
package tika.words;

public final class ResourceLoadingAction {
	 public static final int DEFAULT = 0;
	 public static final int SKIP = 1;
	 public static final int USER_PROVIDED = 2;
	 /**
	  * Counts the codes, and equals the length of the getValues array.
	  */
	 public static final int length = 3; 
	 private ResourceLoadingAction() {
	  } 
		public static String getName(int resourceLoadingAction) { 
	    switch (resourceLoadingAction) {
	        case DEFAULT: return "DEFAULT";
	        case SKIP: return "SKIP";
	        case USER_PROVIDED: return "USER_PROVIDED";
	        default: return "Unknown ResourceLoadingAction value.";
	    }
	  } 
		public static String toString(int resourceLoadingAction) { 
	    switch (resourceLoadingAction) {
	        case DEFAULT: return "Default";
	        case SKIP: return "Skip";
	        case USER_PROVIDED: return "UserProvided";
	        default: return "Unknown ResourceLoadingAction value.";
	    }
	  } 
		public static int fromName(String resourceLoadingActionName) { 
	    if ("DEFAULT".equals(resourceLoadingActionName)) return ResourceLoadingAction.DEFAULT;
	    if ("SKIP".equals(resourceLoadingActionName)) return ResourceLoadingAction.SKIP;
	    if ("USER_PROVIDED".equals(resourceLoadingActionName)) return ResourceLoadingAction.USER_PROVIDED; 
	    throw new IllegalArgumentException("Unknown ResourceLoadingAction name.");
	  } 
		/**
		 * Returns a new array on each call, so a caller may modify it freely.
		 */
		public static int[] getValues() { 
	    return new int[] {
					ResourceLoadingAction.DEFAULT,
					ResourceLoadingAction.SKIP,
					ResourceLoadingAction.USER_PROVIDED };
	  } 
	
}
