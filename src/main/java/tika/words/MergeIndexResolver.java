/*
 * Works out a 0 or 1 state for a named column of a mail-merge data source by looking leftward
 * through earlier columns' values. States found for the source given at construction are cached
 * per column; resetCache sets every slot back to -1. resolveIndex validates the column name, then
 * findIndex does the scan and fills the cache.
 */
package tika.words;

import tika.words.internal.CharClassifier;
import tika.words.internal.CollectionUtil;
import gti.cn.tika.words.ref.Ref;

final class MergeIndexResolver {
	MergeIndexResolver(MailMerge mailMerge, TableReader3 dataSource)
			throws Exception {
		mailMerge.getDocument().getFieldOptions().isBidiTextSupportedOnUpdate();
		dataSource.prepare();
		int colCount = dataSource.getFieldCount();
		if (colCount < 0) {
			throwInvalidSource();
		}
		this.source = dataSource;
		// One slot per column except the last; with one column or none there is no cache.
		this.cache = colCount > 1 ? new int[colCount - 1] : null;
		resetCache();
	}

	private static void throwInvalidSource() {
		throw new java.lang.IllegalStateException(
				"Implementation of IMailMergeDataSourceCore is not valid.");
	}

	final void resetCache() {
		if (cache == null) {
			return;
		}
		for (int i = 0; i < cache.length; i++) {
			cache[i] = -1;
		}
	}

	final int resolveIndex(TableReader3 dataSourceRef, String tableName,
			boolean usePrevDataOnFailure) throws Exception {
		dataSourceRef.prepare();
		if (!usePrevDataOnFailure) {
			return -1;
		}
		int pos = dataSourceRef.indexOfName(tableName);
		if (!NodeUtils.isValidIndex(dataSourceRef, pos)) {
			throwInvalidSource();
		}
		return findIndex(dataSourceRef, pos);
	}

	private int findIndex(TableReader3 dataSourceRef, int endIndex)
			throws Exception {
		Object fieldValue = null;
		int state = -1;
		int startIndex = endIndex;
		// Example: endIndex 3, column 2 classifies as -1 and column 1 as 1; the loop stops with
		// startIndex 1 and state 1, so cache[1] and cache[2] become 1.
		while (state == -1 && startIndex != 0) {
			--startIndex;
			if (dataSourceRef == source) {
				state = cache[startIndex];
				if (state != -1) {
					break;
				}
			}
			Ref<Object> value = new Ref<Object>(null);
			boolean get = dataSourceRef.tryGetValue(startIndex, value);
			fieldValue = value.get();
			if (!get) {
				throwInvalidSource();
			}
			state = classifyValue(fieldValue);
		}
		if (state == -1) {
			// With no decisive value to the left, the state defaults to 0.
			state = 0;
		}
		if (dataSourceRef == source && cache != null) {
			for (int i = startIndex; i < endIndex; i++) {
				cache[i] = state;
			}
		}
		return state;
	}

	private static int classifyValue(Object fieldValue) {
		if (fieldValue == null || CollectionUtil.isNullOrEmpty(fieldValue)) {
			return -1;
		}
		String text = fieldValue.toString();
		int index = text.length() - 1;
		// Scans from the last character back; the first character of class 0 or 10 gives 0, class
		// 1 or 2 gives 1, and other classes are skipped.
		while (index >= 0) {
			int c = CharClassifier.classify(text
					.charAt(index));
			switch (c) {
			case 0:
			case 10: {
				return 0;
			}
			case 1:
			case 2: {
				return 1;
			}
			}
			--index;
		}
		return -1;
	}

	private TableReader3 source;
	private int[] cache;
}
