/*
 * Tracks the insert and delete revision and three locale ids that are in scope for nested
 * elements, using parallel stacks. processElement pushes exactly one entry onto each of the five
 * stacks and pop removes one from each, so calls must pair per element or the stacks drift apart.
 * A non-ins/del element inherits the enclosing revision, and an element without a usable lang
 * attribute inherits the enclosing locales. Empty stacks read as null revisions and locale 1024.
 */
package tika.words;

import tika.words.internal.IntStack;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;

final class RevisionTracker2 {
    final void processElement(FlagHolder element, CssDeclarations decls) {
        this.applyLocale(element, decls);
        this.pushRevisions(element);
    }

    final void pop() {
        this.insStack.pop();
        this.delStack.pop();
        this.localeStack.pop();
        this.localeBiStack.pop();
        localeFarEastStack.pop();
    }

    private void pushRevisions(FlagHolder element) {
        // Only elements named exactly "ins" or "del" start a new revision, with type 0 for insert
        // and 1 for delete. Every other element pushes a copy of the parent's entry, which may be
        // null.
        var ins = "ins".equals(element.getName()) ? createRevision(element, 0) : peekRevision(this.insStack);
        this.insStack.push(ins);
        var del = "del".equals(element.getName()) ? createRevision(element, 1) : peekRevision(this.delStack);
        this.delStack.push(del);
    }

    private static InsertDeleteRevision createRevision(FlagHolder element, int type) {
        // The cite attribute becomes the author, and datetime is parsed into the date. Both
        // default to empty text.
        var author = element.getAttributeValue("cite", "");
        var date = NumberParser.parseDateTime(element.getAttributeValue("datetime", ""));
        return new InsertDeleteRevision(type, author, date);
    }

    private static InsertDeleteRevision peekRevision(ObjectStack<InsertDeleteRevision> objectStack) {
        return objectStack.size() != 0 ? objectStack.peek() : null;
    }

    private void applyLocale(FlagHolder element, CssDeclarations decls) {
        // The parent's three locale ids are the starting values, so an element without a usable
        // lang attribute pushes them unchanged.
        var primary = this.getLocaleId();
        var bidiLocaleId = this.getLocaleIdBi();
        var eastAsianLocaleId = this.getLocaleIdFarEast();
        String localeName;
        int localeId;

        if (StringUtil.isNotEmpty((localeName = element.getAttribute("lang")))) {
            // 127 marks an unrecognised language, which leaves all three ids inherited. With
            // direction 2 only the bidi id changes. Otherwise both the primary and the East Asian
            // ids take the new value.
            if ((localeId = parseLocale(localeName)) != 127)
                if (CssValueUtils.directionOf(decls) == 2)
                    bidiLocaleId = localeId;
                else
                    eastAsianLocaleId = primary = localeId;
        }

        this.localeStack.push(primary);
        this.localeBiStack.push(bidiLocaleId);
        this.localeFarEastStack.push(eastAsianLocaleId);
    }

    private static int parseLocale(String attr) {
        var id = ValueParser.parseLangId(attr);

        // When the first parser reports 127, the trimmed name gets a second attempt through
        // BooleanParser.parseCode, and its result is returned as is.
        if (id == 127)
            id = BooleanParser.parseCode(MessageFormatter.trimName(attr), false);

        return id;
    }

    final int getLocaleId() {
        // Returns 1024 before any element has been processed.
        return this.localeStack.getCount() != 0 ? this.localeStack.peek() : 1024;
    }

    final int getLocaleIdBi() {
        return this.localeBiStack.getCount() != 0 ? this.localeBiStack.peek() : 1024;
    }

    final int getLocaleIdFarEast() {
        return this.localeFarEastStack.getCount() != 0 ? this.localeFarEastStack.peek() : 1024;
    }

    final InsertDeleteRevision currentInsert() {
        return this.insStack.size() != 0 ? this.insStack.peek() : null;
    }

    final InsertDeleteRevision currentDelete() {
        return this.delStack.size() != 0 ? this.delStack.peek() : null;
    }

    private IntStack localeStack = new IntStack();
    private IntStack localeBiStack = new IntStack();
    private IntStack localeFarEastStack = new IntStack();
    private ObjectStack<InsertDeleteRevision> insStack = new ObjectStack<>();
    private ObjectStack<InsertDeleteRevision> delStack = new ObjectStack<>();
}
