/*
 * Immutable pair of a TextCursor and an int position, both set in the constructor and only read
 * afterwards.
 */
package tika.words;

/**
 * 保存一个对象及其位置。
 */
final class TabStopInfo2 {
    private TextCursor alignment;
    private int position;

    TabStopInfo2(TextCursor textCursor, int position) {
        this.alignment = textCursor;
        this.position = position;
    }

    final TextCursor getAlignment() {
        return alignment;
    }

    final int getPosition() {
        return position;
    }
}
