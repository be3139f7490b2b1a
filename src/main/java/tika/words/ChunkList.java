/*
 * Collects TextChunk objects in insertion order and reports their count and their total character
 * length.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class ChunkList {
    private ArrayList<TextChunk> chunks = new ArrayList<>();

    final TextChunk lastChunk() {
        // On an empty list this passes index -1 to ArrayList.get, which throws.
        return getChunk(chunks.size() - 1);
    }

    final void add(TextChunk chunk) {
        CollectionUtil.addItem(chunks, chunk);
    }

    final void clear() {
        chunks.clear();
    }

    final int getCount() {
        return chunks.size();
    }

    final int getTextLength() {
        int len = 0;
        for (int i = 0; i < chunks.size(); i++) {
            // Sums the lengths of the char arrays, so a trailing '\r' appended by TextChunk is
            // counted.
            len += getChunk(i).getChars().length;
        }
        return len;
    }

    final ByteArrayKey getLastChunkStyle() {
        return lastChunk().getPiece().getPiece().getSprm();
    }

    final TextChunk getChunk(int i) {
        return chunks.get(i);
    }
}
