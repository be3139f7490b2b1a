package gti.cn.tika.words.net.System.Data;

/**
 * Unchecked. Carries either a message or a wrapped cause.
 */
public class DataException extends IllegalStateException{
    public DataException(String s){
        super(s);
    }

    public DataException(Exception e){
        super(e);
    }
}
