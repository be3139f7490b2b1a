/*
 * Reads a glossary document part into a GlossaryDocument. runPasses walks the root's children,
 * sending background to ShapeReader and docParts to readDocParts and skipping all others. Each
 * docPart becomes a new BuildingBlock, entered as the current node while its properties and body
 * are read, then left. Every nested loop looks up child names in one KeywordTable whose positions
 * match the case labels, and unmatched children are skipped. The buildingBlock field holds the
 * block being filled and is shared by all property readers.
 */
package tika.words;

import tika.words.internal.Guid;
import tika.words.internal.KeywordTable;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;

/**
 * Reads Glossary segment (word\glossary directory).
 */
final class GlossaryDocumentReader extends DocumentReaderBase
{
	/**
	 * The glossary document is both the owner of new building blocks and the target passed to
	 * beginBody.
	 */
	private GlossaryDocument glossaryDocument;
	/**
	 * Replaced on every docPart; the property readers write into whichever block is current.
	 */
	private BuildingBlock buildingBlock;
	
	GlossaryDocumentReader(
		PartStore partStore,
		PackagePart mainPart,
        GlossaryDocument glossaryDocument,
        LoadOptions loadOptions,
        SaveCompliance saveCompliance,
        StylesReader stylesReader,
        BodyReader tableReader, 
        NumberingParser numberingReader,
        SectionPropsReader sectionPropsReader)
        throws Exception
	{
	    // All readers and options go to the base class unchanged; this subclass adds only
	    // glossary-specific element handling.
	    super(
	        partStore, 
	        mainPart, 
	        glossaryDocument, 
	        loadOptions, 
	        saveCompliance, 
	        stylesReader, 
	        tableReader, 
	        numberingReader, 
	        sectionPropsReader);
	    
        this.glossaryDocument = glossaryDocument;
	}

    /**
     * Always false. We are not inside a frame. 
     * @see DocumentReaderBase#isInFrame()
     */
    @Override
    final boolean isInFrame()
    {
        // Fixed at false for glossary content.
        return false;
    }

	@Override
	protected final void runPasses() throws Exception
    {
		// Each case either reads its child or skips it, so the loop advances through the glossary
		// root.
		while (getElementReader().isAtElement("glossaryDocument"))
        {
            switch (nameTable.lookup(getElementReader().getLocalName()))
            {
	            case 0: // background
	                ShapeReader.readShapeProperties(this);
	                break;
                case 1: // docParts
                    readDocParts();
                    break;
                                               
                default:
                    getElementReader().skipElement();
                    break;                                                    
            }
        }	    
	}

    /**
     * Reads docParts element.
     */
    private void readDocParts() throws Exception
    {
        while (getElementReader().isAtElement("docParts"))
        {
            switch (nameTable.lookup(getElementReader().getLocalName()))
            {
                case 2: // docPart
                    readDocPart();
                    break;
                           
                default:
                    getElementReader().skipElement();
                    break;                                                    
            }
        }
    }

    /**
     * Reads docPart element.
     */
    private void readDocPart() throws Exception
    {
    	// A fresh block is made per docPart and entered, so body content read below attaches to
    	// it.
    	buildingBlock = new BuildingBlock(glossaryDocument);
		enterNode(buildingBlock);
    	
        while (getElementReader().isAtElement("docPart"))
        {
            switch (nameTable.lookup(getElementReader().getLocalName()))
            {
                case 3: // docPartPr
                    readDocPartProperties();
                    break;

                case 4: // docPartBody
                    // Body content is read through the base class into the entered block, with a
                    // section body ensured.
                    beginBody(glossaryDocument);
            		ensureSectionBody();
                    break;

                default:
                    getElementReader().skipElement();
                    break;                                                    
            }
        }
        
        // Leaves the node entered at the start of this method, so the next docPart starts at the
        // same level.
        leaveNode(32);
    }

