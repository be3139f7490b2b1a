/*
 * Resolves type descriptors and member bindings for the expression binder, and checks and wraps
 * data sources. Collection and element descriptors are converted in three stages: the row
 * accessors are tried first, then the context dispatcher, then the TypeUtil and Iterable/Object
 * rules. A BindingProvider for a type is looked up in the context's handler map, then in the
 * built-in providers, then in a global cache that is filled by reflection for visible types. A
 * provider found this way is also stored back in the context. The static accessor, converter and
 * provider arrays are scanned in order, so earlier entries win.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * Has only static members; all shared state is in the static fields at the end of the class.
 */
final class BindingResolver {
	/**
	 * 获取集合类型描述对应的元素类型描述。
	 */
	static TypeDescriptor resolveTypeSpec(TypeDescriptor spec, ScopeContext context) {
		// Passes tracked=true, so the row accessors and the dispatcher's resolve are asked before
		// the TypeUtil and Iterable fallbacks.
		return resolveTypeSpecCore(spec, context, true);
	}

	/**
	 * 获取元素类型描述对应的集合类型描述。
	 */
	static TypeDescriptor resolveElementSpec(TypeDescriptor spec, ScopeContext context) {
		// Passes tracked=true, so the row accessors and the dispatcher's resolveSimple are asked
		// before the Object and TypeUtil fallbacks.
		return resolveElementSpecCore(spec, context, true);
	}

	/**
	 * 获取类型描述的规范化集合类型描述。
	 */
	static TypeDescriptor resolveUnderlyingSpec(TypeDescriptor spec, ScopeContext context) {
		TypeDescriptor s;

		// 行集合类型先取元素类型，再取对应的集合标记类型
		Class elementType = findElementType(spec.getValueClass());
		if (elementType != null) {
			Class baseType = findCollectionType(elementType);
			return ValueFactory.create(baseType, spec.getValue(), null);
		}

		// 上下文中的自定义解析
		s = (TypeDescriptor) context.getDispatcher().resolveAlt(spec);
		if (s != null) {
			return s;
		}

		// 已是集合类型时原样返回
		if (TypeUtil.isIterable(spec.getValueClass())) {
			return spec;
		}

		// 先取元素类型描述，再取其集合类型描述
		s = resolveTypeSpecCore(spec, context, false);
		if (s != null) {
			return resolveElementSpecCore(s, context, false);
		}
		return null;
	}

	/**
	 * 获取元素类型描述；tracked 为 false 时跳过行访问器和上下文解析。
	 */
	private static TypeDescriptor resolveTypeSpecCore(
			TypeDescriptor spec, ScopeContext context, boolean tracked) {
		TypeDescriptor s;
		Class elementType;

		// 行集合类型对应行类型
		if (tracked && (elementType = findElementType(spec.getValueClass())) != null) {
			return ValueFactory.create(elementType, spec.getValue(), null);
		}

		// 上下文中的自定义解析
		if (tracked && (s = (TypeDescriptor) context.getDispatcher().resolve(spec)) != null) {
			return s;
		}

		// A non-null TypeUtil result takes precedence over the generic Iterable rule below.
		if ((s = TypeUtil.createCollectionType(spec.getValueClass(), spec.getPrimitiveType(), spec.getValue())) != null) {
			return s;
		}

		// 其他 Iterable 的元素按 Object 处理
		if (Iterable.class.isAssignableFrom(spec.getValueClass())) {
			// objectSpec is one shared static descriptor, so every caller gets the same instance
			// for this case.
			return objectSpec;
		}

		return null;
	}

	/**
	 * 获取集合类型描述；tracked 为 false 时跳过行访问器和上下文解析。
	 */
	private static TypeDescriptor resolveElementSpecCore(
			TypeDescriptor spec, ScopeContext context, boolean tracked) {
		TypeDescriptor s;
		Class collectionType;

		// 行类型对应其集合标记类型
		if (tracked && (collectionType = findCollectionType(spec.getValueClass())) != null) {
			return ValueFactory.create(collectionType, spec.getValue(), null);
		}

		// 上下文中的自定义解析
		if (tracked && (s = (TypeDescriptor) context.getDispatcher().resolveSimple(spec)) != null) {
			return s;
		}

		// Object 元素对应 Iterable
		if (spec.getValueClass() == Object.class) {
			// Reached only when the tracked steps gave nothing. Object elements map to the shared
			// iterableSpec instead of going through TypeUtil.
			return iterableSpec;
		}

		// May return null; resolveUnderlyingSpec passes that null straight to its caller.
		return TypeUtil.iterableTypeOf(spec.getValueClass(), spec.getPrimitiveType(), spec.getValue());
	}

