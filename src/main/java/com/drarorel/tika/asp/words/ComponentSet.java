/*
 * Routes field evaluation through the components of one update. evaluate, processNestedResult and
 * lookupValue all funnel into resultFor, which asks each FieldEvaluator in list order and stops at
 * the first non-null value. clearFieldResult walks the same evaluators and calls update on each.
 * Components that are not FieldEvaluators take no part in evaluation and are reached only through
 * find. The list passed in is stored as given, so add and remove act on that same list object.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The field context of one update: the components taking part in it (field evaluators such as
 * the sequence resolver of a TOC or INDEX, mail merge regions), kept in the component list of the
 * update's environment so that updates sharing the environment share them. A field's result is
 * asked of the components in the order they were added; the first that gives one wins.
 */
final class ComponentSet
{
    ComponentSet(FieldUpdater updater, ArrayList<Object> components)
    {
        this.updater = updater;
        // The reference is kept as it is, so every ComponentSet built on one list sees the others'
        // additions and removals.
        this.components = components;
    }

    /** The updater this context serves. */
    final FieldUpdater getUpdater()
    {
        return updater;
    }

    /** Adds a component; one already present is not added again. */
    final void add(Object component)
    {
        // contains compares with equals, so an equal but distinct object also counts as present
        // and is not added.
        if (!components.contains(component))
            components.add(component);
    }

    final void remove(Object component)
    {
        components.remove(component);
    }

    /** The first component of the given class (or a subclass), or null. */
    final Object find(Class<?> type)
    {
        for (Object component : components)
        {
            if (type.isInstance(component))
                return component;
        }
        return null;
    }

    /**
     * The result the components give for a field, or null when none of them evaluates it.
     */
    final Value resultFor(Field field) throws Exception
    {
        // Iterating a snapshot lets an evaluator add or remove components while it is being asked,
        // without a ConcurrentModificationException; such changes only affect later calls.
        for (Object component : new ArrayList<Object>(components))
        {
            if (component instanceof FieldEvaluator)
            {
                Value value = ((FieldEvaluator) component).evaluate(field);
                if (value != null)
                    return value;
            }
        }
        return null;
    }

    /** The value of a SEQ field as the components number it. */
    final Value evaluate(FieldSeq sequence) throws Exception
    {
        return resultFor(sequence);
    }

    /** The result of a field nested in the one being updated (a SEQ field inside a TOC entry). */
    final Value processNestedResult(Field field) throws Exception
    {
        return resultFor(field);
    }

    /** The value the components hold for a field, or null. */
    final Value lookupValue(Field field) throws Exception
    {
        return resultFor(field);
    }

    /**
     * Lets every component refresh what it holds for the field (FieldEvaluator.update), so its
     * next result is computed anew.
     */
    final void clearFieldResult(Field field) throws Exception
    {
        for (Object component : new ArrayList<Object>(components))
        {
            if (component instanceof FieldEvaluator)
                ((FieldEvaluator) component).update(field);
        }
    }

    private final FieldUpdater updater;
    private final ArrayList<Object> components;
}
