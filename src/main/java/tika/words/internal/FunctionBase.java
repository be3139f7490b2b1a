/*
 * Base for PDF function streams. The constructor checks the domain and range arrays as min/max
 * pairs before storing them. writeExtra writes FunctionType 0 and both arrays ahead of the base
 * stream entries.
 */
package tika.words.internal;

abstract class FunctionBase extends PdfStream
    {
        protected FunctionBase(WriterContext context, int domainSize, int rangeSize, float[] domain, float[] range) throws Exception
        {
            super(context);
            this.domainSize = domainSize;
            this.rangeSize = rangeSize;
            checkDimensions(domain, this.domainSize);
            this.domain = domain;
            checkDimensions(range, this.rangeSize);
            this.range = range;
        }

        private static void checkDimensions(float[] values, int count)
        {
            // The length must be a whole multiple of count, so length 4 with count 2 passes and
            // length 3 fails.
            if (values.length % count != 0)
            {
                throw new IllegalArgumentException("Incorrect array dimension.");
            }

            // This compares the values at positions 2i and 2i+1 for each i below count. With count
            // 1, {0, 1} passes and {1, 0} throws.
            for (int index = 0; index < count; index++)
            {
                if (values[index << 1] > values[(index << 1) + 1])
                {
                    throw new IllegalArgumentException("Min is greater than Max.");
                }
            }
        }

        private int domainSize;
        private int rangeSize;
        private float[] domain;
        private float[] range;

        @Override
        void writeExtra(PdfWriter writer) throws Exception{
            writer.writeNumber("/FunctionType", 0);
            writer.writeFloatArray("/Domain", domain);
            writer.writeFloatArray("/Range", range);
            super.writeExtra(writer);
        }


    }
