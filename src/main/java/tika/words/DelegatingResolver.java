/*
 * Resolves a lookup index by first asking the mail-merge region for an image index, switching to
 * the fallback table when that gives -1.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.LookupEntry;
import tika.words.internal.LookupTable;

final class DelegatingResolver implements LookupTable {
	@Override
	public final int lookupIndex(
			ArrayList<LookupEntry> tableRef, String sourceName)
			throws Exception {
		
		if (tableRef.size() == 0) {
			int index = resolver.getImageIndex();
			useFallback = index == -1;
			if (useFallback) {
				return fallback.lookupIndex(tableRef, sourceName);
			}
			return index;
		}

		// A non-empty table reuses the choice made at the last empty-table call; if the fallback
		// was not chosen, the index is 0.
		if (useFallback) {
			return fallback.lookupIndex(tableRef, sourceName);
		}
		return 0;
	}
	
	DelegatingResolver(MailMergeRegion resolver, LookupTable fallback) {
		this.resolver = resolver;
		this.fallback = fallback;
	}

	private boolean useFallback;
	private LookupTable fallback;
	private MailMergeRegion resolver;
}
