package tika.words;

import tika.words.internal.ContextCache;
import tika.words.internal.DrawableOptions;
import tika.words.internal.ErrorLog;
import tika.words.internal.GlCapabilities;
import tika.words.internal.GlCapability;
import tika.words.internal.GlCommands;
import tika.words.internal.GlCompareFunction;
import tika.words.internal.GlContext;
import tika.words.internal.GlDestinationBlend;
import tika.words.internal.GlDrawable;
import tika.words.internal.GlGraphicsContext;
import tika.words.internal.GlMatrix;
import tika.words.internal.GlMatrixMode;
import tika.words.internal.GlPixelFormat;
import tika.words.internal.GlPixelType;
import tika.words.internal.GlSourceBlend;
import tika.words.internal.GlStencilOperation;
import tika.words.internal.ImageSegment;
import tika.words.internal.MemoryOutputStream;
import tika.words.internal.OffscreenDrawable;
import tika.words.internal.PathFigure;
import tika.words.internal.PathGroup;
import tika.words.internal.PathUtil;
import tika.words.internal.PixelData;
import tika.words.internal.PointPacking;
import tika.words.internal.RasterBitmap;
import tika.words.internal.ShapeSet;
import tika.words.internal.SizePacking;
import tika.words.internal.SurfaceStyle;
import gti.cn.tika.words.ref.Ref;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * Renders shape groups with OpenGL, using the stencil buffer where needed, and
 * reads the result back as an image.
 */
final class StencilRenderer
{
	/**
	 * Construct renderer.
	 * @param cache Shared cache holding the graphics context
	 * @param mode Mode
	 * @param variant Variant
	 */
	StencilRenderer(ContextCache<Object> cache, int mode, int variant)
	{
		super();
		this.cache = cache;
		this.mode = mode;
		this.variant = variant;
	}
	
	/**
	 * Set position and rotation.
	 * @param position Packed x and y
	 * @param xAngle Degrees
	 * @param yAngle Degrees
	 * @param zAngle Degrees
	 * @param extent Extent
	 */
	final void setPosition(long position, float xAngle, float yAngle, float zAngle, float extent)
	{
		this.position = position;
		angleX = xAngle;
		angleY = yAngle;
		angleZ = zAngle;
		spacing = extent;
	}
	
	/**
	 * Set shape renderer for drawing shapes.
	 * @param renderer Shape renderer
	 */
	final void setPainter(ShapeRenderer4 renderer)
	{
		painter = renderer;
	}
	
	/**
	 * Set OpenGL pipeline API provider for states and commands.
	 * @param pipeline Pipeline provider
	 */
	final void setPipeline(StateController pipeline)
	{
		this.pipeline = pipeline;
	}
	
	/**
	 * Render shapes to an image.
	 * @param proj Projection matrix.
	 * @param mv ModelView matrix.
	 * @param shapes Shapes
	 * @return Image
	 * @throws Exception On rendering error
	 */
	final ImageSegment render(GlMatrix proj, GlMatrix mv, ShapeSet shapes) throws Exception
	{
		// Runs on every call: screen metrics are re-read each time, but the cached context is
		// created only once, at the width in effect then.
		initContext();
		setupGl();
		loadProjection(proj);
		loadModelView(mv);
		// In fixed-function GL each rotate multiplies on the right, so vertices turn about Y
		// first, then X, then Z. The rotation comes before pushMatrix, so the popMatrix below
		// drops only the translation.
		applyRotation();
		GlCommands.pushMatrix();
		applyTranslation();
		pipeline.beginDrawing();
		// needsStencil reads face group 0, so the set must hold at least one face group.
		if (needsStencil(shapes.getFaceGroups()[0])) drawStencilMasked(shapes);
		else drawStencilPass(shapes);
		pipeline.endDrawing();
		painter.finishDrawing();
		// Solid fills run after the pipeline pass has ended, through the static fillFigure, and
		// still under the translation.
		drawShapes(shapes);
		GlCommands.popMatrix();
		// finish blocks until every command has executed, so readPixels sees the completed frame.
		GlCommands.flush();
		GlCommands.finish();
		return readPixels();
	}
	
