package tika.words;

/**
 * Represents a field in a Word document that can resolve and build shape-based
 * results.
 */
public class FieldShape extends Field {
	/** @category 非公开成员 */
	@Override
	final FieldResult buildResult() throws Exception {
		// Building the result is fully delegated to the resolver for this field.
		FieldHexResolver resolver = new FieldHexResolver(this);
		return resolver.build();
	}

	public String getText() throws Exception {
		return getParsedCode().lookupName(0);
	}

	public void setText(String value) throws Exception {
		getParsedCode().setArgument(0, value);
	}
}
