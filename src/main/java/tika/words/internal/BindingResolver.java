/*
 * Turns data-source shapes into bindings. Item and collection shapes are tried against the
 * TypeMatcher table first, so a reader wrapper, row collection or view is treated as a sequence of
 * records, rows or row views. Next comes the scope's shape resolver, then ClassUtil. Data sources
 * are checked and wrapped through the Accessor table. Every member, method and constructor binding
 * goes through binderFor, which looks in the scope's binder cache, then the default binders, then
 * a process-wide map shared under a lock, and creates and stores a binder on first use.
 */
package tika.words.internal;

import java.util.HashMap;

final class BindingResolver
{
    static ShapeBase bindingFor(ShapeBase item, Scope scope)
    {
        return bindingFor(item, scope, true);
    }

    /**
     * Finds the element shape of an item shape. With reResolve set, a value type accepted by a
     * matcher's isSubtypeOf maps to that matcher's target type, for example a DataView to
     * DataRowView; if none matches, the scope's resolver gets a chance. ClassUtil is asked next,
     * and any other Iterable falls back to an Object element. Null means no element shape was
     * found.
     */
    private static ShapeBase bindingFor(ShapeBase item, Scope scope, boolean reResolve)
    {
        Class sourceType;
        if (reResolve)
        {
            if ((sourceType = targetTypeOf(item.getValueType())) != null)
            {
                return ItemLayout.create(sourceType, item.getValue(), null);
            }
            else
            {
                ShapeBase binding;
                if ((binding = (ShapeBase)scope.getShapeResolver().resolveElement(item)) != null)
                {
                    return binding;
                }
            }
        }

        ShapeBase binding;
        if ((binding = ClassUtil.getElementShape(item.getValueType(), item.getRawValue(), item.getValue())) != null)
        {
            return binding;
        }

        if (Iterable.class.isAssignableFrom(item.getValueType()))
        {
            return objectType;
        }

        return null;
    }

    static ShapeBase convertedBinding(ShapeBase binding, Scope scope)
    {
        return convertedBinding(binding, scope, true);
    }

    /**
     * Turns an element shape back into a collection shape. A type accepted by a matcher's
     * isAssignableTo yields that matcher's marker source type, so IDataRecord becomes RecordMarker
     * through DataRecordBinder, the first entry in typeMappers. An Object element gives the shared
     * Iterable shape, and any other type is left to ClassUtil.
     */
    private static ShapeBase convertedBinding(ShapeBase binding, Scope scope, boolean reResolve)
    {
        Class targetType;
        if (reResolve)
        {
            if ((targetType = sourceTypeOf(binding.getValueType())) != null)
            {
                return ItemLayout.create(targetType, binding.getValue(), null);
            }
            else
            {
                ShapeBase convertion;
                if ((convertion = (ShapeBase)scope.getShapeResolver().resolveCollection(binding)) != null)
                {
                    return convertion;
                }
            }
        }

        if (binding.getValueType() == Object.class)
        {
            return iterableType;
        }

        return ClassUtil.getCollectionShape(binding.getValueType(), binding.getRawValue(), binding.getValue());
    }

    /**
     * Normalizes an item shape to a collection shape. Example: a DataReaderWrapper value type is
     * accepted by DataRecordBinder.isSubtypeOf, and its target IDataRecord then matches
     * DataRecordBinder.isAssignableTo, so the result is a RecordMarker layout. Failing that, the
     * scope resolver is asked, and a type ClassUtil already counts as a collection is returned
     * unchanged. Anything else is mapped to its element and back to a collection.
     */
    static ShapeBase resolveBinding(ShapeBase item, Scope scope)
    {
        Class targetType;
        if ((targetType = targetTypeOf(item.getValueType())) != null)
        {
            return ItemLayout.create(sourceTypeOf(targetType), item.getValue(), null);
        }
        else
        {
            ShapeBase binding;
            if ((binding = (ShapeBase)scope.getShapeResolver().resolveItem(item)) != null)
            {
                return binding;
            }
        }

        if (ClassUtil.isCollectionType(item.getValueType()))
        {
            return item;
        }

        ShapeBase binding;
        // The false flag skips the matcher and scope-resolver steps inside both calls, so only the
        // ClassUtil and Object/Iterable fallbacks apply here.
        if ((binding = bindingFor(item, scope, false)) != null)
        {
            return convertedBinding(binding, scope, false);
        }

        return null;
    }

