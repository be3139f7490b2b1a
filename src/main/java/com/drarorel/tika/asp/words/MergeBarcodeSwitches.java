/*
 * Rewrites barcode fields into DISPLAYBARCODE form and renders them as image nodes. merge builds
 * new code text from the field's current result plus its remaining arguments and switches, then
 * applies flags, replaces the result and clears the code. buildBarcodeNode asks the document's
 * barcode generator for an image and wraps it in a shape, or returns a run holding an error text.
 * getSwitchType sorts switch keywords into classes.
 */
package com.drarorel.tika.asp.words;

import java.awt.image.BufferedImage;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class MergeBarcodeSwitches {
	static void merge(Field aField) throws Exception {
		String aCode = buildSwitches(aField, "DISPLAYBARCODE");
		aField.applyFlags(6301);
		aField.replaceResult(aCode);
		aField.clearFieldCode();
		aField.remove(1);
	}

	private static String buildSwitches(Field aField, String aSwitch) throws Exception {
		FieldCodeInfo aInfo = aField.getFieldCodeInfo();
		// A result already quoted is copied as is; otherwise quotes are added, so a result of
		// 12345 becomes DISPLAYBARCODE "12345".
		boolean aQuoted = aField.getResult().startsWith("\"") && aField.getResult().endsWith("\"");
		StringBuilder aSwitches = new StringBuilder();
		NodeUtils.appendTo(aSwitches, aSwitch);
		NodeUtils.appendTo(aSwitches, " ");
		if (!aQuoted)
			NodeUtils.appendTo(aSwitches, "\"");
		NodeUtils.appendTo(aSwitches, aField.getResult());
		if (!aQuoted)
			NodeUtils.appendTo(aSwitches, "\"");
		// Argument 0 is left out; the rest follow in order, then each switch as name and data.
		// Arguments [a, QR] with switch \h 720 give DISPLAYBARCODE "12345" QR \h 720.
		int aI = 1;
		while (aI < aInfo.getArguments().size()) {
			NodeUtils.appendTo(aSwitches, " ");
			NodeUtils.appendTo(aSwitches, aInfo.getArgumentAt(aI).getText());
			aI++;
		}
		for (FieldEntry aEntry : aInfo.getSwitches()) {
			NodeUtils.appendTo(aSwitches, " ");
			NodeUtils.appendTo(aSwitches, aEntry.getName());
			NodeUtils.appendTo(aSwitches, " ");
			NodeUtils.appendTo(aSwitches, aEntry.getData().getText());
		}
		return aSwitches.toString();
	}

	private static Node buildBarcodeNode(Field aField) throws Exception {
		RunAttrCollection aSpPrCol = new RunAttrCollection();
		aSpPrCol.setLocal(60, BoolEx.TRUE);
		IBarcodeGenerator aGen = ((Document) aField.getStart().getDocument()).getFieldOptions().getBarcodeGenerator();
		if (aGen == null) {
			return new Run(aField.getStart().getDocument(), "Error! Bar code generator is not set.", aSpPrCol);
		}
		Shape aShape = new Shape(aField.getStart().getDocument(), 75);
		BarcodeParameters aSettings = new BarcodeParameters();
		BufferedImage aBi = null;
		FieldBarcode aBd;
		// A contained FieldBarcode node selects the older image path; otherwise the field is cast
		// to FieldDisplayBarcode, which throws for other types.
		if ((aBd = NodeUtils.findNodeOf(aField, FieldBarcode.class)) != null) {
			aBd.copyBarcodeSettings(aSettings);
			aBi = aGen.getOldBarcodeImage(aSettings);
		} else {
			((FieldDisplayBarcode) aField).copyBarcodeSettings(aSettings);
			aBi = aGen.getBarcodeImage(aSettings);
		}
		// Both failures yield a run with the single attribute set above instead of a shape.
		if (aBi == null) {
			return new Run(aField.getStart().getDocument(), "Error! Image was not generated.", aSpPrCol);
		}
		aShape.getImageData().setImage(aBi);
		aShape.resetSizeFromContent();
		aShape.setWrapType(0);
		return aShape;
	}

	static CursorRange toRange(Field aField) throws Exception {
		Node aShape = buildBarcodeNode(aField);
		return new CursorRange(aShape, aShape);
	}

	static int getSwitchType(String aKeyword) {
		// Indexes 0–2 (\t, \d, \x) give 1 and indexes 3–10 (\h through \q) give 2; for example \h
		// is at index 3 and yields 2. Any other index gives 0.
		int aIndex = SWITCH_KEYWORDS.indexOf(aKeyword);
		switch (aIndex) {
		case 0:
		case 1:
		case 2:
			return 1;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			return 2;
		}
		return 0;
	}

	private static final KeywordTable SWITCH_KEYWORDS = new KeywordTable("\\t", "\\d", "\\x", "\\h", "\\r", "\\s", "\\f", "\\b", "\\p", "\\c", "\\q");
}
