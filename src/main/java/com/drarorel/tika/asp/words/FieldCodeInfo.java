/*
 * Parses a field's code into positional arguments and switches, where each switch may carry one
 * argument. It keeps the results in three lists: arguments, switches and entries, the last holding
 * both kinds in parse order. An instance can be built from raw code text or from a Field. Only the
 * Field form reads the tokenizer's offsets, bidi flag and inline font back after parsing. Each
 * argument and switch setter first runs update, which executes entry arguments and re-anchors
 * stored ranges through the nested FieldUpdater. It then edits the document through
 * FieldCodeEditor and reparses, so all three lists are rebuilt from the changed field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.IntValue;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The class also serves as the SwitchedField and FieldValueSource that the tokenizer receives,
 * answering switch types and argument names from its own parse.
 */
final class FieldCodeInfo implements SwitchedField, FieldValueSource
{
    /**
     * Parses code text with no Field, so field stays null. Entries are built with a null field and
     * no owner context is set. The argument count and space rule come from the code text itself.
     */
    FieldCodeInfo(String fieldCode, SwitchedField switchResolver)
    {
        this.switchResolver = switchResolver;
        expectedArgs = FieldTypes.getArgumentCountForCode(fieldCode);
        allowSpaces = FieldTypes.allowsSpacesForCode(fieldCode);

        FieldCodeTokenizer evaluator = new FieldCodeTokenizer(fieldCode, this);
        try
        {
            parseFieldCode(evaluator);
        }
        finally
        {
            evaluator.dispose();
        }

        // This is set after parsing. Code page, bidi and font keep their defaults (0, false,
        // null), so the locale and bidi setters do nothing on an instance built this way.
        localeId = 1024;
    }

    FieldCodeInfo(Field field)
    {
        this.field = field;
        // switchResolver may end up null here, in which case getSwitchType recognises only general
        // format switches.
        switchResolver = NodeUtils.safeCast(field, SwitchedField.class);
        expectedArgs = FieldTypes.getArgumentCountForType(field.getType());
        allowSpaces = FieldTypes.allowsSpacesForType(field.getType());

        reparse();
        fromField = true;
    }

    /**
     * Rebuilds all three lists from the Field's current text. It runs after every document edit so
     * that indices and ranges match the new code.
     */
    private void reparse()
    {
        arguments.clear();
        switches.clear();
        entries.clear();

        FieldCodeTokenizer evaluator = new FieldCodeTokenizer(field, this);
        try
        {
            parseFieldCode(evaluator);

            // The tokenizer's offsets and bidi flag are copied into the locale, code page and
            // secondary locale fields. Its inline node becomes font, which the locale and bidi
            // setters write through.
            localeId = evaluator.getStartOffset();
            codePage = evaluator.getEndOffset();
            localeIdBi = evaluator.getSepOffset();
            bidi = evaluator.getBidi();
            font = evaluator.getInlineNode();
        }
        finally
        {
            evaluator.dispose();
        }
    }

