/*
 * Holds page and document settings as plain fields with defaults of page type 3, scale 1 and one
 * column. The name, file name and data are gated by a change counter: while that list holds any
 * element, their getters return null instead of the stored value. The counter list is handed out
 * by getChangeCounter, so code outside this class fills it and controls the gate. hasGrid derives
 * a yes/no from the column and line counts.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.StringUtil;

final class DocumentProperties2 {
    private String title;
    private String name;
    private String fileName;
    private byte[] data;
    private int marginTop = 0;
    private int marginLeft = 0;
    private int pageType = 3;
    private int pageScale = 1;
    private boolean landscape;
    private boolean printable;
    private int sectionStart;
    private int sectionEnd;
    /**
     * Only its element count is read here, by hasPendingChanges; the same list instance lives for
     * the object's whole life.
     */
    private ElementList2 changeCounter = new ElementList2();
    private ColorValue format = ColorValue.BLACK_KEY;
    private int lineCount;
    private int columns = 1;

    final String getTitle() {
        return this.title;
    }

    final void setTitle(String value) {
        this.title = value;
    }

    final String getName() {
        // A single recorded change is enough to hide the stored name; the file name and data
        // getters use the same check.
        if (hasPendingChanges()) {
            return null;
        }
        return this.name;
    }

    final void setName(String value) {
        hasPendingChanges();
        // Long names are cut to their first 255 characters, so a 300-character name keeps
        // characters 0 through 254 and drops the rest.
        if (StringUtil.isNotEmpty(value) && value.length() > 255) {
            value = value.substring(0, 255);
        }
        this.name = value;
    }

    final String getFileName() {
        if (hasPendingChanges()) {
            return null;
        }
        return this.fileName;
    }

    final void setFileName(String value) {
        hasPendingChanges();
        this.fileName = value;
    }

    final byte[] getData() {
        if (hasPendingChanges()) {
            return null;
        }
        return this.data;
    }

    final void setData(byte[] value) {
        hasPendingChanges();
        this.data = value;
    }

    final int getPageType() {
        return this.pageType;
    }

    final void setPageType(int value) {
        this.pageType = value;
    }

    final int getPageScale() {
        return this.pageScale;
    }

    final void setPageScale(int value) {
        this.pageScale = value;
    }

    final int getMarginLeft() {
        return this.marginLeft;
    }

    final void setMarginLeft(int value) {
        this.marginLeft = value;
    }

    final int getSectionStart() {
        return this.sectionStart;
    }

    final void setSectionStart(int value) {
        this.sectionStart = value;
    }

    final int getSectionEnd() {
        return this.sectionEnd;
    }

    final void setSectionEnd(int value) {
        this.sectionEnd = value;
    }

    final int getMarginTop() {
        return this.marginTop;
    }

    final void setMarginTop(int value) {
        this.marginTop = value;
    }

    final boolean isLandscape() {
        return this.landscape;
    }

    final void setLandscape(boolean value) {
        this.landscape = value;
    }

    final boolean isPrintable() {
        return this.printable;
    }

    final void setPrintable(boolean value) {
        this.printable = value;
    }

    /**
     * True as soon as the counter list has at least one element; an empty list means the stored
     * values are visible.
     */
    final boolean hasPendingChanges() {
        if (this.changeCounter.getCount() > 0) {
            return true;
        }
        return false;
    }

    final ElementList2 getChangeCounter() {
        return this.changeCounter;
    }

    final int getColumns() {
        return this.columns;
    }

    final void setColumns(int value) {
        this.columns = value;
    }

    final ColorValue getFormat() {
        return this.format;
    }

    final void setFormat(ColorValue value) {
        this.format = value;
    }

    final int getLineCount() {
        return this.lineCount;
    }

    final void setLineCount(int value) {
        this.lineCount = value;
    }

    /**
     * A grid needs a nonzero column count and a positive line count. With the default of one
     * column, a line count of 1 is enough, while 0 or any negative line count gives false. A
     * negative column count still passes.
     */
    final boolean hasGrid() {
        if (this.columns == 0 || this.lineCount <= 0) {
            return false;
        }
        return true;
    }
}
