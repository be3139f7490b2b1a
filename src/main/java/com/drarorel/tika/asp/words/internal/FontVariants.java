package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;

/**
 * 同一字体族（family）下的多个样式变体集合。
 * 底层以 {@link IdMap2} 按 {@link FontFile#getStyleFlags()} 索引。
 */
final class FontVariants {
    /**
     * @param familyName 字体族名（查找逻辑不使用）
     * @param fonts      属于该字体族的全部 {@link FontFile}（各自携带 styleFlags）
     */
    FontVariants(String familyName, Iterable<FontFile> fonts) {
        for (FontFile font : fonts) {
            // A later font with the same styleFlags is stored under the same key as an earlier
            // one.
            variants.set(font.getStyleFlags(), font);
        }
    }

    /**
     * 按请求的样式查找最接近的变体。
     * <p>回退顺序：精确匹配 → 依次去掉标志位 4、8、2（Italic）、1（Bold）→ 无样式标志 → 任意变体 → null。</p>
     */
    final FontFile findVariant(int styleFlags, boolean wantExact) {
        FontFile found;

        found = variants.get(styleFlags);
        if (found != null) return found;

        // Each step clears one bit of the original request, not the result of the step before. For
        // 3 (Bold|Italic) the keys tried are 3, 3, 3, 1, 2 and then 0.
        found = variants.get(styleFlags & ~4);
        if (found != null) return found;

        found = variants.get(styleFlags & ~8);
        if (found != null) return found;

        found = variants.get(styleFlags & ~2);
        if (found != null) return found;

        found = variants.get(styleFlags & ~1);
        if (found != null) return found;

        found = variants.get(0);
        if (found != null) return found;

        // Reached only when no key above matched. It returns whichever variant getValues yields
        // first, or null when the family is empty.
        Iterator<FontFile> it = variants.values().iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }

    /** 按 styleFlags 索引的字体变体映射表。 */
    private IdMap2<FontFile> variants = new IdMap2<FontFile>();
}
