/*
 * Keeps schema components by qualified name in a LinkedHashMap, so a reference resolves with one
 * map lookup and iteration follows the order names were first added.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;

/**
 * The named components of a schema that a reference is resolved against, by expanded name, such
 * as the keys and unique constraints a keyref refers to. Names keep the order they were added in.
 */
public final class ElementDeclarations
{
	/**
	 * Adds the component under its name, replacing any component of the same name.
	 */
	public final void add(QualifiedName name, SchemaComponent component)
	{
		// Putting a name that is already present replaces its component but keeps that name's
		// first position in the order.
		components.put(name, component);
	}

	/**
	 * The component of the given name, or null when there is none.
	 */
	public final SchemaComponent lookup(QualifiedName name)
	{
		// A null name gives null without reaching the map.
		return name == null ? null : components.get(name);
	}

	private final LinkedHashMap<QualifiedName, SchemaComponent> components = new LinkedHashMap<QualifiedName, SchemaComponent>();
}
