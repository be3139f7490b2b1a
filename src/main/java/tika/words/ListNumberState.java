/*
 * Computes the text of automatic-numbering fields as paragraphs and field nodes are visited in
 * document order, storing each result on the document by its field start. The caller selects a
 * template with setListTemplate, then calls startParagraph per paragraph and onFieldStart,
 * onFieldSeparator and onFieldEnd for its field nodes. Auto-number fields count paragraphs per
 * outline level in levelCounts. List-number fields advance counters held by the current template
 * and remember, per list, the level last used in the paragraph.
 */
package tika.words;

import java.util.HashMap;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.SparseArray;
import tika.words.internal.StringUtil;

final class ListNumberState
{
	private ListCounterRegistry currentTemplate;
	private ListStateHolder listState;
	
	private boolean mainDocument;
	private boolean countedThisParagraph;
	private int fieldDepth;
	
	private int paragraphLevel = -1;
	private Node lastFieldEnd;
	private List currentList;
	
	/**
	 * Maps a list id to the shared marker for the level last used with that list in this
	 * paragraph.
	 */
	private SparseArray<Object> levelMarkers = new SparseArray<Object>();
	// One marker object per list level; the marker's index is the level
	private static Object[] levelObjects = new Object[9]; 
	 
	static
	{
		for (int i = 0; i < levelObjects.length; i++)
			levelObjects[i] = new Object();
	}

	private ExtensionList<List> namedLists;
	private HashMap<ListCounterRegistry, ListStateHolder> templateStates 
		= new HashMap<ListCounterRegistry, ListStateHolder>();
	
	private HashMap<ListKey, List> listResults;
	/**
	 * Created by the first counted main-document paragraph; slot L+1 holds the running count for
	 * outline level L.
	 */
	private int[] levelCounts;
	/**
	 * Level of the last main-document paragraph in which an auto-number field counted, or -1; the
	 * fallback for paragraphs without a level.
	 */
	private int savedLevel = -1;

	private boolean contentSeen;
	private ListDefinition listCache;
	private Document document;
	
	ListNumberState(Document doc)
	{
		this.document = doc;
		this.document.clearFieldStartMap();
	}
	
	/**
	 * setListTemplate must have been called first, as listState is used here. advanceParagraph
	 * runs before the flags are reset because it reads the previous paragraph's mainDocument and
	 * counted flags.
	 */
	final void startParagraph(Paragraph paragraph, boolean inList, boolean mainDocument)
	{
		advanceParagraph(paragraph);
		this.mainDocument = mainDocument;
		countedThisParagraph = false;
		contentSeen = false;
		lastFieldEnd = null;
		currentList = null;

		resetNumbering();
		if (inList)
		{
			currentList = paragraph.getListFormat().getCurrentList();
			listState.setList(currentList);
			if (currentList != null)
				setLevelMarker(currentList, paragraph.getListFormat().getCurrentLevel() + 1);
		}
	}
	
	final void setListTemplate(ListCounterRegistry template)
	{
		selectListState(template);
	}
	
	private void advanceParagraph(Paragraph paragraph)
	{
		if (paragraphLevel != -1)
		{
			listState.setLevel(paragraphLevel);
			if (mainDocument && countedThisParagraph)
				savedLevel = paragraphLevel;
		}
		
		paragraphLevel = getParagraphLevel(paragraph);
	}

	private static int getParagraphLevel(Paragraph paragraph)
	{
		Style headingStyle; 
		// A heading style, found through base styles, gives its heading level minus one, so
		// heading level 1 yields 0; otherwise the outline level is used unless it is 9.
		if ((headingStyle = getHeadingStyle(paragraph.fetchStyle(1))) != null)
			return headingStyle.getHeadingLevel() - 1;
		
		int outlineLevel;
		if ((outlineLevel = (Integer) paragraph.fetchParaAttr(1280, 1)) != 9)
			return outlineLevel;
				
		return -1;
	}

	private void selectListState(ListCounterRegistry template)
	{
		if (currentTemplate == template)
			return;
    
		listState = CollectionUtil.getOrNull(templateStates, template);
		if (listState == null)
		{
			listState = new ListNumberState.ListStateHolder();
			templateStates.put(template, listState);
		}
		currentTemplate = template;
	}
  
	private void resetNumbering()
	{
		if (levelMarkers.getCount() != 0)
			levelMarkers.clear();
	}