    private static Class targetTypeOf(Class type)
    {
        TypeMatcher matcher;
        if ((matcher = matcherFor(type, true)) != null)
        {
            return matcher.getTargetType();
        }
        return null;
    }

    private static Class sourceTypeOf(Class type)
    {
        TypeMatcher matcher;
        if ((matcher = matcherFor(type, false)) != null)
        {
            return matcher.getSourceType();
        }
        return null;
    }

    /**
     * Returns the first matcher in typeMappers order that accepts the type, testing isSubtypeOf
     * when subtypeOf is true and isAssignableTo otherwise, so the array order decides when several
     * match.
     */
    private static TypeMatcher matcherFor(Class type, boolean subtypeOf)
    {
        for (TypeMatcher matcher : typeMappers)
        {
            if (subtypeOf != false ? matcher.isSubtypeOf(type) : matcher.isAssignableTo(type))
            {
                return matcher;
            }
        }
        return null;
    }

    /**
     * Accepts a source whose runtime class is a visible type, is handled by an Accessor entry, or
     * implements Iterable; anything else gets an IllegalArgumentException naming the parameter.
     */
    static void checkDataSource(Object dataSource)
    {
        Checks.checkNotNull(dataSource, "dataSource");

        if (!isDataSourceType(dataSource.getClass()))
        {
            throw new IllegalArgumentException(MessageFormatter.format("A data source object must be of a visible type or implement '{0}'.", Iterable.class) + "\r\nParameter name: dataSource");
        }
    }

    private static boolean isDataSourceType(Class type)
    {
        if (Checks.isVisibleType(type))
        {
            return true;
        }
        if (accessorFor(type) != null)
        {
            return true;
        }
        if (Iterable.class.isAssignableFrom(type))
        {
            return true;
        }
        return false;
    }

    /**
     * Uses the first Accessor that accepts the runtime class and returns its unwrap result, so an
     * IDataReader comes back inside a DataReaderWrapper; classes no accessor handles are returned
     * as they are.
     */
    static Object wrapDataSource(Object dataSource)
    {
        Accessor accessor;
        if ((accessor = accessorFor(dataSource.getClass())) != null)
        {
            return accessor.unwrap(dataSource);
        }
        return dataSource;
    }

    /**
     * Goes the other way through the accessor's wrap method, but returns null, not the input, when
     * no accessor handles the class.
     */
    static Object unwrapDataSource(Object wrapper)
    {
        Accessor accessor;
        if ((accessor = accessorFor(wrapper.getClass())) != null)
        {
            return accessor.wrap(wrapper);
        }
        return null;
    }

    private static Accessor accessorFor(Class type)
    {
        for (Accessor converter : valueConverters)
        {
            if (converter.isAssignableTo(type))
            {
                return converter;
            }
        }
        return null;
    }

    /**
     * Each binding overload resolves a Binder first and returns null when there is none; for shape
     * arguments that includes any shape that is already resolved.
     */
    static Binding2 bindingFor(Class binderType, String tableName, Scope scope)
    {
        Binder binder;
        if ((binder = binderFor(binderType, scope)) != null)
        {
            return binder.bindTypeMember(tableName);
        }
        return null;
    }

    static Binding2 bindingFor(ShapeBase binding, String tableName, Scope scope)
    {
        Binder binder;
        if ((binder = binderFor(binding, scope)) != null)
        {
            return binder.bindMember(binding.getValue(), tableName);
        }
        return null;
    }

