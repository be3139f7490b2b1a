/*
 * Abstract page-break rule. checkPart is the entry point: it sends a part to one of three checks
 * based on the part's own type and its container's type. Subclasses supply acceptsPart, the paired
 * check and the container check, while checkLineUnflagged falls back to the paired check.
 * isSimpleJoin is a shared helper that decides a break between two neighbouring parts. atPageTop
 * is passed unchanged to whichever check runs.
 */
package com.drarorel.tika.asp.words;

/**
 * Base of the break rules: a rule tells whether a page break may fall before a part of the kinds
 * it accepts. Every check answers true when the break is allowed and false when it is refused.
 */
abstract class BaseRule
{

    /**
     * True when this rule applies to parts of the given element's kind.
     */
    abstract boolean acceptsPart(SpanNavigator element);

    /**
     * Checks the part together with the part that follows it.
     */
    abstract boolean checkPairedPart(ElementNode part, boolean atPageTop) throws Exception;

    /**
     * Checks a part that lies inside a row-kind (type 16) container.
     */
    abstract boolean checkContainerBoundary(ResizableEntity parentRow, ElementNode part, boolean atPageTop)
        throws Exception;

    /**
     * Checks a part: a row line (type 8) takes the line check, a part inside a type 16 container
     * the container boundary check, any other part the paired check.
     */
    boolean checkPart(ElementNode part, boolean atPageTop) throws Exception {
        // The line test comes first, so a type 8 part takes the line check even when its container
        // is of type 16.
        if (part.getPartType() == 8) {
            return checkLineUnflagged((BoxLayout)part, atPageTop);
        }
        ContainerNode container = part.getContainer();
        // A part without a container skips straight to the paired check.
        if (container != null && container.getPartType() == 16) {
            return checkContainerBoundary((ResizableEntity)container, part, atPageTop);
        }
        return checkPairedPart(part, atPageTop);
    }

    /**
     * Checks a row line; a line is checked as a part paired with its successor.
     */
    boolean checkLineUnflagged(BoxLayout label, boolean atPageTop) throws Exception {
        return checkPairedPart(label, atPageTop);
    }

    /**
     * Checks whether a break may fall between last and the part next that follows it. The break
     * is refused when either is missing, when last heads its container at the page top (moving it
     * would leave nothing before the break), and when next merges into last's container.
     */
    boolean isSimpleJoin(ElementNode last, ElementNode next, boolean atPageTop) throws Exception {
        if (last == null || next == null) {
            return false;
        }
        if (atPageTop && last.isContainerHead() && last.isFirstInStory()) {
            return false;
        }
        // Reached only with both parts present. For example, away from the page top, a break is
        // allowed exactly when next cannot merge into last's container.
        return !next.isMergeable(last.getContainer());
    }

    /**
     * A header cell is a line of a heading paragraph.
     */
    static boolean isHeaderCell(LineNode cell) {
        return cell.isHeaderRow();
    }
}
