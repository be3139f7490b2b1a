package tika.words;

import tika.words.internal.FloatArrayMap;

/**
 * Keeps one composite criterion per list level and checks or applies them all against a ListInfo.
 */
abstract class ListLevelBuilder
{
	/**
	 * Applies the level-specific properties to the given list.
	 *
	 * @param list the list to configure
	 * @throws Exception if applying fails
	 */
    abstract void applyProperties(ListInfo list) throws Exception;

	/**
	 * Returns whether this builder is empty.
	 *
	 * @return true if empty
	 */
    abstract boolean isEmpty();

    /**
     * Removes the properties 230, 235, 240 and 270 from the given collection.
     */
    protected static void removeUnsupported(PropertyCollection2 elementStyles)
    {
        // Drops these four property ids; other properties in the collection are kept.
        elementStyles.remove(230);
        elementStyles.remove(235);
        elementStyles.remove(240);
        elementStyles.remove(270);
    }

	protected ListLevelBuilder(ListTemplateKey listLevel, String numberFormat)
	{
		this.listLevel = listLevel;
		this.numberFormat = numberFormat;

		properties = new FloatArrayMap<CompositeListener2>();
    }
	
	/**
	 * Checks whether this entry's criteria all match the given list's current state.
	 *
	 * @param list the list to check against
	 * @return true if all criteria match
	 */
    final boolean matches(ListInfo list)
    {
		// Every stored criterion must accept its level's state. A builder with no criteria matches
		// any list.
		FloatArrayMap.ValueIterator iterator = properties.entryIterator();
		while (iterator.moveNext())
    	{
			ListLevelState2 entry = list.getLevelState(iterator.getKey());
    		CompositeListener2 criteria;
			if (!(criteria = (CompositeListener2) iterator.getValue()).canProcess(entry))
    			return false;
    	}
		
		return true;
    }
	
	/**
	 * Applies the criteria and properties to the given list.
	 *
	 * @param list the list to modify
	 * @throws Exception if applying fails
	 */
    final void applyTo(ListInfo list) throws Exception
    {
    	ListLevelBuilder self = this;
    	// Counters are updated before the criteria run, so each criterion sees the updated level
    	// state.
    	list.updateCounters(listLevel.getListLevelNumber());

		FloatArrayMap.ValueIterator iterator = properties.entryIterator();
		while (iterator.moveNext())
    	{
			ListLevelState2 entry = list.getLevelState(iterator.getKey());
    		CompositeListener2 criteria;
			(criteria = (CompositeListener2) iterator.getValue()).process(entry);
    	}
		
		// Subclass properties are applied last, after every criterion has processed its level.
		applyProperties(list);
    }
	
	final void setStart(int start)
	{
		ListLevelBuilder self = this;
		// Each call adds another listener to this builder's own level.
		propertiesAt(listLevel.getListLevelNumber()).addListener(new ListIdFilter2(start));
	}
	
	final void setNumberFormat(String numberFormat)
	{
		ListLevelBuilder self = this;
		propertiesAt(listLevel.getListLevelNumber()).addListener(new NumberFormatCriterion(numberFormat));
	}
	
	final void setStyleAt(int level, int style)
	{
		propertiesAt(level).addListener(new NumberStyleCriterion(style));
	}
	
	final void setNumberStyle(int style)
	{
		ListLevelBuilder self = this;
		setStyleAt(listLevel.getListLevelNumber(), style);
	}
	
	final void setSpacingAt(int level, int spacing)
	{
		ListLevelBuilder self = this;
		// Other levels get a LevelMatcher; only this builder's own level gets a
		// ListLevelCriterion.
		if (level != listLevel.getListLevelNumber())
			propertiesAt(level).addListener(new LevelMatcher(spacing));
		else
			propertiesAt(level).addListener(new ListLevelCriterion(spacing));
	}
	
	/**
	 * Sets the spacing for this builder's own list level.
	 *
	 * @param spacing the spacing value
	 */
	final void setSpacing(int spacing)
	{
		ListLevelBuilder self = this;
		setSpacingAt(listLevel.getListLevelNumber(), spacing);
	}
	
	final void setIndent(int indent)
	{
		ListLevelBuilder self = this;
		propertiesAt(listLevel.getListLevelNumber()).addListener(new ListIdFilter(indent));
	}
	
	/**
	 * Returns the list-level key this entry applies to.
	 *
	 * @return the list-level key
	 */
	final ListTemplateKey getListLevel3()
	{
		return listLevel;
	}

	final String getFormat()
	{
		return numberFormat;
	}
	
	/**
	 * Returns or creates the criteria for the given level.
	 *
	 * @param level the list level
	 * @return the criteria for the specified level
	 */
	private CompositeListener2 propertiesAt(int level)
	{
		// Creates the composite once per level, so later setters on the same level add to it.
		if (!properties.containsKey(level))
    	{
    		CompositeListener2 result = new CompositeListener2();
			properties.put(level, result);
    		return result;
    	}
		else
			return properties.get(level);
    }
	
	private ListTemplateKey listLevel;

	private String numberFormat;

	private FloatArrayMap<CompositeListener2> properties;

}
