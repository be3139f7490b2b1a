/*
 * Wraps a string as a read-only character view. The CaseChar for each position is created on first
 * access and kept in an array as long as the text. replace and substring return new instances and
 * leave this one unchanged.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;

/**
 * {@link CharSequenceView} 的不可变实现，按需缓存各位置的 {@link CaseChar}。
 */
public final class ImmutableText implements CharSequenceView {
    /**
     * 空文本的共享实例。
     */
    public static ImmutableText EMPTY = new ImmutableText("");

    /**
     * 使用给定文本创建实例。
     *
     * @param value 存储的文本。
     */
    public ImmutableText(String value) {
        this.value = value;
        // The text must not be null, since its length sizes the cache; every cache slot starts
        // empty.
        units = new CaseChar[this.value.length()];
    }

    @Override
    public final int getLength() {
        return value.length();
    }

    @Override
    public final CharCursor getCharNode(int index) {
        return unitAt(index);
    }

    @Override
    public final int indexOf(String a) {
        return value.indexOf(a);
    }

    @Override
    public final CharSequenceView replace(String oldValue, String newValue) {
        return replaceText(oldValue, newValue);
    }

    private ImmutableText replaceText(String oldValue, String newValue) {

        return new ImmutableText(value.replace(oldValue, newValue));
    }

    @Override
    public final CharSequenceView substring(int a, int b) {
        // Turns the end index into a count, so substring(2, 5) passes start 2 and count 3.
        return substring2(a, b - a);
    }

    private ImmutableText substring2(int start, int count) {

        return new ImmutableText(MessageFormatter.substring(value, start, count));
    }

    @Override
    public final String toText() {
        return value;
    }

    @Override
    public final Iterator<CharCursor> iterator() {
        return ArrayUtil.iterator(allUnits());
    }

    /**
     * 返回存储的文本。
     */
    public final String getValue() {
        return value;
    }

    private String value;
    private CaseChar[] units;

    private CaseChar unitAt(int index) {
        if (units[index] != null)
            return units[index];
        // Stores the new unit so that later calls for the same index return the same object.
        return units[index] = CaseChar.valueOf(
                value.charAt(index));
    }

    private CharCursor[] allUnits() {
        // Fills every slot before the array is returned, so the iterator sees no null entries.
        for (int i = 0; i < units.length; i++) {
            unitAt(i);
        }
        return units;
    }
}
