/*
 * Blurs a bitmap in place with a separable weighted kernel. The pixels are split into four
 * per-channel int arrays, a horizontal pass writes a second buffer, and a vertical pass reads that
 * buffer and writes the result back into the image. Kernel weights and a weight-times-value lookup
 * table are built once per clamped radius and kept in a static cache that every instance shares.
 * Callers construct the filter with a radius and then call apply; the constructor builds the
 * tables that apply needs.
 */
package com.drarorel.tika.asp.words.internal;

final class BlurFilter
{

    BlurFilter(int radius)
    {
        initTables(radius);
    }

    private void initTables(int radius)
    {
        // Radius is clamped to 1..248, and the kernel has 2*radius+1 taps.
        this.radius = Math.min(Math.max(1, radius), 248);

        KernelTable table = getCachedTable(this.radius);
        if (table != null)
        {
            weights = table.weights;
            productTable = table.products;
            return;
        }

        // Weights rise quadratically toward the center and the two outermost taps stay 0: for
        // radius 3 the loops give [0,1,4,9,4,1,0], and radius 1 gives [0,1,0], which leaves each
        // pixel unchanged.
        weights = new int[1 + (this.radius << 1)];
        // productTable[w][v] is weights[w]*v for every channel value 0..255, so the passes add
        // table entries instead of multiplying.
        productTable = new int[1 + (this.radius << 1)][0x100];

        for (int i = 1; i < this.radius; i++)
        {
            int index = this.radius + i;
            int negativeIndex = this.radius - i;
            int weight = negativeIndex * negativeIndex;
            this.weights[index] = weight;
            this.weights[negativeIndex] = this.weights[index];
            for (int j = 0; j < 0x100; j++)
            {
                this.productTable[index][j] = this.weights[negativeIndex] * j;
                this.productTable[negativeIndex][j] = this.productTable[index][j];
            }
        }

        this.weights[this.radius] = this.radius * this.radius;
        for (int atIndex = 0; atIndex < 0x100; atIndex++)
        {
            this.productTable[this.radius][atIndex] = this.weights[this.radius] * atIndex;
        }

        // Cached arrays are shared by every filter with this radius and are not written after this
        // point.
        cacheTable(this.radius, new KernelTable(this.weights, this.productTable));
    }

    public final void apply(Bitmap image)
    {
        ChannelBuffer sourceBuffer = new ChannelBuffer(image.getWidth() * image.getHeight());
        fillChannels(image, sourceBuffer);

        ChannelBuffer targetBuffer = new ChannelBuffer(image.getWidth() * image.getHeight());
        // The horizontal result goes to a separate buffer because the pass reads neighbours that
        // must still hold source values.
        horizontalPass(image, sourceBuffer, targetBuffer);
        // The vertical pass blurs the horizontal result column by column and stores it straight
        // into the image.
        verticalPass(image, targetBuffer);
    }

    /**
     * Buffer order is blue, green, red, alpha, and index is y*width+x.
     */
    private static void fillChannels(Bitmap image, ChannelBuffer buffers)
    {
        int index = 0;
        for (int iy = 0; iy < image.getHeight(); iy++)
        {
            for (int ix = 0; ix < image.getWidth(); ix++)
            {
                Color2 color = new Color2(image.getPixel(ix, iy));
                buffers.getFirst()[index] = color.getBlue();
                buffers.getSecond()[index] = color.getGreen();
                buffers.getThird()[index] = color.getRed();
                buffers.getFourth()[index] = color.getAlpha();
                index++;
            }
        }
    }

    private void horizontalPass(Bitmap image, ChannelBuffer source, ChannelBuffer target)
    {
        int centerIndex = 0;
        // weight is not a kernel weight: it holds the buffer index of the current row's first
        // pixel.
        for (int iy = 0, weight = 0; iy < image.getHeight(); iy++, weight += image.getWidth())
        {
            for (int ix = 0; ix < image.getWidth(); ix++, centerIndex++)
            {
                long sum0 = 0;
                long sum1 = 0;
                long sum2 = 0;
                long sum3 = 0;
                int weightSum = 0;

                int i = centerIndex - radius;
                for (int w = 0; w < weights.length; w++, i++)
                {
                    // Taps outside the current row are skipped and left out of weightSum, so edge
                    // pixels are averaged over the taps that exist. The center tap (weight radius
                    // squared, at least 1) is always included, so weightSum is never zero.
                    if (i >= weight && i < weight + image.getWidth())
                    {
                        sum0 += productTable[w][source.getFirst()[i]];
                        sum1 += productTable[w][source.getSecond()[i]];
                        sum2 += productTable[w][source.getThird()[i]];
                        sum3 += productTable[w][source.getFourth()[i]];
                        weightSum += weights[w];
                    }
                }

                // Integer division truncates, and each result stays within 0..255 as a weighted
                // mean of such values.
                target.getFirst()[centerIndex] = (int)(sum0 / weightSum);
                target.getSecond()[centerIndex] = (int)(sum1 / weightSum);
                target.getThird()[centerIndex] = (int)(sum2 / weightSum);
                target.getFourth()[centerIndex] = (int)(sum3 / weightSum);
            }
        }
    }

