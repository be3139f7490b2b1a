/*
 * Keeps TextChunk runs in order, totals their characters, and takes property data from the last
 * run's piece.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class TextRunList {
    private ArrayList<TextChunk> runs;

    TextRunList() {
        runs = new ArrayList<>();
    }

    final TextChunk getLast() {
        // On an empty list this calls get(-1), which throws.
        return get(runs.size() - 1);
    }

    final void add(TextChunk run) {
        NodeUtils.add(runs, run);
    }

    final void clear() {
        runs.clear();
    }

    final int getCount() {
        return runs.size();
    }

    final int getTextLength() {
        int length = 0;
        for (int i = 0; i < runs.size(); i++)
            length += (get(i).getChars()).length;
        return length;
    }

    final ByteData getRunProperties() {
        // Only the last run's piece is consulted, so the list must not be empty.
        return (getLast().getSource()).getPiece().getModifier();
    }

    final TextChunk get(int i) {
        return runs.get(i);
    }
}
