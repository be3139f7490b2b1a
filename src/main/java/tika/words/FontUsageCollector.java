/*
 * Walks a document and records which text each font face has to render. visitDocumentStart resets
 * all maps and creates a RunTextWriter that calls back into this object. List labels and non-empty
 * runs are pushed through that writer, and its text callbacks reach recordFontText, which resolves
 * the font and adds the text to a FontUsage. Usages are keyed by a file-based name made unique per
 * face, and a second map ties each resolved font name to a PostScript name. The getters return
 * null before the first document start.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontInfo;
import tika.words.internal.FontUsage;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PathUtils;
import java.util.HashMap;

final class FontUsageCollector extends DocumentVisitor implements FontApplier {

	private RunTextWriter textWalker;

	private AttrMap<FontUsage> fontUsages;

	private HashMap<String, String> fileNameByFont;

	private HashMap<String, String> fontKeyByFace;

	/**
	 * Counts how many faces have taken each sanitized file name; the count drives the numeric
	 * suffixes.
	 */
	private HashMap<String, Integer> nameCounts;

	private FontFamilyResolver fontResolver;

	FontUsageCollector(FontFamilyResolver fontResolver) {
		this.fontResolver = fontResolver;
	}

	final AttrMap<FontUsage> getFontUsages() {
		return this.fontUsages;
	}

	final HashMap<String, String> getFontFileNames() {
		return this.fileNameByFont;
	}

	@Override
	public final int visitDocumentStart(Document doc) {
		// Passing this collector makes it the target of the writer's font callbacks.
		this.textWalker = new RunTextWriter(this, doc.getCompatibilityOptions(), 1);
		this.fontUsages = new AttrMap();
		this.fontKeyByFace = new HashMap();
		this.nameCounts = new HashMap();
		this.fileNameByFont = new HashMap();
		return 0;
	}

	@Override
	public final int visitParagraphStart(Paragraph paragraph) throws Exception {
		ListLabel listLabel;
		// Normal and revision list labels each count, but only when their label strings are
		// non-empty. Both use the label's font.
		if (paragraph.hasListLabel()
				&& ArrayUtil.isNotEmpty((listLabel = paragraph.getListLabel()).getLabelStringsRaw())) {
			this.textWalker.writeText(listLabel.getLabelText(), listLabel.getFont());
		}

		if (paragraph.hasRevisionListLabel()
				&& ArrayUtil.isNotEmpty((listLabel = paragraph.getListLabel()).getRevisionLabelStrings())) {
			this.textWalker.writeText(listLabel.getRevisionLabelText(), listLabel.getFont());
		}

		return 0;
	}

	@Override
	public final int visitRun(Run run) throws Exception {
		if (run.getText().length() != 0) {
			this.textWalker.writeText(run.getText(), run.getFont());
		}

		return 0;
	}

	/**
	 * Records text against a face given directly, keyed by that face's own PostScript name rather
	 * than a resolved font name.
	 */
	public final void recordFont(FontInfo fontInfo, String formattedText, boolean isVertical) {
		FontUsage usage;
		(usage = this.getFontUsage(fontInfo.getPostScriptName(), fontInfo)).addUsage(formattedText, isVertical);
	}

	@Override
	public final void recordText(Font font, String text, int fontUsage) throws Exception {
		this.recordFontText(font, text, fontUsage);
	}

	/**
	 * These structural callbacks carry no text, so they record nothing.
	 */
	@Override
	public final void onFontStart(Font font) {
	}

	@Override
	public final void onFontEnd(Font font) {
	}

	@Override
	public final void onFontRunStart(Font font) {
	}

	@Override
	public final void onFontRunEnd(Font font) {
	}

	@Override
	public final void onFontParagraphStart(Font font) {
	}

	@Override
	public final void onFontParagraphEnd(Font font) {
	}

	@Override
	public final void recordNonBreakingHyphen(Font font) throws Exception {
		// Hyphen characters are recorded with usage code 3, so the resolved face gets these glyphs
		// too.
		this.recordFontText(font, "\u2011", 3);
	}

	@Override
	public final void recordSoftHyphen(Font font) throws Exception {
		this.recordFontText(font, "\u00ad", 3);
	}

	@Override
	public final void onFontFlag(Font font, boolean bt) {
	}

	private void recordFontText(Font font, String text, int fontUsage) throws Exception {
		// Caps formatting shows uppercase, so the uppercase letters are the ones recorded.
		if (font.getAllCaps() || font.getSmallCaps()) {
			text = MessageFormatter.toUpperCase(text);
		}

		FontUsage usage;
		(usage = this.getFontUsage(this.fontResolver.getFontNames(font, fontUsage)[0],
				this.fontResolver.matchFontName(font, fontUsage))).addUsage(text, font.getBidi());
	}

	private FontUsage getFontUsage(String subsetKey, FontInfo fontInfo) {
		// The first face recorded for a key fixes its PostScript name; later faces don't overwrite
		// it.
		if (!this.fileNameByFont.containsKey(subsetKey)) {
			CollectionUtil.put(this.fileNameByFont, subsetKey, fontInfo.getPostScriptName());
		}

		// Calls with the same full name and file name share one FontUsage.
		String cacheKey = this.buildFontKey(fontInfo);
		FontUsage usage;
		if ((usage = (FontUsage) CollectionUtil.get(this.fontUsages, cacheKey)) == null) {
			usage = new FontUsage(fontInfo);
			this.fontUsages.put(cacheKey, usage);
		}

		return usage;
	}

	// Gives each font face a file-based key; repeated file names get a numeric suffix.
	private String buildFontKey(FontInfo fontInfo) {
		String key = MessageFormatter.format("{0}+{1}", fontInfo.getFullFontName(), fontInfo.getFileName());
		String usageKey;
		if ((usageKey = (String) CollectionUtil.get(this.fontKeyByFace, key)) == null) {
			usageKey = MessageFormatter.toSanitized(PathUtils.getFileName(fontInfo.getFileName()));
			// Example: faces "Arial" and "Arial Bold" both come from arial.ttf, with sanitized
			// name arial.ttf. The first keeps "arial.ttf" with count 0. The second finds 0 and
			// takes suffix 1, giving "arial_1.ttf". A third would get "arial_2.ttf".
			int suffix = 0;
			if (this.nameCounts.containsKey(usageKey)) {
				int previousCount = (Integer) this.nameCounts.get(usageKey);
				suffix = previousCount + 1;
			}

			this.nameCounts.put(usageKey, suffix);
			if (suffix != 0) {
				usageKey = MessageFormatter.format("{0}_{1}{2}", new Object[] { PathUtils.getBaseName(usageKey),
						Integer.valueOf(suffix), PathUtils.getExtension(usageKey) });
			}

			CollectionUtil.put(this.fontKeyByFace, key, usageKey);
		}

		return usageKey;
	}
}
