/*
 * Keeps one ListCounter per list id, created on first use and shared by every later paragraph of
 * that list. This is what lets numbering continue from one paragraph to the next.
 */
package com.drarorel.tika.asp.words;

final class ListStateCache {

    private com.drarorel.tika.asp.words.internal.IdMap2<ListCounter> listStates = new com.drarorel.tika.asp.words.internal.IdMap2<ListCounter>();

    final ListCounter getOrCreateState(List list) {
        ListCounter state = listStates.get(list.getListId());
        if (state == null) {
            state = new ListCounter(list);
            listStates.set(list.getListId(), state);
        }

        return state;
    }

    /**
     * Each call advances the shared counter for levelIndex before returning it.
     */
    final ListCounter prepareState(List list, int levelIndex) {
        ListCounter state = getOrCreateState(list);
        state.advance(list, levelIndex, true);
        return state;
    }

    /**
     * Only counters whose list definition restarts at each section are reset, and they restart at
     * the given section index.
     */
    final void restartAllSections(int sectionIndex) {
        for (ListCounter state : listStates.values()) {
            if (state.getDefinition().isRestartAtEachSection())
                state.startAt(sectionIndex);
        }
    }
}
