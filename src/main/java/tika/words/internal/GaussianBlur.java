/*
 * Blurs a bitmap in place with a separable kernel: a horizontal pass copies the original channels
 * into a temporary buffer, then a vertical pass writes results straight back through the bitmap's
 * writer. The weights and a table of each weight times every 0 to 255 channel value are built once
 * per clamped radius and shared through a static cache behind one lock, so instances with equal
 * radii reuse the same arrays. Taps outside the image are skipped and each result is divided by
 * the sum of the weights actually used.
 */
package tika.words.internal;

final class GaussianBlur
{

	/** 
	 * 根据指定的半径创建核函数
	 * @param radius 模糊半径，限制在1到248之间
	*/
	private void initKernel(int radius)
	{
		// The radius is clamped to 1..248, so zero or negative becomes 1, and the cache is keyed
		// by the clamped value.
		int radius_Final = Math.min(Math.max(1, radius), 248);
		this.radius = radius_Final;

		// 从缓冲区中获取内核（在可能的情况下）。
		KernelEntry existingKernel;
		if ((existingKernel = findCachedKernel(radius_Final)) != null)
		{
			this.weights = existingKernel.weights;
			weightTable = existingKernel.table;
			return;
		}

		// 分配所需权重的地图和预计算的权重表。
		weights = new int[radius_Final * 2 + 1];
		weightTable = new int[radius_Final * 2 + 1][256];
		// The weight at distance d from the centre is (r-d)^2; for r = 3 this yields
		// 0,1,4,9,4,1,0. The loop stops before d = r, so the two outermost taps keep their default
		// zero.
		for (int w = 1; w < radius_Final; ++w)
		{
			final int wlw = radius_Final - w;
			final int wpw = radius_Final + w;
			weights[wpw] = wlw * wlw;
			weights[radius_Final - w] = weights[wpw];
			for (int vPixel = 0; vPixel < 256; ++vPixel)
			{
				weightTable[wpw][vPixel] = weights[radius_Final - w] * vPixel;
				weightTable[radius_Final - w][vPixel] = weightTable[wpw][vPixel];
			}
		}
		// 添加中心权重。
		weights[radius_Final] = radius_Final * radius_Final;
		// The centre weight r^2 is nonzero and the centre pixel is always in range, so later
		// divisions by weightSum never see zero.
		for (int vPixel = 0; vPixel < 256; ++vPixel)
		{
			weightTable[radius_Final][vPixel] = weights[radius_Final] * vPixel;
		}

		// 将计算的值添加到缓存。
		cacheKernel(radius_Final, new KernelEntry(weights, weightTable));
	}

	/** 此类用于将操作期间计算的值存储为KernelEntry对象。
	*/
	static final class KernelEntry
	{
		int[] weights;

		int[][] table;

		/** 
		 使用指定的权重和表数组初始化KernelEntry类的新实例。
		*/
		public KernelEntry(int[] weights, int[][] table)
		{
			this.weights = weights;
			this.table = table;
		}
	}

	/** 此类用于在图像的缓冲区中存储颜色通道。
	*/
	static final class ChannelBuffers
	{
		/** 红色缓冲区。
		*/
		private int[] reds;
		/** 绿色缓冲区。
		*/
		private int[] greens;
		/** 蓝色缓冲区。
		*/
		private int[] blues;
		/** Alpha缓冲区。
		*/
		private int[] alphas;

		/** 使用指定的长度初始化ChannelBuffers类的新实例。
		*/
		public ChannelBuffers(int length)
		{
			reds = new int[length];
			greens = new int[length];
			blues = new int[length];
			alphas = new int[length];
		}

		public final int[] getReds()
		{
			return reds;
		}

		public final int[] getGreens()
		{
			return greens;
		}

		public final int[] getBlues()
		{
			return blues;
		}

		public final int[] getAlphas()
		{
			return alphas;
		}
	}

	/** 
	 * 使用指定的半径初始化GaussianBlur类的实例。
	 * @param radius 模糊半径。
	*/
	GaussianBlur(int radius)
	{
		initKernel(radius);
	}
	// 内核半径。
	private int radius;
	// 应用于内核的权重数组。
	private int[] weights;
	// 为卷积执行创建的表，例如 将权重乘以像素值。
	private int[][] weightTable;
	// 内核缓存，避免重复计算内核。
	private static SparseArray<KernelEntry> kernelCache = new SparseArray<KernelEntry>();
	// 访问内核缓存的锁。
	private static Object cacheLock = new Object();

	/** 
	 * 将模糊应用于图像。
	 * @param bmp 要模糊的图像。
	*/
	public final void blur(Bitmap bmp)
	{
		int capacity = bmp.getWidth() * bmp.getHeight();
		// Both buffers hold width*height entries in row-major order, matching the flat index i
		// used by the two passes.
		ChannelBuffers channels_Original = new ChannelBuffers(capacity);
		fillChannels(bmp, channels_Original);
		ChannelBuffers channels_Temp = new ChannelBuffers(capacity);
		blurHorizontal(bmp, channels_Original, channels_Temp);
		blurVertical(bmp, channels_Temp);
	}