    /**
     * Walks tokens in order, holding at most one switch pending until the next token shows whether
     * that switch gets an argument. Example: for tokens a, \x, b, where \x has type 2, a becomes
     * argument 0, \x is pending and b becomes its data. If \x had type 1, b would become argument
     * 1 and \x would be stored without data.
     */
    private void parseFieldCode(FieldCodeTokenizer evaluator)
    {
        evaluator.evaluateParseOnly(allowSpaces);
        code = evaluator.getActiveText();
        String pendingSwitch = null;
        CursorRange pendingRange = null;

        // The flag passed to evaluate is true only once exactly expectedArgs arguments are held
        // and no switch is waiting for its argument.
        while (evaluator.evaluate(isArgumentCountMet() && pendingSwitch == null))
        {
            // Tokens reported this way are checked as switch names. A switch already pending gets
            // no argument, because another name follows it.
            if (evaluator.isUsingResult())
            {
                if (pendingSwitch != null)
                {
                    // General format switches have type 2 and need an argument, so meeting a new
                    // name first records an error. The switch is still kept, without data.
                    if (FieldTypes.isGeneralFormatSwitch(pendingSwitch))
                        error = "Error! Switch argument not specified.";
                    addSwitch(pendingRange, pendingSwitch, null);
                    pendingSwitch = null;
                    pendingRange = null;
                }
                // Type 0 means the token is not a switch; such a token is dropped, becoming
                // neither argument nor switch.
                int entryType = getSwitchType(evaluator.getActiveText());
                if (entryType != 0)
                {
                    pendingSwitch = evaluator.getActiveText();
                    pendingRange = evaluator.getCodeRange();
                    // These checks run before the new switch is added, so they see only earlier
                    // switches. An error still leaves the switch pending.
                    if (FieldTypes.isPictureSwitch(pendingSwitch))
                    {
                        if (hasPictureSwitch())
                            error = "Error! Too many picture switches defined.";
                        else if (hasFormattingSwitch())
                            error = "Error! Picture switch must be first formatting switch.";
                    }
                }
                continue;
            }

            // Only a pending switch of type 2 takes this token as its data. With no switch
            // pending, or a switch of another type, the token becomes a positional argument.
            boolean isArgument = pendingSwitch == null || getSwitchType(pendingSwitch) != 2;
            ArgumentEntry entry = new ArgumentEntry(field,
                evaluator.getActiveText(),
                evaluator.getActiveRuns(),
                evaluator.getCodeRange(),
                evaluator.getResultRange());
            if (isArgument)
            {
                if (pendingSwitch != null)
                {
                    // The pending switch is flushed first so that it precedes the following
                    // argument in entries.
                    addSwitch(pendingRange, pendingSwitch, null);
                    pendingSwitch = null;
                    pendingRange = null;
                }
                addArgument(entry);
            }
            else
            {
                addSwitch(pendingRange, pendingSwitch, entry);
                pendingSwitch = null;
                pendingRange = null;
            }
            // This applies only to Field-backed instances whose field has an owner. The owner is
            // handed each argument or switch-data entry as it is created.
            if (field != null && field.hasOwner())
                field.getOwner().setContext(entry);
        }

        // A switch at the very end is kept without data. Unlike the same case inside the loop, no
        // error is recorded here, even for a general format switch.
        if (pendingSwitch != null)
            addSwitch(pendingRange, pendingSwitch, null);
    }

    private boolean hasFormattingSwitch()
    {
        for (FieldEntry fieldEntry : switches)
        {
            if (FieldTypes.isGeneralFormatSwitch(fieldEntry.getName()))
                return true;
        }
        return false;
    }

    private boolean hasPictureSwitch()
    {
        for (FieldEntry fieldEntry : switches)
        {
            if (FieldTypes.isPictureSwitch(fieldEntry.getName()))
                return true;
        }
        return false;
    }

    /**
     * Each switch goes into both switches and entries so their relative order matches. Its data
     * ArgumentEntry is not added to arguments or entries.
     */
    private void addSwitch(CursorRange range, String name, ArgumentEntry data)
    {
        FieldEntry entry = new FieldEntry(range, name, data);
        NodeUtils.addItem(switches, entry);
        NodeUtils.addItem(entries, entry);
    }

    private void addArgument(ArgumentEntry arg)
    {
        NodeUtils.addItem(arguments, arg);
        NodeUtils.addItem(entries, arg);
    }

    /**
     * Replaces the FieldEntry at entries[index] in both lists. The position in switches is looked
     * up before entries is overwritten, because indexOf needs the old object. entries[index] must
     * be a FieldEntry or the cast fails.
     */
    private void replaceSwitch(int index, FieldEntry entry)
    {
        int subIndex = switches.indexOf((FieldEntry)entries.get(index));
        switches.set(subIndex, entry);
        entries.set(index, entry);
    }

    /**
     * Works like replaceSwitch for positional arguments; entries[index] must be an ArgumentEntry.
     */
    private void replaceArgument(int index, ArgumentEntry arg)
    {
        int subIndex = arguments.indexOf((ArgumentEntry)entries.get(index));
        arguments.set(subIndex, arg);
        entries.set(index, arg);
    }

    @Override
    public final boolean isKnown(String switchName)
    {
        return findSwitch(switchName) != null;
    }

    /**
     * Returns the data of the last switch with this name, matched ignoring case. It returns null
     * when the switch is absent or has no argument.
     */
    final ArgumentEntry getArgument(String name)
    {
        FieldEntry entry;
        if ((entry = findSwitch(name)) != null)
            return entry.getData();
        return null;
    }

