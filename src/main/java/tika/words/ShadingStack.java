/*
 * Tracks the shading in effect while nested elements are entered and left, with each push paired
 * to one pop. Each push stores the given shading if it is visible, and otherwise repeats the
 * current top, so the top is always the nearest visible shading. A null at the bottom stands for
 * no shading. resolve keeps explicit colours and otherwise derives a contrasting shade from the
 * top. needsFallback compares a shading with the one below the top.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.ObjectStack;

final class ShadingStack {
    ShadingStack() {
        // The null base lets peek work before any push, and resolve returns the fallback when
        // nothing is shaded.
        this.stack.push(null);
    }

    final void pushShading(Shading shading) {
        // An invisible shading re-pushes the current top, so the matching pop still restores the
        // enclosing state.
        this.stack.push(isVisibleShading(shading) ? shading : this.stack.peek());
    }

    final void pop() {
        this.stack.pop();
    }

    final ColorValue resolveDefault(ColorValue color) {
        return this.resolve(color, ColorValue.BLACK);
    }

    final ColorValue resolve(ColorValue color, ColorValue fallback) {
        if (!color.isEmpty()) {
            return color;
        } else {
            Shading current;
            return (current = this.stack.peek()) == null ? fallback : computeShade(current);
        }
    }

    /**
     * Returns true when disabled or when the shading has a real texture, and false when it is not
     * visible. Otherwise it looks at the entry below the top. The result is true if that entry is
     * textured or its background differs from this shading's; a missing entry counts as a white
     * background.
     */
    final boolean needsFallback(Shading shading, boolean enabled) {
        Shading top;
        ColorValue background;
        ObjectStack<Shading> stackRef;
        if (!enabled) {
            return true;
        } else if (!isVisibleShading(shading)) {
            return false;
        } else if (shading.getTexture() != 0 && shading.getTexture() != '\uffff') {
            return true;
        } else {
            top = (stackRef = this.stack).size() > 0 ? this.stack.peek() : null;
            Shading saved = top;
            // The top is popped only to look at the entry below it, and it is pushed back before
            // returning, leaving the stack unchanged.
            this.pop();
            boolean result;
            label37: {
                if ((stackRef = this.stack).size() > 0) {
                    top = this.stack.peek();
                } else {
                    top = null;
                }

                Shading enclosing = top;
                if (top != null && enclosing.getTexture() != 0 && enclosing.getTexture() != '\uffff') {
                    result = true;
                } else {
                    if (enclosing != null) {
                        background = enclosing.getBackgroundPattern();
                    } else {
                        background = defaultShade;
                    }

                    if (ColorValue.areEqual(background, shading.getBackgroundPattern())) {
                        result = false;
                        break label37;
                    }

                    result = true;
                }
            }

            this.stack.push(saved);
            return result;
        }
    }

    static ColorValue nonEmptyOrDefault(ColorValue color) {
        return color.isEmpty() ? defaultShade : color;
    }

    static ColorValue nonEmptyOrNone(ColorValue color) {
        return color.isEmpty() ? ColorValue.BLACK : color;
    }

    // Bright backgrounds get a dark shade, dark backgrounds a light one.
    static ColorValue computeShade(Shading shading) {
        if (shading.getTexture() != 0 && shading.getTexture() != '\uffff') {
            if (StyleUtils.isPatternTexture(shading.getTexture())) {
                return ColorValue.BLACK;
            } else {
                float fraction = (float)StyleUtils.getTextureFraction(shading.getTexture());
                ColorValue foreground = nonEmptyOrNone(shading.getForegroundPattern());
                float brightness;
                if ((brightness = foreground.getBrightness() * fraction + nonEmptyOrDefault(shading.getBackgroundPattern()).getBrightness() * (1.0F - fraction)) > 0.238F) {
                    return ColorValue.BLACK;
                } else {
                    return ColorValue.WHITE;
                }
            }
        } else if (shading.getBackgroundPattern().isEmpty()) {
            return ColorValue.BLACK;
        } else {
            float brightness;
            if ((brightness = shading.getBackgroundPattern().getBrightness()) > 0.238F) {
                return ColorValue.BLACK;
            } else {
                return ColorValue.WHITE;
            }
        }
    }

    private static boolean isVisibleShading(Shading shading) {
        return shading != null && shading.isVisible();
    }

    private ObjectStack<Shading> stack = new ObjectStack<>();
    private static ColorValue defaultShade;

    static {
        defaultShade = ColorValue.WHITE;
    }
}