    static Binding2 bindingFor(ShapeBase binding, String fieldName, ShapeBase componentBinding, Scope scope)
    {
        Binder binder;
        if ((binder = binderFor(binding, scope)) != null)
        {
            return binder.bindMemberAs(binding.getValue(), fieldName, componentBinding);
        }
        return null;
    }

    static Binding2 bindingFor(ShapeBase binding, ShapeBase[] componentBindings, Scope scope)
    {
        Binder binder;
        if ((binder = binderFor(binding, scope)) != null)
        {
            binding.getValue();
            return binder.bindWithArguments(componentBindings);
        }
        return null;
    }

    static Binding2 bindingFor(Class returnType, String listMember, ShapeBase[] componentBindings, Scope scope)
    {
        Binder binder;
        if ((binder = binderFor(returnType, scope)) != null)
        {
            return binder.bindStaticMethod(listMember, componentBindings);
        }
        return null;
    }

    static Binding2 bindingFor(ShapeBase binding, String listMember, ShapeBase[] componentBindings, Scope scope)
    {
        Binder binder;
        if ((binder = binderFor(binding, scope)) != null)
        {
            binding.getValue();
            return binder.bindMethod(listMember, componentBindings);
        }
        return null;
    }

    static Binding2 bindingFor(Class returnType, ShapeBase[] componentBindings, Scope scope)
    {
        Binder binder;
        if ((binder = binderFor(returnType, scope)) != null)
        {
            return binder.bindConstructor(componentBindings);
        }
        return null;
    }

    static Binding2 bindingFor(ShapeBase binding, ShapeBase valueBindng, Scope scope)
    {
        // Only two unresolved shapes are paired; otherwise the result is null without consulting
        // any binder.
        if (!binding.isResolved() && !valueBindng.isResolved())
        {
            return pairBinding(0, null, binding, valueBindng, scope);
        }
        return null;
    }

    static Binding2 bindingFor(String indexer, ShapeBase binding, Scope scope)
    {
        MemberBinder memberBinder;
        if ((memberBinder = memberBinderFor(binding, scope)) != null)
        {
            return memberBinder.bindUnary(indexer, binding);
        }
        return null;
    }

    static Binding2 bindingFor(String indexer, ShapeBase binding, ShapeBase valueBinding, Scope scope)
    {
        return pairBinding(1, indexer, binding, valueBinding, scope);
    }

    /**
     * Prefers the left shape's member binder and passes it the right one's as the element binder.
     * If only the right shape has one, that binder does the work with a null element binder, and
     * if neither has one the result is null.
     */
    private static Binding2 pairBinding(int bindingType, String indexer, ShapeBase binding, ShapeBase elementBinding, Scope scope)
    {
        MemberBinder memberBinder, elementMemberBinder;
        memberBinder = memberBinderFor(binding, scope);
        elementMemberBinder = memberBinderFor(elementBinding, scope);
        if (memberBinder == null && elementMemberBinder == null)
        {
            return null;
        }

        if (memberBinder != null)
        {
            return dispatchPair(bindingType, indexer, binding, elementBinding, memberBinder, elementMemberBinder);
        }
        else
        {
            return dispatchPair(bindingType, indexer, binding, elementBinding, elementMemberBinder, null);
        }
    }

    /**
     * Selector 0 produces a pair binding and 1 a binary binding that carries the indexer; any
     * other value throws.
     */
    private static Binding2 dispatchPair(int bindingType, String indexer, ShapeBase binding, ShapeBase valueBinding, MemberBinder memberBinder, MemberBinder elementMemberBinder)
    {
        switch (bindingType)
        {
            case 0:
                return memberBinder.bindPair(binding, valueBinding, elementMemberBinder);
            case 1:
                return memberBinder.bindBinary(indexer, binding, valueBinding, elementMemberBinder);
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
        }
    }

