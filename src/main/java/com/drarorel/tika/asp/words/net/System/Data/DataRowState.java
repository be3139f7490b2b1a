package com.drarorel.tika.asp.words.net.System.Data;

/**
 * 列举了 {@link DataRow} 的不同状态。
 */
public class DataRowState {
	/** 行已创建，但未添加到 {@link DataRowCollection} 中。 */
	public static final int DETACHED = 0x01;
	/** 行未被修改。 */
	public static final int UNCHANGED = 0x02;
	/** 行已添加到集合中。 */
	public static final int ADDED = 0x04;
	/** 行已通过 {@link DataRow#delete()} 被删除。 */
	public static final int DELETED = 0x08;
	/** 行已被修改。 */
	public static final int MODIFIED = 0x10;
}
