package gti.cn.tika.words.net.System.Data;

/**
 * Actions applied to related child rows. ForeignKeyConstraint defaults both delete and update to
 * CASCADE.
 */
public enum Rule {
	/**
	 *不对相关表采取任何操作。 
	 */
	NONE,
	/**
	 * 删除或更新相关行。 
	 */
	CASCADE,
	/**
	 * 将值设置为 null。 
	 */
	SET_NULL,
	/**
	 * 将值设置为该列的默认值。
	 */
	SET_DEFAULT
	
}
