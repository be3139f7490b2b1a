/*
 * Loads a whole HTML source into an existing Document when decrypt runs. It chooses the text
 * encoding, adapts generic load options to HTML options, and wires a resource loader with the
 * request timeout before handing off to HtmlFlowConverter.
 */
package com.drarorel.tika.asp.words;

final class HtmlLoadTask implements Encryptable {

	private LoadOptions loadOptions;
	private com.drarorel.tika.asp.words.internal.InputSource target;
	private FileFormatInfo fileFormatInfo;
	private Document document;

	HtmlLoadTask(com.drarorel.tika.asp.words.internal.InputSource target, LoadOptions loadOptions, FileFormatInfo fileFormatInfo,
			Document doc) {
		this.loadOptions = loadOptions;
		this.target = target;
		this.fileFormatInfo = fileFormatInfo;
		this.document = doc;
	}

	@Override
	public final void decrypt() throws Exception {
		// An encoding set in the load options wins, then the one held by the file format info;
		// with neither, null is passed to the converter.
		com.drarorel.tika.asp.words.internal.Encodings encoding = null;
		if (loadOptions.getEncodingHolder() != null) {
			encoding = loadOptions.getEncodingHolder();
		} else if (fileFormatInfo != null) {
			encoding = fileFormatInfo.getEncodingInternal();
		}

		// Generic LoadOptions are wrapped in a new HtmlLoadOptions so the HTML-specific callback
		// and timeout getters are available.
		HtmlLoadOptions htmlLoadOptions = loadOptions instanceof HtmlLoadOptions ? ((HtmlLoadOptions) loadOptions) : new HtmlLoadOptions(loadOptions);
		ResourceLoader resourceLoader = new ResourceLoader(htmlLoadOptions.getResourceLoadingCallback(), document.getWarningCallback());
		resourceLoader.setWebRequestTimeout(htmlLoadOptions.getWebRequestTimeout());
		HtmlFlowConverter newConverter = new HtmlFlowConverter(htmlLoadOptions, 50, resourceLoader);
		newConverter.loadDocument(target, encoding, document);
	}

	@Override
	public final boolean isEncrypted() {
		return false;
	}

	@Override
	public final com.drarorel.tika.asp.words.internal.InputSource getDataStream() {
		return null;
	}
}
