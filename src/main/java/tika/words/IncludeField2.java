/*
 * Captures the source name and link-only flag of a linked-source field, so callers can read them
 * without going back to the field node.
 */
package tika.words;

final class IncludeField2 {
	static IncludeField2 create(FieldParts parts) throws Exception {
		if (parts.getFieldType() != 67)
			parts.getFieldType();
		LinkedSourceOptions g = (LinkedSourceOptions) NodeUtils.getField(parts);
		IncludeField2 include = new IncludeField2();
		include.setSourceFullName(g.getSourceFullName());
		include.linked = g.isLinked();
		return include;
	}

	final String getSourceFullName() {
		return sourceFullName;
	}

	private void setSourceFullName(String value) {
		// A null name becomes empty, matching the constructor's initial value, so
		// getSourceFullName never returns null.
		sourceFullName = value != null ? value : "";
	}

	final boolean isLinkOnly() {
		return linked;
	}

	private String sourceFullName;
	private boolean linked;

	IncludeField2() {
		sourceFullName = "";
	}
}