    /**
     * Collects, in parse order, the data of every same-named switch that has an argument; switches
     * without data are skipped.
     */
    private Iterable<ArgumentEntry> getArgumentsNamed(String name)
    {
        ArrayList arguments = new ArrayList();
        for (FieldEntry fieldEntry : switches)
        {
            if (MessageFormatter.equalsIgnoreCase(fieldEntry.getName(), name) &&
                fieldEntry.hasData())
            {
                NodeUtils.addItem(arguments, fieldEntry.getData());
            }
        }
        return arguments;
    }

    final CursorRange getRange(String name)
    {
        return rangeOf(getArgument(name));
    }

    /**
     * Returns the processed text of the named switch's argument. When there is none, allowNull
     * true gives an empty string and false gives null.
     */
    final String getText(String name, boolean allowNull)
    {
        ArgumentEntry arg;
        String val = (arg = getArgument(name)) != null ? arg.getProcessedText(true) : null;

        if (val != null)
            return val;
        else if (allowNull)
            return "";
        else
            return null;
    }

    final ImmutableText getArgumentInline(String name)
    {
        return findArgumentInline(name, false);
    }

    private ImmutableText findArgumentInline(String name, boolean useResult)
    {
        ArgumentEntry arg;
        ImmutableText val = (arg = getArgument(name)) != null ? arg.getProcessedValue(true) : null;

        if (val != null)
            return val;
        else
            return null;
    }

    /**
     * Returns the processed texts of all same-named switch arguments, dropping any that process to
     * null. The result is empty when nothing matches.
     */
    final Iterable<String> getValues(String switchName)
    {
        Iterable<ArgumentEntry> args = getArgumentsNamed(switchName);

        ArrayList result = new ArrayList();
        for (ArgumentEntry argument : args)
        {
            String val;
            if ((val = argument.getProcessedText(true)) != null)
                NodeUtils.addItem(result, val);
        }

        return result;
    }

    /**
     * Throws IllegalStateException for an unknown switch. A known switch without data passes null
     * to IntValue.parse.
     */
    final IntValue getValueObject(String name)
    {
        if (!isKnown(name))
            throw new IllegalStateException();

        String value = getText(name, false);
        return IntValue.parse(value);
    }

    /**
     * Returns -1 both for an unknown switch and for text that tryParseDouble rejects with NaN, so
     * a genuine -1 cannot be told apart from a failure.
     */
    final double getNumber(String name)
    {
        if (!isKnown(name))
            return -1D;
        double val;
        if (!Double.isNaN(val = IntParser.tryParseDouble(getText(name, false))))
            return val;
        else
            return -1D;
    }

    final boolean hasArgumentAt(int index)
    {
        return index >= 0 && index < arguments.size();
    }

    final ArgumentEntry getArgumentAt(int index)
    {
        if (hasArgumentAt(index))
            return arguments.get(index);
        else
            return null;
    }

    final FieldEntry getSwitchAt(int index)
    {
        if (index >= 0 && index < switches.size())
            return switches.get(index);
        else
            return null;
    }

    final CursorRange getRangeAt(int index)
    {
        return rangeOf(getArgumentAt(index));
    }

    /**
     * A missing entry yields a range on a fresh Run in the field's document instead of null. This
     * reads field.getStart(), so it relies on a Field-backed instance.
     */
    private CursorRange rangeOf(ArgumentEntry argumentEntry)
    {
        if (argumentEntry != null)
            return argumentEntry.getRange();

        Run run;
        return new CursorRange(run = new Run(field.getStart().getDocument()), true, run, false);
    }

    /**
     * Sets, removes or appends the positional argument at index, then reparses. A null value
     * removes an argument only when it is the last one; for an earlier one the null goes to
     * setArgumentValue. singleValue is true when index equals the field type's argument count.
     */
    final void setArgumentAt(int index, String value)
        throws Exception
    {
        update();

        boolean singleValue = FieldTypes.getArgumentCountForType(field.getType()) == index;
        ArgumentEntry arg;
        if ((arg = getArgumentAt(index)) != null)
        {
            if (value == null && index == arguments.size() - 1)
                FieldCodeEditor.removeArgument(arg);
            else
                FieldCodeEditor.setArgumentValue(this, arg, value, singleValue);
            reparse();
            return;
        }

        // Pads with nulls up to index. With one argument held and index 3, args is [null, null,
        // value], so the gap slots precede the new value.
        if (value != null)
        {
            String[] args;
            (args = new String[index - arguments.size() + 1])[args.length - 1] = value;
            FieldCodeEditor.appendArguments(this, args, singleValue);
            reparse();
        }
    }