	private void setLevelMarker(List list, int level)
	{
		int ind = Math.min(level, levelObjects.length - 1);
		levelMarkers.set(list.getListId(), levelObjects[ind]);
	}
  
	private int findLevelIndex(List list)
	{
		Object temp;
		if ((temp = levelMarkers.get(list.getListId())) == null)
			return -1;
    
		return ArrayUtil2.indexOf(levelObjects, temp, 0, levelObjects.length);
	}
  
	final void onFieldStart(FieldStart fieldStart) throws Exception
	{
		if (fieldStart.isDeleteRevision())
			return;

		// Every live field start raises the depth, but only one opened at depth 0 gets a result,
		// so numbering fields nested in another field's code are skipped.
		if ((fieldDepth++ == 0) && AutoNumHelper.isNumberingField(fieldStart.getFieldType()))
			document.setAutoNumberResult(fieldStart, buildFieldResult(fieldStart));
	}

	private FieldResult buildFieldResult(FieldStart fieldStart) throws Exception
	{
		switch (fieldStart.getFieldType())
		{
			case 52:
			case 53:
			case 54:
				bumpLevelCounts();
		}

		switch (fieldStart.getFieldType())
		{
			case 52:
				return buildAutoNumber(2, '.', true, 0);

			case 53:
			{
				FieldAutoNumLgl legal = (FieldAutoNumLgl)fieldStart.getField();
				int format = legal.getFormat().getGeneralFormats().get(0);
				return buildAutoNumber(3, AutoNumHelper.getSeparatorChar(legal.getSeparatorCharacter()), !legal.getRemoveTrailingPeriod(), format);
			}
			case 54:
			{
				FieldAutoNum autoNum = (FieldAutoNum)fieldStart.getField();
				int format = autoNum.getFormat().getGeneralFormats().get(0);
				return buildAutoNumber(1, AutoNumHelper.getSeparatorChar(autoNum.getSeparatorCharacter()), true, format);
			}
			case 90:
				return buildListNumber((FieldListNum)fieldStart.getField());
		}

		throw new IllegalStateException();
	}

	private void bumpLevelCounts()
	{
		// Counts a paragraph at most once however many auto-number fields it holds; the flag is
		// set even outside the main document.
		if (countedThisParagraph)
			return;
    
		countedThisParagraph = true;
		if (!mainDocument)
			return;
    
		if (levelCounts == null)
			levelCounts = new int[10];
    
		// Slot 0 holds the count for paragraphs without a level
		levelCounts[(this.paragraphLevel + 1)] += 1;
		// A leveled paragraph resets the unleveled count and all deeper levels: level 1 increments
		// slot 2, then clears slot 0 and slots 3 to 9.
		if (paragraphLevel != -1)
		{
			levelCounts[0] = 0;
			for (int i = paragraphLevel + 1; i < 9; i++)
				levelCounts[(i + 1)] = 0;
		}
	}
	
	private FieldResult buildAutoNumber(int listType, char separator, boolean addPeriod, int format)
	{
		if (!mainDocument)
			return buildErrorResult("Main Document Only.");
    
		List list = getNumberedList(listType, separator, addPeriod, format);
		ListCounterState listState;
		return buildListResult(listState = buildListInfo(list));
	}

	private List getNumberedList(int listType, char separator, boolean addPeriod, int format)
	{
		if ((listType == 2) && (paragraphLevel == -1))
			listType = 1;

		int numStyle;
		if ((numStyle = NumberFormats2.mapCode(format)) == 255)
			numStyle = 0;
    
		ListKey key = new ListKey(listType, separator, addPeriod, numStyle);
		List list = null;
		if (listResults != null)
			list = CollectionUtil.getOrNull(listResults, key);
		if (list != null)
			return list;
    
		list = NodeUtils.createAutoNumberList(document, listCache, listType, separator, addPeriod, numStyle);
		listCache = list.getDefinition();
		if (listResults == null)
			listResults = new HashMap<ListKey, List>();
    
		listResults.put(key, list);
		return list;
	}

