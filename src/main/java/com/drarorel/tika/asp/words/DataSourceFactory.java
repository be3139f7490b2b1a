package com.drarorel.tika.asp.words;

/**
 * Creates ShapeDefaults by name. Creation failures surface as checked exceptions.
 */
interface DataSourceFactory
{
    ShapeDefaults createSource(String name) throws Exception;
}
