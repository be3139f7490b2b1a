/*
 * A mutable text buffer over one StringBuilder. Each append, insert, replace, set or remove call
 * edits that builder in place and returns this same instance, so calls can be chained. CharCursor
 * and list arguments that only accompany a char or string value are ignored. getView returns a
 * snapshot of the current text as an ImmutableText.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * 基于 {@link StringBuilder} 的 {@link TextBuffer} 实现。
 */
public final class TextRun implements TextBuffer {
    /**
     * 创建一个拥有空内部缓冲区的新实例。
     */
    public TextRun() {
        this(new StringBuilder());
    }

    /**
     * 创建一个使用给定容量初始化内部缓冲区的新实例。
     *
     * @param capacity 初始容量。
     */
    public TextRun(int capacity) {
        this(new StringBuilder(capacity));
    }

    /**
     * 创建一个使用给定 {@link StringBuilder} 作为内部缓冲区的新实例。
     *
     * @param builder 用作字符缓冲区的 StringBuilder。
     */
    public TextRun(StringBuilder builder) {
        // The builder is kept by reference and not copied, so later edits the caller makes to it
        // show through this buffer.
        buffer = builder;
    }

    @Override
    public final int getLength() {
        return buffer.length();
    }

    @Override
    public final void setLength(int value) {
        // Growing the length pads the text with null characters; shrinking it truncates the text.
        buffer.setLength(value);
    }

    @Override
    public final CharCursor getCharNode(int index) {
        return charAtUnit(index);
    }

    private CaseChar charAtUnit(int index) {
        // A new CaseChar is made on each call; unlike ImmutableText, nothing is cached.
        return CaseChar.valueOf(buffer.charAt(index));
    }

    @Override
    public final CharSequenceView getView() {
        return new ImmutableText(buffer.toString());
    }

    @Override
    public final TextBuffer append(CharCursor cursor) {
        // The cursor must be a CaseChar, and its character is appended.
        return appendUnit((CaseChar) cursor);
    }

    private TextRun appendUnit(CaseChar unit) {
        buffer.append(unit.getChar2());
        return this;
    }

    @Override
    public final TextBuffer appendChar(char value, CharCursor cursor) {
        return appendChar(value);
    }

    private TextRun appendChar(char value) {
        buffer.append(value);
        return this;
    }

    @Override
    public final TextBuffer appendCharRepeated(char value, int count, CharCursor cursor) {
        // 以 value 填充
        return appendPadding(value, count);
    }

    private TextRun appendPadding(char ch, int count) {
        NodeUtils.appendRepeated(buffer, ch, count);
        return this;
    }

    @Override
    public final TextBuffer appendString(String value, CharCursor cursor) {
        return appendString(value);
    }

    private TextRun appendString(String value) {
        NodeUtils.append(buffer, value);
        return this;
    }

    @Override
    public final TextBuffer insertChar(int index, char value, CharCursor cursor) {
        return insertChar(index, value);
    }

    private TextRun insertChar(int index, char value) {
        buffer.insert(index, value);
        return this;
    }

    @Override
    public final TextBuffer replaceRange(int index, String a, int b, ArrayList<CharCursor> c) {
        // 从下标 index 开始
        return insertString(index, a, b);
    }

    private TextRun insertString(int index, String value, int count) {

        // The value goes in count times, one copy after the other.
        StringBuilder repeated = new StringBuilder(value.length() * Math.max(count, 0));
        for (int i = 0; i < count; i++)
            repeated.append(value);
        buffer.insert(index, repeated);

        return this;
    }

    @Override
    public final TextBuffer replaceText(String a, String b) {
        return replaceText2(a, b);
    }

    private TextRun replaceText2(String oldValue, String newValue) {

        NodeUtils.replaceAll(buffer, oldValue, newValue);

        return this;
    }

    @Override
    public final TextBuffer setChar(int index, char value, CharCursor cursor) {
        return setCharAt(index, value);
    }

    private TextRun setCharAt(int index, char value) {
        buffer.setCharAt(index, value);
        return this;
    }

    @Override
    public final TextBuffer removeRange(int start, int count) {
        return deleteRange(start, count);
    }

    private TextRun deleteRange(int start, int count) {
        // delete takes an end index, so start 2 with count 3 removes indexes 2 to 4.
        buffer.delete(start, start + count);
        return this;
    }

    private StringBuilder buffer;
}
