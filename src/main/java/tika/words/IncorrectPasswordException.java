package tika.words;

/**
 * 

Thrown if a document is encrypted and password was not specified or was incorrect. 

 * 
 * 
 */

public class IncorrectPasswordException extends Exception {
    /**
     * The constructor is package-private, so only code in tika.words can throw it. Callers must
     * handle it as a checked exception.
     */
    IncorrectPasswordException(String message) {
		super(message);
    }
}
