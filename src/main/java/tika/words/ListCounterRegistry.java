/*
 * Keeps one counter state per list definition ID and creates each state on first lookup.
 * advanceFor steps the counters for a list at one level. restartSections re-seeds every state
 * whose definition restarts at each section.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;

/**
 * Maintains list counter state for lists.
 */
final class ListCounterRegistry {
    /**
     * Gets list counter state for a specific list, creating it when missing.
     */
    final ListCounterState getOrCreate(List list) {
        ListCounterState state = states.get(list.getDefinitionId());
        if (state == null) {
            state = new ListCounterState(list);
            // The key is the definition ID, not the list ID, so lists sharing a definition share
            // one running count.
            states.set(list.getDefinitionId(), state);
        }
        return state;
    }

    final ListCounterState advanceFor(List list, int level) {
        ListCounterState state = getOrCreate(list);
        state.advance(list, level, true);
        return state;
    }

    final void restartSections(int region) {
        for (ListCounterState state : states.values()) {
            if (state.getDefinition().isRestartAtEachSection()) {
                state.startAt(region);
            }
        }
    }

    private FloatArrayMap<ListCounterState> states = new FloatArrayMap<ListCounterState>();
}
