/*
 * Holds one page-border art definition: an id, two scale factors and tile image bytes kept per
 * border side. setTile and getTile switch on the same four sides, so a tile stored under a side
 * and position is read back from that same side and position.
 */
package com.drarorel.tika.asp.words;

final class BorderArt {
	
	BorderArt(int artId, int contraction, int hexpansion, int vexpansion)
	{
		this.artId = artId;
		this.contraction = contraction;
		this.hexpansion = hexpansion;
		this.vexpansion = vexpansion;
		// Top and bottom each keep three slots, positions 0 to 2. Left and right keep a single
		// tile and ignore position.
		topTiles = new byte[3][];
		bottomTiles = new byte[3][];
	}

	final int getId()
	{
		return artId;
	}

	final float getHorizontalScale()
	{
		// The division is done in float, so hexpansion 3 over contraction 2 gives 1.5. A
		// contraction of 0 gives Infinity, or NaN when the expansion is also 0, rather than an
		// exception.
		return (float)hexpansion / contraction;
	}

	final float getVerticalScale()
	{
		return (float)vexpansion / contraction;
	}

	final void setTile( int borderType, int position, byte[] buf)
	{
		switch( borderType)
		{
			case BorderType.BOTTOM:
				bottomTiles[position] = buf;
				return;

			case BorderType.LEFT:
				leftTile = buf;
				return;

			case BorderType.RIGHT:
				rightTile = buf;
				return;

			case BorderType.TOP:
				topTiles[position] = buf;
				return;
		}
		// Any side outside the four cases is rejected here, whereas getTile returns an empty array
		// for the same input.
		throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: borderType");
	}

	final byte[] getTile( int borderType, int position)
	{
		switch( borderType)
		{
			case BorderType.BOTTOM:
				return bottomTiles[position];

			case BorderType.LEFT:
				return leftTile;

			case BorderType.RIGHT:
				return rightTile;

			case BorderType.TOP:
				return topTiles[position];
		}
		return new byte[0];
	}

	private int artId;
	private int contraction;
	private int hexpansion;
	private int vexpansion;
	private byte[][] topTiles;
	private byte[] rightTile;
	private byte[][] bottomTiles;
	private byte[] leftTile;
}