	private ListCounterState buildListInfo(List list)
	{
		int listLevelCount = list.getListLevels().getCount();
		// Example: paragraphLevel 2 with levelCounts [0,3,1,4,...] gives start 2 and number
		// [3,1,4,0,...]; the current slot takes this paragraph's count, lower slots the enclosing
		// levels' counts.
		int start = getStartLevel(savedLevel);
		int num2 = Math.min(start, 8);
		int[] number = new int[9];
    
		number[num2] = levelCounts[(paragraphLevel + 1)];
		for (int j = 0; j < num2; j++)
			number[j] = levelCounts[(j + 1)];

		return new ListCounterState(list, num2, number);
	}

	private int getStartLevel(int saved)
	{
		// An unleveled paragraph sits one below the saved level, so saved 0 gives 1; with neither
		// level, 0.
		if (paragraphLevel != -1)
			return paragraphLevel;
    
		if (saved != -1)
			return saved + 1;
    
		return 0;
	}

	private FieldResult buildErrorResult(String errorMessage)
	{
		PropertyCollection2 properties = new PropertyCollection2();
		properties.setAttr(60, FieldCodes.EMPTY_VALUE);
		if (document.getFieldOptions().isBidiTextSupportedOnUpdate())
			properties.setBidiAttr(FieldCodes.EMPTY_VALUE);

		return new FieldResult(errorMessage, properties);
	}

	private static FieldResult buildListResult(ListCounterState listState)
	{
		String result = ListLabelBuilder.buildLabel(listState, null);
    
		PropertyCollection2 textProperties = null;
		ListLevel listLevel;
		// Only number style 23 gives the result formatting, copied from the level's run properties
		// through the label filter; otherwise it stays null.
		if ((listLevel = listState.getListLevel()).getNumberStyle() == 23)
		{
			textProperties = new PropertyCollection2();
			listLevel.getRunProps().copyFilteredTo(textProperties, PropertyCollection2.LABEL_FILTER);
		}

		return new FieldResult(result, textProperties, listState);
	}

	private FieldResult buildListNumber(FieldListNum fieldListNum) throws Exception
	{
		// contentSeen must be settled before resolveListInfo reads it, and the field end is
		// recorded afterwards so the next list-number field's backward scan stops there.
		checkPreviousContent(fieldListNum.getStart());
    
		List list = getListByName(fieldListNum.getListName());
		ListCounterState listInfo = resolveListInfo(fieldListNum, list);
		setFieldEndList(fieldListNum.getEnd(), list);
    
		return buildListResult(listInfo);
	}
  
	private void checkPreviousContent(FieldStart fieldStart)
	{
		if (contentSeen)
			return;

		// Scans back to the previous list-number field's end, or past the first sibling when none
		// is recorded in this paragraph.
		for (Node current = fieldStart.getPreviousSibling(); current != lastFieldEnd; current = current.getPreviousSibling())
			if (isContentNode(current))
			{
				contentSeen = true;
				return;
			}
	}

	private static boolean isContentNode(Node node)
	{
		switch (node.getNodeType())
		{
			case 21:
				if (!StringUtil.isBlank(node.getText()))
					return true;
				return false;

			case 9:
			case 10:
				return false;
		}
		return true;
	}
	
	private List getListByName(String listName)
	{
		if (StringUtil.isNotEmpty(listName))
			return getNamedList(listName);
    
		if (currentList != null)
			return currentList;
    
		List list; 
		if ((list = listState.getList()) != null)
			return list;
    
		return getNamedList("NumberDefault");
	}
  
	private List getNamedList(String listName)
	{
		StringUtil.isNotEmpty(listName);
    
		List list = null;
		
		if (namedLists != null)
			list = namedLists.get(listName);
    
		if (list != null)
			return list;
    
		int defaultType; 
		// The three default names create a fresh list; other names are looked up in the document,
		// with unknown ones falling back to NumberDefault. The result is cached under the
		// requested name.
		if ((defaultType = getDefaultListType(listName)) == 0)
		{
			if (document.getLists().findByName(listName) != null)
				list = document.getLists().findByName(listName);
			else
				list = getNamedList("NumberDefault");
		}
		else
		{
			list = NodeUtils.createDefaultList(document, listCache, defaultType);
			listCache = list.getDefinition();
		}

		if (namedLists == null)
			namedLists = new ExtensionList<List>(false);

		namedLists.set(listName, list);
		return list;
	}

	private static int getDefaultListType(String listName)
	{
		if (StringUtil.areEqual(listName, "NumberDefault"))
			return 1;
		if (StringUtil.areEqual(listName, "OutlineDefault"))
			return 2;
		if (StringUtil.areEqual(listName, "LegalDefault"))
			return 3;
		return 0;
	}