    private void verticalPass(Bitmap image, ChannelBuffer source)
    {
        PixelWriter writer = image.getPixelWriter();
        int rowStride = image.getWidth();
        for (int iy = 0; iy < image.getHeight(); iy++)
        {
            // For row iy the taps start at row iy-radius; centerIndex may start negative and is
            // only read once index names a row inside the image.
            int iyStart = iy - radius;
            int centerIndex = iyStart * rowStride;
            for (int ix = 0; ix < rowStride; ix++, centerIndex++)
            {
                long sum0 = 0;
                long sum1 = 0;
                long sum2 = 0;
                long sum3 = 0;
                int weightSum = 0;

                int i = centerIndex;
                for (int index = iyStart, w = 0; w < weights.length; w++, i += rowStride, index++)
                {
                    if (index >= 0 && index < image.getHeight())
                    {
                        sum0 += productTable[w][source.getFirst()[i]];
                        sum1 += productTable[w][source.getSecond()[i]];
                        sum2 += productTable[w][source.getThird()[i]];
                        sum3 += productTable[w][source.getFourth()[i]];
                        weightSum += weights[w];
                    }
                }

                // Arguments go in fourth, third, second, first order, which is alpha, red, green,
                // blue as filled by fillChannels; the byte casts keep the low eight bits of each
                // 0..255 mean.
                writer.writePixel(iy * rowStride + ix, (byte)(sum3 / weightSum), (byte)(sum2 / weightSum), (byte)(sum1 / weightSum), (byte)(sum0 / weightSum));
            }
        }
    }

    /**
     * Reads the shared cache under cacheLock and returns null when no table is stored for this
     * radius.
     */
    private static KernelTable getCachedTable(int radius)
    {
        KernelTable ret;
        synchronized (cacheLock)
        {
            ret = BlurFilter.tableCache.get(radius);
        }
        if (ret == null)
        {
            synchronized (cacheLock)
            {
                if (BlurFilter.tableCache.containsKey(radius) == true)
                    ret = BlurFilter.tableCache.get(radius);
            }
        }
        return ret;
    }

    /**
     * Stores a table only when none exists for the radius, so the first table cached for a radius
     * stays in use.
     */
    private static void cacheTable(int radius, KernelTable table)
    {
        KernelTable current;
        synchronized (cacheLock)
        {
            current = BlurFilter.tableCache.get(radius);
        }
        if (current == null)
        {
            synchronized (cacheLock)
            {
                if (!BlurFilter.tableCache.containsKey(radius))
                    BlurFilter.tableCache.set(radius, table);
            }
        }
    }

    private int[] weights;

    private int radius;

    private int[][] productTable;

    /**
     * Pairs the weight array with its product table so both are cached and reused together.
     */
    static final class KernelTable
    {
        public KernelTable(int[] weights, int[][] products)
        {
            this.weights = weights;
            this.products = products;
        }

        int[] weights;

        int[][] products;
    }

    /**
     * Four parallel arrays, one per channel, each holding one int per pixel.
     */
    static final class ChannelBuffer
    {
        public ChannelBuffer(int pixelCount)
        {
            this.first = new int[pixelCount];
            this.second = new int[pixelCount];
            this.third = new int[pixelCount];
            this.fourth = new int[pixelCount];
        }

        public final int[] getFirst()
        {
            return first;
        }

        public final int[] getSecond()
        {
            return second;
        }

        public final int[] getThird()
        {
            return third;
        }

        public final int[] getFourth()
        {
            return fourth;
        }

        private int[] first;

        private int[] second;

        private int[] third;

        private int[] fourth;

    }

    /**
     * Keyed by clamped radius; every access goes through cacheLock.
     */
    private static IntKeyMap<KernelTable> tableCache = new IntKeyMap<KernelTable>();

    private static Object cacheLock = new Object();

}
