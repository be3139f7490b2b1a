/*
 * Row states as distinct powers of two; a new DataRow starts as DETACHED.
 */
package gti.cn.tika.words.net.System.Data;

/**
 * 
 * @Description： System.Data.DataRowState
 */
public class DataRowState {

	public static final int DETACHED  = 1;
	public static final int UNCHANGED = 2;
	public static final int ADDED     = 4;
	public static final int DELETED   = 8;
	public static final int MODIFIED  = 16;

}
