/*
 * Finds the placeholder building block for a structured document tag in a glossary document, and
 * creates a default one when asked. The constructor takes the glossary and, if it exists, indexes
 * the gallery-33 blocks that carry one of four default names into a per-type slot array and a name
 * map. findBuildingBlock tries the name cache, then a scan of all blocks, then an optional default
 * by tag type. A registry counts placeholder names in use. Call reset and the register methods
 * before removeUnusedBlocks, which deletes unregistered gallery-33 type-2 blocks.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;

final class PlaceholderBlockResolver
{
	PlaceholderBlockResolver(DocumentBase doc)
	{
		// A Document gives its glossary, which may be null; any other DocumentBase is used as the
		// glossary itself, leaving document null.
		if (doc instanceof Document)
		{
			this.document = (Document) doc;
			this.glossaryDocument = document.getGlossaryDocument();
		} 
		else
		{
			this.glossaryDocument = (GlossaryDocument) doc;
			this.document = null;
		}

		// Without a glossary document one is created on demand. See getGlossary.
		if (!isGlossaryMissing())
		{
			indexBlocks();
		}
	}

	final BuildingBlock getDefaultBlock(int sdtType) throws Exception
	{
		// Slots are indexed by tag type code; with slotCount 17, codes 0 to 16 fit.
		BuildingBlock block = defaultBlocks[sdtType];
		if (block != null)
			return block;

		// Returns null for types with no default text, for example 2.
		return createDefaultBlock(sdtType);
	}

	final BuildingBlock findBuildingBlock(StructuredDocumentTag sdt, boolean createIfDoesNotExist) throws Exception
	{

		BuildingBlock block = null;

		// An empty name skips the cached lookup; the scan below then matches only a block whose
		// name is also empty.
		if (!"".equals(sdt.getPlaceholderName()))
			block = lookupBlock(sdt);

		// we need to search through all others
		if (block == null)
		{
			// The scan checks blocks of every gallery, while lookupBlock asks only for gallery 33.
			for (BuildingBlock b : getGlossary().getBuildingBlocks())
			{
				if (b.getName().equals(sdt.getPlaceholderName()))
				{
					block = b;
					break;
				}
			}
		}

		// Without createIfDoesNotExist the result can be null.
		if (createIfDoesNotExist)
		{
			// The default is chosen by tag type alone, not by the placeholder name.
			if (block == null)
				block = getDefaultBlock(sdt.getSdtType());
		}

		return block;
	}

	final void reset()
	{
		registry.reset();
	}

	final void registerPlaceholder(StructuredDocumentTag sdt)
	{
		// Tags without a placeholder add nothing, so their blocks count as unused in
		// removeUnusedBlocks.
		if (sdt.getPlaceholder() != null)
			registry.increment(sdt.getPlaceholder().getName());
	}

	final void registerAll(Iterable<Object> objs)
	{
		for (Object obj : objs)
		{
			registry.increment(obj);
		}
	}
	//清除文档中的未使用块
	final boolean removeUnusedBlocks()
	{

		boolean changed = false;

		for (BuildingBlock b : getGlossary().getBuildingBlocks())
		{
			// Blocks without a parent are left alone.
			if (b.getParentNode() == null)
				continue;

			// Only gallery-33, type-2 blocks are candidates; for example, a default block whose
			// name was never registered is removed, while one named by a registered placeholder
			// stays.
			if (isPlaceholderBlock(b) && !registry.contains(b.getName()))
			{
				b.remove();
				changed = true;
			}
		}

		// indicates that it might have been changed
		return changed;
	}

	static boolean isDefaultPlaceholderName(String name)
	{
		// Indexes 0 to 3 are the four DEFAULT_DOCPART names, so only those names return true.
		switch (placeholderNames.indexOf(name))
		{ 
			case 0: 
				
			case 1: 
				
			case 2: 
				
			case 3: 
				return true;
			default: 
				return false;
		}

	}

	/**
	 Finds a placeholder building block by name and caches it.
	*/
	private BuildingBlock lookupBlock(StructuredDocumentTag sdt)
	{
		String name = sdt.getPlaceholderName();

		// The name cache comes first; on a miss the glossary is asked for a gallery-33 block of
		// that name, and a hit is cached.
		BuildingBlock block = blocksByName.containsKey(name) ? blocksByName.get(name) : null;

		if (block == null)
		{
			block = getGlossary().getBuildingBlock(33, null, name);
			if (block != null)
			{
				putByName(name, block);
				// A named block also fills this type's slot if it is empty, so later
				// getDefaultBlock calls for that type return it.
				putBySlot(sdt.getSdtType(), block);
			}
		}

		return block;
	}

	private void indexBlocks()
	{
		// putBySlot and putByName never overwrite, so the first text or drop-down default found
		// wins. The date and block defaults are assigned directly, so the last one found wins.
		for (BuildingBlock block : (Iterable<BuildingBlock>) getGlossary())
		{
			if (block.getGallery() == 33)
			{
				switch (placeholderNames.indexOf(block.getName()))
				{
					case 0:
						registerTextDefaults(block);
						break;
					case 1:
						registerDropDownDefaults(block);
						break;
					case 2:
						registerDateDefault(block);
						break;
					case 3:
						registerBlockDefault(block);
						break;
				}
			}
		}
	}

	private void registerTextDefaults(BuildingBlock block)
	{
		// The text default serves tag types 11, 12 and 9.
		putBySlot(11, block);
		putBySlot(12, block);
		putBySlot(9, block);
		putByName(DEFAULT_DOCPART_TEXT, block);
	}

	private void registerDropDownDefaults(BuildingBlock block)
	{
		// The drop-down default serves types 5 and 4, the codes returned by ComboBoxTag and
		// DropDownListTag.
		putBySlot(5, block);
		putBySlot(4, block);
		putByName(DEFAULT_DOCPART_DROPDOWN, block);
	}

	private void registerDateDefault(BuildingBlock block)
	{
		// Unlike putBySlot, this overwrites an existing slot.
		defaultBlocks[6] = block;
		blocksByName.put(DEFAULT_DOCPART_DATE, block);
	}

	private void registerBlockDefault(BuildingBlock block)
	{
		defaultBlocks[7] = block;
		blocksByName.put(DEFAULT_DOCPART_BLOCKS, block);
	}

	private BuildingBlock createDefaultBlock(int sdtType) throws Exception
	{
		BuildingBlock block;

		// The cases fill the same slots as the register methods, so getDefaultBlock finds the new
		// block on the next call.
		switch (sdtType)
		{
			case 9: 
			case 11: 
			case 12:
				block = createPlaceholderBlock(DEFAULT_DOCPART_TEXT, CLICK_HERE_TO_ENTER_TEXT);
				registerTextDefaults(block);
				break;
			case 4: 
			case 5:
				block = createPlaceholderBlock(DEFAULT_DOCPART_DROPDOWN, CHOOSE_AN_ITEM);
				registerDropDownDefaults(block);
				break;
			case 6:
				block = createPlaceholderBlock(DEFAULT_DOCPART_DATE, CLICK_HERE_TO_ENTER_A_DATE);
				registerDateDefault(block);
				break;
			case 7:
				block = createPlaceholderBlock(DEFAULT_DOCPART_BLOCKS, CHOOSE_A_BUILDING_BLOCK);
				registerBlockDefault(block);
				break;
			default: 
				block = null;
				break;
		}

		return block;
	}

	private BuildingBlock createPlaceholderBlock(String name, String placeholder) throws Exception
	{
		// newPlaceholderBlock calls ensurePlaceholderStyle first, so placeholderStyle is set
		// before the run below is styled.
		BuildingBlock block = newPlaceholderBlock(name);

		// Builds block, section, body, paragraph and run, in that nesting, under the glossary.
		getGlossary().appendChild(block);
		Section section = new Section(getGlossary());
		block.appendChild(section);
		Body body = new Body(getGlossary());
		section.appendChild(body);
		Paragraph para = new Paragraph(getGlossary());
		body.appendChild(para);
		//text：字体色PlaceholderText
		Run run = new Run(getGlossary(), placeholder);
		// Run property 50 gets the index of the placeholder style.
		run.getRunProperties().set(50, placeholderStyle.getIndex());
		para.appendChild(run);

		return block;
	}

	private BuildingBlock newPlaceholderBlock(String name)
	{
		ensurePlaceholderStyle();

		BuildingBlock block = new BuildingBlock(getGlossary());

		block.setCategory("General");
		block.setGallery(33);
		block.setType(2);
		block.setBehavior(0);

		block.setGuidValue(com.drarorel.tika.asp.words.internal.SecureRandomUtils.fromName(name));

		block.setName(name);

		return block;
	}

	private void ensurePlaceholderStyle()
	{
		// The style is looked up or created once per resolver and then cached.
		if (placeholderStyle == null)
		{
			getGlossary().getStyles().ensureMinimum();

			placeholderStyle = getGlossary().getStyles().getByName("Placeholder Text", false);
			if (placeholderStyle == null)
			{
				// Created only when the glossary has no style of that name; its color is gray
				// 128,128,128 with alpha 0.
				placeholderStyle = getGlossary().getStyles().add(2, "Placeholder Text");
				placeholderStyle.setBasedOnIndex(10);
				placeholderStyle.setUiPriority(99);
				placeholderStyle.setSemiHiddenFlag(true);
				placeholderStyle.getRunProps().setColor(com.drarorel.tika.asp.words.internal.Color2.fromArgb(0, 128, 128, 128));
			}
		}
	}

	private void putByName(String name, BuildingBlock block)
	{
		if (!blocksByName.containsKey(name))
			com.drarorel.tika.asp.words.internal.NodeUtils.put(blocksByName, name, block);
	}

	private void putBySlot(int sdtType, BuildingBlock block)
	{
		if (defaultBlocks[sdtType] == null)
		{
			defaultBlocks[sdtType] = block;
		}
	}

	private static boolean isPlaceholderBlock(BuildingBlock b)
	{
		return (b.getGallery() == 33) && (b.getType() == 2);
	}

	/**
	 Returns all the registered objects.
	*/
	final Iterable<Object> getRegisteredObjects()
	{
		return registry.getObjects();
	}

	/**
	 Checks if there is no glossary document.
	*/
	final boolean isGlossaryMissing()
	{
		return glossaryDocument == null;
	}

	private GlossaryDocument glossaryDocument;

	/**
	 Used to create the glossary document when it is missing.
	*/
	private Document document;

	private Style placeholderStyle;

	private GlossaryDocument getGlossary()
	{
		if (glossaryDocument == null)
		{
			// A resolver built from a glossary has no document, so it cannot create a missing
			// glossary.
			if (document == null)
				throw new IllegalStateException("Please report exception.");

			// Attaches a new empty glossary on first need; later calls reuse the cached reference.
			if (document.getGlossaryDocument() == null)
				document.setGlossaryDocument(new GlossaryDocument());

			glossaryDocument = document.getGlossaryDocument();
		}

		return glossaryDocument;
	}

	/**
	 * One slot per tag type code.
	 */
	private BuildingBlock[] defaultBlocks = new BuildingBlock[slotCount];
	private HashMap<String, BuildingBlock> blocksByName = new HashMap<>();
	/**
	 * Counts registered names and objects until reset clears it.
	 */
	private ObjectCounter registry = new ObjectCounter();

	private static int slotCount = 17;

	private static final String DEFAULT_DOCPART_TEXT = "DefaultPlaceholder_22675703";
	private static final String DEFAULT_DOCPART_DROPDOWN = "DefaultPlaceholder_22675704";
	private static final String DEFAULT_DOCPART_DATE = "DefaultPlaceholder_22675705";
	private static final String DEFAULT_DOCPART_BLOCKS = "DefaultPlaceholder_22675706";

	private static final String CLICK_HERE_TO_ENTER_TEXT = "Click here to enter text.";
	private static final String CHOOSE_AN_ITEM = "Choose an item.";
	private static final String CLICK_HERE_TO_ENTER_A_DATE = "Click here to enter a date.";
	private static final String CHOOSE_A_BUILDING_BLOCK = "Choose a building block.";

	private static final com.drarorel.tika.asp.words.internal.KeywordTable placeholderNames = new com.drarorel.tika.asp.words.internal.KeywordTable(DEFAULT_DOCPART_TEXT, DEFAULT_DOCPART_DROPDOWN, DEFAULT_DOCPART_DATE, DEFAULT_DOCPART_BLOCKS);
}
