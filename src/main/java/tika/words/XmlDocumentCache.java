package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;

/**
* Provides a cache of XmlDocument objects.
* 
* <p>Avoid parsing the same document more than once. The cache is not thread-safe.</p>
*/
final class XmlDocumentCache
{
    /**
    * Initializes a new instance of the XmlDocumentCache class.
    */
    XmlDocumentCache()
    {
        this.documents = new HashMap<String, org.w3c.dom.Document>();
        new HashMap<>();
    }

    /**
    * Gets the document with specified name if it is in the cache, otherwise it returns null.
    */
    final org.w3c.dom.Document get(String filename)
    {
        // Null comes back both for an unknown name and for a stored null. Use contains to tell the
        // two apart.
        if (this.documents.containsKey(filename))
            return (this.documents.get(filename) != null) ? (org.w3c.dom.Document)this.documents.get(filename) : null;
        else
            return null;
    }

    /**
    * Returns true if document with the specified name is cached, otherwise returns false.
    */
    final boolean contains(String filename)
    {
        // Names match exactly, as HashMap string keys are case-sensitive.
        return this.documents.containsKey(filename);
    }

    /**
    * Puts the specified document to the cache.
    */
    final org.w3c.dom.Document put(String filename, org.w3c.dom.Document document)
    {
        // Returns its argument so that a caller can store and return a parsed document in one
        // step.
        CollectionUtil.putValue(this.documents, filename, document);

        return document;
    }

    /**
    * Cache of XmlDocument objects keyed by name.
    */
    private HashMap<String, org.w3c.dom.Document> documents;
}
