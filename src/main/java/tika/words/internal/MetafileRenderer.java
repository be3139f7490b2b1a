package tika.words.internal;

import java.util.ArrayList;

/**
 * WMF/EMF 文件  矢量文件的渲染器  
 * 
 * 渲染结果按图像和帧尺寸缓存。
 */
final class MetafileRenderer
{

	public MetafileRenderer(ConverterOptions options, GraphicsHost metricsSource)
	{
		this(options, false, 0, metricsSource);
	}

	/**
	 * The two-argument form passes optimizeSize false, so shrinkToLimit returns at once and
	 * maxResolution 0 is never used.
	 */
	public MetafileRenderer(ConverterOptions imageOptions, boolean optimizeSize, float maxResolution, GraphicsHost metricsSource)
	{
		options = imageOptions;
		optimize = optimizeSize;
		scaleLimit = maxResolution;
		this.metricsSource = metricsSource;
	}

	/**
	 * 
	 * 将图元文件渲染为 1000*1000 的画布，并按裁剪框和目标尺寸变换
	 */
	public final Canvas2  convert(ImageSource source, Matrix matrix) throws Exception
	{
		ByteSource input = new ByteSource(source.getImageBytes());//输入字节流
		// The packed frame size, together with the image's BlipUid, keys the cache; each distinct
		// frame size is rendered separately.
		long metrics = computeFrameSize(source.getPackedSize(), source.getCropBox(), matrix, input);
		
		//根据图像唯一标识从Cache中获取顶层的图元文件
		BlipUid uid = new BlipUid(source.getImageBytes());
		MetafileRenderer.CacheEntry metafile;
		// On a miss the metafile is rendered to a 1000 by 1000 canvas and stored. A null canvas is
		// stored too, so later calls with the same key return null without rendering again.
		if ((metafile = findEntry(uid, metrics)) == null)
		{
			RenderState state = new RenderState(options.getOwner(), this.metricsSource);
			state.setOffset(metrics);

			BaseRenderer renderer = BaseRenderer.create(input, state);
			Canvas2 canvas = renderer.render(PackedFloatPair.packFloats(1000f, 1000f), options);
			// optimise and shrink before storing into the cache
			if (options.getOptimizeOutput() ==true  )
			{
				canvas = Optimizer.optimize(canvas);
			}
			shrinkToLimit(canvas);

			//新建存入缓存的 对原始向量的包装对象 ，而不是直接使用原始向量
			metafile = new CacheEntry(metrics, canvas);
			storeEntry(uid, metafile);
		}

		
		Canvas2 p = metafile.getMetafile();
		if (p == null)
			return null;
		
		// 获得的到的标准图元文件副本
		Canvas2 procCopy = (Canvas2) p.copy();
		
		// 用于填充最终的Canvas2 ， 即裁剪/实际转换后的对象
		Canvas2 result = new Canvas2();	
		// apply the crop box unless it is the no-crop value
		Rect sourceBounds = new Rect(0, 0, 1000, 1000);
	    if(!CropBox.isNoCrop(source.getCropBox()) )
	    {
	    	sourceBounds = source.getCropBox().applyCropToRect(sourceBounds);
	    }

		if(!MathUtil.isValidValue(sourceBounds.getWidth()) || !MathUtil.isValidValue(sourceBounds.getHeight()) )	
		{
			return result;	
		}
		
		// 先填充原始向量
		result.append(procCopy);
		// 使用裁剪框裁剪
		result.addPath(Path.fromRect(sourceBounds));
		// 平移缩放 
		result.setMatrix(new Matrix());
		// Packed values keep x or width as float bits in the low 32 bits.
		result.getMatrix().translate(Float.intBitsToFloat((int) source.getPackedOffset()), PackedPoint.unpackY(source.getPackedOffset()), 0);// 左上角点的偏移
		// This maps the crop box onto the frame size: a crop 500 units wide in a frame 200 wide
		// scales by 0.4.
		result.getMatrix().scale(Float.intBitsToFloat((int) source.getPackedSize()) / sourceBounds.getWidth(), PackedFloatPair.unpackY(source.getPackedSize()) / sourceBounds.getHeight(), 0);//整体缩放
		// 裁剪/有效部分偏移 
		result.getMatrix().translate(-sourceBounds.getX(), -sourceBounds.getY(), 0);
		
		return result;
	}

	/**
	 * Compute the packed frame size in pixels used as the cache key.
	 */
	private long computeFrameSize(long frameSize, CropBox cropFactors, Matrix matrix, ByteSource wrapper)
	{
		long rs = 0L;

		if (!wrapper.hasHeader())
		{
			return rs;
		}
		else if (!this.options.getScaleWmfFontsToMetafileSize())
		{
			rs = wrapper.getHeader().getPackedSize();
			return rs;
		}
		else if (matrix == null)// 没有提供变换矩阵   
		{
			rs = wrapper.getHeader().getPackedSize();
			return rs;
		}
		else
		{
			float[] scales = matrix.getScales();

			// convert frame size in points into pixels 
			float width = Float.intBitsToFloat((int) frameSize) * Math.abs(scales[0]);
			float height = PackedFloatPair.unpackY(frameSize) * Math.abs(scales[1]);
			// Converts points to pixels at 96 per inch: 72 points at scale 1 gives 96 pixels.
			double   広 = (double) width / 72.0 * 96.0;
			double   高 = (double) height / 72.0 * 96.0;
				
			// rescale the frame size to the uncropped size if the source image is cropped
			if (!CropBox.isNoCrop(cropFactors))
			{
				// Scales up to the uncropped size. With 10% cropped on each side, 80% remains, so
				// 96 pixels becomes 120.
				double cropWidth = (広 / (1.0 - cropFactors.getCropLeft() - cropFactors.getCropRight()) );
				double cropHeight = (高 / (1.0 - cropFactors.getCropTop() - cropFactors.getCropBottom()) );
				
				広 = (double) cropWidth;
				高 = (double) cropHeight;

			}
			return CharUtils.pack(MathUtil.round(広), MathUtil.round(高));
		}
	}

