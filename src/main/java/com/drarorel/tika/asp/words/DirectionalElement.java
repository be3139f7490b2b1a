/*
 * Moves the inherited cell enumerator one column per step: -1 for direction 2 and +1 for direction
 * 3; the constructor rejects any other direction.
 */
package com.drarorel.tika.asp.words;

final class DirectionalElement extends CellIterator
{
	DirectionalElement(TableRegion aiGlobal)
	{
		super(aiGlobal);

		switch(aiGlobal.getDirection())
		{
		case 2:
			this.direction = -1;

			break;
		case 3:
			this.direction = 1;

			break;
		default:
			this.throwUnknownDirection();
		}
	}

	@Override
	protected final boolean hasMoreInDirection()
	{
		return this.cellEnumerator.moveColumn(this.direction);
	}

	private int direction;
}
