/*
 * Block that writes its fixed text at the builder's current position.
 */
package com.drarorel.tika.asp.words;

class TextItem implements BlockBuildable {
	TextItem(String text) {
		this.text = text;
	}

	@Override
	public void buildBlock(DocumentBuilder builder) throws Exception {
		builder.write(text);
	}

	private String text;
}