    /**
     * Reads docPartPr element.
     */
    private void readDocPartProperties()
    {
        while (getElementReader().isAtElement("docPartPr"))
        {
            switch (nameTable.lookup(getElementReader().getLocalName()))
            {
                case 5: // behaviors                         
                    readBehaviors();
                    break;                
                case 6: // category
                    readCategory();
                    break;
                case 7: // description
                    // description, guid and style each come from the val attribute, with null
                    // passed as the default when it is absent.
                    buildingBlock.setDescription(getElementReader().getAttributeValue("val", null));
                    break;
                case 8: // guid
                    buildingBlock.setGuidKey(new Guid(getElementReader().getAttributeValue("val", null)));
                    break;
                case 9: // name
                    // name and types carry data in attributes, so they have their own readers
                    // instead of a val lookup.
                    readName();
                    break;
                case 10: // style
                    buildingBlock.setStyle(getElementReader().getAttributeValue("val", null));
                    break;
                case 11: // types
                    readTypes();
                    break;
                
                default:
                    getElementReader().skipElement();
                    break;                                                    
            }
        }        
    }

    /**
     * Reads behaviors element.
     */
    private void readBehaviors()
    {
        while (getElementReader().isAtElement("behaviors"))
        {
            switch (nameTable.lookup(getElementReader().getLocalName()))
            {
                case 12: // behavior
                    // Each behavior child is parsed from its val attribute and passed to
                    // setBehavior.
                    buildingBlock.setBehavior(DateParser.parseBehavior(getElementReader().getAttributeValue("val", null)));
                    break;
                default:
                    getElementReader().skipElement();
                    break;                                                    
            }
        }        
    }
    
    /**
     * Reads category element.
     */
    private void readCategory()
    {
        while (getElementReader().isAtElement("category"))
        {
            switch (nameTable.lookup(getElementReader().getLocalName()))
            {
                // Index 9 is reused here because category's name child shares the "name" keyword
                // with docPartPr's.
                case 9: // name
                    buildingBlock.setCategoryValidated(getElementReader().getAttributeValue("val", null));
                    break;
                case 13: // gallery
                    buildingBlock.setGallery(DateParser.parseGallery(getElementReader().getAttributeValue("val", null))); 
                    break;                
                default:
                    getElementReader().skipElement();
                    break;                                                    
            }
        }
    }
    
    /**
     * Reads name element.
     */
    private void readName()
    {
    	  // Only decorated and val are used; any other attribute is passed over without a warning.
    	  while (getElementReader().moveToNextAttribute())
          {
    		  String name = getElementReader().getLocalName();
              switch (nameTable.lookup(name))
              {
                  case 14: // decorated
                      buildingBlock.setFlagged(getElementReader().getBooleanValue());
                      break;
                  case 15: // val
                      buildingBlock.setNameValidated(getElementReader().getValue());
                      break;
              }
          }
    }

    /**
     * Reads types element.
     */
    private void readTypes()
    {
        // The all attribute is read before the type children, because it decides the result after
        // them.
        boolean allFlagSet = false;

        while (getElementReader().moveToNextAttribute())
        {
        	String name = getElementReader().getLocalName();
            switch (nameTable.lookup(name))
            {
                case 16: // all
                    allFlagSet = getElementReader().getBooleanValue();
                    break;
            }
        }

        while (getElementReader().isAtElement("types"))
        {
            switch (nameTable.lookup(getElementReader().getLocalName()))
            {
                case 17: // type
                    buildingBlock.setType(DateParser.parseType(getElementReader().getAttributeValue("val", null)));
                    break;
                default:
                    getElementReader().skipElement();
                    break;                                                    
            }
        }
        
        // When all is true, type 7 replaces any value set by type children. For example, types
        // all="1" containing a single type child still ends as 7.
        if (allFlagSet)
            buildingBlock.setType(7);
    }

    
    /**
     * Positions 0 to 17 follow this order and every case label depends on it, so inserting a
     * keyword shifts all the later indices.
     */
    private static final KeywordTable nameTable = new KeywordTable(
		"background",
		"docParts",
		"docPart",
		"docPartPr",
		"docPartBody",
		"behaviors",
		"category",
		"description",
		"guid",
		"name",
		"style",
		"types",
		"behavior",
		"gallery",
		"decorated",
		"val",
		"all",
		"type");
}
