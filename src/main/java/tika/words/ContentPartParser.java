package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.PackagePart;
import tika.words.internal.Relationship;

/**
 * Parses a content part element, which references a shape defined in another part of the package.
 * <p>XML element: contentPart
 * XML attributes: bwMode, id
 * Child elements: nvContentPartPr, xfrm, extLst, nvPr
 *
 */
final class ContentPartParser extends ShapeTagUtil{
	/**
	 * Parse a contentPart element.
	 */
	static Shape parse(DocumentReaderBase z)throws Exception{
		// Any other element yields null, and no shape is created.
		if(!"contentPart".equals(z.getElementReader().getLocalName())) return null;

		Shape shape = new Shape(z.getDocument(), (byte) 0);
		// The new shape becomes the current shape before its properties are parsed.
		z.setCurrentShape(shape);
		shape.setFormatNode(parseContentPartProps(z));
		// Runs only after all child elements have been consumed.
		z.leaveNode(18);
		return shape;
	}

	private static FormatNode parseContentPartProps(DocumentReaderBase z) throws Exception{
		FormatNode properties = new FormatNode();
		ElementReader2 reader = z.getElementReader();
		CompatibilitySettings compliance = z.getCompatibility();
		// When bwMode is absent, "auto" is parsed instead.
		properties.setDepth(BwModeParser.parseMode(reader.getAttribute("bwMode", "auto")));
		String id = reader.getAttribute("id", "");

		String strPath = z.resolvePath(id);
		// The referenced part must load before its relationships are read below.
		properties.setFontCache(z.loadPart(strPath));

		// load every internal part related to the referenced part
		for(Relationship relationship :properties.getFontCache().getRelationships()){
			// External relationships are skipped. Each internal target is loaded and stored under
			// its relationship id.
			if(!relationship.isExternal()){
				String target = properties.getFontCache().resolveTarget(relationship);
				PackagePart part = z.loadPart(target);
				properties.getFontMap().put(relationship.getId(), part);
			}	
		}

		// The reader enters the element before its name is captured, and the loop then runs until
		// that element's end tag.
		reader.enterElement();
		String tag = reader.getLocalName();
		while(reader.nextChildNamed(tag)){
			switch(ELEMENT_NAMES.indexOf(reader.getLocalName())){
				case 0://nvContentPartPr="nvContentPartPr"
					// Created once and reused, so repeated nvContentPartPr children fill the same
					// object.
					if(properties.getDocProps() == null){
						properties.setDocProps(new SlotKind5());
					}
				
					DrawingParser.parseShapeReference(properties.getDocProps(), z);
					break;
				case 1://xfrm="xfrm" 
					// A later xfrm replaces an earlier one.
					properties.setTransform(XfrmParser.parseGroupTransform(reader, compliance));
					break;
				case 2://extLst="extLst"
					properties.setExtensions(ExtensionReader.read(z));
					break;
				case 3://nvPr="nvPr"
					// nvPr is a known child but is only reported as unsupported; any other name is
					// reported as unexpected.
					reportUnsupportedTag(reader);
					break;
				default:
					reportUnexpectedTag(reader);
			}
		}
		return properties;
	}

	/**
	 * Specifies an enumeration of all known elements of the contentPart element.
	 * <p>XML element name is element's localname.
	 */
	private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
			"nvContentPartPr","xfrm","extLst","nvPr");
}
