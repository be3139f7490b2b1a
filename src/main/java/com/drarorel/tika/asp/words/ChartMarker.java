package com.drarorel.tika.asp.words;

/**
 * Represents one marker on a chart series.
 */
public class ChartMarker implements Cloneable
{
		/**
		 * The attribute record is copied so that symbol, size or border edits on the copy do not
		 * reach this marker.
		 */
		final ChartMarker deepCopy()
		{
			ChartMarker marker = (ChartMarker)memberwiseClone();
			marker.mAttributes = mAttributes.copy();
			return marker;
		}

		/**
		 * Gets the marker symbol.
		 */
		public int getSymbol()
		{
			// The attribute slots are 0 for symbol, 1 for size and 2 for border; each getter casts
			// the raw stored value.
			return ((Integer)mAttributes.getRawValue(0));
		}
		public void setSymbol(int value)
		{
			mAttributes.setValue(0,value);
		}

		/**
		 * Gets the size of the marker in points.
		 */
		public int getSize()
		{
			return ((Integer)mAttributes.getRawValue(1));
		}
		public void setSize(int value)
		{
			// Accepted sizes are 2 to 72 inclusive. An out-of-range value throws before the record
			// is touched.
			if (value < 2 || value > 72)
				throw new IllegalArgumentException("Marker size has to be in range from 2 to 72.");
			mAttributes.setValue(1,value);
		}

		/**
		 * Gets the border for the chart marker.
		 */
		final ChartShapeProperties getBorder()
		{
			return ((ChartShapeProperties)mAttributes.getRawValue(2));
		}

		final ObjectRecord getAttributes()
		{
			return mAttributes;
		}

		final boolean isEmpty()
		{
			return !mAttributes.isValid();
		}

		private ObjectRecord mAttributes = new ObjectRecord();

		protected Object memberwiseClone()
		{
			try
			{
				return clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}
}