    /**
     * Adds or removes a switch that carries no argument. With append true it returns at the first
     * same-named switch, so nothing is duplicated. With append false it removes every match,
     * ignoring case, and reparses. Adding happens only when no match exists.
     */
    final void setSwitchValue(String desiredName, boolean append)
        throws Exception
    {
        update();
        boolean shouldReparse = false;
        for (FieldEntry fieldEntry : switches)
        {
            if (MessageFormatter.equalsIgnoreCase(desiredName, fieldEntry.getName()))
            {
                if (append)
                    return;
                else
                {
                    FieldCodeEditor.removeSwitch(fieldEntry);
                    shouldReparse = true;
                }
            }
        }

        if (shouldReparse)
        {
            reparse();
            return;
        }
        if (append)
        {
            FieldCodeEditor.addSwitch(this, desiredName, null);
            reparse();
        }
    }

    private void writeInteger(String name, int value)
        throws Exception
    {
        writeSwitchAt(name, Integer.toString(value), -1);
    }

    private void writeDouble(String name, double value)
        throws Exception
    {
        writeSwitchAt(name, IntParser.formatDouble(value), -1);
    }

    final void setText(String name, String value)
        throws Exception
    {
        writeSwitchAt(name, value, -1);
    }

    final void setIntegerSwitch(String name, String value)
        throws Exception
    {
        // The text is parsed and then rewritten with Integer.toString, so the switch receives the
        // formatted number rather than the given string.
        writeInteger(name, IntParser.parseInt(value));
    }

    final void setDoubleSwitch(String name, String value)
        throws Exception
    {
        writeDouble(name, IntParser.parseDouble(value));
    }

    final void setSwitchAt(String name, String value, int index)
        throws Exception
    {
        writeSwitchAt(name, value, index);
    }

    /**
     * instance -1 edits every switch with this name; any other value edits only the matching
     * occurrence counted from 0. A null value removes the switch instead of setting it. When
     * nothing matched, a null value does nothing and any other value appends a new switch.
     * Example: with two \x switches, instance 1 edits the second, while instance 2 matches none
     * and adds a third.
     */
    private void writeSwitchAt(String desiredName, String newValue, int instance)
        throws Exception
    {
        update();

        boolean hasInstance = instance != -1;
        int occurance = 0;
        boolean shouldReparse = false;
        for (FieldEntry fieldEntry : switches)
        {
            if (!MessageFormatter.equalsIgnoreCase(desiredName, fieldEntry.getName()))
                continue;
            if (hasInstance)
            {
                if (instance == occurance)
                {
                    if (newValue != null)
                        FieldCodeEditor.setSwitchArgument(this, fieldEntry, newValue);
                    else
                        FieldCodeEditor.removeSwitch(fieldEntry);
                    shouldReparse = true;
                    break;
                }
                occurance++;
                continue;
            }
            if (newValue != null)
                FieldCodeEditor.setSwitchArgument(this, fieldEntry, newValue);
            else
                FieldCodeEditor.removeSwitch(fieldEntry);
            shouldReparse = true;
        }

        if (shouldReparse)
        {
            reparse();
            return;
        }

        if (newValue != null)
        {
            FieldCodeEditor.addSwitch(this, desiredName, newValue);
            reparse();
        }
    }

    /**
     * Answers with the processed text of the positional argument at index, or null when there is
     * no argument there.
     */
    @Override
    public final String resolveName(int index)
    {
        return readValue(index, true, false);
    }

    final String readValue(int index, boolean ignoreIgnoredFields, boolean emptyOnNull)
    {
        ArgumentEntry arg;
        if ((arg = getArgumentAt(index)) == null)
            return !emptyOnNull ? null : "";
        return arg.getProcessedText(ignoreIgnoredFields);
    }