	/** 返回集合类型对应的元素类型。 */
	private static Class findElementType(Class type) {
		// Uses isSubtype: the accessor recognises the collection class, and its target type is the
		// element.
		TypeResolver resolver = findRowAccessor(type, true);
		return resolver != null ? resolver.getTargetType() : null;
	}

	/** 查找包含传入项目类型的集合类型。 */
	private static Class findCollectionType(Class type) {
		// Uses isAssignable: the accessor accepts the item class, and its base type is the marker
		// collection.
		TypeResolver resolver = findRowAccessor(type, false);
		return resolver != null ? resolver.getBaseType() : null;
	}

	/**
	 * The first match in rowAccessors order wins, and subtype chooses which predicate is tested.
	 * The result is null when nothing matches.
	 */
	private static TypeResolver findRowAccessor(Class type, boolean subtype) {
		for (TypeResolver atom : rowAccessors) {
			if (subtype ? atom.isSubtype(type) : atom.isAssignable(type))
				return atom;
		}
		return null;
	}

	/** 检查数据源是否为空及类型是否受支持。 */
	static void checkDataSource(Object dataSource) {
		// A null dataSource fails here, before getClass is called on it.
		NodeUtils.checkNotNull(dataSource, "dataSource");

		if (!isDataSourceType(dataSource.getClass())) {
			throw new IllegalArgumentException(MessageFormatter.format(
					"A data source object must be of a visible type or implement '{0}'.", Iterable.class)
					+ "\r\nParameter name: dataSource");
		}
	}

	/** 判断类型能否作为数据源：可见类型、有转换器的类型或 Iterable。 */
	private static boolean isDataSourceType(Class type) {
		// Any one of the three tests is enough; for example, a non-visible class that implements
		// Iterable is still accepted.
		if (NodeUtils.isVisibleType(type)) return true;
		if (findValueProvider(type) != null) return true;
		if (Iterable.class.isAssignableFrom(type)) return true;

		return false;
	}

	/** 用匹配的转换器包装数据源；没有则原样返回。 */
	static Object wrapDataSource(Object rawDataSource) {
		// The first matching converter in valueProviders order decides. An IDataReader becomes a
		// DataReaderWrapper, while the IDataRecord and DataSet converters return the object
		// itself.
		Converter converter = findValueProvider(rawDataSource.getClass());
		if (converter != null)
			return converter.wrapSource(rawDataSource);

		return rawDataSource;
	}

	/** 用匹配的转换器处理数据源；没有则返回 null。 */
	static Object unwrapDataSource(Object dataSource) {
		// Unlike wrapDataSource, no match yields null rather than the input.
		Converter converter = findValueProvider(dataSource.getClass());
		if (converter != null)
			return converter.unwrapSource(dataSource);
		return null;
	}

	/**
	 * Linear scan that returns the first provider whose isAssignable accepts the type, or null.
	 */
	private static Converter findValueProvider(Class type) {
		for (Converter provider : valueProviders) {
			if (provider.isAssignable(type))
				return provider;
		}
		return null;
	}

	/**
	 * 查找实例类型的绑定提供程序。
	 */
	private static BindingProvider findBindingFactory(TypeDescriptor instanceSpec, ScopeContext context) {
		// A null instance has no type to bind, so no provider is looked up.
		if (instanceSpec.isNull()) return null;
		return findOrCreateFactory(instanceSpec.getValueClass(), context);
	}

	/**
	 * 查找类型描述的运算符绑定器；没有则返回 null。
	 */
	private static OperatorBinder findOperatorBinder(TypeDescriptor instanceSpec, ScopeContext context) {
		if (instanceSpec.isNull()) return null;
		// The lookup uses the primitive type rather than the value class, and NodeUtils.asType
		// narrows the provider to OperatorBinder.
		BindingProvider factory = findOrCreateFactory(instanceSpec.getPrimitiveType(), context);
		return NodeUtils.asType(factory, OperatorBinder.class);
	}

