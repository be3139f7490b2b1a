/*
 * Holds one picture's data for a shape: an optional embedded byte array, a link, an id, a list of
 * effect nodes and the owning document. getImageBytes serves the embedded bytes first. Without
 * them it loads the linked image through NodeUtils.loadImageBytes with the document, and keeps the
 * result until setLink clears it. copy, equals and hashCode all walk the attribute list, which
 * getAttributes creates lazily. The document in place at the first linked read is the one handed
 * to the loader, and later changes to it don't trigger a reload.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Arrays;

final class BlipData  extends BaseNode implements Cloneable
{
	public final BlipData copy()
	{
		// The clone is shallow, so the attribute list is rebuilt with copied nodes; otherwise the
		// copy and the original would share one list and edits would show in both.
		BlipData result = (BlipData) memberwiseClone();

		// A null list stays null in the copy; getAttributes creates it lazily when needed.
		if (mattributes != null)
		{
			result.mattributes = new ArrayList<>();

			for (EffectNode c : mattributes)
				result.mattributes.add(c.copy());
		}

		// Fields not rebuilt above, such as the image array, the document and the cached bytes,
		// keep whatever the clone gave them.
		result.setExtensions(getExtensions());
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (!NodeUtils.isSameClass(this, obj))
			return false;

		BlipData e = (BlipData) obj;
		// Equality covers id, link, image bytes and attributes in order. The document and the
		// cached linked bytes play no part.
		return (e.mimageId == mimageId) && NodeUtils.equalsSafe(e.mlink, mlink)
				&& NodeUtils.equalsSafe(NodeUtils.copyBytes(e.mimageData), NodeUtils.copyBytes(mimageData))
				&& attributesEqual(e);
	}

	@Override
	public final int hashCode()
	{
		int hash = 0;

		// The id seeds the hash, and each present part is XORed in.
		hash ^= mimageId;

		// An empty link or empty image data adds nothing to the hash.
		if (StringUtil2.isNotEmpty(mlink))
			hash ^= mlink.hashCode();

		if (ArrayUtils.isNotEmpty(mimageData))
			hash ^= Arrays.hashCode(mimageData);

		// getAttributes creates the list when it is null, so hashing can allocate it.
		for (EffectNode c : getAttributes())
			hash ^= c.hashCode();

		return hash;
	}


	private boolean attributesEqual(BlipData e)
	{
		// Attributes are compared by position, so the same nodes in another order are unequal.
		if (e.getAttributes().size() != getAttributes().size())
			return false;

		boolean result = true;

		// The loop stops at the first unequal pair, because result is checked in the loop
		// condition.
		for (int i = 0; (i < getAttributes().size()) && result; i++)
			result &= NodeUtils.equalsSafe(getAttributes().get(i), e.getAttributes().get(i));

		return result;
	}

	final int getImageType() throws Exception
	{
		// Embedded bytes take precedence; only without them is the type read from the linked
		// image.
		if (ArrayUtils.isNotEmpty(mimageData))
			return ImageUtils.getImageType(mimageData);

		// An empty but non-null embedded array reaches this line too. getImageBytes then returns a
		// copy of that empty array rather than loading the link.
		return ImageUtils.getImageType(getImageBytes());	
	}

	final byte[] getImageBytes() throws Exception
	{
		// Any non-null embedded array, even an empty one, is served in preference to the link.
		// With neither data nor link this returns null.
		if (mimageData != null)
			return NodeUtils.copyBytes(mimageData);

		// Linked images are loaded once and then served from the cache.
		if ((mcachedBytes == null) && StringUtil2.isNotEmpty(mlink))		
			mcachedBytes = com.drarorel.tika.asp.words.NodeUtils.loadImageBytes(mlink, mdocument);	

		// With an empty link and nothing cached, this is null.
		return mcachedBytes;
	}

	
	final boolean hasImageData()
	{
		// An empty array counts as no data here, while getImageBytes still serves it in preference
		// to the link.
		return ArrayUtils.isNotEmpty(mimageData);
	}

	final byte[] copyImageData()
	{
		return NodeUtils.copyBytes(mimageData);
	}

	final void setImageData(byte[] value)
	{
		// The array is stored as given, so later changes by the caller show through.
		mimageData = value;
	}

	
	final String getLink()
	{
		return mlink;
	}

	final void setLink(String value)
	{
		mlink = value;
		// Dropping the cache makes the next getImageBytes load from the new link.
		mcachedBytes = null;
	}

	final int getImageId()
	{
		return mimageId;
	}

	final void setImageId(int value)
	{
		mimageId = value;
	}

	/**
	 * The returned list is the live field, so callers edit this node's attributes directly.
	 */
	final ArrayList<EffectNode> getAttributes()
	{
		if (mattributes == null)
			mattributes = new ArrayList<>();

		return mattributes;
	}

	/**
	 * The list is stored as given and may be null; getAttributes later replaces a null with a
	 * fresh list.
	 */
	final void setAttributes(ArrayList<EffectNode> attributes)
	{
		mattributes = attributes;
	}

	final DocumentBase getDocument()
	{
		return mdocument;
	}

	final void setDocument(DocumentBase value)
	{
		mdocument = value;
	}

	/**
	 * Passed to the image loader together with the link.
	 */
	private DocumentBase mdocument;

	private byte[] mimageData;


	private int mimageId;

	private String mlink;


	private ArrayList<EffectNode> mattributes;


	/**
	 * Bytes loaded from mlink. setLink resets them, and equals ignores them.
	 */
	private byte[] mcachedBytes;

	/**
	 * Turns the checked CloneNotSupportedException into an unchecked IllegalStateException so copy
	 * needs no throws clause for it.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
