package tika.words;

/**
 * Section, page and line plus a payload, combined by the comparators into one weighted number.
 */
final class SortKey {

    /**
     * Argument order is section, page, line, unlike the page-first weighting in the comparators.
     */
    SortKey(int section, int page, int line, Object value) {
        this.section = section;
        this.page = page;
        this.line = line;
        this.value = value;
    }

    final int getSection() {
        return this.section;
    }

    final int getPage() {
        return this.page;
    }

    final int getLine() {
        return this.line;
    }

    final Object getValue() {
        return this.value;
    }

    private int section;
    private int page;
    private int line;
    private Object value;
}
