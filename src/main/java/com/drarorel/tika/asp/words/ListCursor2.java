package com.drarorel.tika.asp.words;

/**
 * Filters are AbstractMathProperties and counters are CountProvider. restart, advance and
 * setCounter may throw.
 */
interface ListCursor2
{
    void setFilter(AbstractMathProperties value);

    void register(AbstractMathProperties filter, CountProvider provider);

    void restart() throws Exception;

    CountProvider getCounter();

    void advance() throws Exception;

    void setCounter(CountProvider counter) throws Exception;

    Element2 getBuilder();

    XmlReader getXmlReader();
}
