package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CodeMap;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;

final class CodeMapCache {
	private EndMarkerMap<CodeMap> cache = new EndMarkerMap<CodeMap>();
    /**
     * Returns the code map cached for expr, creating and caching a new one if absent
     */
    final CodeMap getCodeMap(String expr) {
        // One map per expr; later calls return the same instance, so changes to it persist for
        // that expr.
        CodeMap cachedResult = cache.get(expr);
        if (cachedResult == null) {
            cachedResult = new CodeMap();
            cache.put(expr, cachedResult);
        }
        return cachedResult;
    }
}
