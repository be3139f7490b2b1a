/*
 * Single shared sentinel for a missing database value, distinct from Java null.
 */
package gti.cn.tika.words.net.System.Data;

import tika.words.internal.MessageFormatter;

public final class DBNull {
    private DBNull(){}

    public static final DBNull Value = new DBNull();

    @Override
    public final String toString() {
        return MessageFormatter.DB_NULL;
    }
}