	/**
	 * Fill the solid parts of the shape groups.
	 */
	private void drawShapes(ShapeSet shapes)
	{
		if (shapes.hasBack())
		{
			fillSolids(shapes.getBackGroups());
			// Edge groups get solid fills only for sets of fewer than 45 shapes.
			if (shapes.getCount() < 45) fillSolids(shapes.getEdgeGroups());
		}
		fillSolids(shapes.getFaceGroups());
	}
	
	/**
	 * Fill groups that have a fill, at layered depth.
	 */
	private void fillSolids(PathGroup[] shapes)
	{
		for (int i = 0; i < shapes.length; i++)
		{
			PathGroup shape = shapes[i];
			// Layer plus one puts solid fills one step of 1000 beyond the region drawn for the
			// same layer: layer 0 gives 1000 here and 0 in fillRegion.
			float depth = computeDepth(shape.getLayer() + 1, i, shapes.length);
			if (shape.getFill() != null)
			{
				for (PathFigure path : shape.getFigures())
				{
					ShapeRenderer4.fillFigure(shape.getFill(), shape.getStyle(), path, depth);
				}
			}
		}
	}
	
	/**
	 * Draw the shapes without the stencil buffer.
	 */
	private void drawStencilPass(ShapeSet shapes) throws Exception
	{
		if (shapes.hasBack())
		{
			fillRegion(shapes.getBackGroups(), shapes.getBackStyle()); // Back
			drawEdges(shapes.getEdgeGroups()); // Edges
		}
		drawSubShapes(shapes);
		// Face
		fillRegion(shapes.getFaceGroups(), shapes.getFaceStyle());
	}
	
	/**
	 * Draw the face masked through the stencil buffer.
	 */
	private void drawStencilMasked(ShapeSet shapes) throws Exception
	{
		PathGroup[] contours = shapes.getFaceGroups();
		SurfaceStyle section = shapes.getFaceStyle();
		// Setup stencil and increment stencil wherever the face is
		GlCommands.enable(GlCapability.STENCIL_TEST);
		GlCommands.clearStencil(0);
		GlCommands.clear(17664);// color, depth and stencil buffers
		GlCommands.stencilFunc(GlCompareFunction.ALWAYS, 0, 0);
		// Every face fragment adds one to the stencil whether the depth test passes or fails, so
		// each pixel counts how many face figures cover it.
		GlCommands.stencilOp(GlStencilOperation.KEEP, GlStencilOperation.INCR, GlStencilOperation.INCR);
		// Draw face into stencil buffer
		fillRegion(contours, section);
		// Draw edges and sides without the stencil
		GlCommands.disable(GlCapability.STENCIL_TEST);
		// Clearing colour and depth but not stencil erases the face drawn above while keeping its
		// coverage counts.
		GlCommands.clear(16640);// color buffer, depth buffer
		if (shapes.hasBack())
		{
				fillRegion(shapes.getBackGroups(), shapes.getBackStyle()); // Back
				drawEdges(shapes.getEdgeGroups());
		}
		drawSubShapes(shapes);
		// Draw the face again only where the stencil value is 1
		GlCommands.enable(GlCapability.STENCIL_TEST);
		// Mask 1 compares only the lowest bit, so the face is drawn where the count is odd (1, 3,
		// ...), an even-odd fill for overlapping contours.
		GlCommands.stencilFunc(GlCompareFunction.EQUAL, 1, 1);
		GlCommands.stencilOp(GlStencilOperation.KEEP, GlStencilOperation.KEEP, GlStencilOperation.KEEP);
		fillRegion(contours, section);
		GlCommands.disable(GlCapability.STENCIL_TEST);
	}
	
