package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;

final class TrackList extends LayoutItemBase implements Cloneable
{
	@Override
	final void accept(DocumentVisitor2 visitor)
	{
		visitor.visitParagraph(this);
	}
	
	@Override
	final int getLevel() { return 2; }
	
	final ArrayList<Sample> getTracks()
	{
		return tracks;
	}
	
	final void setTracks(ArrayList<Sample> value)
	{
		tracks = value;
	}
	
	public static TrackList getInstance()
	{
		return instance;
	}
	
	@Override
	// Copies this object with a new list holding the same tracks.
	final LayoutItemBase copy()
	{
		TrackList copy = (TrackList)this.memberwiseClone();
		// Without this the shallow clone would share the list with the original; the samples
		// themselves stay shared.
		copy.tracks = new ArrayList<Sample>();
		
		// tracks must be non-null here; only the shared instance gets a list at creation.
		for (Sample sample : tracks)
			CollectionUtil.addItem(copy.tracks, sample);
		
		return copy;
	}
	
	// Shallow copy through Object.clone().
	
	@Override
	protected final Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Not expected, since the class implements Cloneable; rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
	
	private static TrackList instance;
	private ArrayList<Sample> tracks;
	
	// Only the shared instance starts out with a track list.
	static
	{
		instance = new TrackList();
		instance.tracks = new ArrayList<Sample>();
	}
}
