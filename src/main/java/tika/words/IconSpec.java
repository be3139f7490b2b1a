package tika.words;

import java.util.ArrayList;

import tika.words.internal.EndRecordLocator;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

/**
 * The spec is valid only when, after the type-specific rewrite, its first part is "IconOnly". A
 * null spec or an unknown type leaves it invalid.
 */
final class IconSpec {
    private String iconName;
    private boolean valid = false;

    IconSpec(byte[] ehSpec) throws Exception {
        if (ehSpec == null) {
            return;
        }
        ArrayList<String> specParts = EndRecordLocator.readParts(ehSpec);
        switch (EndRecordLocator.readType(ehSpec)) {
            // Type 2 needs at least five parts. Part 3's first character is replaced by its
            // numeric code, so "A" becomes "65", and part 4 is removed.
            case 2: {
                if (specParts.size() <= 4) {
                    return;
                }
                char ch = specParts.get(3).charAt(0);
                specParts.set(3, MessageFormatter.format("{0}", Integer.valueOf(ch)));
                specParts.remove(4);
                break;
            }
            case 3: {
                // Type 3 with five or three parts joins parts 1 and 2. Any other size is left
                // unchanged.
                if (specParts.size() != 5 && specParts.size() != 3) {
                    break;
                }
                specParts.set(1, specParts.get(1) + specParts.get(2));
                specParts.remove(2);
                break;
            }
            default: {
                return;
            }
        }
        if (!"IconOnly".equals(specParts.get(0))) {
            return;
        }
        if (specParts.size() > 1) {
            this.iconName = specParts.get(1);
        }
        if (specParts.size() > 2) {
            specParts.get(2);
        }
        if (specParts.size() > 3) {
            NumberParser.parse(specParts.get(3));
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