	/** 
	 * 在内核的缓存中查找指定的半径。
	 * @param radius 所需内核的半径。
	 * @return 如果找到所需的内核，则包含内核的KernelEntry对象; 否则为null。
	*/
	private static KernelEntry findCachedKernel(int radius)
	{
		// Returns the cached entry for the radius, or null when none is stored.
		KernelEntry existingKernel = null;
		synchronized (cacheLock)
		{
			existingKernel = kernelCache.get(radius);
		}
		if (existingKernel == null)
		{
			synchronized (cacheLock)
			{
				if (kernelCache.containsKey(radius))
				{
					existingKernel = kernelCache.get(radius);
				}
			}
		}
		return existingKernel;
	}

	/** 
	 * 将指定的半径和内核缓存到缓存中。
	 * @param radius 要缓存的内核的半径。
	 * @param kernel 要缓存的内核。
	*/
	private static void cacheKernel(int radius, KernelEntry kernel)
	{
		KernelEntry existingKernel = null;
		synchronized (cacheLock)
		{
			existingKernel = kernelCache.get(radius);
		}
		if (existingKernel == null)
		{
			synchronized (cacheLock)
			{
				// If another thread cached a kernel for this radius first, that entry is kept and
				// this one is dropped, while the calling instance still uses its own arrays.
				if (kernelCache.containsKey(radius))
				{
					// 已有缓存项时保留现有内核。
				}
				else
				{
					kernelCache.set(radius, kernel);
				}
			}
		}
	}

	/** 
	 * 使用颜色值填充颜色通道。
	 * @param bmp 源图像。
	 * @param ch 通道缓冲区进行填充。
	*/
	private static void fillChannels(Bitmap bmp, ChannelBuffers ch)
	{
		ColorValue color;
		int i = 0;
		for (int y = 0; y < bmp.getHeight(); y++)
		{
			for (int x = 0; x < bmp.getWidth(); x++)
			{
				// Channel values index the weight table's 256 columns, so they must lie in 0..255.
				color = new ColorValue(bmp.getPixel(x, y));

				ch.getReds()[i] = color.getRed();
				ch.getGreens()[i] = color.getGreen();
				ch.getBlues()[i] = color.getBlue();
				ch.getAlphas()[i] = color.getAlpha();
				++i;
			}
		}
	}

	/** 
	 * 将水平模糊应用于图像。
	 * @param bmp 要模糊的图像。
	 * @param ch 存储原始颜色值的通道缓冲区。
	 * @param chNew 存储过滤颜色值的通道缓冲区。
	*/
	private void blurHorizontal(Bitmap bmp, ChannelBuffers ch, ChannelBuffers chNew)
	{
		int i = 0;
		for (int y = 0, yLine = 0; y < bmp.getHeight(); ++y, yLine += bmp.getWidth())
		{
			for (int x = 0; x < bmp.getWidth(); ++x)
			{
				int red = 0;
				int green = 0;
				int blue = 0;
				int alpha = 0;
				// 权重计数器
				int weightSum = 0;

				// 计算范围内像素的像素值。
				for (int wx = 0, w = i - radius; wx < weights.length; wx++, w++)
				{
					// Taps whose index falls outside the current row are skipped, so the window
					// never wraps onto the neighbouring rows; edge pixels average fewer
					// neighbours.
					if (w >= yLine && w < yLine + bmp.getWidth())
					{
						// 处理当前像素。
						red += weightTable[wx][ch.getReds()[w]];
						green += weightTable[wx][ch.getGreens()[w]];
						blue += weightTable[wx][ch.getBlues()[w]];
						alpha += weightTable[wx][ch.getAlphas()[w]];
						weightSum += weights[wx];
					}
				}

				// 设置新像素值。
				chNew.getReds()[i] = red / weightSum;
				chNew.getGreens()[i] = green / weightSum;
				chNew.getBlues()[i] = blue / weightSum;
				chNew.getAlphas()[i] = alpha / weightSum;
				i++;
			}
		}
	}

	/** 
	 * 将垂直模糊应用于图像，并将结果写回图像。
	 * @param bmp1 要模糊的图像.
	 * @param ch 存储水平模糊后颜色值的通道缓冲区
	*/
	private void blurVertical(Bitmap bmp1, ChannelBuffers ch)
	{
		// process后的图像像素
		ImageWriter Writer = bmp1.getWriter();
		for (int y = 0; y < bmp1.getHeight(); y++)
		{
			// 对于每一行，计算开始模糊的行
			int yLine = (y - radius) * bmp1.getWidth();
			for (int x = 0; x < bmp1.getWidth(); x++)
			{
				int red = 0;
				int green = 0;
				int blue = 0;
				int alpha = 0;
				// 像素计数器
				int weightSum = 0;
				int i;

				// 计算范围内像素的像素值。
				for (int wx = 0, w = yLine + x, qx = y - radius; wx < weights.length; wx++, w += bmp1.getWidth(), qx++)
				{
					if (qx >= 0 && qx < bmp1.getHeight())
					{
						// 处理当前像素。
						red += weightTable[wx][ch.getReds()[w]];
						green += weightTable[wx][ch.getGreens()[w]];
						blue += weightTable[wx][ch.getBlues()[w]];
						alpha += weightTable[wx][ch.getAlphas()[w]];
						weightSum += weights[wx];
					}
				}

				i = y * bmp1.getWidth() + x;

				// Results are written in alpha, blue, green, red order, each truncated to a byte.
				Writer.write(i, (byte) (alpha / weightSum), (byte) (blue / weightSum), (byte) (green / weightSum), (byte) (red / weightSum));
			}
		}
	}
}
