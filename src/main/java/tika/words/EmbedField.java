/*
 * Builds or reads an EMBED field code around one program identifier: buildCode formats " EMBED {0}
 * " with it, and fromField takes it from the field's first argument.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class EmbedField {
	private EmbedField() {
	}

	static String buildCode(String progId) {
		EmbedField f = new EmbedField();
		f.setProgId(progId);
		return f.toFieldCode();
	}

	static EmbedField fromField(FieldParts parts) throws Exception {
		EmbedField f = new EmbedField();
		f.setProgId(NodeUtils.getField(parts).getFieldCodeInfo().getArgumentValue(0, true, true));
		return f;
	}

	private String toFieldCode() {
		Object args[] = new Object[1];
		EmbedField embedfield = this;
		args[0] = progId;
		return MessageFormatter.format(" EMBED {0} ", args);
	}

	final String getProgId() {
		return progId;
	}

	private void setProgId(String value) {
		// Null is rejected here, so progId, which starts empty, never holds null.
		CollectionUtil.checkNotNull(value, "value");
		progId = value;
	}

	private String progId = "";

}