	/**
	 * Draw outlines of the groups one figure at a time.
	 */
	private void drawEdges(PathGroup[] shapes) throws Exception
	{
		if (shapes == null) return;
		// 82 groups are drawn as a closed ring, each linked to its neighbours
		if (shapes.length == 82)
		{
			drawStrips(shapes);
			return;
		}
		for (int i = 0; i < shapes.length; i++)
		{
			PathGroup path = shapes[i];
			for (int j = 0; j < path.getCount(); j++)
			{
				painter.drawFigure(path.getOutline(), path.getStyle(), path.getFigure(j), 0.0f);
			}
		}
	}
	
	/**
	 * Draw outlines of the groups, each with the styles of its previous and next
	 * group in a closed ring.
	 */
	private void drawStrips(PathGroup[] shapes) throws Exception
	{
		// Index of the last group; the ring needs at least two groups.
		int shapeCount = shapes.length - 1;
		for (int i = 0; i < shapes.length; i++)
		{
			PathGroup path = shapes[i];
			SurfaceStyle preTransform = null, seqTransform = null;
			if (i == 0)
			{
				// First wraps to the last
				preTransform = shapes[shapeCount].getStyle();
				seqTransform = shapes[i + 1].getStyle();
			}
			if (i == shapeCount)
			{
				// Last wraps to the first
				preTransform = shapes[i - 1].getStyle();
				seqTransform = shapes[0].getStyle();
			}
			if (i != 0 && i != shapeCount)
			{
				preTransform = shapes[i - 1].getStyle();
				seqTransform = shapes[i + 1].getStyle();
			}
			for (int j = 0; j < path.getCount(); j++)
			{
				painter.drawFigureBetween(path.getOutline(), path.getStyle(), path.getFigure(j), 0.0f, preTransform, seqTransform);
			}
		}
	}
	
	/**
	 * Fill a region with the given style.
	 */
	private void fillRegion(PathGroup[] contours, SurfaceStyle section) throws Exception
	{
		for (int i = 0; i < contours.length; i++)
		{
			PathGroup path = contours[i];
			float depth = computeDepth(path.getLayer(), i, contours.length);
			for (PathFigure shape : path.getFigures())
			{
				painter.drawFigure(path.getOutline(), section, shape, depth);
			}
		}
	}
	
	/**
	 * Depth of the group at the given index.
	 */
	private float computeDepth(int multiplier, int i, int size)
	{
		// First and last groups, and all groups when spacing is not positive, get 1000 per layer;
		// inner groups share spacing + 150. Example: spacing 20, size 5, multiplier 2 gives 2000
		// at indices 0 and 4 and 170 at indices 1 to 3.
		float depth = 1000f * multiplier;
		if (i > 0 && i < size - 1 && spacing > 0) depth = spacing + 150f;
		return depth;
	}
	
	/**
	 * Draw the side groups.
	 */
	private void drawSubShapes(ShapeSet shapes) throws Exception
	{
		if (!shapes.hasSides()) return;
		// Variant 1 links side groups in rings of 12 per face figure.
		if (variant == 1)
		{
			drawGrid(shapes, 12);
			return;
		}
		drawEdges(shapes.getSideGroups());
	}
	
