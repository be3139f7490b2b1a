package tika.words;

final class PlainTextVisitor extends TextExportVisitor {
    PlainTextVisitor() {
        labelStack.push(null);
    }

    @Override
    public final int visitParagraphStart(Paragraph paragraph) {
        labelStack.push(paragraph.hasListLabel() ? paragraph.getListLabel() : null);
        if (((TxtSaveOptions) getOptions()).getPreserveTableLayout() && hasTable())
            currentTable().startParagraph(paragraph);

        return 0;
    }

    @Override
    public final int visitRun(Run run) {
        if (!isLocked()) {
            var label = labelStack.peek();
            var text = getRunText(run);
            if (label != null) {
                var i = 0;
                while (i < text.length()) {
                    var c = text.charAt(i);
                    if (c == '\f' || c == '\u000e')
                        ++i;
                    else
                        break;
                }

                if (i > 0)
                    appendText(text.substring(0, i - 0));

                if (i < text.length()) {
                    appendText(formatLabel(label));
                    appendText(" ");
                    text = text.substring(i);
                    labelStack.pop();
                    labelStack.push(null);
                }
            }

            if (((TxtSaveOptions) getOptions()).getAddBidiMarks())
                appendWithBidi(text, run);
            else
                appendText(text);
        }

        return 0;
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception {
        if (fieldStart.getFieldType() == 51)
            this.appendText(((FieldMacroButton)fieldStart.getField()).getDisplayText());

        lock();
        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
        if (isLocked())
            unlock();

        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) {
        if (!fieldEnd.hasSeparator() && isLocked())
            unlock();

        return 0;
    }

    @Override
    public final int visitParagraphEnd(Paragraph paragraph) {
        if (!isLocked()) {
            ListLabel label;
            if ((label = labelStack.peek()) != null)
                appendText(formatLabel(label));

            appendText(((TxtSaveOptions) getOptions()).getParagraphBreak());
        }

        labelStack.pop();
        return 0;
    }

    @Override
    public final int visitTableStart(Table table) {
        tableStack.push(new CellTextWriter(table, currentTable(), (TxtSaveOptions) getOptions()));
        return 0;
    }

    @Override
    public final int visitTableEnd(Table table) {
        if (((TxtSaveOptions) getOptions()).getPreserveTableLayout() && tableStack.size() == 1)
            for (var line = 0; line < currentTable().getTextBuffer().getCount(); line++) {
                this.appendRaw(currentTable().getTextBuffer().getLine(line).toString());
                this.appendRaw(((TxtSaveOptions) getOptions()).getParagraphBreak());
            }

        tableStack.pop();
        return 0;
    }

    @Override
    public final int visitRowStart(Row row) {
        if (((TxtSaveOptions) getOptions()).getPreserveTableLayout())
            currentTable().startCell();

        return 0;
    }

    @Override
    public final int visitRowEnd(Row row) {
        if (((TxtSaveOptions) getOptions()).getPreserveTableLayout())
            currentTable().commitCell();

        return 0;
    }

    @Override
    public final int visitCellStart(Cell cell) {
        if (((TxtSaveOptions) getOptions()).getPreserveTableLayout()) {
            if (!currentTable().tryBeginCell(cell))
                return 1;
        } else if (cell.getCellAttrs().isMergedIntoPrevious())
            return 1;

        return 0;
    }

    @Override
    public final int visitCellEnd(Cell cell) {
        if (((TxtSaveOptions) getOptions()).getPreserveTableLayout())
            currentTable().finishCell();

        return 0;
    }

    private void appendText(String text) {
        if (tika.words.internal.MessageFormatter.isNullOrEmpty(text))
            return;

        for (var item : lineBreakPattern.matches(text)) {
            var match = (tika.words.internal.RegexMatch) item;
            int pos;
            var breakGroups = match.getGroups();
            if ((pos = findLastNewline(breakGroups)) <= 0)
                pos = breakGroups.getCount() - 1;

            var newline = pos == breakGroups.getCount() - 1;
            if (newline)
                appendLine(breakGroups.getGroup(breakGroups.getCount() - 1).getValue());
            else
                appendBreak(breakGroups.getGroup(pos).getValue());

        }
    }

    private void appendLine(String text) {
        if (!tika.words.internal.StringUtil.hasText(text))
            return;

        if (((TxtSaveOptions) getOptions()).getPreserveTableLayout() && hasTable())
            currentTable().appendText(text);
        else
            appendRaw(text);

    }

    private void appendRaw(String text) {
        for (var i = 0; i < text.length(); i++) {
            var c = text.charAt(i);
            getOutput().append(tika.words.internal.CharEscaperUtils.escape(c));
        }

    }

    private void appendWithBidi(String text, Run run) {
        if (!tika.words.internal.StringUtil.hasText(text))
            return;

        // U+200F (right-to-left mark) for right-to-left runs, U+200E (left-to-right mark) otherwise
        var mark = '\u200F';
        if (!NodeUtils.getBooleanAttr((AttrSource)run, 265))
            mark = '\u200E';

        if (needsBidiMark(text, run, true))
            getOutput().append(mark);

        appendText(text);
        if (needsBidiMark(text, run, false))
            getOutput().append(mark);

    }

    private static boolean needsBidiMark(String text, Run run, boolean atStart) {
        tika.words.internal.StringUtil.hasText(run.getText());
        if (tika.words.internal.CharClassifier.isDirectionNeutral(atStart ? text.charAt(0) : text.charAt(text.length() - 1)))
            return false;

        Run element;
        if ((element = (Run)(atStart ? run.getPreviousSiblingOfType(21) : run.getNextSiblingOfType(21))) == null)
            return true;

        // a mark is only needed where the neighbouring run changes direction
        return NodeUtils.getBooleanAttr((AttrSource)run, 265) != NodeUtils.getBooleanAttr((AttrSource)element, 265);
    }

    private void appendBreak(String text) {
        if (!tika.words.internal.StringUtil.hasText(text))
            return;

        switch (text.charAt(0)) {
            case '\u000b':
                this.appendLine(ControlChar.CR_LF);
                return;
            case '\f':
                if (((TxtSaveOptions) getOptions()).getForcePageBreaks()) {
                    this.appendLine(ControlChar.PAGE_BREAK);
                    return;
                }

                break;
            default:
                NodeUtils.warn(this.getDocument().getWarningCallback(), 11, "Unexpected break, ignored.", new Object[0]);
        }

    }

    private static int findLastNewline(tika.words.internal.MatchGroups matchGroups) {
        if (matchGroups != null)
            matchGroups.getCount();

        int result = 0;
        for (var i = 1; i < matchGroups.getCount(); i++)
            result = matchGroups.getGroup(i).isFound() ? i : result;

        return result;
    }

    private String formatLabel(ListLabel content) {
        var indent = ((TxtSaveOptions) getOptions()).getListIndentation().createIndent(content.getListLevel().getLevelIndex());
        String text;
        if (((TxtSaveOptions) getOptions()).getSimplifyListLabels())
            text = formatNumbering(content.getListNumber());
        else
            text = content.getLabelText();

        return tika.words.internal.MessageFormatter.format("{0}{1}", indent, text);
    }

    private static String formatNumbering(ListCounterState counterState) {
        var sb = new StringBuilder();
        ListLevel listLevel;
        if ((listLevel = counterState.getListLevel()).getNumberStyle() == 23) {
            for (var i = 0; i < listLevel.getLevelIndex(); i++)
                tika.words.internal.CollectionUtil.append(sb, "  ");

            sb.append(listBullets[listLevel.getLevelIndex()]);
        } else
            for (var i = 0; i <= listLevel.getLevelIndex(); i++) {
                sb.append(counterState.getNumber(i));
                sb.append('.');
            }

        return sb.toString();
    }

    private boolean hasTable() {
        return tableStack.size() > 0;
    }

    private CellTextWriter currentTable() {
        return tableStack.size() > 0 ? tableStack.peek() : null;
    }

    private tika.words.internal.ObjectStack<CellTextWriter> tableStack = new tika.words.internal.ObjectStack<>();
    private tika.words.internal.ObjectStack<ListLabel> labelStack = new tika.words.internal.ObjectStack<>();
    private static tika.words.internal.RegexPattern lineBreakPattern = new tika.words.internal.RegexPattern(new StringBuilder("(").append(ControlChar.LINE_BREAK).append(")|(").append(ControlChar.PAGE_BREAK).append(")|([^").append(tika.words.internal.MessageFormatter.format("{0}{1}", ControlChar.LINE_BREAK, ControlChar.PAGE_BREAK)).append("]*)").toString(), 0);
    private static char[] listBullets = new char[] { '*', '>', '+', '-', 'o', '>', '+', '-', 'o' };
}