    /**
     * Scans all switches without stopping, so with duplicates the last one wins.
     */
    private FieldEntry findSwitch(String desiredName)
    {
        FieldEntry result = null;
        for (FieldEntry fieldEntry : switches)
        {
            if (MessageFormatter.equalsIgnoreCase(fieldEntry.getName(), desiredName))
                result = fieldEntry;
        }
        return result;
    }

    /**
     * Type 2 marks a switch that takes an argument, as parseFieldCode uses it, and general format
     * switches always get it. Other names are lower-cased and passed to switchResolver. With no
     * resolver they get 0, which means not a switch.
     */
    @Override
    public final int getSwitchType(String knownSwitch)
    {
        if (FieldTypes.isGeneralFormatSwitch(knownSwitch))
            return 2;
        if (switchResolver != null)
            return switchResolver.getSwitchType(knownSwitch.toLowerCase());
        return 0;
    }

    /**
     * These getters return the live lists, which reparse clears and refills; changes made by
     * callers alter this object's state.
     */
    final Collection<ArgumentEntry> getArguments()
    {
        return arguments;
    }

    final Collection<FieldEntry> getSwitches()
    {
        return switches;
    }

    final Collection<Object> getEntries()
    {
        return entries;
    }

    final String getCode()
    {
        return code;
    }

    final Field getField()
    {
        return field;
    }

    final int getLocaleId()
    {
        return localeId;
    }

    /**
     * Does nothing when the tokenizer found no inline font, which includes every instance built
     * from code text. Otherwise it updates the cached value and the font; the two setters below
     * behave the same way.
     */
    final void setLocaleId2(int value)
        throws Exception
    {
        if(font == null)
            return;
        localeId = value;
        font.getFont().setLocaleId(value);
    }

    final int getCodePage()
    {
        return codePage;
    }

    final int getLocaleIdBi()
    {
        return localeIdBi;
    }

    final void setLocaleIdBi2(int value)
        throws Exception
    {
        if(font == null)
            return;
        localeIdBi = value;
        font.getFont().setLocaleIdBi(value);
    }

    final boolean getBidi()
    {
        return bidi;
    }

    final void setBidi(boolean value)
        throws Exception
    {
        if(font == null)
            return;
        bidi = value;
        font.getFont().setBidi(value);
    }

    /**
     * This is an exact equality, so once more arguments than expected are held it becomes false
     * again.
     */
    private boolean isArgumentCountMet()
    {
        return arguments.size() == expectedArgs;
    }

    final String getError()
    {
        return error;
    }

    final boolean hasError()
    {
        return error != null;
    }

    /**
     * Runs FieldUpdater so that entry arguments are executed and stored ranges re-anchored before
     * any setter edits the field.
     */
    final void update()
        throws Exception
    {
        FieldUpdater updater;
        (updater = new FieldUpdater(this)).update();
    }

    /**
     * Active text from the parse-only pass.
     */
    private String code;
    /**
     * Null for instances built from code text.
     */
    private Field field;
    private SwitchedField switchResolver;
    private int expectedArgs;
    private boolean allowSpaces;
    /**
     * Set by parseFieldCode for a switch missing its argument or for picture switch misuse; it
     * keeps its text until overwritten.
     */
    private String error;
    private ArrayList<ArgumentEntry> arguments = new ArrayList<>();
    private ArrayList<FieldEntry> switches = new ArrayList<>();
    /**
     * Mixes ArgumentEntry and FieldEntry objects in parse order. The add and replace helpers keep
     * it in step with arguments and switches, and FieldUpdater addresses entries by their index
     * here.
     */
    private ArrayList<Object> entries = new ArrayList<>();
    private int localeId;
    private int codePage;
    private int localeIdBi;
    private boolean bidi;
    /**
     * Inline node from the tokenizer; when it is null the locale and bidi setters do nothing.
     */
    private Inline font;
    private boolean fromField;

    // Re-anchors stored entry ranges whose boundary nodes were replaced by runs extracted from the document.
    static final class FieldUpdater
    {
        FieldUpdater(FieldCodeInfo info)
        {
            this.info = info;
        }

