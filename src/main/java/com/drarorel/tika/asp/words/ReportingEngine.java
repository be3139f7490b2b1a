package com.drarorel.tika.asp.words;

/**
 * 报表引擎，用数据填充文档模板.
 *  
 */
public class ReportingEngine
{
	// Instance of the core engine.
	private com.drarorel.tika.asp.words.internal.Invoker coreEngine;
	// Instance of the known types set.
	private KnownTypeSet knownTypeSet;

	/**
	 * 初始化一个新的ReportingEngine.
	 *  
	 */
	public ReportingEngine()
	{
		// The known-type set is bound to this engine's core instance, so the core must be created
		// first.
		coreEngine = new com.drarorel.tika.asp.words.internal.Invoker();
		knownTypeSet = new KnownTypeSet(coreEngine);
	}

	/**
	 * 从指定的对象数据源执行报告.
	 * 
	 * @param document 用标记填充报告的文件.
	 *  
	 * @param dataSource 包含用于填充报告的数据的任意对象.
	 *  
	 * @return True: 报告执行, False: 该文件不包含任何报告标记.
	 */
	public boolean buildReport(Document document, Object dataSource) throws Exception
	{
		return buildReport(document, dataSource, null);
	}

	/**
	 * 从指定对象数据源执行报告.
	 * 
	 * @param document 用标记填充报告的文件.
	 *  
	 * @param dataSource 包含用于填充报告的数据的任何对象.
	 * @param dataSourceName 一个与dataSource对象相关的名称.
	 * @see ReportingEngine#buildReport(Document, Object[], String[])
	 *  
	 * @return True: 执行报告, False: 文件不包含任何报告标记.
	 */
	public boolean buildReport(Document document, Object dataSource, String dataSourceName) throws Exception
	{
		// A single source becomes two one-element arrays. A null name is passed through unchanged.
		return buildReport(document, new Object[]
		{ dataSource },
				new String[]
				{ dataSourceName });
	}

	/**
	 * 从指定对象数据源执行报告.
	 * 
	 * @param document 用标记填充报告的文件.
	 *  
	 * @param dataSources 包含用于填充报告的数据的对象.
	 *  
	 * @param dataSourceNames 与相应的dataSource对象相关的名称.
	 *  
	 * @return True: 执行报告, False: 文件不包含任何报告标记.
	 */
	public boolean buildReport(Document document, Object[] dataSources, String[] dataSourceNames) throws Exception
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(document, "document");

		// The cursor and the writer share this one mirror instance.
		NodeMirror mirror = new NodeMirror();
		return coreEngine.execute(dataSourceNames, unwrapDataSources(dataSources), new DocumentTextCursor(document,
				mirror), new NodeContentWriter(document, mirror));
	}

	final boolean buildReportInternal(Document document, Object dataSources, boolean isDataSourceArray) throws Exception
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(document, "document");

		NodeMirror mirror = new NodeMirror();
		// Uses the static Invoker entry point rather than this instance's core engine, so options
		// set through setOptions do not reach this call.
		return com.drarorel.tika.asp.words.internal.Invoker.execute(dataSources, isDataSourceArray, new DocumentTextCursor(
				document, mirror), new NodeContentWriter(document, mirror));
	}

	@Override
	public final int hashCode()
	{
		// Identity hash, consistent with the Object.equals comparison below.
		return super.hashCode();
	}

	// Passes the object, if it is an Object[], to the core engine before the identity comparison.
	@Override
	public final boolean equals(Object obj)
	{
		coreEngine.setCustomHandler(com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(obj, Object[].class));
		return super.equals(obj);
	}

	// Replaces data source objects that are CoreConvertible with their core counterparts.
	private static Object[] unwrapDataSources(Object[] dataSources)
	{
		// A null array stays null for the core engine.
		if (dataSources == null)
			return null;

		Object[] result = dataSources;

		for (int i = 0; i < dataSources.length; i++)
		{
			CoreConvertible convertible = 
					com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(dataSources[i], CoreConvertible.class);

			if (convertible != null)
			{
				// Copy-on-write: the array is cloned only at the first convertible element.
				// Example: for [a, c, b] with only c convertible, a clone is made and its index 1
				// replaced. If nothing converts, the caller's array itself is returned.
				if (result == dataSources)
				{
					// don't modify the array passed in
					result = dataSources.clone();
				}

				result[i] = convertible.toCore();
			}
		}

		return result;
	}

	/**
	 * 获取或设置引擎操作的选项.
	 *  
	 */
	public int getOptions()
	{
		// Flags are translated through optionFlags in both directions, for example core flag 2 to
		// REMOVE_EMPTY_PARAGRAPHS. The public and core values can therefore differ without callers
		// noticing.
		return com.drarorel.tika.asp.words.internal.Utils.fromCoreFlags(coreEngine.getOptions(), optionFlags);
	}

	public void setOptions(int value)
	{
		coreEngine.setOptions(com.drarorel.tika.asp.words.internal.Utils.toCoreFlags(value, optionFlags));
	}

	/**
	 * 获取已知类型的集合.
	 *  
	 */
	public KnownTypeSet getKnownTypes()
	{
		return knownTypeSet;
	}

	/**
	 * 一个标志指示是否使用反射优化.
	 * 这个标志有一个全局效果，因此更改将影响所有实例ReportingEngine.
	 *  
	 */
	public static boolean getUseReflectionOptimization()
	{
		return com.drarorel.tika.asp.words.internal.Invoker.getUseReflectionOptimization();
	}

	public static void setUseReflectionOptimization(boolean value)
	{
		com.drarorel.tika.asp.words.internal.Invoker.setUseReflectionOptimization(value);
	}

	// Maps the public option flags to the core engine's flags.
	private static long[] optionFlags =
	{ com.drarorel.tika.asp.words.internal.NodeUtils.packPair(1, ReportBuildOptions.ALLOW_MISSING_MEMBERS),
			com.drarorel.tika.asp.words.internal.NodeUtils.packPair(2, ReportBuildOptions.REMOVE_EMPTY_PARAGRAPHS),
			com.drarorel.tika.asp.words.internal.NodeUtils.packPair(4, ReportBuildOptions.INLINE_ERROR_MESSAGES) };
}
