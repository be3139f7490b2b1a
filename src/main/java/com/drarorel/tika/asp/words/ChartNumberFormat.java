package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Provides possibility to set or get format code and to link chart contents to the source.
 */
public class ChartNumberFormat
{
		/**
		 * @param chart If set, receives validation warnings.
		 */
		ChartNumberFormat(NumberFormatHolder numFmtProvider, ChartGroupBase chart)
		{
			mNumFmtProvider = numFmtProvider;
			mChart = chart;
		}

		/**
		 * The status argument is not used. Warnings are dropped when no chart was given.
		 */
		private void addWarning(int status, String message)
		{
			if (mChart != null)
				mChart.addWarning(268435456, message);
		}

		/**
		 * An inherited format belongs to another holder, so a new helper is installed before any
		 * edit.
		 */
		private void ensureOwnFormat()
		{
			if (mNumFmtProvider.isInherited())
				setNumFmt(new FormatCodeHelper());
		}

		/**
		 * Gets format code used to display data values.
		 */
		public String getFormatCode()
		{
			return getNumFmt() != null ? getNumFmt().getSourceFormatCode() : "";
		}
		public void setFormatCode(String value)
		{
			ensureOwnFormat();

			// The link is cleared first, because setting the link resets the format code.
			isLinkedToSource(false);

			// A null or empty code is never stored; it becomes "General" and a warning is raised.
			if (StringUtil2.isNotEmpty(value))
			{
				getNumFmt().setFormatCode(value);
			}
			else
			{
				getNumFmt().setFormatCode("General");
				addWarning(268435456,"An empty string is incorrect NumberFormat, changed to General.");
			}
		}

		/**
		 * Gets a value indicating whether number format of cell displayed on the chart
		 * is linked to the format of cell in the cell.
		 */
		public boolean isLinkedToSource()
		{
			return isLinkedInternal();
		}
		public void isLinkedToSource(boolean value)
		{
			// A call that does not change the state returns early, so an existing format code
			// survives it.
			if (isLinkedInternal() == value)
				return;

			ensureOwnFormat();

			if (getNumFmt() == null)
				setNumFmt(new FormatCodeHelper());

			getNumFmt().setSourceLinked(value);
			getNumFmt().setFormatCode(value ? "" : "General");
		}

		private boolean isLinkedInternal()
		{
			// Having no format at all counts as being linked to the source.
			return getNumFmt() == null || getNumFmt().isSourceLinked();
		}

		private FormatCodeHelper getNumFmt()
		{
			return mNumFmtProvider.getNumFmt_INumberFormatProvider();
		}

		private void setNumFmt(FormatCodeHelper value)
		{
			mNumFmtProvider.setNumFmt_INumberFormatProvider(value);
		}

		private NumberFormatHolder mNumFmtProvider;
		private ChartGroupBase mChart;
}
