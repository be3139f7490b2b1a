/*
 * Run-property handler, held as one lazily created instance, that matches only a WordMlExporter
 * context with filtering enabled and writes alignment through NodeUtils.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ContextFilter extends ContextHandlerBase {

	private ContextFilter() {
	}
	
	@Override
	protected final boolean matchesContext(WriterContext context) {
		WordMlExporter exporter;
		// A context of any other type gives null from asType and so does not match.
		if ((exporter = CollectionUtil.asType(context,
				WordMlExporter.class)) != null && exporter.isFilteringEnabled()) {
			return true;	
		}
		return false;
	}
		
	@Override
	protected final void applyElement(AlignmentAttr attr, XmlWriter3 writer) {
		NodeUtils.writeAlignment(attr, writer);
	}

	static ContextFilter getInstance() {
		if (instance == null) {
			instance = new ContextFilter();
		}
		return instance;
	}
	
	private static ContextFilter instance;
}
