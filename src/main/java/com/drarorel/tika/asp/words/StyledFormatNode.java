package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Base for format styles: holds the format pattern and the mappings from
 * conditional styles to their conditions.
 */
abstract class StyledFormatNode extends TextBoxProperties {
    /** Returns the format; the argument is not used here. */
    String resolveFormat(OdfStyleRegistry assembler) {
        // The argument is ignored. Only the stored pattern is returned.
        return formatText;
    }

    /**
     * Invoked when a {@code style:map} element is encountered.
     *
     * @param listStyle
     *            The name of a conditional style.
     * @param condition
     *            The condition associated with the conditional style.
     */
    final void addMapping(String listStyle, String condition) {
        // The list stays null until the first mapping, so getMappings returns null when a style
        // has no map children.
        if (mappings == null) {
            this.mappings = new ArrayList<StringPair>();
        }

        // Mappings keep the order in which they were added.
        NodeUtils.add(mappings, new StringPair(listStyle, condition));
    }

    // Format pattern.
    private String formatText;

    // Collected condition mappings; created on first use.
    private ArrayList<StringPair> mappings;

    /**
     * Fetches the format associated with the current instance.
     *
     * @return The format associated with the current instance.
     */
    final String getFormat() {
        return formatText;
    }

    /**
     * Sets the format associated with the current instance.
     *
     * @param value
     *            The format associated with the current instance.
     */
    final void setFormat(String value) {
        this.formatText = value;
    }

    /**
     * A collection of mappings from conditional styles to their respective conditions.
     */
    protected final ArrayList<StringPair> getMappings() {
        return this.mappings;
    }
}
