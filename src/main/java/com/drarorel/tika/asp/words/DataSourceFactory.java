package com.drarorel.tika.asp.words;

/**
 * Creates PropertySource by name. Creation failures surface as checked exceptions.
 */
interface DataSourceFactory
{
    PropertySource createSource(String name) throws Exception;
}