	private ListCounterState resolveListInfo(FieldListNum fieldListNum, List list) throws Exception
	{
		ListCounterState listInfo = currentTemplate.getOrCreate(list);
		boolean startNewLevel = false;
    
		int prevLevel;
		if ((prevLevel = findLevelIndex(list)) == -1)
			startNewLevel = true;
    
		int currentLevel;
		// A negative index means the field gives no level: reuse this paragraph's marker level;
		// with no marker, an id -1 list that is named, or used when the holder has no list,
		// derives it from the holder's level as auto numbers do; otherwise the restart level.
		if ((currentLevel = fieldListNum.getListLevelIndex()) < 0)
		{
			if (!startNewLevel)
				currentLevel = prevLevel;
			else if ((list.getListId() == -1) && (fieldListNum.hasListName() || (this.listState.getList() == null)))
				currentLevel = getStartLevel(this.listState.getLevel());
			else
				currentLevel = listInfo.getRestartLevel();
		}
    
		// Before content the marker is stored one level deeper, so a later field in the paragraph
		// nests; after content, a list new to the paragraph keeps the level itself.
		if ((!contentSeen) || (startNewLevel))
			setLevelMarker(list, contentSeen ? currentLevel : currentLevel + 1);
    
		listInfo.advance(list, currentLevel, !contentSeen);
		
		int num;
		if ((num = fieldListNum.getStartingNumberValue()) >= 0)
			listInfo.setCurrentNumber(num);
    
		return listInfo;
	}
  
	private void setFieldEndList(FieldEnd fieldEnd, List list)
	{
		lastFieldEnd = fieldEnd;
    
		// Before content, the field's list replaces the paragraph's list and the holder's; after
		// content it only fills an empty paragraph list.
		if ((!contentSeen) || (currentList == null))
			currentList = list;
    
		if (!contentSeen)
			listState.setList(list);
	}
  
  final void onFieldSeparator(FieldSeparator fieldSeparator)
  {
    if (fieldSeparator.isDeleteRevision())
      return;
    
    decrementFieldDepth();
  }
  
  private void decrementFieldDepth()
  {
    fieldDepth--;
  }
  
  final void onFieldEnd(FieldEnd fieldEnd)
  {
    if (fieldEnd.isDeleteRevision())
      return;
    
    // When the field has a separator, the separator already lowered the depth, so it is not
    // lowered twice.
    if (!fieldEnd.hasSeparator())
      decrementFieldDepth();
  }

	private static Style getHeadingStyle(Style style)
	{
		while (!style.isHeading())
		{
			if ((style = style.getBaseStyle()) == null)
				return null;
		}
		return style;
	}

	static final class ListStateHolder
	{
		private List list;
		private int level = -1;
		
		final List getList()
		{
			return list;
		}
		
		final void setList(List list)
		{
			this.list = list;
		}
		
		final int getLevel()
		{
			return level;
		}
		
		final void setLevel(int level)
		{
			this.level = level;
    }
  }
  
  private static class ListKey
  {
    private int type;
   
    private char separator;
    
    private boolean withPeriod;
    
    private int numberFormat;

    ListKey(int type, char separator, boolean withPeriod,
        int numberFormat)
    {
      this.type = type;
      this.separator = separator;
      this.withPeriod = withPeriod;
      this.numberFormat = numberFormat;
    }
    
    private boolean isSameKey(ListKey key)
    {
      if (CollectionUtil.referenceEquals(key, null))
        return false;
      if (CollectionUtil.referenceEquals(key, this))
        return true;
      
      if ((key.type == this.type) && 
          (key.separator == this.separator) && 
          (key.withPeriod == this.withPeriod) && 
          (key.numberFormat == this.numberFormat))
        return true;
      
      return false;
    }
    
    @Override
    public boolean equals(Object obj)
    {
      return isSameKey(CollectionUtil.safeCast(obj, ListKey.class));
    }
    
    @Override
    public int hashCode()
    {
      // numberFormat is left out, which keeps the hash consistent with equals; keys differing only
      // by format share a hash but stay unequal.
      return (this.type << 17) | (CollectionUtil.toInt(this.withPeriod) << 16) | this.separator;
    }
  }

}
