/*
 * Unchecked exception raised when a row breaks a uniqueness rule.
 */
package gti.cn.tika.words.net.System.Data;

public class ConstraintException extends IllegalStateException {
    public ConstraintException(String msg){
        super(msg);
    }
}
