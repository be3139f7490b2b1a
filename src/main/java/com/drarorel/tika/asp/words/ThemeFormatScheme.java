package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Class holding format scheme definition.
 */
final class ThemeFormatScheme implements Cloneable {
    /**
     * Clones all contained members.
     */
    final ThemeFormatScheme deepCopy() {
        // Clone is a shallow copy method.
        ThemeFormatScheme clone = (ThemeFormatScheme) this.memberwiseClone();

        // Make a deep copy of collections.
        clone.backgroundFills = new ArrayList<FormatSource>();
        // Each list is replaced by a new one filled with duplicate() or copy() results, so the
        // clone never shares a list object with this scheme. The name string is shared as is.
        for (FormatSource bs : this.backgroundFills) {
            NodeUtils.addItem(clone.backgroundFills, bs.copy());
        }

        clone.fillStyles = new ArrayList<FormatSource>();
        for (FormatSource bs : this.fillStyles) {
            NodeUtils.addItem(clone.fillStyles, bs.copy());
        }

        clone.lineStyles = new ArrayList<LineFormat>();
        for (LineFormat n : this.lineStyles) {
            NodeUtils.addItem(clone.lineStyles, n.copy());
        }

        clone.effectStyles = NodeUtils.copyList(this.effectStyles);

        return clone;
    }

    /**
     * Gets a background fill style for the element.
     *
     * @return The style.
     */
    final FormatSource getBackgroundFillStyle(int idx) {
        // An empty list gives a new default object that is not stored. Only an index past the end
        // is clamped, to the last entry. Example: with 3 fills, idx 5 returns entry 2.
        if (this.backgroundFills.size() == 0) {
            return new NoShading();
        }

        if (idx >= this.backgroundFills.size()) {
            idx = this.backgroundFills.size() - 1;
        }

        return this.backgroundFills.get(idx);
    }

    /**
     * Adds new background fill style to the scheme.
     *
     * @return The index of the newly added filling style.
     */
    final int addBackgroundFill(FormatSource fillSource) {
        // The returned index can be passed straight to getBackgroundFillStyle.
        NodeUtils.addItem(this.backgroundFills, fillSource);
        return this.backgroundFills.size() - 1;
    }

    /**
     * Gets a fill style for the element.
     *
     * @return The style.
     */
    final FormatSource getFillStyle(int idx) {
        if (this.fillStyles.size() == 0) {
            return new NoShading();
        }

        if (idx >= this.fillStyles.size()) {
            idx = this.fillStyles.size() - 1;
        }

        return this.fillStyles.get(idx);
    }

    /**
     * Adds new fill style to the scheme.
     *
     * @return The index of the newly added filling style.
     */
    final int addFill(FormatSource fillSource) {
        NodeUtils.addItem(this.fillStyles, fillSource);
        return this.fillStyles.size() - 1;
    }

    /**
     * Gets a line style for the element.
     *
     * @return The style.
     */
    final LineFormat getLineStyle(int idx) {
        if (this.lineStyles.size() == 0) {
            return new LineFormat();
        }

        if (idx >= this.lineStyles.size()) {
            idx = this.lineStyles.size() - 1;
        }

        return this.lineStyles.get(idx);
    }

    /**
     * Adds new line style to the scheme.
     *
     * @return The index of the newly added line style.
     */
    final int addLineStyle(LineFormat lineStyle) {
        NodeUtils.addItem(this.lineStyles, lineStyle);
        return this.lineStyles.size() - 1;
    }

    /**
     * Gets an effect style for the element.
     *
     * @return The style.
     */
    final ThemeEffectStyle getEffectStyle(int idx) {
        if (this.effectStyles.size() == 0) {
            return new ThemeEffectStyle();
        }

        if (idx >= this.effectStyles.size()) {
            idx = this.effectStyles.size() - 1;
        }

        return this.effectStyles.get(idx);
    }

    /**
     * Adds new effect style to the scheme.
     *
     * @return The index of the newly added effect style in the internal list.
     */
    final int addEffectStyle(ThemeEffectStyle effectStyle) {
        NodeUtils.addItem(this.effectStyles, effectStyle);
        return this.effectStyles.size() - 1;
    }

    /**
     * Gets/Sets name of the scheme.
     */
    final String getName() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    /**
     * Gets background fill style count.
     */
    final int getBackgroundFillCount() {
        return backgroundFills.size();
    }

    /**
     * Gets fill style count.
     */
    final int getFillCount() {
        return fillStyles.size();
    }

    /**
     * Gets line style count.
     */
    final int getLineStyleCount() {
        return lineStyles.size();
    }

    /**
     * Gets effect style count.
     */
    final int getEffectStyleCount() {
        return effectStyles.size();
    }

    /**
     * Saves list of background objects.
     **/
    private ArrayList<FormatSource> backgroundFills = new ArrayList<FormatSource>();

    /**
     * Saves list of filling objects.
     **/
    private ArrayList<FormatSource> fillStyles = new ArrayList<FormatSource>();

    /**
     * Saves list of line styles in scheme.
     ***/
    private ArrayList<LineFormat> lineStyles = new ArrayList<LineFormat>();

    /**
     * Saves list of effect styles in scheme.
     ***/
    private ArrayList<ThemeEffectStyle> effectStyles = new ArrayList<ThemeEffectStyle>();

    /**
     * Saves name of the scheme.
     ***/
    private String name;

    /**
     * A shallow field copy. This class is Cloneable, so the checked exception is only rethrown
     * unchecked.
     */
    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
