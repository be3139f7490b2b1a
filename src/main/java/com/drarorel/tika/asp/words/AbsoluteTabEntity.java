/*
 * Builds a tab node from an AbsolutePositionTab inline: create turns the inline's alignment and
 * leader codes into this layer's codes and keeps its relative-to value as the position, and copy
 * rebuilds the node with the same alignment, position and leader before copying base state.
 */
package com.drarorel.tika.asp.words;

final class AbsoluteTabEntity extends TabEntity
{
	private int alignment, position;

	static AbsoluteTabEntity create(AbsolutePositionTab inline)
	{
		AbsoluteTabEntity entity = new AbsoluteTabEntity(mapAlignment(inline.getAlignment()), inline.getRelativeTo());
		entity.setLeader(mapLeader(inline.getLeader()));
		return entity;
	}
	
	private AbsoluteTabEntity(int alignment, int position)
	{
		this.alignment = alignment;
		this.position = position;
	}
	
	@Override
	final boolean isAbsolutePosition()
	{
		return true;
	}

	final int getTabAlignment()
	{
		return alignment;
	}

	final int getPosition()
	{
		return position;
	}

	@Override
	final SpanEntity copy() throws Exception
	{
		AbsoluteTabEntity entity = new AbsoluteTabEntity(alignment, position);
		entity.setLeader(getLeader());
		copyBaseTo(entity);
		return entity;
	}
	
	/**
	 * Maps leader codes 0 to 4 onto other codes, e.g. 2 becomes 5 and 3 becomes 0; any other value
	 * throws, so create fails.
	 */
	private static int mapLeader(final int leader) {
        switch (leader) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 5;
            case 3:
                return 0;
            case 4:
                return 3;
        }
        throw new IllegalStateException("Unexpected leader character value.");
    }
	
	/**
	 * Only 0, 1 and 2 are accepted and pass through unchanged; any other value throws.
	 */
	private static int mapAlignment(int alignment) {
        switch (alignment) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        throw new IllegalStateException("Unexpected alignment value.");
    }
}
