/*
 * Pairs the name of a resource kind with the prefix its resource names start with; both fields are
 * set only by the constructor.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A kind of resource a converted page refers to (a font or an image): its name, and the prefix
 * its resource names start with, followed by a running number (F1, I4).
 */
final class ResourceType
{
	ResourceType(String name, String prefix)
	{
		this.name = name;
		this.prefix = prefix;
	}

	final String name;
	final String prefix;
}
