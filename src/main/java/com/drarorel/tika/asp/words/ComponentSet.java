package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The field context of one update: the components it is built from (shared through the update's
 * environment) and the field updater they serve.
 */
final class ComponentSet
{
    ComponentSet(FieldUpdater updater, ArrayList<Object> components)
    {
        this.updater = updater;
        this.components = components;
    }

    private final FieldUpdater updater;
    private final ArrayList<Object> components;
}
