/*
 * Holds one node of a frameset tree: either a frame with its page address, loaded bytes and
 * display settings, or a frameset whose children list holds the nested frames. Callers add
 * children through the live list that getChildren returns, and that list alone decides whether
 * name, file name and data can be read. Layout, border, margin, scroll and size settings are plain
 * integer codes stored as given, with no range checks.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * A frame of a web page frameset, or a frameset holding child frames. A frameset that has
 * children has no page of its own: its name, file name and data read as null while it has any.
 */
final class Attachment
{
    private String title;
    private String name;
    private String fileName;
    private byte[] data;
    /**
     * getChildren returns this list itself, so adding to it or clearing it changes hasChildren and
     * therefore what the page getters return.
     */
    private ArrayList<Attachment> children = new ArrayList<Attachment>();
    // how the children are laid out: 0 in rows, 1 in columns, anything else not split
    private int offset;
    // frame border: scale 1 shows it, extent is its width in twips
    private int scale;
    private int extent;
    private int kind;
    private boolean locked;
    private boolean hidden;
    // margins in pixels: size across, count down
    private int size;
    private int count;
    // scroll bars: 0 auto, 1 always, 2 never
    private int position;
    // size unit: 0 a bare number, 1 pixels, 2 percent, 3 relative (a share of what is left)
    private int level = 3;
    private int step = 1;

    final String getTitle() {
        return this.title;
    }

    final void setTitle(String value) {
        this.title = value;
    }

    final String getName() {
        // A name set while the frameset has children is still stored, and it reads again once the
        // children are removed.
        return this.hasChildren() ? null : this.name;
    }

    final void setName(String value) {
        this.name = value;
    }

    /**
     * Address of the page shown in the frame.
     */
    final String getFileName() {
        return this.hasChildren() ? null : this.fileName;
    }

    final void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Content of the page shown in the frame, when it was loaded.
     */
    final byte[] getData() {
        return this.hasChildren() ? null : this.data;
    }

    /**
     * The array is stored as passed, so later changes to the caller's array show through getData.
     */
    final void setData(byte[] value) {
        this.data = value;
    }

    final ArrayList<Attachment> getChildren() {
        return this.children;
    }

    final boolean hasChildren() {
        // Any child at all counts; the children's own contents are not checked.
        return this.children.size() > 0;
    }

    final int getOffset() {
        return this.offset;
    }

    final void setOffset(int value) {
        this.offset = value;
    }

    final int getScale() {
        return this.scale;
    }

    final void setScale(int value) {
        this.scale = value;
    }

    final int getExtent() {
        return this.extent;
    }

    final void setExtent(int value) {
        this.extent = value;
    }

    /**
     * Colour of the frame borders.
     */
    final int getKind() {
        return this.kind;
    }

    final void setKind(int value) {
        this.kind = value;
    }

    /**
     * The frame cannot be resized.
     */
    final boolean isLocked() {
        return this.locked;
    }

    final void setLocked(boolean value) {
        this.locked = value;
    }

    final boolean isHidden() {
        return this.hidden;
    }

    final void setHidden(boolean value) {
        this.hidden = value;
    }

    final int getSize() {
        return this.size;
    }

    final void setSize(int value) {
        this.size = value;
    }

    final int getCount() {
        return this.count;
    }

    final void setCount(int value) {
        this.count = value;
    }

    final int getPosition() {
        return this.position;
    }

    final void setPosition(int value) {
        this.position = value;
    }

    final int getLevel() {
        return this.level;
    }

    final void setLevel(int value) {
        this.level = value;
    }

    /**
     * The frame's size, in the unit getLevel gives.
     */
    final int getStep() {
        return this.step;
    }

    final void setStep(int value) {
        this.step = value;
    }
}
