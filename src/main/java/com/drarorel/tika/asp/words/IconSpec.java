/*
 * Parses icon settings from raw image data: the data is split into text parts, the parts are
 * normalized by image type, and the spec is accepted only when the first part reads IconOnly, in
 * which case the second part becomes the icon name.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class IconSpec
{
    IconSpec(byte[] data) throws Exception {
        if (data == null) return;

        ArrayList<String> parts = com.drarorel.tika.asp.words.internal.ImageUtils.splitParts(data);
        int type = com.drarorel.tika.asp.words.internal.ImageUtils.getImageType(data);

        switch (type)
        {
            // Needs at least five parts; the first character of part 3 is replaced by its numeric
            // character code as text, and part 4 is dropped, leaving one part fewer.
            case 2:
                if (parts.size() <= 4) return;
                char iconCode = parts.get(3).charAt(0);
                parts.set(3, com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}", (int)iconCode));
                parts.remove(4);
                break;
            case 3:
                // With five or three parts, parts 1 and 2 are joined into part 1, so five parts
                // become four and three become two.
                if (parts.size() == 5 || parts.size() == 3)
                {
                    parts.set(1, parts.get(1) + parts.get(2));
                    parts.remove(2);
                }
                break;
            default:
                // Any other image type leaves the spec invalid.
                return;
        }

        if (!"IconOnly".equals(parts.get(0))) return;

        if (parts.size() > 1) iconName = parts.get(1);
        if (parts.size() > 2) parts.get(2);
        if (parts.size() > 3) com.drarorel.tika.asp.words.internal.IntParser.parse(parts.get(3));

        mIsValid = true;
    }

    final boolean isValid() { return mIsValid; }

    final String getIconName() { return iconName; }

    private boolean mIsValid = false;
    private String iconName;
}
