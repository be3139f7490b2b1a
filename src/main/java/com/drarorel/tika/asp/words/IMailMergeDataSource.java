package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

/**
 * 实现这个接口可以将您的数据源连接到邮件合并。
 */
public interface IMailMergeDataSource {
    /**
     * 返回数据源的名称。
     */
    String getTableName() throws Exception;

    /**
     * 将光标移动到下一个记录。
     *
     * 返回：移动成功为 true，如果没有更多的记录，则为 false。
     */
    boolean moveNext() throws Exception;

    /**
     * 返回当前记录中指定字段的值。
     *
     * @param fieldName 要合并的字段的名称。
     * @param fieldValue 字段的值输出参数。
     * 返回：true，如果具有指定字段名称的字段存在于数据源中，否则为 false。
     */
    boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception;

    /**
     * 访问与指定表关联的子数据源。
     */
    IMailMergeDataSource getChildDataSource(String tableName) throws Exception;
}