	/**
	 * 查找或创建类型的绑定提供程序，并缓存结果。
	 */
	private static BindingProvider findOrCreateFactory(
			Class instanceType, ScopeContext context) {
		// 先查上下文缓存
		BindingProvider factory = (BindingProvider) context.getHandlers().get(instanceType);
		// The per-context map is read without locking, so a repeat lookup in the same context
		// skips the providers and the global cache.
		if (factory != null) return factory;

		// 再查内置的绑定提供程序
		factory = findFactoryFromProviders(instanceType);
		// Built-in providers such as ObjectBindingProvider and the data accessors take precedence
		// over reflection-based ones.
		if (factory == null) {
			// 只有可见类型才能通过反射绑定
			if (!NodeUtils.isVisibleType(instanceType)) return null;

			// 查找全局缓存
			synchronized (cacheLock) {
				// bindingFactoryCache is a plain HashMap, so each read and write goes through
				// cacheLock.
				factory = NodeUtils.getOrNull(bindingFactoryCache, instanceType);
			}

			if (factory == null) {
				// 在锁外创建，在锁内再次检查后放入缓存
				BindingProvider newFactory = createFactory(instanceType);

				// Two threads may both build a provider for a type. The re-check keeps whichever
				// was stored first and drops the other, so callers share one cached instance per
				// type.
				synchronized (cacheLock) {
					factory = NodeUtils.getOrNull(bindingFactoryCache, instanceType);

					if (factory == null)
						bindingFactoryCache.put(instanceType, factory = newFactory);
				}
			}
		}

		// 同时缓存在上下文中
		context.getHandlers().put(instanceType, factory);

		// Invisible types with no built-in provider returned earlier, so nothing is stored in the
		// context for them.
		return factory;
	}

	/**
	 * 按类型绑定命名成员。
	 */
	static Indexer bindProperty(Class instanceType, String name, ScopeContext context) {
		BindingProvider factory = findOrCreateFactory(instanceType, context);
		// The binding is looked up on the class alone, with no instance value. The result is null
		// when the type has no provider.
		return factory != null ? factory.findStaticBinding(name) : null;
	}

	/** 按实例类型描述绑定命名成员。 */
	static Indexer bindMemberOf(TypeDescriptor instanceSpec, String name, ScopeContext context) {
		// Unlike bindProperty, the instance value is passed on, so providers such as
		// DataRecordAccessor can look the name up in the actual record.
		BindingProvider factory = findBindingFactory(instanceSpec, context);
		if (factory != null)
			return factory.findBinding(instanceSpec.getValue(), name);

		return null;
	}

	/** 按实例类型描述绑定带一个参数的命名成员。 */
	static Indexer bindMemberWithArg(
			TypeDescriptor instanceSpec, String name, TypeDescriptor argSpec,
			ScopeContext context) {
		BindingProvider factory = findBindingFactory(instanceSpec, context);
		if (factory != null)
			return factory.findBindingWithArg(instanceSpec.getValue(), name, argSpec);

		return null;
	}

	/**
	 * 按类型绑定方法调用。
	 */
	static Indexer bindMethod(
			Class instanceType, String methodName, TypeDescriptor[] argSpecs,
			ScopeContext context) {
		BindingProvider factory = findOrCreateFactory(instanceType, context);
		// Static method binding by name and argument descriptors; null when the type has no
		// provider.
		return factory != null ? factory.findStaticMethodBinding(methodName, argSpecs) : null;
	}

	/**
	 * 按实例类型描述绑定方法调用。
	 */
	static Indexer bindMethodOf(
			TypeDescriptor instanceSpec, String methodName, TypeDescriptor[] argSpecs,
			ScopeContext context) {
		BindingProvider factory = findBindingFactory(instanceSpec, context);
		if (factory != null) {
			instanceSpec.getValue();
			// Only the method name and argument descriptors reach the provider here.
			return factory.findMethodBinding(methodName, argSpecs);
		}

		return null;
	}

	/**
	 * 绑定构造函数调用。
	 */
	static Indexer bindConstructor(
			Class instanceType, TypeDescriptor[] argSpecs, ScopeContext context) {
		BindingProvider factory = findOrCreateFactory(instanceType, context);
		// The constructor is chosen from the argument descriptors alone; null when the type has no
		// provider.
		return factory != null ? factory.findConstructorBinding(argSpecs) : null;
	}

	/** 绑定二元运算符。 */
	static Indexer bindBinaryOperator(
			TypeDescriptor leftSpec, TypeDescriptor rightSpec,
			ScopeContext context) {
		// A null operand on either side means no binding at all. bindNamedBinaryOperator instead
		// lets findOperatorBinder drop only that side's binder.
		if (leftSpec.isNull() || rightSpec.isNull())
			return null;

		// Kind 0 selects bindBinary in invokeOperator.
		return dispatchOperator(
				0, null, leftSpec, rightSpec, context);
	}

	/** 绑定一元运算符。 */
	static Indexer bindUnaryOperator(String op, TypeDescriptor type, ScopeContext context) {
		OperatorBinder binder = findOperatorBinder(type, context);
		// The unary operator is bound only through the operand's own binder.
		return binder != null ? binder.bindUnary(op, type) : null;
	}

