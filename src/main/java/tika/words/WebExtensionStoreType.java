package tika.words;

/**
 * Specifies WebExtensionStoreType type.
 */
public final class WebExtensionStoreType
{
	/**
	 WebExtension store type refers to a SharePoint catalog.
	 */
	public static final int SP_CATALOG = 0;
	/**
	 WebExtension store type refers to a online store catalog.
	 */
	public static final int OMEX = 1;
	/**
	 WebExtension store type refers to a SharePoint store catalog.
	 */
	public static final int SP_APP = 2;
	/**
	 WebExtension store type refers to a Exchange store.
	 */
	public static final int EXCHANGE = 3;
	/**
	 WebExtension store type refers to a filesystem store.
	 */
	public static final int FILE_SYSTEM = 4;
	/**
	 WebExtension store type refers to a registry store.
	 */
	public static final int REGISTRY = 5;
	/**
	 WebExtension store type refers to a Exchange store catalog.
	 */
	public static final int EX_CATALOG = 6;
	/**
	 Default value of SharePoint store type.
	 */
	public static final int DEFAULT = SP_CATALOG;

	/**
	 * length 8 counts DEFAULT, an alias of SP_CATALOG, so there are only seven distinct values,
	 * 0..6. length is one more than the number of values a switch can tell apart.
	 */
	public static final int length = 8;

	private WebExtensionStoreType()
	{
	}

	/**
	 * Returns enum constant name.
	 */
	public static String getName(int webExtensionStoreType)
	{
		switch (webExtensionStoreType)
		{
			case SP_CATALOG:
				// SP_CATALOG and DEFAULT are both 0 and cannot be separated. The combined string
				// is not a name fromName accepts, so getName does not round-trip for 0.
				return "SP_CATALOG | DEFAULT";
			case OMEX:
				return "OMEX";
			case SP_APP:
				return "SP_APP";
			case EXCHANGE:
				return "EXCHANGE";
			case FILE_SYSTEM:
				return "FILE_SYSTEM";
			case REGISTRY:
				return "REGISTRY";
			case EX_CATALOG:
				return "EX_CATALOG";
			default:
				return "Unknown WebExtensionStoreType value.";
		}
	}

	/**
	 * Returns human-readable enum constant name.
	 */
	public static String toString(int webExtensionStoreType)
	{
		switch (webExtensionStoreType)
		{
			case SP_CATALOG:
				// OMEX keeps its upper-case form here, while the other display names are
				// CamelCase. None of these strings are accepted by fromName.
				return "SPCatalog | Default";
			case OMEX:
				return "OMEX";
			case SP_APP:
				return "SPApp";
			case EXCHANGE:
				return "Exchange";
			case FILE_SYSTEM:
				return "FileSystem";
			case REGISTRY:
				return "Registry";
			case EX_CATALOG:
				return "ExCatalog";
			default:
				return "Unknown WebExtensionStoreType value.";
		}
	}

	/**
	 * Returns enum constant by name. Use it instead of "valueOf()".
	 */
	public static int fromName(String webExtensionStoreTypeName)
	{
		// Exact, case-sensitive match. A null argument matches nothing and reaches the exception
		// below.
		if (SP_CATALOG_NAME.equals(webExtensionStoreTypeName))
		{
			return SP_CATALOG;
		}
		if (OMEX_NAME.equals(webExtensionStoreTypeName))
		{
			return OMEX;
		}
		if (SP_APP_NAME.equals(webExtensionStoreTypeName))
		{
			return SP_APP;
		}
		if (EXCHANGE_NAME.equals(webExtensionStoreTypeName))
		{
			return EXCHANGE;
		}
		if (FILE_SYSTEM_NAME.equals(webExtensionStoreTypeName))
		{
			return FILE_SYSTEM;
		}
		if (REGISTRY_NAME.equals(webExtensionStoreTypeName))
		{
			return REGISTRY;
		}
		if (EX_CATALOG_NAME.equals(webExtensionStoreTypeName))
		{
			return EX_CATALOG;
		}
		// "DEFAULT" returns 0, the same as "SP_CATALOG", so the order of these checks does not
		// affect the result.
		if (DEFAULT_NAME.equals(webExtensionStoreTypeName))
		{
			return DEFAULT;
		}
		throw new IllegalArgumentException("Unknown WebExtensionStoreType name.");
	}

	/**
	 * Returns all values of this enum.
	 */
	public static int[] getValues()
	{
		// The value 0 appears twice, so callers that need distinct store types must deduplicate. A
		// fresh array is built each call.
		return new int[] { SP_CATALOG, OMEX, SP_APP, EXCHANGE, FILE_SYSTEM, REGISTRY, EX_CATALOG, DEFAULT };
	}

	private static final String SP_CATALOG_NAME = "SP_CATALOG";
	private static final String OMEX_NAME = "OMEX";
	private static final String SP_APP_NAME = "SP_APP";
	private static final String EXCHANGE_NAME = "EXCHANGE";
	private static final String FILE_SYSTEM_NAME = "FILE_SYSTEM";
	private static final String REGISTRY_NAME = "REGISTRY";
	private static final String EX_CATALOG_NAME = "EX_CATALOG";
	private static final String DEFAULT_NAME = "DEFAULT";
}
