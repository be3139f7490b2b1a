/*
 * Holds the four parts of a HYPERLINK field and converts between them and field code text: the
 * address, the \l sub-address, the \o screen tip and the \t target. Instances come from parsing
 * code text, from an existing hyperlink field, or from explicit values. toString writes the code
 * back, emitting only the parts that have text. Setters turn null into an empty string, so every
 * part is non-null.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.StringUtil;

final class HyperlinkField {

	HyperlinkField() {
		address = "";
		subAddress = "";
		screenTip = "";
		target = "";
	}

	HyperlinkField(String address, String subAddress, String screenTip, String target) {
		this.address = "";
		this.subAddress = "";
		this.screenTip = "";
		this.target = "";
		// Double quotes in the address are percent-encoded as %22. The other three values are
		// stored as given, with null becoming empty.
		setAddress(address.replace("\"", "%22"));
		setSubAddress(subAddress);
		setScreenTip(screenTip);
		setTarget(target);
	}

	static HyperlinkField parse(String fieldCodeText) {
		HyperlinkField f = new HyperlinkField();
		FieldHyperlink g = new FieldHyperlink();
		FieldCodeInfo info = new FieldCodeInfo(fieldCodeText, g);
		f.setAddress(info.getArgumentValue(0, true, true));
		f.setSubAddress(info.getSwitchValue("\\l", true));
		f.setScreenTip(info.getSwitchValue("\\o", true));
		f.setTarget(info.getSwitchValue("\\t", true));
		// The \n switch maps to target _blank only when no \t target was given, so an explicit \t
		// wins.
		if (info.isKnown("\\n") && !StringUtil.hasText(f.getTarget()))
			f.setTarget("_blank");
		return f;
	}

	static HyperlinkField fromField(FieldParts parts) throws Exception {
		parts.getFieldType();
		FieldHyperlink f = (FieldHyperlink)NodeUtils.getField(parts);
		HyperlinkField h = new HyperlinkField();
		h.setAddress(f.getAddress());
		h.setSubAddress(f.getSubAddress());
		h.setScreenTip(f.getScreenTip());
		h.setTarget(f.getTarget());
		// Follows the same rule as parse: the new-window flag yields _blank only if the field has
		// no target.
		if (f.getOpenInNewWindow() && !StringUtil.hasText(h.getTarget()))
			h.setTarget("_blank");
		return h;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		// Output always starts with " HYPERLINK ", and each emitted part ends with a space. For
		// example, with address a.htm and sub-address top, the text is " HYPERLINK a.htm \l top ",
		// plus any quoting the format helpers add.
		CollectionUtil.append(sb, " HYPERLINK ");
		if (StringUtil.hasText(address))
		{
			Object args[] = new Object[1];
			HyperlinkField hyperlinkfield = this;
			args[0] = StyleUtils.formatArgument(address);
			CollectionUtil.appendFormat(sb, "{0} ", args);
		}
		if (StringUtil.hasText(subAddress))
		{
			Object args[] = new Object[1];
			HyperlinkField hyperlinkfield1 = this;
			args[0] = StyleUtils.formatSwitchArgument(subAddress);
			CollectionUtil.appendFormat(sb, "\\l {0} ", args);
		}
		if (StringUtil.hasText(screenTip))
		{
			Object args[] = new Object[1];
			HyperlinkField hyperlinkfield2 = this;
			args[0] = StyleUtils.formatSwitchArgument(screenTip);
			CollectionUtil.appendFormat(sb, "\\o {0} ", args);
		}
		if (StringUtil.hasText(target))
		{
			Object args[] = new Object[1];
			HyperlinkField hyperlinkfield3 = this;
			args[0] = StyleUtils.formatSwitchArgument(target);
			CollectionUtil.appendFormat(sb, "\\t {0} ", args);
		}
		return sb.toString();
	}

	final String getAddress() {
		return address;
	}

	final void setAddress(String value) {
		address = value != null ? value : "";
	}

	final String getSubAddress() {
		return subAddress;
	}

	final void setSubAddress(String value) {
		subAddress = value != null ? value : "";
	}

	final String getScreenTip() {
		return screenTip;
	}

	final void setScreenTip(String value) {
		screenTip = value != null ? value : "";
	}

	final String getTarget() {
		return target;
	}

	final void setTarget(String value) {
		target = value != null ? value : "";
	}

	final String getHRef() {
		HyperlinkField hyperlinkfield = this;
		String s = address;
		HyperlinkField hyperlinkfield1 = this;
		return FileNameUtils.combine(s, subAddress);
	}

	private String address;
	private String subAddress;
	private String screenTip;
	private String target;
}
