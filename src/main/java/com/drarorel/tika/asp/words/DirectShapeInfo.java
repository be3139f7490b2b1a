/*
 * Parses an embedded icon spec. ImageUtils splits the bytes into parts and reports a type. The
 * constructor rewrites the parts for types 2 and 3, and a spec that starts with IconOnly records
 * its second part as the icon name.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * The spec is valid only when, after the type-specific rewrite, its first part is "IconOnly". A
 * null spec or an unknown type leaves it invalid.
 */
final class DirectShapeInfo {
    private String iconName;
    private boolean valid = false;

    DirectShapeInfo(byte[] ehSpec) throws Exception {
        if (ehSpec == null) {
            return;
        }
        ArrayList<String> parts = ImageUtils.splitParts(ehSpec);
        switch (ImageUtils.getImageType(ehSpec)) {
            // Type 2 needs at least five parts. Part 3's first character is replaced by its
            // numeric code, so "A" becomes "65", and part 4 is removed.
            case 2: {
                if (parts.size() <= 4) {
                    return;
                }
                char c = parts.get(3).charAt(0);
                // Integer.toString on a char widens the char to its numeric value, which is why
                // the letter turns into digits.
                parts.set(3, MessageFormatter.format("{0}", Integer.toString(c)));
                parts.remove(4);
                break;
            }
            case 3: {
                // Type 3 with five or three parts joins parts 1 and 2. Any other size is left
                // unchanged.
                if (parts.size() != 5 && parts.size() != 3) {
                    break;
                }
                // For example, parts X, b, c become X, bc: five parts shrink to four, and three
                // shrink to two.
                parts.set(1, parts.get(1) + parts.get(2));
                parts.remove(2);
                break;
            }
            default: {
                return;
            }
        }
        // A type 3 spec of another size reaches this point unchanged and is still valid if its
        // first part is IconOnly.
        if (!"IconOnly".equals(parts.get(0))) {
            return;
        }
        if (parts.size() > 1) {
            // A spec that holds only IconOnly is valid and has a null icon name.
            this.iconName = parts.get(1);
        }
        if (parts.size() > 2) {
            parts.get(2);
        }
        if (parts.size() > 3) {
            IntParser.parse(parts.get(3));
        }
        this.valid = true;
    }

    final boolean isValid() {
        return this.valid;
    }

    final String getIconName() {
        return this.iconName;
    }
}
