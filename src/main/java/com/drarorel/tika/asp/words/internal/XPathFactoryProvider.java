/*
 * Creates the XPath factory lazily under the class lock, so concurrent first calls still produce a
 * single instance that every later call returns.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.xpath.XPathFactory;

/**
 * The XPath factory shared by the XPath queries; made on first use.
 */
public final class XPathFactoryProvider {
    private XPathFactoryProvider() {
    }

    public static synchronized XPathFactory getXPathFactory() {
        if (factory == null)
            factory = XPathFactory.newInstance();
        return factory;
    }

    private static XPathFactory factory;
}
