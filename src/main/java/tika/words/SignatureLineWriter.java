/*
 * Collects signature-line settings by numeric property code and writes them as one o:signatureline
 * element through the OoxmlElementWriter. setProperty stores each value, and writeSignatureLine
 * emits the element only after at least one setProperty call.
 */
package tika.words;

	final class SignatureLineWriter {

		/**
		 * Every call counts as a change, even one with an unknown code that the default case
		 * ignores, so any call makes writeSignatureLine produce output. Values are cast to String
		 * or Boolean per code: a wrong type throws ClassCastException, and a null for a Boolean
		 * code throws NullPointerException on unboxing.
		 */
		final void setProperty(int dataType, Object value) {
			changeCount++;
			switch (dataType) {
			case 1927:
				addlXml = (String) value;
				return;

			case 1981:
				allowComments = (Boolean) value;
				return;

			case 1921:
				id = (String) value;
				return;

			case 1983:
				isSignatureLine = (Boolean) value;
				return;

			case 1922:
				provId = (String) value;
				return;

			case 1980:
				showSignDate = (Boolean) value;
				return;

			case 1926:
				signingInstructions = (String) value;
				return;

			case 1982:
				signingInstructionsSet = (Boolean) value;
				return;

			case 1928:
				sigProvUrl = (String) value;
				return;

			case 1923:
				suggestedSigner = (String) value;
				return;

			case 1924:
				suggestedSigner2 = (String) value;
				return;

			case 1925:
				suggestedSignerEmail = (String) value;
				return;

			default:
				return;
			}
		}

		/**
		 * Writes every attribute in a fixed order whether or not its property was set, so unset
		 * booleans are passed as false and unset strings as null.
		 */
		final void writeSignatureLine() {
			if (changeCount == 0)
				return;
			writer.startElement("o:signatureline");
			String addlXml = this.addlXml;
			writer.writeAttribute("o:addlxml", addlXml);
			boolean flag = allowComments;
			writer.writeBooleanAttribute("allowcomments", flag);
			String id = this.id;
			writer.writeAttribute("id", id);
			flag = isSignatureLine;
			writer.writeBooleanAttribute("issignatureline", flag);
			String provId = this.provId;
			writer.writeAttribute("provid", provId);
			flag = showSignDate;
			writer.writeBooleanAttribute("showsigndate", flag);
			String signingInstructions = this.signingInstructions;
			writer.writeAttribute("o:signinginstructions", signingInstructions);
			flag = signingInstructionsSet;
			writer.writeBooleanAttribute("signinginstructionsset", flag);
			String sigProvUrl = this.sigProvUrl;
			writer.writeAttribute("o:sigprovurl", sigProvUrl);
			String suggestedSigner = this.suggestedSigner;
			writer.writeAttribute("o:suggestedsigner", suggestedSigner);
			String suggestedSigner2 = this.suggestedSigner2;
			writer.writeAttribute("o:suggestedsigner2", suggestedSigner2);
			String suggestedSignerEmail = this.suggestedSignerEmail;
			writer.writeAttribute("o:suggestedsigneremail", suggestedSignerEmail);
			writer.endElement();
		}

		/**
		 * Number of setProperty calls; zero suppresses the element.
		 */
		private int changeCount = 0;

		private OoxmlElementWriter writer;

		SignatureLineWriter(OoxmlElementWriter writer) {
			this.writer = writer;
		}

		private String addlXml;
		private boolean allowComments;
		private String id;
		private boolean isSignatureLine;

		private String provId;
		private boolean showSignDate;

		private String signingInstructions;

		private boolean signingInstructionsSet;

		private String sigProvUrl;

		private String suggestedSigner;

		private String suggestedSigner2;

		private String suggestedSignerEmail;
	}
