package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Represents a collection of VBA modules in VBA project.
 */
public final class VbaModuleCollection implements Iterable<VbaModule>
{
    VbaModuleCollection(VbaProject project)
    {
        this.project = project;
    }

    /**
     * Adds a VBA module to VBA project.
     */
    public final void add(VbaModule module)
    {
        // register validates and attaches first, so a rejected module leaves the project
        // uninvalidated.
        register(module);
        project.invalidate();
    }

    ///	<summary>
    /// Gets the <see cref="VbaModule"/> at the specified index.
    ///	</summary>
    ///	<value>The module at the specified index.</value>
    public final VbaModule get(int index)
    {
        return modules.get(index);
    }

    ///	<summary>
    /// Gets the <see cref="VbaModule"/> with the specified name.
    ///	</summary>
    ///	<param name="name">Name of the module.</param>
    ///	<value>The module with the specified name.</value>
    public final VbaModule get(String name)
    {
        // Returns null when no module has that name.
        return CollectionUtil.getOrNull(moduleMap, name);
    }

    ///	<summary>
    /// Gets a value indicating the number of VBA modules in VBA project.
    ///	</summary>
    ///	<value>The number of VBA modules in VBA project.</value>
    public final int getCount()
    {
        return modules.size();
    }

    /**
     * Removes the specified VBA module.
     */
    public final void remove(VbaModule module)
    {
        // Only null is rejected; a module not in the collection is ignored.
        if (module == null)
            throw new NullPointerException("VbaModule");

        // VbaModule does not override equals, so this finds the same instance, not another module
        // with the same name.
        int mpos = modules.indexOf(module);
        if (mpos >= 0)
        {
            moduleMap.remove(module.getName());
            modules.remove(module);
            project.invalidate();
        }
    }

    final VbaModuleCollection deepClone(VbaProject project)
    {
        VbaModuleCollection clone = new VbaModuleCollection(project);
        for (VbaModule m : modules)
        {
            // Source names are already non-empty and unique, so register cannot reject a clone.
            // Each clone is attached to the new project.
            clone.register(m.deepClone());
        }
        return clone;
    }

    /**
     * Requires a non-empty name not already in the map. The list and the map must always hold the
     * same modules.
     */
    final void register(VbaModule module)
    {
        if (!tika.words.internal.StringUtil.isNotNullOrEmpty(module.getName()))
            throw new IllegalArgumentException("A module name must be specified before adding to the VBA Project.");
        if (moduleMap.containsKey(module.getName()))
            throw new IllegalArgumentException("Cannot add a VbaModule because a module with the same name already exists.");

        module.setProject(project);
        CollectionUtil.add(modules, module);
        moduleMap.add(module.getName(), module);

    }

    @ReservedForInternalUse
    @Deprecated
    @Override
    public final java.util.Iterator<VbaModule> iterator()
    {
        return modules.iterator();
    }

    private ArrayList<VbaModule> modules = new ArrayList<>();
    private AttrMap<VbaModule> moduleMap = new AttrMap<>();
    private VbaProject project;

}
