/*
 * Writes the fonts a document uses as output resources and builds @font-face rules that point at
 * them. collectFonts walks the document with a FontUsageCollector. It must run before
 * buildFontFaces or registerFont, because both read that collector. For each font usage,
 * buildFontFaces decides whether to write a subset or the whole file, and lets an optional
 * callback veto or rename it. It then writes the bytes to the owning package, a base64 data URI, a
 * callback stream or a file, and records one rule per family and style. Whole files already
 * written are reused by source file name.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.ByteStream;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FontInfo;
import tika.words.internal.FontSubset;
import tika.words.internal.FontUsage;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputFile;
import tika.words.internal.PathUtils;
import tika.words.internal.StringUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

final class FontResourceSaver extends ResourcePath {

	private Document document;

	private HtmlSaveOptions saveOptions;

	/**
	 * Null until collectFonts runs. registerFont and buildFontFaces both depend on it.
	 */
	private FontUsageCollector fontVisitor;

	FontResourceSaver(String directoryPath, ChildEntryList entryList, String baseUri, String displayName,
			String contentType, boolean isExportEnabled, boolean isDirtyAllowed, Document document,
			HtmlSaveOptions saveOptions) throws Exception {
		super(directoryPath, entryList, baseUri, displayName, contentType, isExportEnabled, isDirtyAllowed);
		this.document = document;
		this.saveOptions = saveOptions;
	}

	/**
	 * Each call replaces the collector, so usages from an earlier walk are dropped.
	 */
	final void collectFonts() throws Exception {
		this.fontVisitor = new FontUsageCollector(new FontFamilyResolver(this.document, this.saveOptions));
		this.document.accept(this.fontVisitor);
	}

	final FontFaceRule[] buildFontFaces() throws Exception {
		AttrMap<PropertySet3> fontRuleMap = new AttrMap();
		HashMap<String, String> fontFileMap = new HashMap();
		IFontSavingCallback fontSavingCallback = this.saveOptions.getFontSavingCallback();
		int subsettingLimit = this.saveOptions.getFontResourcesSubsettingSizeThreshold();
		// The file size is only needed when a callback or a real threshold can use it.
		boolean subsettingEnabled = fontSavingCallback != null || subsettingLimit > 0 && subsettingLimit < 2147483647;
		Iterator iterator = this.fontVisitor.getFontUsages().iterator();

		while (iterator.hasNext()) {
			Entry<String, FontUsage> fontEntry;
			String fontName = (String) (fontEntry = (Entry) iterator.next()).getKey();
			FontUsage fontUsage;
			FontInfo fontInfo;
			// In these style bits, 1 marks bold and 2 marks italic, so a value of 3 is bold
			// italic.
			int fontStyle = (fontInfo = (fontUsage = (FontUsage) fontEntry.getValue()).getSubset().getFontFile())
					.getStyle();
			boolean fontBoldStyle = (fontStyle & 1) != 0;
			boolean fontItalicStyle = (fontStyle & 2) != 0;
			String fontFileName = fontInfo.getFileName();
			// Keyed by source file name. A file already written whole is not written again, but its
			// stored URI still gets a rule; subset files are never entered, so they are written again.
			String fontFileUri = (String) CollectionUtil.get(fontFileMap, fontFileName);
			if (fontFileUri == null) {
				// Unless the real size is read, it stays 1. With a limit of 0 every font is
				// subset, and with 2147483647 none is. With a limit of 1000, a subsettable
				// 5000-byte file is subset, while an unsubsettable one stays at size 1 and is
				// written whole.
				int fileSize = 1;
				if (subsettingEnabled && StringUtil.isSubsettable(fontFileName)) {
					fileSize = fontInfo.getSource().getSize();
				}

				boolean isSubsettingNeeded;
				// When subsetting, an output name ending in .ttc takes the .ttf extension instead.
				// Only the loop-local name changes.
				if ((isSubsettingNeeded = fileSize > subsettingLimit)
						&& StringUtil.equals(PathUtils.getExtension(fontName), ".ttc")) {
					fontName = PathUtils.replaceExtension(fontName, ".ttf");
				}

				// With display name "doc" and font name "arial.ttf", the output name is
				// "doc.arial.ttf".
				String fontFileName2 = this.getDisplayName().length() > 0
						? MessageFormatter.format("{0}.{1}", this.getDisplayName(), fontName)
						: fontName;
				FontSavingArgs fontArgs = null;
				if (fontSavingCallback != null) {
					fontArgs = new FontSavingArgs(this.document, fontInfo.getPostScriptName(), fontBoldStyle,
							fontItalicStyle, fontFileName, fileSize, isSubsettingNeeded, fontFileName2);
					fontSavingCallback.fontSaving(fontArgs);
					// Skipping here also skips registerFontFace, so a vetoed font gets no
					// @font-face rule.
					if (!fontArgs.isExportNeeded()) {
						continue;
					}

					// The callback may override both the subsetting decision and the output name.
					// The file size it was given is the real one only when subsettingEnabled held.
					isSubsettingNeeded = fontArgs.isSubsettingNeeded();
					fontFileName2 = fontArgs.getFontFileName();
					// When there is an owning package, it must receive every part itself, so a
					// caller-supplied stream is rejected.
					if (this.getOwner() != null && fontArgs.hasFontStream()) {
						throw new IllegalStateException(
								"FontStream cannot be specified. When saving to one of the container formats based on HTML (e.g. EPUB or MHTML), all subsidiary parts must be encapsulated into the output package.");
					}
				}

				fontFileUri = this.resolveUri(fontFileName2);
				// For save format 51 with CID URLs turned on, relative URIs get a cid: prefix,
				// while absolute ones are kept as they are.
				if (this.saveOptions.getSaveFormat() == 51
						&& this.saveOptions.getExportCidUrlsForMhtmlResources()
						&& !FileNameUtils.isAbsoluteUri(fontFileUri)) {
					fontFileUri = "cid:" + fontFileUri;
				}

				StreamTarget fontStreamInfo = null;
				if (fontArgs != null && fontArgs.hasFontStream()) {
					fontStreamInfo = fontArgs.toFontStreamInfo();
				}

				// Output goes to exactly one target, checked in this order: the owning package, an
				// inline base64 data URI (which replaces the resolved URI), the callback's stream,
				// or a file under the resolved path.
				if (this.getOwner() != null) {
					ByteBuffer2 fontBuffer = new ByteBuffer2();
					copyFontData(fontUsage.getSubset(), isSubsettingNeeded, fontBuffer);
					this.getOwner().add(new ByteArraySource("application/octet-stream", fontFileName2, fontBuffer));
				} else if (this.saveOptions.getExportFontsAsBase64()) {
					ByteBuffer2 fontBuffer = new ByteBuffer2();
					copyFontData(fontUsage.getSubset(), isSubsettingNeeded, fontBuffer);
					fontFileUri = "data:application/x-font-ttf;base64,"
							+ CollectionUtil.encodeBytes(fontBuffer.getBytes(), 0, (int) fontBuffer.size());
				} else if (fontStreamInfo != null) {
					this.getOwner();
					copyFontData(fontUsage.getSubset(), isSubsettingNeeded, fontStreamInfo.getTarget());
				} else {
					this.validate();
					OutputFile fontFile = CollectionUtil.openOutput(this.resolvePath(fontFileName2));

					// The file is closed even when copying throws.
					try {
						copyFontData(fontUsage.getSubset(), isSubsettingNeeded, fontFile);
					} finally {
						fontFile.close();
					}
				}

				// A callback stream is finished only after the font bytes are copied into it.
				if (fontStreamInfo != null) {
					fontStreamInfo.finish();
				}

				// Subset fonts differ per use, so only whole files are shared.
				if (!isSubsettingNeeded) {
					CollectionUtil.put(fontFileMap, fontFileName, fontFileUri);
				}
			}

			// This runs for newly written and reused files alike, so every usage adds rules under
			// the shared URI.
			registerFontFace(fontRuleMap, this.fontVisitor.getFontFileNames(), fontInfo.getPostScriptName(),
					fontBoldStyle, fontItalicStyle, fontFileUri);
		}

		// Rules come out in the map's index order, each turned into a style sheet body.
		FontFaceRule[] fontFaces = new FontFaceRule[fontRuleMap.getCount()];
		for (int idx = 0; idx < fontRuleMap.getCount(); ++idx) {
			PropertySet3 fontProps;
			fontFaces[idx] = new FontFaceRule((fontProps = (PropertySet3) fontRuleMap.valueAt(idx)).toSheet());
		}

		return fontFaces;
	}

	/**
	 * Adds text for a face given directly to the collector. collectFonts must have run first.
	 */
	final void registerFont(String fontName, FontInfo fontData, boolean isVertical) {
		this.fontVisitor.recordFont(fontData, fontName, isVertical);
	}

	/**
	 * Emits one rule for every family label whose mapped PostScript name equals fontName. Two
	 * labels mapped to the same face therefore give two rules with the same src.
	 */
	private static void registerFontFace(AttrMap<PropertySet3> fontRules, Map<String, String> fontFiles,
			String fontName, boolean isBold, boolean isItalic, String fontUri) {
		Iterator iterator = fontFiles.entrySet().iterator();

		while (iterator.hasNext()) {
			Entry<String, String> fileEntry;
			if (StringUtil.equals(fontName, (String) (fileEntry = (Entry) iterator.next()).getValue())) {
				String fontLabel = (String) fileEntry.getKey();
				PropertySet3 fontRule;
				(fontRule = new PropertySet3()).setFontFamily(fontLabel);
				if (isBold) {
					fontRule.addLiteral("font-weight", "bold");
				}

				if (isItalic) {
					fontRule.addLiteral("font-style", "italic");
				}

				fontRule.addIdentifier("src", fontUri);
				// One rule per family and bold/italic combination.
				String ruleKey = MessageFormatter.format("{0}++{1}", fontLabel,
						Integer.valueOf((isBold ? 1 : 0) + (isItalic ? 2 : 0)));
				// For example, family "Arial" in bold italic gives the key "Arial++3". A later
				// usage with the same key keeps the first rule and its src.
				if (!fontRules.containsKey(ruleKey)) {
					fontRules.add(ruleKey, fontRule);
				}
			}
		}
	}

	/**
	 * Writes either the subset data or the source file's raw bytes to dataSink. The input stream
	 * is closed on both success and failure, and any failure is rethrown.
	 */
	private static void copyFontData(FontSubset fontSubset, boolean isSubsettingNeeded, ByteStream dataSink)
			throws Exception {
		if (isSubsettingNeeded) {
			fontSubset.writeFont(dataSink);
		} else {
			ByteStream inputStream = fontSubset.getFontFile().getSource().openStream();

			try {
				CollectionUtil.copyStream(inputStream, dataSink);
			} catch (Throwable rethrow) {
				if (inputStream != null) {
					inputStream.close();
				}

				throw rethrow;
			}

			if (inputStream != null) {
				inputStream.close();
			}

		}
	}
}
