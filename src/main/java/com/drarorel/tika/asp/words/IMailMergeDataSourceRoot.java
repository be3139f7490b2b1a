package com.drarorel.tika.asp.words;

/**
 * 可选接口，为邮件合并提供具有指定表名的数据源。
 */
public interface IMailMergeDataSourceRoot {
    /**
     * 返回具有指定表名称的数据源。
     *
     * @param tableName 数据源的表名。
     * @return 具有指定表名称的数据源。
     */
    IMailMergeDataSource getDataSource(String tableName) throws Exception;
}
