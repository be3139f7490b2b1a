/*
 * Hands out consecutive object IDs from one counter starting at 0, and keeps the pages,
 * annotations and bookmarks that use them. Pages and bookmark actions take their IDs from this
 * counter, while annotations and bookmarks are stored under the ID they already carry.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/** Registry of pages, annotations and bookmarks that allocates object IDs. */
final class ObjectRegistry
{
	/** Creates a new <see ref="Page"/> with the specified name. */
	public final Page createPage(String name)
	{
		Page page = new Page(name, allocateId(), this);
		
		NodeUtils.append(pages, page);
		
		return page;
	}
	
	/** Adds an annotation to the object registry. */
	public final void addAnnotation(PdfObject annotation)
	{
		annotations.put(annotation.getId(), annotation);
	}
	
	/** Adds a bookmark to the object registry. */
	public final void addBookmark(Bookmark bookmark)
	{
		bookmarks.put(bookmark.getId(), bookmark);
		// The bookmark is filed under its own ID, while its action gets a fresh ID from the shared
		// counter.
		bookmark.getAction().setObjectId(allocateId());
	}
	
	/** Gets an annotation from the object registry. */
	public final PdfObject getAnnotation(int id)
	{ return annotations.get(id); }
	
	/** Gets a bookmark from the object registry. */
	public final Bookmark getBookmark(int id)
	{ return bookmarks.get(id); };
	
	/** Allocates a new object ID. */
	private int allocateId()
	{
		int id = nextId;
		
		nextId += 1;
		
		return id;
	}
	
	/** Gets a list of all cached pages. */
	public final ArrayList<Page> getPages()
		{ return pages; }
	
	/** Gets the number of allocated object IDs. */
	public final int getIdCount()
		{ return nextId; }
	
	/** Id of the next object to be created in the registry. */
	private int nextId = 0;
	
	/** List of all cached annotations. */
	private IdMap2<PdfObject> annotations = new IdMap2<PdfObject>();
	/** List of all cached pages. */
	private ArrayList<Page> pages = new ArrayList<Page>();
	/** List of all cached bookmarks. */
	private IdMap2<Bookmark> bookmarks = new IdMap2<Bookmark>();
	
	/** Gets a collection of all the bookmarks. */
	public final IdMap2<Bookmark> getBookmarks()
		{ return bookmarks; }
}
