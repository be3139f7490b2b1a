/*
 * Parses a field code into its type word, its positional arguments and its switches, and edits
 * them in place. Each argument or option is kept as a FieldResult2, and each switch as a
 * NamedFieldSpec with its source range. A FieldResultReader supplies the tokens, and parse sorts
 * them; a switch of type 2 takes the next token as its option. Arguments and switches also sit
 * together in allItems in parse order, and the replace helpers keep all three lists holding the
 * same objects. Each setter first runs update, whose FieldUpdater rebases the stored ranges, then
 * changes the field through NodeUtils, then calls refresh to parse again.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collection;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FieldValueCell;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class FieldCodeInfo
	implements SwitchedField, FieldValueSource
{
	/**
	 * Last parse error message; a later error overwrites an earlier one, and null means none was
	 * found.
	 */
	private String error;
	private String fieldType;
	private Field field;
	/**
	 * Gives the type of names that are not format switches; when null, every such name gets type 0
	 * and parse drops it.
	 */
	private SwitchedField switchResolver;
	/**
	 * Argument count for the field type; parse passes true to scanTop while the parsed count
	 * equals it and no switch name is pending.
	 */
	private int expectedArgs;
	private boolean keepWhitespace;
	private ArrayList<FieldResult2> arguments;
	private ArrayList<NamedFieldSpec> switches;
	/**
	 * Arguments and switch specs in parse order. FieldUpdater addresses items by their index here,
	 * and each entry must also be in arguments or switches for replaceSpec and replaceResult to
	 * find it.
	 */
	private ArrayList<Object> allItems;
	private int localeId;
	private int localeIdBi;
	private boolean bidi;
	private int formatIndex;
	private Inline inline;
	private boolean initialized;
	
	FieldCodeInfo(String code, SwitchedField switchResolver)
	{
		this.arguments = new ArrayList<FieldResult2>();
		this.switches = new ArrayList<NamedFieldSpec>();
		this.allItems = new ArrayList<Object>();
		
		this.switchResolver = switchResolver;
		// This constructor has no Field, so the count and the whitespace rule come from the code
		// text, and field stays null.
		this.expectedArgs = FieldTypes.getArgumentCountForCode(code);
		this.keepWhitespace = FieldTypes.keepsWhitespaceForCode(code);
				
		FieldResultReader reader = new FieldResultReader(code, this);

		try
		{
			this.parse(reader);
		}
		finally
		{
			// The reader is disposed even when parse throws.
			reader.dispose();
		}

		// Only this fixed locale is set here. localeIdBi, bidi and formatIndex keep their defaults
		// and inline stays null, so the locale and bidi setters do nothing on an instance built
		// from a string.
		this.localeId = 1024;		
	}
	
	FieldCodeInfo(Field field)
	{
		this.arguments = new ArrayList<FieldResult2>();
		this.switches = new ArrayList<NamedFieldSpec>();
		this.allItems = new ArrayList<Object>();
		
		this.field = field;
		this.switchResolver = CollectionUtil.safeCast(field, SwitchedField.class);
		this.expectedArgs = FieldTypes.getArgumentCountForType(field.getType());
		this.keepWhitespace = FieldTypes.keepsWhitespaceForType(field.getType());

		// Parses the field's current code and copies the reader's offset, bidi and inline values
		// into the fields.
		this.refresh();
		this.initialized = true;
	}
	
	private void refresh()
	{
		// Cleared first because refresh runs again after every edit and parse only appends.
		this.arguments.clear();
		this.switches.clear();
		this.allItems.clear();

		FieldResultReader reader = new FieldResultReader(this.field, this);

		try
		{
			this.parse(reader);

			this.localeId = reader.getStartOffset();
			this.formatIndex = reader.getEndOffset();
			this.localeIdBi = reader.getLengthOffset();
			this.bidi = reader.getBidi();
			this.inline = reader.getInline();
		}
		finally
		{
			reader.dispose();
		}
	}
	
	private void parse(FieldResultReader reader)
	{
		// The first token read after scanNested is the field type word.
		reader.scanNested(this.keepWhitespace);
		
		this.fieldType = reader.getText4();

		// A switch name waiting for a possible option token, together with its range; null while
		// none is pending.
		String switchName = null;
		FieldRange switchRange = null;
		
		// Once the argument count is reached and no switch waits for an option, scanTop gets true.
		while (reader.scanTop(this.hasExpectedArgs() && switchName == null))
		{
			// Tokens in this branch can only name a switch. A switch still pending has received no
			// option, so it is stored with null options, which is an error for a format switch.
			if (reader.isInResult())
			{
				if (switchName != null)
				{
					if (FieldTypes.isFormatSwitch(switchName))
					{
						this.error = "Error! Switch argument not specified.";
					}
					
					this.addSwitch(switchRange, switchName, null);
					switchName = null;
					switchRange = null;
				}
				
				// A nonzero type marks the token as a switch name; a token of type 0 here is
				// skipped without being stored.
				if (this.getSwitchType(reader.getText4()) != 0)
				{
					switchName = reader.getText4();
					switchRange = reader.getCharFormat();
					
					if (!FieldTypes.isPictureSwitch(switchName))
						continue;
					
					// The error is only recorded: parsing goes on, and this picture switch is
					// still stored when it is closed. The check sees only switches already added,
					// not a pending one.
					if (this.hasPictureSwitch())
					{
						this.error = "Error! Too many picture switches defined.";
						continue;
					}
					
					if (this.hasFormatSwitch())
					{
						this.error = "Error! Picture switch must be first formatting switch.";
					}
					
					continue;
				}
				
				continue;
			}
			
			// A token is an option only if the pending switch has type 2. Example: with a pending
			// switch of type 1, the token closes that switch with null options and itself becomes
			// an argument.
			boolean isArgument = !(switchName != null && this.getSwitchType(switchName) == 2);
			FieldResult2 result = new FieldResult2(this.field, reader.getText4(), reader.getResultType(), reader.getCharFormat(), reader.getParaFormat());
			
			if (isArgument)
			{
				if (switchName != null)
				{
					this.addSwitch(switchRange, switchName, null);
					switchName = null;
					switchRange = null;
				}
				
				this.addArgument(result);
			}
			else
			{
				this.addSwitch(switchRange, switchName, result);
				switchName = null;
				switchRange = null;
			}
			
			// Every stored token result, whether argument or option, is registered with the
			// field's result tracker when there is one.
			if (this.field != null && this.field.hasResultTracker())
			{
				this.field.getResultTracker().register(result);
			}
		}
		
		// A switch name at the very end has no option token left.
		if (switchName != null)
		{
			this.addSwitch(switchRange, switchName, null);
		}
	}
	
	/**
	 * Only switches already stored are checked; a pending name is not.
	 */
	private boolean hasFormatSwitch()
	{
		Iterable<NamedFieldSpec> items = this.switches;
		
		for (NamedFieldSpec item : items)
		{
			NamedFieldSpec si;
			
			if (FieldTypes.isFormatSwitch((si = item).getName()))
				return true;
		}
		
		return false;
	}
	
	private boolean hasPictureSwitch()
	{
		Iterable<NamedFieldSpec> items = this.switches;
		
		for (NamedFieldSpec item : items)
		{
			NamedFieldSpec si;
			
			if (FieldTypes.isPictureSwitch((si = item).getName()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Each spec goes into both switches and allItems, keeping allItems in parse order.
	 */
	private void addSwitch(FieldRange range, String name, FieldResult2 options)
	{
		NamedFieldSpec spec = new NamedFieldSpec(range, name, options);
		CollectionUtil.addItem((ArrayList<NamedFieldSpec>)this.switches, spec);
		CollectionUtil.addItem((ArrayList<Object>)this.allItems, spec);
	}
	
	private void addArgument(FieldResult2 result)
	{
		CollectionUtil.addItem((ArrayList<FieldResult2>)this.arguments, result);
		CollectionUtil.addItem((ArrayList<Object>)this.allItems, result);
	}
	
	/**
	 * Finds the typed-list slot through the object now at allItemIndex and puts the same new spec
	 * in both lists. If that object is not in switches, indexOf gives -1 and set throws
	 * IndexOutOfBoundsException.
	 */
	private void replaceSpec(int allItemIndex, NamedFieldSpec spec)
	{
		int index = this.switches.indexOf((NamedFieldSpec)this.allItems.get(allItemIndex));
		this.switches.set(index, spec);
		this.allItems.set(allItemIndex, spec);
	}

	/**
	 * Same as replaceSpec, for arguments.
	 */
	private void replaceResult(int allItemIndex, FieldResult2 result)
	{
		int index = this.arguments.indexOf((FieldResult2)this.allItems.get(allItemIndex));
		this.arguments.set(index, result);
		this.allItems.set(allItemIndex, result);
	}

	/**
	 * True for a switch present with or without an option value.
	 */
	@Override
	public final boolean isKnown(String switchName)
	{
		if (this.findLastSwitch(switchName) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * With repeated switches the last one wins. Null results when the name is absent, and also
	 * when the last match holds null options, so use isKnown to tell these apart.
	 */
	final FieldResult2 findSwitch(String switchName)
	{
		NamedFieldSpec spec = null;
		
		if ((spec = this.findLastSwitch(switchName)) != null)
			return spec.getOptions();
		else
			return null;		
	}

	/**
	 * Collects the options of every match in parse order, skipping matches that have no options.
	 */
	private Iterable<FieldResult2> findAllSwitches(String switchName)
	{
		ArrayList<FieldResult2> list = new ArrayList<FieldResult2>();
		Iterable<NamedFieldSpec> items = this.switches;
		
		for (NamedFieldSpec item : items)
		{
			NamedFieldSpec si;
			
			if (StringUtil.areEqual((si = item).getName(), switchName) && si.hasOptions())
				CollectionUtil.addItem(list, si.getOptions());
		}
		
		return list;
	}
	
	final FieldRange getSwitchRange(String switchName)
	{
		return this.rangeOf(this.findSwitch(switchName));
	}
	
	/**
	 * Example: for an absent switch, the result is "" with convertSpecialCharacters true and null
	 * with false. The flag is not passed on to getFormattedText, which always gets true.
	 */
	final String getSwitchValue(String switchName, boolean convertSpecialCharacters)
	{
		FieldResult2 result;
		String value;
		
		if ((result = this.findSwitch(switchName)) != null)
			value = ((FieldResult2)result).getFormattedText(true);
		else
			value = null;
		
		if (value != null)
			return value;
		else if (convertSpecialCharacters)
			return "";
		else
			return null;		
	}

	final Text2 getSwitchValueObject(String switchName)
	{
		return this.getSwitchValueItem(switchName, false);
	}

	/**
	 * Unlike getSwitchValue, this ignores convertSpecialCharacters and gives null for an absent
	 * switch.
	 */
	private Text2 getSwitchValueItem(String switchName, boolean convertSpecialCharacters)
	{
		FieldResult2 result;
		Text2 item;
		
		if ((result = this.findSwitch(switchName)) != null)
			item = ((FieldResult2)result).getFormattedValue(true); 
		else
			item = null;
		
		if (item != null)
			return item;
		else
			return null;				
	}
	
	/**
	 * Null formatted texts are left out, so the list can be shorter than the number of matches.
	 */
	final Iterable<String> getAllSwitchValues(String switchName)
	{
		ArrayList<String> list = new ArrayList<String>();
		Iterable<FieldResult2> results = this.findAllSwitches(switchName);
		
		for (FieldResult2 item : results)
		{
			FieldResult2 ri;
			String value;
			
			if ((value = (ri = item).getFormattedText(true)) != null)
				CollectionUtil.addItem(list, value);			
		}
		
		return list;
	}
	
	/**
	 * Throws IllegalStateException when no switch of that name exists; otherwise parses the text
	 * of the last match.
	 */
	final FieldValueCell getSwitchAsCell(String switchName)
	{
		if (!this.isKnown(switchName))
			throw new IllegalStateException();
		
		return NumberParser.parseCell(this.getSwitchValue(switchName, false));
	}
	
	/**
	 * Returns -1 both when the switch is absent and when its text does not parse; for example,
	 * text "abc" gives NaN and so -1. A stored value of -1 looks the same.
	 */
	final double getSwitchAsDouble(String switchName)
	{
		if (!this.isKnown(switchName))
			return -1.0D;
		
		double value = NumberParser.parseDoubleOrNaN(this.getSwitchValue(switchName, false));
		
		if (!Double.isNaN(value))
			return value;
		else	
			return -1.0D;
	}
	
	/**
	 * Valid indexes run from 0 to arguments.size() - 1.
	 */
	final boolean hasArgument(int argumentIndex)
	{
		if (argumentIndex < 0 || argumentIndex >= this.arguments.size())
			return false;
		else
			return true;
	}
	
	final FieldResult2 getArgument(int argumentIndex)
	{
		if (this.hasArgument(argumentIndex))
			return this.arguments.get(argumentIndex);
		else
			return null;
	}
	
	/**
	 * Returns the first switch in parse order, or null when none were parsed.
	 */
	final NamedFieldSpec getFirstSwitch(int argumentIndex)
	{
		NamedFieldSpec spec;
		
		if (0 < this.switches.size())
			spec = this.switches.get(0);
		else
			spec = null;
		
		return spec;
	}
	
	final FieldRange getArgumentRange(int argumentIndex)
	{
		return this.rangeOf(this.getArgument(argumentIndex));
	}

	/**
	 * With no result, builds an empty range that starts and ends at one new Run of the field's
	 * document, so field must be set.
	 */
	private FieldRange rangeOf(FieldResult2 result)
	{	
		if (result != null)
			return result.getSourceRange();
		else
		{
			Run run = new Run(this.field.getStart().getDocument());
			return new FieldRange(run, true, run, false);
		}
	}
	
	/**
	 * update runs first so the stored ranges are current before NodeUtils edits the nodes. refresh
	 * reparses after the edit so arguments match the field.
	 */
	final void setArgument(int index, String value)
		throws Exception
	{
		this.update();

		// True when the index is one past the last expected argument, for example index 2 for a
		// type expecting two.
		boolean isInlineArgument = FieldTypes.getArgumentCountForType(this.field.getType()) == index;
		FieldResult2 result;
		
		if ((result = this.getArgument(index)) != null)
		{
			// A null value removes only the last argument; a null for an earlier argument is
			// passed to setResultText.
			if (value == null && index == this.arguments.size() - 1)
				NodeUtils.removeResult(result);
			else
				NodeUtils.setResultText(this, result, value, isInlineArgument);

			this.refresh();			
		}
		else if (value != null)
		{
			// Pads up to the index: with one argument and index 2, the array has two slots, the
			// first left null and the second holding value. A null value for a missing argument
			// changes nothing.
			String[] arguments = new String[index - this.arguments.size() + 1];
			arguments[arguments.length - 1] = value;
			NodeUtils.insertArguments(this, arguments, isInlineArgument);

			this.refresh();			
		}
	}

	/**
	 * Turning a switch on when any match exists returns at once without refresh. Turning it off
	 * removes every match. Turning on an absent switch inserts it without a value.
	 */
	final void setSwitch(String switchName, boolean value)
		throws Exception
	{
		this.update();
		boolean changed = false;
		Iterable<NamedFieldSpec> items = this.switches;
		
		for (NamedFieldSpec item : items)
		{
			NamedFieldSpec spec;
			
			if (!StringUtil.areEqual(switchName, (spec = item).getName()))
				continue;
			
			if (value)
				return;
			else
			{
				NodeUtils.removeSwitch(spec);
				changed = true;
			}
		}
				
		if (changed)
		{
			this.refresh();
		}
		else if (value)
		{
			NodeUtils.insertSwitch(this, switchName, null);
			this.refresh();			
		}
	}
	
	private void setIntSwitch(String switchName, int value)
		throws Exception
	{
		this.setSwitchAt(switchName, Integer.toString(value), -1);
	}
	
	private void setDoubleSwitch(String switchName, double value)
		throws Exception
	{
		this.setSwitchAt(switchName, NumberParser.formatDouble(value), -1);
	}
	
	final void setSwitchValue(String switchName, String value)
		throws Exception
	{
		this.setSwitchAt(switchName, value, -1);
	}
	
	final void setIntSwitchValue(String switchName, String value)
		throws Exception
	{
		this.setIntSwitch(switchName, NumberParser.parseInt(value));
	}
	
	final void setDoubleSwitchValue(String switchName, String value)
		throws Exception
	{
		this.setDoubleSwitch(switchName, NumberParser.parseDouble(value));
	}
	
	final void setIndexedSwitch(String switchName, String value, int switchIndex)
		throws Exception
	{
		this.setSwitchAt(switchName, value, switchIndex);
	}
	
	/**
	 * An index of -1 edits every match. Otherwise index counts matches only: index 1 skips the
	 * first match, edits the second, then stops.
	 */
	private void setSwitchAt(String switchName, String value, int index)
		throws Exception
	{
		this.update();

		boolean hasIndex = index != -1;
		int i = 0;
		boolean changed = false;
		Iterable<NamedFieldSpec> items = this.switches;
		
		for (NamedFieldSpec item : items)
		{
			NamedFieldSpec spec;
			
			if (!StringUtil.areEqual(switchName, (spec = item).getName()))
				continue;
			
			if (hasIndex && index != i)
			{
				i++;
				continue;
			}
			
			// A null value removes the switch rather than clearing its text.
			if (value != null)
				NodeUtils.setResultText(this, spec.getOptions(), value, false);
			else
				NodeUtils.removeSwitch(spec);
			
			changed = true;
			
			if (hasIndex)
				break;
		}
		
		if (changed)
		{
			this.refresh();
		}
		else if (value != null)
		{
			NodeUtils.insertSwitch(this, switchName, value);
			this.refresh();			
		}		
	}

	@Override
	public final String lookupName(int argumentIndex)
	{
		return this.getArgumentValue(argumentIndex, true, false);
	}
	
	final String getArgumentValue(int index, boolean convertSpecialCharacters, boolean assumeEmptyIfNotSet)
	{
		FieldResult2 result;
		
		if ((result = this.getArgument(index)) == null)
		{
			if (assumeEmptyIfNotSet)
				return "";
			else
				return null;
		}
		else
			return result.getFormattedText(convertSpecialCharacters);
	}
	
	private NamedFieldSpec findLastSwitch(String switchName)
	{
		NamedFieldSpec spec;
		NamedFieldSpec last = null;
		Iterable<NamedFieldSpec> items = this.switches;
		
		for (NamedFieldSpec item : items)
		{
			if (StringUtil.areEqual((spec = item).getName(), switchName))
				last = spec;
		}
		
		return last;
	}
	
	// 2 means the switch takes the following token as its argument
	@Override
	public final int getSwitchType(String switchName)
	{
		if (FieldTypes.isFormatSwitch(switchName))
			return 2;
		
		if (this.switchResolver != null)
			return this.switchResolver.getSwitchType(switchName.toLowerCase());
		else
			return 0;		
	}
	
	/**
	 * Returns the live list, so later refresh calls clear and refill the list the caller holds.
	 */
	final Collection<FieldResult2> getArguments()
	{
		return this.arguments;
	}
	
	final Collection<NamedFieldSpec> getSwitches()
	{
		return this.switches;	
	}
	
	final Collection<Object> getAllItems()
	{
		return this.allItems;
	}
	
	final String getFieldType()
	{
		return this.fieldType;
	}
	
	final Field getField()
	{
		return this.field;
	}
	
	final int getLocaleId()
	{
		return this.localeId;
	}
	
	/**
	 * Does nothing when no inline was read; otherwise sets the cached value and the inline's font
	 * together.
	 */
	final void setLocaleId3(int value)
		throws Exception
	{
		if (this.inline == null)
			return;
		
		this.localeId = value;
		this.inline.getFont().setLocaleId(value);
	}
	
	final int getFormatIndex()
	{
		return this.formatIndex;
	}
	
	final int getLocaleIdBi()
	{
		return this.localeIdBi;
	}
	
	/**
	 * Same guard and paired update as setLocaleId3.
	 */
	final void setLocaleIdBi3(int value)
		throws Exception
	{
		if (this.inline == null)
			return;
		
		this.localeIdBi = value;
		this.inline.getFont().setLocaleIdBi(value);
	}
	
	final boolean getBidi()
	{
		return this.bidi;
	}
	
	final void setBidi(boolean value)
		throws Exception
	{
		if (this.inline == null)
			return;
		
		this.bidi = value;
		this.inline.getFont().setBidi(value);
	}
	
	/**
	 * Exact match: more arguments than expected also gives false.
	 */
	private boolean hasExpectedArgs()
	{
		if (this.arguments.size() == this.expectedArgs)
			return true;
		else
			return false;
	}
	
	final String getError()
	{
		return this.error;
	}
	
	final boolean hasError()
	{
		if (this.error != null)
			return true;
		else
			return false;
	}

	final void update()
		throws Exception
	{
		FieldUpdater u = new FieldUpdater(this);
		u.update();
	}
	
	static final class FieldUpdater
	{
		private FieldCodeInfo info;
		
		FieldUpdater(FieldCodeInfo info)
		{
			this.info = info;
		}
		
		/**
		 * When a result tracker exists, every argument and option text is made current first.
		 * Items are then visited from last to first, and each index runs all three refreshes; only
		 * the one matching the item's kind acts.
		 */
		final void update()
			throws Exception
		{
			if (this.info.getField().hasResultTracker())
			{
				for (FieldResult2 ri : this.info.getArguments())
					ri.ensureText();

				for (NamedFieldSpec nfs : this.info.getSwitches())
				{
					if (nfs.hasOptions())
						nfs.getOptions().ensureText();
				}			
			}
			
			for (int i = this.info.allItems.size() - 1; i >= 0; i--)
			{
				this.refreshSwitchOwn(i);
				this.refreshSwitchTarget(i);
				this.refreshArgument(i);
			}
		}
	
		/**
		 * For a switch with options, the option range is the target, and compareTarget makes the
		 * switch's own value range be checked too.
		 */
		private void refreshSwitchOwn(int allItemIndex)
			throws Exception
		{
			NamedFieldSpec spec;
			
			if ((spec = CollectionUtil.safeCast(this.info.allItems.get(allItemIndex), NamedFieldSpec.class)) == null || !spec.hasOptions())
				return;
			else
			{
				FieldResult2 result = spec.getOptions();
				FieldRange range = result.getSourceRange();
				this.refreshRange(range, allItemIndex, true);			
			}
		}
	
		private void refreshSwitchTarget(int allItemIndex)
			throws Exception
		{
			NamedFieldSpec spec;
			
			if ((spec = CollectionUtil.safeCast(this.info.allItems.get(allItemIndex), NamedFieldSpec.class)) == null)
				return;
			else
			{
				FieldRange range = spec.getValue();
				this.refreshRange(range, allItemIndex, false);			
			}
		}

		private void refreshArgument(int allItemIndex)
			throws Exception
		{
			FieldResult2 result;
			
			if ((result = CollectionUtil.safeCast(this.info.allItems.get(allItemIndex), FieldResult2.class)) == null)
				return;
			else
			{
				FieldRange range = result.getSourceRange();
				this.refreshRange(range, allItemIndex, false);			
			}
		}
	
		/**
		 * Flags are built before trimRuns, so they compare the nodes the ranges pointed to before
		 * trimming. When trimRuns gives null, nothing is rebased.
		 */
		private void refreshRange(FieldRange range, int allItemIndex, boolean compareTarget)
			throws Exception
		{
			ItemFlagsList list = this.buildFlags(allItemIndex, range, compareTarget);
			Run runOne;
			
			if ((runOne = range.trimRuns()) == null)
				return;
			else
				this.applyFlags(list, allItemIndex, runOne);
		}

		/**
		 * For each item before allItemIndex, records which range ends sit on the target's start
		 * node: value and option ranges for switches, the source range for arguments. Later items
		 * are not checked.
		 */
		private ItemFlagsList buildFlags(int allItemIndex, FieldRange target, boolean compareTarget)
		{
			ItemFlagsList list = new ItemFlagsList(allItemIndex);
			
			if (compareTarget)
			{
				NamedFieldSpec spec = (NamedFieldSpec)this.info.allItems.get(allItemIndex);
				FieldRange range = spec.getValue();
				list.setFlags(compareRanges(range, target));
			}
			
			for (int i = 0; i < allItemIndex; i++)
			{
				list.getItems()[i] = new ItemFlags();
				NamedFieldSpec spec;
				
				if ((spec = CollectionUtil.safeCast(this.info.allItems.get(i), NamedFieldSpec.class)) != null)
				{
					FieldRange range = spec.getValue();
					list.getItems()[i].setValueFlags(compareRanges(range, target));

					if (spec.hasOptions())
					{
						range = spec.getOptions().getSourceRange();
						list.getItems()[i].setBidiFlags(compareRanges(range, target));
					}
				}
				
				FieldResult2 result;
				
				if ((result = CollectionUtil.safeCast(this.info.allItems.get(i), FieldResult2.class)) != null)
				{
					FieldRange range = result.getSourceRange();
					list.getItems()[i].setRangeFlags(compareRanges(range, target));
				}
			}
		
			return list;
		}

		/**
		 * Each changed end is moved to newRoot at its old offset. Items are read again from
		 * allItems before each replace, so option and value changes on one switch are both kept.
		 */
		private void applyFlags(ItemFlagsList list, int allItemIndex, Node newRoot)
		{
			if (list.getFlags().hasChanged())
			{
				NamedFieldSpec spec = (NamedFieldSpec)this.info.allItems.get(allItemIndex);
				FieldRange nr = rebaseRange(spec.getValue(), list.getFlags(), newRoot);
				this.info.replaceSpec(allItemIndex, spec.withValue(nr));
			}
			
			for (int i = 0; i < allItemIndex; i++)
			{
				ItemFlags item = list.getItems()[i];
				FieldRange newRange;
				
				if (item.getBidiFlags().hasChanged())
				{
					NamedFieldSpec spec = (NamedFieldSpec)this.info.allItems.get(i);
					newRange = rebaseRange(spec.getOptions().getSourceRange(), item.getBidiFlags(), newRoot);
					FieldResult2 result = spec.getOptions().withRange(newRange);
					this.info.replaceSpec(i, spec.withOptions(result));
				}

				if (item.getValueFlags().hasChanged())
				{
					NamedFieldSpec spec = (NamedFieldSpec)this.info.allItems.get(i);
					newRange = rebaseRange(spec.getValue(), item.getValueFlags(), newRoot);
					this.info.replaceSpec(i, spec.withValue(newRange));
				}
	
				if (item.getRangeFlags().hasChanged())
				{
					FieldResult2 result = (FieldResult2)this.info.allItems.get(i);
					newRange = rebaseRange(result.getSourceRange(), item.getRangeFlags(), newRoot);										
					this.info.replaceResult(i, result.withRange(newRange));
				}
			}
		}
		
		private static FieldRange rebaseRange(FieldRange original, RangeFlags flags, Node newRoot)
		{
			return new FieldRange(
				flags.isStartChanged() ? new NodeCursor(newRoot, original.getStart().getOffset()) : original.getStart(),
				flags.isEndChanged() ? new NodeCursor(newRoot, original.getEnd().getOffset()) : original.getEnd());
		}
		
		/**
		 * Both ends are compared with the target's start node. Example: a range that starts on
		 * that node and ends elsewhere gives startChanged true and endChanged false.
		 */
		private static RangeFlags compareRanges(FieldRange range, FieldRange target)
		{
			boolean changedStart = range.getStart().getNode() == target.getStart().getNode();
			boolean changedEnd = range.getEnd().getNode() == target.getStart().getNode();
			return new RangeFlags(changedStart, changedEnd);
		}
	
		/**
		 * items has one slot per earlier item; flags covers the item's own value range and stays
		 * UNCHANGED unless compareTarget was true.
		 */
		static final class ItemFlagsList
		{
			private RangeFlags flags;
			private ItemFlags[] items;
			
			ItemFlagsList(int size)
			{
				this.items = new ItemFlags[size];
				this.flags = RangeFlags.UNCHANGED;
			}
			
			final RangeFlags getFlags()
			{
				return this.flags;
			}
			
			final void setFlags(RangeFlags value)
			{
				this.flags = value;
			}
			
			final ItemFlags[] getItems()
			{
				return this.items;
			}
		}
	
		static final class ItemFlags
		{
			private RangeFlags valueFlags;
			/**
			 * bidiFlags holds the comparison for a switch's option range, valueFlags for its value
			 * range, and rangeFlags for an argument's source range.
			 */
			private RangeFlags bidiFlags;
			private RangeFlags rangeFlags;
						
			ItemFlags()
			{
				this.rangeFlags = RangeFlags.UNCHANGED;
				this.bidiFlags = RangeFlags.UNCHANGED;
				this.valueFlags = RangeFlags.UNCHANGED;
			}
		
			final RangeFlags getValueFlags()
			{
				return this.valueFlags;
			}	
		
			final void setValueFlags(RangeFlags value)
			{
				this.valueFlags = value;
			}
			
			final RangeFlags getBidiFlags()
			{
				return this.bidiFlags;
			}
			
			final void setBidiFlags(RangeFlags value)
			{
				this.bidiFlags = value;
			}				
			final RangeFlags getRangeFlags()
			{
				return this.rangeFlags;
			}	
		
			final void setRangeFlags(RangeFlags value)
			{
				this.rangeFlags = value;
			}
		}
	
		static final class RangeFlags
		{
			private boolean startChanged;
			private boolean endChanged;
			
			RangeFlags(boolean changedStart, boolean changedEnd)
			{
				this.startChanged = changedStart;
				this.endChanged = changedEnd;
			}
			
			final boolean isStartChanged()
			{
				return this.startChanged;
			}
			
			final boolean isEndChanged()
			{
				return this.endChanged;
			}
			
			final boolean hasChanged()
			{
				if (!this.startChanged && !this.endChanged)
					return false;
				else
					return true;
			}
		
			static RangeFlags UNCHANGED = new RangeFlags(false, false);
		}		
	}
}
