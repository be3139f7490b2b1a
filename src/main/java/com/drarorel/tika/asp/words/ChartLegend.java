package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.IdMap2;

/**
 * Represents the legend of a chart.
 */
public class ChartLegend implements ExtensionsHolder, Cloneable
{
		final void setEntry(LegendEntry value)
		{
			// Each entry is stored under the index the entry itself reports.
			mEntries.set(value.getIndex(), value);
		}

		final LegendEntry getEntry(int index)
		{
			return mEntries.get(index);
		}

		/**
		 * Starts from a shallow clone, then replaces every mutable member with its own copy, so
		 * the copy shares no format, border, fill, entries or extensions with this legend.
		 */
		final ChartLegend deepCopy()
		{
			ChartLegend clone = (ChartLegend)memberwiseClone();
			if (mFormat != null)
				clone.mFormat = mFormat.deepClone();
			if (mBorder != null)
				clone.mBorder = mBorder.copy();
			if (mFill != null)
				clone.mFill = mFill.copy();

			// A fresh map is needed because the shallow clone still refers to this legend's map,
			// and adding the copied entries to it would change the source.
			clone.mEntries = new IdMap2<LegendEntry>();
			if (mEntries.getCount() > 0)
			{
				for (LegendEntry entry : mEntries.values())
					clone.setEntry(entry.copy());
			}

			if (mExtensions != null)
				clone.mExtensions = BaseNode.cloneExtensions(mExtensions);

			return clone;
		}

		/**
		 * Gets or sets Position of the legend within the chart.
		 */
		public int getPosition()
		{
			return mPosition;
		}
		public void setPosition(int value)
		{
			mPosition = value;
		}

		/**
		 * Gets or sets the side of the plot area the legend stands on in the cx form (its pos
		 * attribute, as ChartEnumParser.parseOverlaySide reads it); 2, the default, is the right.
		 */
		final int getPositionType()
		{
			return mPositionType;
		}

		final void setPositionType(int value)
		{
			mPositionType = value;
		}

		/**
		 * Gets or sets the alignment of the legend on its side in the cx form (the align attribute);
		 * 1, the default, centres it.
		 */
		final int getAlignmentType()
		{
			return mAlignmentType;
		}

		final void setAlignmentType(int value)
		{
			mAlignmentType = value;
		}

		/**
		 * Gets or sets whether this legend should be displayed on top of the chart.
		 */
		public boolean getOverlay()
		{
			return mOverlay;
		}
		public void setOverlay(boolean value)
		{
			mOverlay = value;
		}

		/**
		 * Gets shape format of the legend.
		 */
		 final ChartRect getFormat()
		{
			return mFormat;
		}

		 final void setFormat(ChartRect value)
		{
			mFormat = value;
		}

		 /**
			* Gets Border of the chart node.
			*/
		  final ChartShapeProperties getBorder()
		 {
			 // The border is created on first read, so this getter does not return null; deepCopy
			 // copies it only once it has been created.
			 if (mBorder == null)
				 mBorder = new ChartShapeProperties();
			 return mBorder;
		 }

		/**
		 * Gets ChartDataSource of the legend.
		 */
		final ChartDataSource getFill()
		{
			// The fill is also created on first read, so it is never null here.
			if (mFill == null)
				mFill = new ChartDataSource();
			return mFill;
		}

 		/**
		 * Gets internal collection of legend entries.
		 */
		final IdMap2<LegendEntry> getEntries()
		{
			return mEntries;
		}

		/**
		 * For internal use only.
		 */
		@Override
		@ReservedForInternalUse
		@Deprecated
		public EndMarkerMap<DrawingElement> getExtensions()
		{
			return mExtensions;
		}
		@Override
	    @ReservedForInternalUse
		@Deprecated
		public void setExtensions(EndMarkerMap<DrawingElement> value)
		{
			mExtensions = value;
		}


		/**
		 * Defaults for a new legend: position 3 (right), cx side 2 (right) and cx alignment 1 (centre).
		 */
		private int mPosition = 3;
		private boolean mOverlay;
		private ChartDataSource mFill;
		private ChartRect mFormat;
	    private ChartShapeProperties mBorder;
		private IdMap2<LegendEntry> mEntries = new IdMap2<LegendEntry>();
		private int mPositionType = 2;
		private int mAlignmentType = 1;
		private EndMarkerMap<DrawingElement> mExtensions;

		/**
		 * Wraps Object.clone. The class implements Cloneable, so the checked exception is turned
		 * into an unchecked one.
		 */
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