	/**
	 * Draw side groups arranged in rings, one ring per face figure, linking
	 * groups inside a ring to their neighbours.
	 */
	private void drawGrid(ShapeSet shapes, int m) throws Exception
	{
		// ij first picks face group 0, then serves as the index of the next face figure, so the
		// second ring uses figure 1.
		int[] ij = new int[] { 0 };
		PathGroup inward = shapes.getFaceGroups()[ij[0]++];
		// With m 12 and a first figure of 4 points, same is 4 and maximum 44; indices 4 to 43 link
		// to i - 4 and i + 4, all others get null neighbours.
		int padding = inward.getFigure(0).getCount(), same = padding, maximum = same * m - padding;
		PathGroup[] dropShadow = shapes.getSideGroups();
		for (int i = 0; i < dropShadow.length; i++)
		{
			PathGroup path = dropShadow[i];
			SurfaceStyle preTransform = null, seqTransform = null;
			// Move on to the ring of the next face figure
			if (i > maximum && ij[0] < inward.getCount())
			{
				// Continuing the example: at i 45 with a next figure of 5 points, same becomes 48
				// and maximum 48 + 60 - 5 = 103.
				same = maximum + padding;
				padding = inward.getFigure(ij[0]).getCount();
				maximum = same + padding * m - padding;
				ij[0]++;
			}
			if (i >= same && i < maximum)
			{
				preTransform = dropShadow[i - padding].getStyle();
				seqTransform = dropShadow[i + padding].getStyle();
			}
			for (int j = 0; j < path.getCount(); j++)
			{
				painter.drawFigureLinked(path.getOutline(), path.getStyle(), path.getFigure(j), preTransform, seqTransform);
			}
		}
	}
	
	/**
	 * True if the face group needs stencil drawing.
	 */
	private boolean needsStencil(PathGroup border)
	{
		// Modes 2, 3, 96 and 106 never use the stencil.
		switch (mode)
		{
		case 2:
		case 3:
		case 96:
		case 106:
			return false;
		default:
			for (int j = 0; j < border.getCount(); j++)
			{
				PathFigure layer = border.getFigure(j);
				// && binds tighter than ||: stencil is needed when a later figure starts with a
				// segment equal to figure 0, or when any figure of more than two segments is not
				// convex.
				if (j > 0 && PathUtil.areEqual(layer.getSegment(0), border.getFigure(0)) || !PathUtil.isConvex(layer) && layer.getCount() > 2)
						return true;
			}
			return false;
		}
	}
	
	/**
	 * Initialize context for rendering.
	 */
	private void initContext()
	{
		updateMetrics();
		// The context is shared through the cache under this key; a cached one is neither
		// recreated nor made current here.
		GlContext context = (GlContext)cache.get("OpenGLGraphicsContext");
		if (context == null)
		{
			GlCapabilities caps = new GlCapabilities(32, 16, 8);
			// The offscreen surface is square, width by width.
			GlDrawable view = new OffscreenDrawable(width, width, "", caps, new DrawableOptions());
			GlGraphicsContext host = new GlGraphicsContext(caps, view.getSurface());
			host.makeCurrent();
			cache.set("OpenGLGraphicsContext", host);
		}
	}
	
	/**
	 * Update dimensions and resolution from actual screen size
	 */
	private void updateMetrics()
	{
		// Canvas size
		if (isLargeScreen())
		{
			// Large screens get 1045 pixels with scale 325, others 600 with 187; scale divides the
			// position in readPixels.
			width = 1045;
			scale = 325;
		}
		else
		{
			width = 600;
			scale = 187;
		}
	}
	
	/**
	 * True if the usable screen height is at least 1080 pixels.
	 * @return Size test
	 */
	private static boolean isLargeScreen()
	{
		try
		{
			Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			return bounds.getHeight() >= 1080;
		}
		catch (Exception error)
		{
			// Any failure, such as a headless environment, is logged and falls back to the small
			// size.
			ErrorLog.log(error);
			return false;
		}
	}
	
	/**
	 * Setup OpenGL state for drawing geometry.
	 */
	private void setupGl()
	{
		GlCommands.enable(GlCapability.NORMALIZE);
		GlCommands.enable(GlCapability.BLEND);
		GlCommands.blendFunc(GlSourceBlend.SRC_ALPHA, GlDestinationBlend.ONE_MINUS_SRC_ALPHA);
		GlCommands.enable(GlCapability.DEPTH_TEST);
		pipeline.configure();
		// White with alpha 0, so pixels no shape covers stay transparent in the captured image.
		GlCommands.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
		GlCommands.clear(16640);// color buffer, depth buffer
	}
	
