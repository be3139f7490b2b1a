/*
 * Holds a parsed doctype's name, public id, system id and internal-subset flag, set once in the
 * constructor and read through package-private getters.
 */
package com.drarorel.tika.asp.words;

final class DocTypeNode extends HtmlToken {
	DocTypeNode(String name, String publicID, String systemID, boolean internalSubset) {
		super(2);
		this.name = name;
		this.publicId = publicID;
		this.systemId = systemID;
		this.internalSubset = internalSubset;
	}

	final String getName() {
		return name;
	}

	final String getPublicId() {
		return publicId;
	}

	final String getSystemId() {
		return systemId;
	}

	final boolean isInternalSubset() {
		return internalSubset;
	}

	private String name;
	private String publicId;
	private String systemId;
	private boolean internalSubset;
}
