package tika.words.internal;

/**
 * Has no setters, so value and flag are fixed at construction.
 */
final class IntBoolPair
	{
		/** Initializes a new instance of the <b>IntBoolPair</b> class with the specified value and flag.
		 * @param value The value.
		 * @param flag The flag.
		 */
		IntBoolPair(int value, boolean flag)
		{
			this.flag = flag;
			this.value = value;
		}

		/**
		 * The value.
		 */
        final int getValue()
		{
			return value;
		}

		/**
		 * The flag.
		 */
        final boolean getFlag()
		{
			return flag;
		}

		private boolean flag;
		private int value;
	}