	/**
	 * Transfer projection matrix.
	 */
	private static void loadProjection(GlMatrix matrix)
	{
		GlCommands.matrixMode(GlMatrixMode.PROJECTION);
		GlCommands.loadIdentity();
		Ref ref = new Ref(matrix);
		GlCommands.loadMatrix(ref);
		ref.get();
	}
	
	/**
	 * Transfer camera/model matrix.
	 */
	private static void loadModelView(GlMatrix matrix)
	{
		GlCommands.matrixMode(GlMatrixMode.MODELVIEW);
		GlCommands.loadIdentity();
		Ref ref = new Ref(matrix);
		GlCommands.loadMatrix(ref);
		ref.get();
	}
	
	/**
	 * Rotate camera/model matrix.
	 */
	private void applyRotation()
	{
		// -- Rotate
		GlCommands.rotate(angleZ, 0, 0, 1);
		GlCommands.rotate(angleX, 1f, 0, 0);
		GlCommands.rotate(angleY, 0, 1f, 0);
	}
	
	/**
	 * Offset camera/model matrix.
	 */
	private void applyTranslation()
	{ // -- Translate
		// The low 32 bits of position hold the bits of the x float. Both coordinates are rounded
		// up before negating: x 10.2 moves by -11. Depth moves by -spacing.
		GlCommands.translate(-(float)Math.ceil(Float.intBitsToFloat((int)position)), -(float)Math.ceil(PointPacking.getY(position)), -spacing);
	}
	
	/**
	 * Capture image from OpenGL canvas into a new segment.
	 */
	private ImageSegment readPixels() throws Exception
	{
		if (GlGraphicsContext.getCurrent() == null) throw new NullPointerException("OpenGL graphics context cannot be null.");
		// The cast applies to the larger coordinate before integer division: x 700, y 400, scale
		// 187 give 3, so a 600-pixel canvas yields an 1800 by 1800 segment. Coordinates below
		// scale give factor 0 and a zero size.
		int factor = (int)Math.max(Float.intBitsToFloat((int)position), PointPacking.getY(position)) / scale;
		ImageSegment segment;
		{
			int x, y;
			byte[] buffer;
			RasterBitmap bitmap = new RasterBitmap(width, width);
			try
			{
				PixelData frame = bitmap.lockPixels();
				GlCommands.readPixels(0, 0, bitmap.getWidth(), bitmap.getHeight(), GlPixelFormat.RGBA, GlPixelType.UNSIGNED_BYTE, frame.getBuffer());
				x = bitmap.getWidth() * factor;
				y = bitmap.getHeight() * factor;
				MemoryOutputStream capsules = new MemoryOutputStream();
				{
					try
					{
						bitmap.save(capsules, 6);
						buffer = capsules.toByteArray();
					}
					finally
					{
						capsules.close();
					}
				}
			}
			finally
			{
				// The bitmap is released even when reading or encoding throws.
				bitmap.dispose();
			}
			// The segment is centred on position: offset is position minus half the scaled size.
			long offset = PointPacking.pack(Float.intBitsToFloat((int)position) - x / 2f, PointPacking.getY(position) - y / 2f);
			segment = new ImageSegment(offset, SizePacking.pack(x, y), buffer);
		}
		return segment;
	}
	
	/**
	 * Packed x and y position.
	 */
	private long position = 0;
	private float angleX, angleY, angleZ;
	private float[] clearColor = new float[] { 1.0f, 1.0f, 1.0f, 0 };
	private int width, scale;
	/** Shared context cache */
	private ContextCache<Object> cache;
	/** Renderer */
	private ShapeRenderer4 painter;
	/** OpenGL provider */
	private StateController pipeline;
	/** Depth offset */
	private float spacing;
	/** Settings */
	private int mode, variant;
}
