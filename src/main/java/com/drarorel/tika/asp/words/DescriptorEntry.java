package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/// <summary>
/// Represents a field descriptor entry.
/// </summary>
final class DescriptorEntry implements ListEntry {
    /// <summary>
    /// Initializes a descriptor entry.
    /// </summary>
    DescriptorEntry(int charCode, int m_flags) {
        m_chBegin = charCode;
        this.m_flags = m_flags;
    }

    DescriptorEntry(BinaryReader reader) throws Exception {
        // Each byte is masked to 0..255 so flags read unsigned and write back unchanged.
        m_chBegin = reader.readByte() & 0xFF;
        m_flags = reader.readByte() & 0xFF;
    }

    @Override
    public final void writeContent(LittleEndianWriter writer) throws Exception {
        // Writes the same two bytes in the order the reader consumes them: begin character first,
        // then flags.
        writer.writeByte((byte) m_chBegin);
        writer.writeByte((byte) m_flags);
    }

    /// <summary>
    /// Gets the type of the field.
    /// </summary>
    final int getType() {
        return FieldTypes.getTypeFromFlags(m_flags);
    }

    /// <summary>
    /// Sets or clears the 0x80 flag.
    /// </summary>
    final void setAutoFormat(boolean value) {
        // The (byte) cast binds before & 0xff, so the result goes back into 0..255. For example,
        // setting 0x80 on 0x10 stores 0x90 (144), not -112.
        m_flags = (byte) NodeUtils.setBit(m_flags, 128, value) & 0xff;
    }

    /// <summary>
    /// True if the 0x20 flag is set.
    /// </summary>
    final boolean isTemplate() {
        return (m_flags & 0x20) != 0;
    }

    /// <summary>
    /// True if the field is locked.
    /// </summary>
    final boolean isLocked() {
        return (m_flags & 0x10) != 0;
    }

    /// <summary>
    /// Sets or clears the locked flag.
    /// </summary>
    final void isLocked(boolean value) {
        m_flags = (byte) NodeUtils.setBit(m_flags, 16, value) & 0xff;
    }

    /// <summary>
    /// Sets or clears the 0x08 flag.
    /// </summary>
    final void markVisited(boolean value) {
        m_flags = (byte) NodeUtils.setBit(m_flags, 8, value) & 0xff;
    }

    /// <summary>
    /// True if the 0x08 flag is set: the result of the field was edited.
    /// </summary>
    final boolean isResultEdited() {
        return (m_flags & 0x8) != 0;
    }

    /// <summary>
    /// True if the field is dirty.
    /// </summary>
    final boolean isDirty() {
        return (m_flags & 0x4) != 0;
    }

    /// <summary>
    /// Sets or clears the dirty flag.
    /// </summary>
    final void isDirty(boolean value) {
        m_flags = (byte) NodeUtils.setBit(m_flags, 4, value) & 0xff;
    }

    private int m_chBegin;
    private int m_flags;
  }
