/*
 * A holder whose constructor sets, once, a page's name, its object id and the ObjectRegistry it
 * belongs to, with a getter for each.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A page of the output as the object registry knows it: its name and the object id the registry
 * allocated for it.
 */
final class Page
{
	Page(String name, int id, ObjectRegistry registry)
	{
		this.name = name;
		this.id = id;
		this.registry = registry;
	}

	/** The name the page was created with. */
	final String getName()
	{
		return name;
	}

	/** The object id of the page. */
	final int getId()
	{
		return id;
	}

	/** The registry that holds the page. */
	final ObjectRegistry getRegistry()
	{
		return registry;
	}

	private final String name;
	private final int id;
	private final ObjectRegistry registry;
}
