package com.drarorel.tika.asp.words;

/**
 表示对web扩展的引用
 */
public class WebExtensionReference {
    /*
    Gets the ID (GUID) for this WebExtensionReference object.
    */
    public String getId() {
        return id;
    }

    /*
    Sets the ID (GUID) for this WebExtensionReference object.
    */
    public void setId(String value) {
        // The value is stored as given and is not checked to be a GUID.
        id = value;
    }

    /**
     * All string fields start as null, and no setter validates its input.
     */
    private String id;

    /*
    Gets the version of this WebExtensionReference object.
    */
    public String getVersion() {
        return version;
    }

    /*
    Sets the version of this WebExtensionReference object.
    */
    public void setVersion(String value) {
        version = value;
    }

    private String version;

    /*
    Gets the store (or catalog) of this WebExtensionReference object.
    */
    public String getStore() {
        return store;
    }

    /*
    Sets the store (or catalog) of this WebExtensionReference object.
    */
    public void setStore(String value) {
        store = value;
    }

    private String store;

    /*
    Gets the store type for this WebExtensionReference object.
    */
    public int getStoreType() {
        return storeType;
    }

    /*
    Sets the store type for this WebExtensionReference object.
    */
    public void setStoreType(int value) {
        storeType = value;
    }

    /**
     * Defaults to 0, which is WebExtensionStoreType.SP_CATALOG. Values outside that type's
     * constants are stored unchecked.
     */
    private int storeType;
}