	/**
	 * try and find a cache entry matching the given blip uid.
	 * 
	 * @param uid
	 * @param identifier
	 * @return MetaFileRenderer.CacheEntry
	 */
	private MetafileRenderer.CacheEntry findEntry(BlipUid uid, long identifier)
	{
		// try and find cached value
		ArrayList<MetafileRenderer.CacheEntry> entries;
		// Creates an empty list for an unseen uid, so storeEntry can always add to it.
		if ((entries = this.cache.get(uid)) == null)
		{
			// no cache entries this picture yet
			entries = new ArrayList<MetafileRenderer.CacheEntry>();
			this.cache.put(uid, entries);
		}

		// try and find the entry by unique identifier
		for (MetafileRenderer.CacheEntry cacheEntry : entries)
		{
			// Entries for one image differ only by packed frame size.
			if (CharUtils.isEqual(cacheEntry.getSize(), identifier))
			{
				return cacheEntry;// return found entry
			}
		}

		// return not found
		return null;
	}

	/**
	 * 新创建的对象加入缓存
	 * store a cache entry into the UIDs cache list
	 * 
	 * @param uuid
	 *            BlipUid
	 * @param entry
	 *            MetaFileRenderer.CacheEntry
	 */
	private void storeEntry(BlipUid uuid, MetafileRenderer.CacheEntry entry)
	{
		// Relies on findEntry having already created the list for this uid.
		CollectionUtil.add(this.cache.get(uuid), entry);
	}

	/**
	 * Apply optional size limiting.
	 * @param metafile
	 * @throws Exception
	 */
	private void shrinkToLimit(Canvas2 metafile) throws Exception
	{
		// our default of not modifying the output!
		if (!this.optimize)
			return;

		if (metafile == null)
			return;

		// find max bounds
		float reduce = computeShrinkRatio(metafile);

		// apply scaling visitor
		if (reduce < 1)
		{
			// apply scaling to the metafile
			ScaleVisitor visitor = new ScaleVisitor();
			visitor.apply(metafile, reduce);

			// adjust the matrix to take into account the scale
			if (metafile.getMatrix() == null)
			{
				metafile.setMatrix(new Matrix());
			}

			metafile.getMatrix().scale(1 / reduce, 1 / reduce, 1);// 还原实际的大小
		}
	}

	/**
	 * 在绘图链表中查找需要缩小到的比例
	 * @param metafile
	 * @return
	 * @throws Exception
	 */
	private float computeShrinkRatio(Canvas2 metafile) throws Exception
	{
		LayoutBoundsVisitor csv = new LayoutBoundsVisitor();
		csv.measure(metafile);

		// Worked example: with scaleLimit 1001 and a max absolute x of 2000, xScale is 0.5. With a
		// max weight of 2592, the limit of 1296 gives 0.5.
		float xScale = (csv.getMaxAbsX() >= scaleLimit) ? (scaleLimit - 1) / csv.getMaxAbsX() : 1F;
		float maxWeight = 36f * 36f;
		float ptScale = (csv.getMaxWeight() >= maxWeight) ? maxWeight / csv.getMaxWeight() : 1F;

		// check which is smaller     
		return Math.min(xScale, ptScale);
	}

	// rendered metafiles per image, one entry per frame size
	private Cache<ArrayList<MetafileRenderer.CacheEntry>> cache = new Cache<ArrayList<MetafileRenderer.CacheEntry>>();
	private ConverterOptions options;
	private boolean optimize;
	private float scaleLimit;
	private GraphicsHost metricsSource;

	

	/**
	 * Small class for caching a metafile against a unique id (in this case a
	 * frame size.)
	 */
	final static class CacheEntry
	{
		/**
		 * Construct a new cache entry for the given unique id size and the
		 * given metafile data.
		 * 
		 * @param size
		 * @param metafile
		 */
		public CacheEntry(long size, Canvas2 metafile)
		{
			this.size = size;
			this.metafile = metafile;
		}

		/**
		 * 
		 * Return the metafile this cache item represents.
		 * 
		 * @return Canvas2
		 */
		public final Canvas2 getMetafile()
		{
			return this.metafile;
		}

		/**
		 *  Return the unique frame size this cache item was created for.
		 * 
		 * @return long
		 */
		public final long getSize()
		{
			return this.size;
		}

		private long size = 0;
		private Canvas2 metafile;
	}

}
