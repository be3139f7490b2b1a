package com.drarorel.tika.asp.words;

/**
 定义web扩展的存储类型
 */
public final class WebExtensionStoreType {
    private WebExtensionStoreType() {
    }

    /*
    Web extension store is a SharePoint catalog - this is the default value
    */
    public final static int SP_CATALOG = 0;

    /*
    Web extension store is OMEX
    */
    public final static int OMEX = 1;

    /*
    Web extension store is a SharePoint App
    */
    public final static int SP_APP = 2;

    /*
    Web extension source store for Exchange
    */
    public final static int EXCHANGE = 3;

    /*
    Web extension source store for file system
    */
    public final static int FILE_SYSTEM = 4;

    /*
    Web extension source store for registry catalog
    */
    public final static int REGISTRY = 5;

    /*
    Web extension source store for Exchange catalog
    */
    public final static int EX_CATALOG = 6;

    /*
    Default web extension source store
    */
    public final static int DEFAULT = SP_CATALOG;

    /**
     * Equals getValues().length: seven distinct values plus DEFAULT, which repeats SP_CATALOG's 0.
     */
    public final static int length = 8; //can be used to iterate through "enum"

    public static String getName(int webExtensionStoreType) {
        switch (webExtensionStoreType) {
            // SP_CATALOG and DEFAULT share 0, hence the combined name.
            case 0:
                return "SP_CATALOG | DEFAULT";
            case 1:
                return "OMEX";
            case 2:
                return "SP_APP";
            case 3:
                return "EXCHANGE";
            case 4:
                return "FILE_SYSTEM";
            case 5:
                return "REGISTRY";
            case 6:
                return "EX_CATALOG";
            // Out-of-range values return this text rather than throwing.
            default:
                return "Unknown WebExtensionStoreType value.";
        }
    }

    /**
     * The display form differs from getName: SP_CATALOG renders as SPCatalog and SP_APP as SPApp,
     * while OMEX is the same in both.
     */
    public static String toString(int webExtensionStoreType) {
        switch (webExtensionStoreType) {
            case 0:
                return "SPCatalog | Default";
            case 1:
                return "OMEX";
            case 2:
                return "SPApp";
            case 3:
                return "Exchange";
            case 4:
                return "FileSystem";
            case 5:
                return "Registry";
            case 6:
                return "ExCatalog";
            default:
                return "Unknown WebExtensionStoreType value.";
        }
    }

    /**
     * Accepts only the exact upper-case name of a single constant. Null or unknown text throws
     * IllegalArgumentException.
     */
    public static int fromName(String webExtensionStoreTypeName) {
        if ("SP_CATALOG".equals(webExtensionStoreTypeName)) {
            return 0;
        } else if ("OMEX".equals(webExtensionStoreTypeName)) {
            return 1;
        } else if ("SP_APP".equals(webExtensionStoreTypeName)) {
            return 2;
        } else if ("EXCHANGE".equals(webExtensionStoreTypeName)) {
            return 3;
        } else if ("FILE_SYSTEM".equals(webExtensionStoreTypeName)) {
            return 4;
        } else if ("REGISTRY".equals(webExtensionStoreTypeName)) {
            return 5;
        } else if ("EX_CATALOG".equals(webExtensionStoreTypeName)) {
            return 6;
        } else if ("DEFAULT".equals(webExtensionStoreTypeName)) {
            return 0;
        } else {
            throw new IllegalArgumentException("Unknown WebExtensionStoreType name.");
        }
    }

    /**
     * The array holds 0 twice, at the first and last positions.
     */
    public static int[] getValues() {
        return new int[]{SP_CATALOG, OMEX, SP_APP, EXCHANGE, FILE_SYSTEM, REGISTRY, EX_CATALOG, DEFAULT};
    }
}
