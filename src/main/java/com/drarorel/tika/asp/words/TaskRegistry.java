/*
 * Keeps four slots of initializer lists, each created on first use. A slot holds at most one task
 * per target type, and runTasks calls initialize on each task in insertion order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class TaskRegistry {

    /**
     * Returns false, without adding, when a task with the same target type is already in the slot;
     * slot must be 0 to 3 or the array access throws.
     */
    final boolean addTask(int slot, TypedInitializer task) {
        boolean added = true;
        ArrayList<TypedInitializer> tasks;
        if ((tasks = getTasks(slot)) != null) {
            Iterator iterator = tasks.iterator();

            while (iterator.hasNext()) {
                TypedInitializer item = (TypedInitializer) iterator.next();
                if (task.getTargetType() == item.getTargetType()) {
                    added = false;
                    break;
                }
            }
        } else {
            // The first add to a slot creates its list.
            this.slots[slot] = (tasks = new ArrayList<>());
        }

        if (added) {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(tasks, task);
        }

        return added;
    }

    final void runTasks(int slot) throws Exception {
        ArrayList<TypedInitializer> tasks;
        // A slot that never had a task is skipped.
        if ((tasks = this.getTasks(slot)) == null) {
            return;
        }

        Iterator iterator = tasks.iterator();

        while (iterator.hasNext()) {
            TypedInitializer t;
            (t = (TypedInitializer) iterator.next()).initialize();
        }

    }

    private ArrayList<TypedInitializer> getTasks(int slot) {
        return (ArrayList<TypedInitializer>) this.slots[slot];
    }

    private Object[] slots = new Object[slotCount];
    private static final int slotCount = 4;
}