        /**
         * When the field has an owner, every argument and every switch's data is executed first.
         * Entries are then walked from last to first. For each index, the switch's data range, the
         * switch's own range and an argument's range are re-anchored in that order. Each step may
         * rewrite entries at or before that index.
         */
        final void update()
            throws Exception
        {
            if (info.getField().hasOwner())
            {
                for (ArgumentEntry argument : info.getArguments())
                    argument.execute();

                for (FieldEntry entry : info.getSwitches())
                {
                    if (entry.hasData())
                        entry.getData().execute();
                }

            }
            for (int index = info.entries.size() - 1; index >= 0; index--)
            {
                updateSwitch(index);
                updateSwitchRange(index);
                updateArgument(index);
            }
        }

        private void updateSwitch(int index)
            throws Exception
        {
            FieldEntry switchSwitch;
            if ((switchSwitch = NodeUtils.safeCast(info.entries.get(index), FieldEntry.class)) != null)
            {
                if (switchSwitch.hasData())
                    shiftRange(switchSwitch.getData().getRange(), index, true);
            }
        }

        private void updateSwitchRange(int index)
            throws Exception
        {
            FieldEntry argSwitch;
            if ((argSwitch = NodeUtils.safeCast(info.entries.get(index), FieldEntry.class)) == null)
                return;
            shiftRange(argSwitch.getRange(), index, false);
        }

        private void updateArgument(int index)
            throws Exception
        {
            ArgumentEntry argument;
            if ((argument = NodeUtils.safeCast(info.entries.get(index), ArgumentEntry.class)) == null)
                return;
            shiftRange(argument.getRange(), index, false);
        }

        /**
         * Shifts are computed before extractRun, while the range still points at its old boundary
         * nodes. A null run means nothing was extracted, and no range changes.
         */
        private void shiftRange(CursorRange range, int index, boolean firstDeleted)
            throws Exception
        {
            RangeShift shifts = computeShifts(index, range, firstDeleted);

            Run run;
            if ((run = range.extractRun()) == null)
                return;
            applyShifts(shifts, index, run);
        }

        /**
         * Holds one ArgumentShift per entry before endIndex; later entries are not compared.
         * firstDeleted also compares the entry's own name range with the given data range and
         * records the result as baseShift.
         */
        private RangeShift computeShifts(int endIndex, CursorRange range, boolean firstDeleted)
        {
            RangeShift shifts = new RangeShift(endIndex);

            if (firstDeleted)
            {
                NodeMatch firstMatch = compareRanges(((FieldEntry)info.entries.get(endIndex)).getRange(), range);
                shifts.setBaseShift(firstMatch);
            }

            for (int index = 0; index < endIndex; index++)
            {
                shifts.getArgShifts()[index] = new ArgumentShift();

                FieldEntry argSwitch;
                if ((argSwitch = NodeUtils.safeCast(info.entries.get(index), FieldEntry.class)) != null)
                {
                    NodeMatch valueMatch = compareRanges(argSwitch.getRange(), range);
                    shifts.getArgShifts()[index].setValueShift(valueMatch);

                    if (argSwitch.hasData())
                    {
                        NodeMatch contentMatch = compareRanges(argSwitch.getData().getRange(), range);
                        shifts.getArgShifts()[index].setContentShift(contentMatch);
                    }
                }

                ArgumentEntry argument;
                if ((argument = NodeUtils.safeCast(info.entries.get(index), ArgumentEntry.class)) != null)
                {
                    NodeMatch rangeMatch = compareRanges(argument.getRange(), range);
                    shifts.getArgShifts()[index].setRangeShift(rangeMatch);
                }
            }
            return shifts;
        }

        /**
         * Both flags test against b's start node: startSame when a begins on that node, endSame
         * when a ends on it. Boundaries found there are the ones moved onto the extracted run.
         */
        private static NodeMatch compareRanges(CursorRange a, CursorRange b)
        {
            boolean startSame = a.getStartPosition().getNode() == b.getStartPosition().getNode();
            boolean endSame = a.getEndPosition().getNode() == b.getStartPosition().getNode();
            return new NodeMatch(startSame, endSame);
        }