	/** 绑定命名的二元运算符。 */
	static Indexer bindNamedBinaryOperator(
			String op, TypeDescriptor leftSpec, TypeDescriptor rightSpec,
			ScopeContext context) {
		// Kind 1 selects bindNamedBinary. A null operand only removes that side's binder, so the
		// other side may still bind.
		return dispatchOperator(
				1, op, leftSpec,
				rightSpec, context);
	}

	/** 对指定的实例类型绑定索引器，并使用给定的参数类型描述。 */
	static Indexer bindIndexer(TypeDescriptor instance, TypeDescriptor[] args,
							   ScopeContext context) {
		BindingProvider factory = findBindingFactory(instance, context);
		if (factory != null) {
			instance.getValue();
			return factory.findIndexerBinding(args);
		}
		return null;
	}

	private static Indexer dispatchOperator(
			int type, String name, TypeDescriptor leftSpec,
			TypeDescriptor rightSpec,
			ScopeContext context) {
		// Cases: left and right binders both present, left binds with right as fallback. Left
		// only, left binds with a null fallback. Right only, right binds with a null fallback.
		OperatorBinder leftBinder = findOperatorBinder(leftSpec, context);
		OperatorBinder rightBinder = findOperatorBinder(rightSpec, context);

		// 两侧都没有绑定器时不绑定
		if (leftBinder == null && rightBinder == null)
			return null;

		// 优先使用左侧绑定器，否则使用右侧绑定器
		if (leftBinder != null)
			return invokeOperator(type, name, leftSpec, rightSpec, leftBinder,
					rightBinder);

		return invokeOperator(type, name, leftSpec, rightSpec, rightBinder, null);
	}

	private static Indexer invokeOperator(int contextType, String name, TypeDescriptor leftSpec,
										  TypeDescriptor rightSpec, OperatorBinder binder,
										  OperatorBinder fallbackBinder) {
		// The callers in this class pass only 0 or 1; any other value throws.
		switch (contextType) {
			case 0:
				return binder.bindBinary(leftSpec, rightSpec, fallbackBinder);
			case 1:
				return binder.bindNamedBinary(name, leftSpec, rightSpec, fallbackBinder);

			default:
				throw new IllegalArgumentException(
						"Specified argument was out of the range of valid values."
								+ "\r\nParameter name: type");
		}
	}

	private static BindingProvider findFactoryFromProviders(Class type) {
		// The first assignable provider wins, so ObjectBindingProvider is tested before the data
		// accessors.
		for (BindingProvider b : bindingFactories) {
			if (b.isAssignable(type))
				return b;
		}
		return null;
	}

	private static BindingProvider createFactory(Class instanceType) {
		// Invoker's global flag chooses a generated provider over plain reflection. The choice is
		// made once per type, because the result is cached.
		if (Invoker.getUseReflectionOptimization())
			return ProxyGenerator.createProvider(instanceType);

		return new ReflectionBindingProvider(instanceType);
	}

	/**
	 * Shared across all contexts and threads, guarded by cacheLock, and never cleared in this
	 * class.
	 */
	private static HashMap<Class, BindingProvider> bindingFactoryCache =
			new HashMap<Class, BindingProvider>();

	/**
	 * Lock object used only around bindingFactoryCache access.
	 */
	private static Object cacheLock = new Object();

	private static TypeDescriptor objectSpec = new TypeDescriptor(Object.class);

	private static TypeDescriptor iterableSpec = new TypeDescriptor(Iterable.class);

	/** 用于在集合类型与元素类型之间转换的行访问器。 */
	private static TypeResolver[] rowAccessors = {
			DataRecordAccessor.recordAccessor,
			DirectDataRowAccessor.rowAccessor,
			DataRowViewAccessor.rowViewAccessor
	};

	/** 可包装数据源对象的转换器。 */
	private static Converter[] valueProviders = {
			DataReaderWrapperFactory.readerWrapperFactory,
			DataRecordAccessor.recordAccessor,
			DataTableAdapter.INSTANCE,
			DirectDataRowAccessor.rowAccessor,
			DataViewAdapter.INSTANCE,
			DataRowViewAccessor.rowViewAccessor,
			DataSetAccessor.dataSetAccessor
	};

	/**
	 * 内置的绑定提供程序。
	 */
	private static BindingProvider[] bindingFactories = {
			ObjectBindingProvider.instance,
			DataRecordAccessor.recordAccessor,
			DirectDataRowAccessor.rowAccessor,
			RelatedRowsAccessor.INSTANCE,
			DataRowViewAccessor.rowViewAccessor,
			DataSetAccessor.dataSetAccessor };
}
