/*
 * Builds a ColorsDef from an XML reader positioned on a colorsDef element. readColorsDef
 * dispatches each child by its position in CHILD_NAMES, handing titles, descriptions and
 * categories to ChartCategoryParser and each styleLbl to readStyleLabel, which reads every colour
 * list through readColorTransforms. All three methods advance the one XmlReader taken from the
 * source, so the nested loops consume children in document order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ColorsDefReader extends ShapeXmlHelper
{
	private ColorsDefReader(final AbstractDocumentReader source, final DocumentCompliance relations)
	{
		this.context = source;
		this.reader = source.getNodeBuilder();
		this.relationships = relations;
	}
	
	static ColorsDef read(final AbstractDocumentReader source, final DocumentCompliance relations) throws Exception
	{
		ColorsDefReader reader;
		reader = new ColorsDefReader(source, relations);
		
		return reader.readColorsDef();
	}
	
	private ColorsDef readColorsDef() throws Exception
	{
		// Any other element yields null rather than an error, so callers must check the result.
		if (!"colorsDef".equals(this.reader.getLocalName()))
			return null;
		
		ColorsDef target;
		target = new ColorsDef();
		
		target.setUniqueId(this.reader.getAttribute("uniqueId", ""));
		target.setMinVer(this.reader.getAttribute("minVer", ""));
		
		ArrayList<StyleReferenceSet> styles;
		styles = new ArrayList<>();
		
		ArrayList<LocalizedText> titles;
		titles = new ArrayList<>();
		
		ArrayList<LocalizedText> descriptions;
		descriptions = new ArrayList<>();
		
		// Titles, descriptions and style labels accumulate in lists and may repeat; categories and
		// extensions hold one value each, so a later catLst or extLst replaces an earlier one.
		while (this.reader.moveToNextChild("colorsDef"))
		{
			switch (CHILD_NAMES.indexOf(this.reader.getLocalName()))
			{
			case 0:
				NodeUtils.add(titles, ChartCategoryParser.parseCategoryAxis(this.reader));
				break;
			
			case 1:
				NodeUtils.add(descriptions, ChartCategoryParser.parseCategoryAxis(this.reader));
				break;
			
			case 2:
				target.setCategories(ChartCategoryParser.parseCategoryList(this.reader));
				break;
			
			case 3:
				NodeUtils.add(styles, this.readStyleLabel());
				break;
			
			case 4:
				target.setExtensions(DrawingElementReader.read(this.context));
				break;
			
			default:
				// Names missing from CHILD_NAMES, and table names that are handled only inside
				// styleLbl, are reported here.
				this.unexpectedAttributeError(this.reader);
			}
		}
		
		// Empty lists give zero-length arrays, not null, so getStyleLabel can read the length
		// directly.
		target.setStyleLabels(styles.toArray(new StyleReferenceSet[0]));
		target.setTitles(titles.toArray(new LocalizedText[0]));
		target.setDescriptions(descriptions.toArray(new LocalizedText[0]));
		
		return target;
	}
	
	private StyleReferenceSet readStyleLabel() throws Exception
	{
		StyleReferenceSet target;
		target = new StyleReferenceSet();
		
		target.setName(this.reader.getAttribute("name", ""));
		
		while (this.reader.moveToNextChild("styleLbl"))
		{
			// CHILD_NAMES is shared with readColorsDef, so only indexes 4 to 10 are handled here;
			// title, desc, catLst or styleLbl inside a label go to the error branch.
			switch (CHILD_NAMES.indexOf(this.reader.getLocalName()))
			{
			case 4:
				target.setExtensions(DrawingElementReader.read(this.context));
				break;
			
			case 5:
				target.setFillStyle(this.readColorTransforms());
				break;
			
			case 6:
				target.setLineStyle(this.readColorTransforms());
				break;
			
			case 7:
				target.setEffectStyle(this.readColorTransforms());
				break;
			
			case 8:
				target.setInnerFillStyle(this.readColorTransforms());
				break;
			
			case 9:
				target.setOuterFillStyle(this.readColorTransforms());
				break;
			
			case 10:
				target.setShadowStyle(this.readColorTransforms());
				break;
			
			default:
				this.unexpectedAttributeError(this.reader);
			}
		}
		
		return target;
	}
	
	private ColorStyleEntry readColorTransforms()
	{
		// The element name is saved before the loop because moveToNextChild moves the reader onto
		// the children, and the name bounds the loop.
		String localName;
		localName = this.reader.getLocalName();
		
		ColorStyleEntry target;
		target = new ColorStyleEntry();
		
		target.setMethod(Alignments.parseColorMethod(this.reader.getAttribute("meth", "span")));
		target.setHueDir(Alignments.parseHueDirection(this.reader.getAttribute("hueDir", "cw")));
		ArrayList<DmlColor> colors;
		colors = new ArrayList<>();
		DmlColor color;
		
		while (this.reader.moveToNextChild(localName))
		{
			// Children that DmlColorParser does not turn into a colour are skipped, so the array
			// can be shorter than the child count.
			if ((color = DmlColorParser.parseColor(this.reader, this.relationships)) == null)
				continue;
			
			NodeUtils.add(colors, color);
		}
		
		target.setColors(colors.toArray(new DmlColor[0]));
		
		return target;
	}
	
	private AbstractDocumentReader context;
	
	private XmlReader reader;
	
	private DocumentCompliance relationships;
	
	private static final KeywordTable CHILD_NAMES;
	
	static
	{
		CHILD_NAMES = new KeywordTable("title", "desc", "catLst", "styleLbl", "extLst", "fillClrLst", "linClrLst",
			"effectClrLst", "txLinClrLst", "txFillClrLst", "txEffectClrLst");
	}
}