        /**
         * Applies each recorded match to the extracted node. entries is re-read before every
         * replacement, so a name-range change made after a data change keeps the new data.
         */
        private void applyShifts(RangeShift shifts, int endIndex, Node node)
        {
            if (shifts.getBaseShift().isShifted())
            {
                FieldEntry entry;
                CursorRange newRange = shiftedRange((entry = (FieldEntry)info.entries.get(endIndex)).getRange(), shifts.getBaseShift(), node);
                info.replaceSwitch(endIndex, entry.withRange(newRange));
            }

            for (int index = 0; index < endIndex; index++)
            {
                ArgumentShift current;
                if ((current = shifts.getArgShifts()[index]).getContentShift().isShifted())
                {
                    FieldEntry entry;
                    CursorRange newRange = shiftedRange((entry = (FieldEntry)info.entries.get(index)).getData().getRange(), current.getContentShift(), node);
                    ArgumentEntry newData = entry.getData().withRange(newRange);
                    info.replaceSwitch(index, entry.withData(newData));
                }

                if (current.getValueShift().isShifted())
                {
                    FieldEntry entry;
                    CursorRange newRange = shiftedRange((entry = (FieldEntry)info.entries.get(index)).getRange(), current.getValueShift(), node);
                    info.replaceSwitch(index, entry.withRange(newRange));
                }

                // Only ArgumentEntry items ever get a rangeShift set, so this cast sees only
                // ArgumentEntry objects.
                if (current.getRangeShift().isShifted())
                {
                    ArgumentEntry entry;
                    CursorRange newRange = shiftedRange((entry = (ArgumentEntry)info.entries.get(index)).getRange(), current.getRangeShift(), node);
                    info.replaceArgument(index, entry.withRange(newRange));
                }
            }
        }

        /**
         * Keeps the offsets and swaps only the node of each matched boundary. Example: start (old,
         * 3), end (other, 5) with only startSame becomes start (node, 3), end (other, 5).
         */
        private static CursorRange shiftedRange(CursorRange range, NodeMatch match, Node node)
        {
            return new CursorRange(match.isStartSame() ? new NodeCursor(node, range.getStartPosition().getOffset()) : range.getStartPosition(), match.isEndSame() ? new NodeCursor(node, range.getEndPosition().getOffset()) : range.getEndPosition());
        }

        private FieldCodeInfo info;

        /**
         * Holds the matches for one re-anchoring pass: baseShift for the entry being processed and
         * argShifts for each earlier entry.
         */
        static final class RangeShift
        {
            RangeShift(int size)
            {
                argShifts = new ArgumentShift[size];
                // The NONE defaults mean no shift, so applyShifts can call isShifted without null
                // checks.
                baseShift = NodeMatch.NONE;
            }

            final NodeMatch getBaseShift()
            {
                return baseShift;
            }

            final void setBaseShift(NodeMatch shift)
            {
                baseShift = shift;
            }

            final ArgumentShift[] getArgShifts()
            {
                return argShifts;
            }

            private NodeMatch baseShift;
            private ArgumentShift argShifts[];
        }

        static final class ArgumentShift
        {
            ArgumentShift()
            {
                rangeShift = NodeMatch.NONE;
                contentShift = NodeMatch.NONE;
                valueShift = NodeMatch.NONE;
            }

            final NodeMatch getValueShift()
            {
                return valueShift;
            }

            final void setValueShift(NodeMatch shift)
            {
                valueShift = shift;
            }

            final NodeMatch getContentShift()
            {
                return contentShift;
            }

            final void setContentShift(NodeMatch shift)
            {
                contentShift = shift;
            }

            final NodeMatch getRangeShift()
            {
                return rangeShift;
            }

            final void setRangeShift(NodeMatch shift)
            {
                rangeShift = shift;
            }

            private NodeMatch valueShift;
            private NodeMatch contentShift;
            private NodeMatch rangeShift;
        }

        /**
         * Records which boundaries of a range sit on the compared node; isShifted is true when
         * either one does.
         */
        static final class NodeMatch
        {
            NodeMatch(boolean startMatch, boolean endMatch)
            {
                startSame = startMatch;
                endSame = endMatch;
            }

            final boolean isStartSame()
            {
                return startSame;
            }

            final boolean isEndSame()
            {
                return endSame;
            }

            final boolean isShifted()
            {
                return startSame || endSame;
            }

            private boolean startSame;
            private boolean endSame;
            /**
             * Shared all-false instance used as the default.
             */
            static NodeMatch NONE = new NodeMatch(false, false);
        }
    }


}
