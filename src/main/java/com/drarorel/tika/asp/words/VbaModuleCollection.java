package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 Collection of VBA modules. This class cannot be inherited.
 
 <p>This class acts as a container of document's list of VBA modules.</p>
*/
public final class VbaModuleCollection implements Iterable<VbaModule>
{
    VbaModuleCollection(VbaProject owner)
    {
        // The owner is stamped on each inserted module, and its cache is invalidated on add.
        this.project = owner;
    }

    /** Appends a new vba project module.
        @param module VBA project module to append to the list. */

    public final void add(VbaModule module)
    {
        // insertModule validates before any change, so a rejected module leaves the collection and
        // cache untouched.
        insertModule(module);
        this.project.invalidateCache();
    }

    /** Gets a vba project module by index.
        @param index Index of the module in the collection.
        @return A vba project module. */

    public final VbaModule get(int index)
    {
        return this.modules.get(index);
    }

    /** Gets a vba project module by name.
        @param name Name of a vba project module.
        @return A vba project module or null. */

    public final VbaModule get(String name)
    {
        // Null when no module has that name.
        return this.modulesByName.get(name);
    }

    /** Gets the count of vba project modules. */

    public final int getCount()
    {
        return this.modules.size();
    }

    /** Remove the first occurrence of a specified {@link VbaModule} object in the collection.
        @param module The {@link VbaModule} object to remove from the collection. */

    public final void remove(VbaModule module)
    {
        if (module == null)
            throw new NullPointerException("VbaModule");

        // ArrayList.indexOf uses equals, which VbaModule does not override, so only the same
        // instance is removed.
        if (this.modules.indexOf(module) >= 0)
        {
            // The map and list are kept in step. The map entry is keyed by the module's current
            // name.
            this.modulesByName.remove(module.getName()); 
            this.modules.remove(module);
            this.project.invalidateCache();
        }
    }

    /**
     * The list keeps insertion order for index access; the map gives name lookup and enforces
     * unique names.
     */
    private ArrayList<VbaModule> modules = new ArrayList<VbaModule>();
    private OrderedMap<VbaModule> modulesByName = new OrderedMap<VbaModule>();
    private VbaProject project;

    final VbaModuleCollection cloneFor(VbaProject newProject)
    {
        VbaModuleCollection modules = new VbaModuleCollection(newProject);
        for (VbaModule module : this.modules)
            modules.insertModule(module.deepClone());
        return modules;
    }

    final void insertModule(VbaModule module)
    {
        // Names without content per StringUtil2.isNotEmpty are rejected before anything changes.
        if (!StringUtil2.isNotEmpty(module.getName()))
            throw new IllegalArgumentException("A module name must be specified before adding to the VBA Project.");

        if (this.modulesByName.containsKey(module.getName()))
            throw new IllegalArgumentException("Cannot add a VbaModule because a module with the same name already exists.");

        // The module is attached first, so its later edits invalidate this project's cache.
        module.setProject(this.project);
        NodeUtils.addItem(this.modules, module);
        this.modulesByName.add(module.getName(), module);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final Iterator<VbaModule> iterator()
    {
        return this.modules.iterator();
    }
}