    /**
     * Resolved shapes get no member binder; otherwise the binder for the component type is kept
     * only as a MemberBinder via Checks.safeCast.
     */
    private static MemberBinder memberBinderFor(ShapeBase binding, Scope scope)
    {
        if (binding.isResolved())
        {
            return null;
        }

        return Checks.safeCast(binderFor(binding.getComponentType(), scope), MemberBinder.class);
    }

    private static Binder binderFor(ShapeBase item, Scope scope)
    {
        if (item.isResolved())
        {
            return null;
        }
        else
        {
            return binderFor(item.getValueType(), scope);
        }
    }

    /**
     * Lookup order is the scope's cache, then the default binders, then the shared bindersByType
     * map. A type that is not visible and matches no default binder returns null and is not
     * cached. A new binder is built outside the lock and the map is checked again under it, so
     * when two threads race, the first stored binder wins and both return it. The scope cache then
     * lets later calls in that scope skip the shared lock.
     */
    private static Binder binderFor(Class type, Scope scope)
    {
        Binder binder;
        if ((binder = (Binder)scope.getBinderCache().get(type)) != null)
        {
            return binder;
        }

        if ((binder = standardBinderFor(type)) == null)
        {
            if (!Checks.isVisibleType(type))
            {
                return null;
            }

            synchronized (lock)
            {
                binder = Checks.tryGet(bindersByType, type);
            }

            if (binder == null)
            {
                Binder newBinder = createBinder(type);
                synchronized (lock)
                {
                    if ((binder = Checks.tryGet(bindersByType, type)) == null)
                    {
                        binder = newBinder;
                        bindersByType.put(type, binder);
                    }
                }
            }
        }
        scope.getBinderCache().put(type, binder);
        return binder;
    }

    /**
     * StandardBinders.defaultBinder is tested before the data-specific binders, and the first one
     * that accepts the type is used.
     */
    private static Binder standardBinderFor(Class returnType)
    {
        for (Binder binder : defaultBinders)
        {
            if (binder.isAssignableTo(returnType))
            {
                return binder;
            }
        }
        return null;
    }

    /**
     * ReflectionSettings decides between a ReflectionBinder and a PlainBinder for the type.
     */
    private static Binder createBinder(Class type)
    {
        if (ReflectionSettings.getUseReflectionOptimization())
        {
            return ReflectionBinder.create(type);
        }
        else
        {
            return new PlainBinder(type);
        }
    }

    /**
     * Shared by every scope and read or written only inside synchronized (lock).
     */
    private static HashMap<Class, Binder> bindersByType = new HashMap<Class, Binder>();

    private static Object lock = new Object();

    private static ShapeBase objectType = new ShapeBase(Object.class);

    private static ShapeBase iterableType = new ShapeBase(Iterable.class);

    /**
     * matcherFor stops at the first match, so the order here matters.
     */
    private static TypeMatcher[] typeMappers =
    {
        DataRecordBinder.INSTANCE,
        DataRowBinder.INSTANCE,
        DataRowViewBinder.INSTANCE
    };

    /**
     * accessorFor stops at the first match; DataReaderBinder comes first so readers get wrapped.
     */
    private static Accessor[] valueConverters =
    {
        DataReaderBinder.INSTANCE,
        DataRecordBinder.INSTANCE,
        DataTableAdapter.instance,
        DataRowBinder.INSTANCE,
        DataViewAdapter.instance,
        DataRowViewBinder.INSTANCE,
        DataSetBinder.INSTANCE
    };

    private static Binder[] defaultBinders =
    {
        StandardBinders.defaultBinder,
        DataRecordBinder.INSTANCE,
        DataRowBinder.INSTANCE,
        RelatedRowsAccessor.INSTANCE,
        DataRowViewBinder.INSTANCE,
        DataSetBinder.INSTANCE
    };
}
