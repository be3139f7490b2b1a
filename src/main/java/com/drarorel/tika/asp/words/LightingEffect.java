/*
 * Shades each contour of an extruded shape with a fill or stroke whose colour combines an ambient
 * term with diffuse and specular terms from two light sources. visitStyle must run before append,
 * because it sets the colours and the paint state that append copies for every contour. append
 * routes by contour type: types 5 and 6 get a stroke, while other types keep their own fill, get a
 * computed solid colour, or have their non-opaque paint adjusted through applyShadow. Unsmoothed
 * image fills are either copied once per bounds rectangle, warped into a single four-corner line
 * path, or shifted in depth. lastRect and rendered carry state across append calls so that the
 * per-bounds copy happens once.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.BoundsMeasurer;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorShade;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.HsvColor;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.LightSource;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.LineSegmentBase;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathSegment;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.Transform3D;
import com.drarorel.tika.asp.words.internal.ValueNode3;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.HashMap;

/**
 * Shades the fills and strokes of shape contours using two light sources.
 */
final class LightingEffect implements ContentAppender
{
	/**
	 * Copies exactly the first two light sources, so the array must hold at least two. Softness is
	 * stored squared: a light softness of 0.5 becomes 0.25, which scales every diffuse and
	 * specular term.
	 */
	LightingEffect(LightSource[] lightSources, ShapeEffectParams shapeProperties, boolean forceInline, int depth)
	{
		normalCache = new HashMap<LightSource, Vector3D>();
		sources = new LightSource[2];
		System.arraycopy(lightSources, 0, sources, 0, 2);
		ambient = shapeProperties.getAmbient();
		lightIntensity = shapeProperties.getLightIntensity();
		softness = (float)Math.pow(shapeProperties.getLightSoftness(), 2D);
		skipTransform = shapeProperties.isSkipTransform();
		brightenMode = shapeProperties.isBrightenMode();
		settings = shapeProperties;
		this.forceInline = forceInline;
		this.depth = depth;
	}

	@Override
	public final void visitStyle(FillFormat2 fillFormat2)
	{
		// When both colours are empty, the contour colour is set to black on the shared settings
		// object itself, so later readers and the black test in append see it too.
		if(Color2.areEqual(settings.getContourColor(), Color2.EMPTY) && Color2.areEqual(settings.getExtrusionColor(), Color2.EMPTY))
			settings.setContourColor(Color2.BLACK);
		boolean outlineUnset = Color2.areEqual(settings.getContourColor(), Color2.EMPTY);
		Color2 sourceColor;
		if(!outlineUnset)
			sourceColor = settings.getContourColor();
		else
			sourceColor = settings.getExtrusionColor();
		ownColor = new HsvColor(sourceColor);
		// With no fill, the paint state becomes a solid colour built from the contour colour, or
		// from the extrusion colour when there is none. hasPaintState still records false, which
		// sends leaf contours down the pass-through branch in append.
		paintState = fillFormat2 == null ? new ValueNode3(ownColor.toRgb()) : fillFormat2;
		Color2 fillColor;
		// baseColor takes the value of a solid fill, or else the extrusion colour. computeColor
		// uses it for types 1 and 2, and uses ownColor for every other type.
		if(fillFormat2 instanceof ValueNode3)
			fillColor = ((ValueNode3)fillFormat2).getValue();
		else
			fillColor = settings.getExtrusionColor();
		baseColor = new HsvColor(fillColor);
		if(!Color2.areEqual(settings.getContourColor(), Color2.EMPTY))
		{
			ownColor = new HsvColor(settings.getContourColor());
		} else
		{
			ownColor = baseColor;
		}
		hasPaintState = fillFormat2 != null;
	}

	@Override
	public final void visitSection(StrokeStyle strokeStyle)
	{
	}

	@Override
	public final ShapeNode append(ShapeNode shapeNode, ContourShape contourShape, Transform3D transform3D, RectF rectF) throws Exception
	{
		Vector3D normal = contourShape.getNormal();
		int type = contourShape.getType();
		// Each contour works on a copy of the paint state, so per-contour content and transform
		// changes are made on that copy.
		FillFormat2 fill = paintState.copy();
		// A new bounds rectangle clears rendered, so the next unsmoothed image fill takes the
		// one-time copy path in applyShadow again.
		if(!RectF.areEqual(lastRect, rectF))
		{
			lastRect = rectF;
			rendered = false;
		}
		if(type != 5 && type != 6)
		{
			// Fill type 0 is handled as a solid colour; elsewhere in this class such fills are
			// cast to ValueNode3.
			boolean solidFill = contourShape.getFill() != null && contourShape.getFill().getFillType() == 0;
			// Solid leaf contours keep their own fill while the contour colour is black, which
			// includes the default set by visitStyle.
			if(solidFill && NodeUtils.isLeafType(type) && Color2.areEqual(settings.getContourColor(), Color2.BLACK))
				shapeNode.setFill(contourShape.getFill());
			else
			if(!hasPaintState && NodeUtils.isLeafType(type))
			{
				// Without a paint state, leaf contours keep their own fill and stroke, and a
				// missing fill becomes Color2(0).
				shapeNode.setFill(contourShape.getFill() == null ? new ValueNode3(new Color2(0)) : contourShape.getFill());
				shapeNode.setStroke(contourShape.getStroke());
			} else
			{
				FillFormat2 selected = selectState(shapeNode, normal, type, transform3D, fill);
				shapeNode.setFill(selected);
			}
		} else
		{
			boolean opaqueSolid;
			StrokeStyle strokeStyle;
			// Only an opaque solid paint (alpha 255) produces a lit stroke; any other paint gets a
			// transparent stroke.
			if(fill.getFillType() == 0 && ((ValueNode3)fill).getValue().getAlpha() == 255)
				opaqueSolid = true;
			else
				opaqueSolid = false;
			if(opaqueSolid)
			{
				Color2 shaded = computeColor(normal, type);
				strokeStyle = new StrokeStyle(shaded);
			} else
			{
				strokeStyle = new StrokeStyle(Color2.TRANSPARENT);
			}
			shapeNode.setStroke(strokeStyle);
		}
		return shapeNode;
	}

	/**
	 * Types other than 1 and 2, and any opaque solid paint, get a computed solid colour. Types 1
	 * and 2 with other paint go to applyShadow, which may return the paint unchanged.
	 */
	private FillFormat2 selectState(ShapeNode shapeNode, Vector3D normal, int i, Transform3D transform3D,
			FillFormat2 fill) throws Exception
	{
		FillFormat2 result;
		if(i != 1 && i != 2 || fill.getFillType() == 0 && ((ValueNode3)fill).getValue().getAlpha() == 255)
			result = new ValueNode3(computeColor(normal, i));
		else
			result = applyShadow(shapeNode, transform3D, i, fill);
		return result;
	}

	private FillFormat2 applyShadow(ShapeNode shapeNode, Transform3D transform3D, int i, FillFormat2 fill) throws Exception
	{
		FillFormat2 result;
		// Fill type 4 is cast to ColorShade and receives the shape geometry as content unless
		// skipTransform is set.
		if(fill.getFillType() == 4)
		{
			if(!skipTransform)
				((ColorShade)fill).setContent(shapeNode.getGeometry());
		}
		// For an unsmoothed image fill, the first one after a bounds change (unless forceInline)
		// is copied by ImageFillHelper at the stored depth. Its transform is written back into
		// paintState, so later copies start from it. Later image fills, or all of them under
		// forceInline, go through renderShape. Other fills are returned unchanged.
		if(fill.getFillType() == 2 && !((ImageNode)fill).isSmoothed())
		{
			if(forceInline || rendered)
			{
				result = renderShape(shapeNode, transform3D, i, fill);
			} else
			{
				rendered = true;
				ImageNode copy = (ImageNode)ImageFillHelper.copyNode(fill, lastRect, depth);
				((ImageNode)paintState).setTransform(copy.getTransform());
				result = copy;
			}
		} else
		{
			result = fill;
		}
		return result;
	}

	private FillFormat2 renderShape(ShapeNode shapeNode, Transform3D transform3D, int i, FillFormat2 fill) throws Exception
	{
		ImageNode imageNode = (ImageNode)fill;
		// Puts a copy of the transform in place, so the translate, scale and multiply calls that
		// follow act on that copy.
		imageNode.setTransform(imageNode.getTransform().copy());
		LinePath linePath = null;
		// Warping is attempted only in contour mode 1, for a geometry with one subpath holding one
		// segment that casts to LinePath. Otherwise the image is shifted in depth by applyOffset.
		if(settings.getContourMode() == 1 && shapeNode.getGeometry().getCount() == 1)
		{
			Subpath subpath = shapeNode.getGeometry().getSubpaths().get(0);
			if(subpath.getCount() == 1)
				linePath = NodeUtils.castTo(subpath.getSegments().get(0), LinePath.class);
		}
		if(linePath != null)
		{
			RectF bounds = BoundsMeasurer.measureSegment((PathSegment)linePath);
			LongList corners = new LongList();
			for(int j = 0; j < linePath.getValues().getCount(); j++)
			{
				// Each packed value holds x as float bits in the low 32 bits and y read by
				// FixedPoint.getY. Both are made relative to the bounds origin and divided by
				// 12700; a point 127000 units right of the bounds x gives 10.
				double x = (double)(Float.intBitsToFloat((int)linePath.getValues().get(j)) - bounds.getX()) / 12700D;
				double y = (double)(FixedPoint.getY(linePath.getValues().get(j)) - bounds.getY()) / 12700D;
				corners.add(FixedPoint.pack((float)x, (float)y));
			}
			// resampleImage does nothing unless there are exactly four corners.
			resampleImage(imageNode, corners);
			imageNode.setTransform(new Transform());
			imageNode.getTransform().translate(bounds.getX(), bounds.getY());
			// The translations by minus and plus half the size surround the 1.01 scale, so the
			// enlargement is centred on the bounds. A width of 100 grows to 101, half a unit on
			// each side.
			imageNode.getTransform().translate(-bounds.getWidth() / 2F, -bounds.getHeight() / 2F, 1);
			imageNode.getTransform().scale(1.01F, 1.01F, 1);
			imageNode.getTransform().translate(bounds.getWidth() / 2F, bounds.getHeight() / 2F, 1);
			return imageNode;
		}
		return applyOffset(imageNode, transform3D, i);
	}

	private FillFormat2 applyOffset(ImageNode imageNode, Transform3D transform3D, int i)
	{
		// Type 1 moves by the z offset and other types move back past the extrusion. For example,
		// a z offset of 10 and a height of 30 give 10 and -40.
		float offsetZ;
		if(i == 1)
			offsetZ = settings.getZOffset();
		else
			offsetZ = -settings.getZOffset() - settings.getExtrusionHeight();
		Transform3D offset = new Transform3D();
		offset.translate(0.0D, 0.0D, offsetZ);
		offset.append(transform3D);
		// Only the 2D affine parts A to F of the combined 3D transform are kept and multiplied
		// into the image transform.
		Transform transform = new Transform((float)offset.getA(), (float)offset.getB(), (float)offset.getC(), (float)offset.getD(), (float)offset.getE(), (float)offset.getF());
		imageNode.getTransform().multiply(transform, 1);
		return imageNode;
	}

	private Color2 computeColor(Vector3D normal, int i)
	{
		HsvColor hsvColor;
		if(i != 1 && i != 2)
			hsvColor = ownColor;
		else
			hsvColor = baseColor;
		// The ambient share scales the HSV value; for example, an ambient of 0.2 and a value of
		// 200 give 40.
		float ambientValue = ambient * hsvColor.getValue();
		float lightValue = 0.0F;
		float highlight = 0.0F;
		for(int j = 0; j < sources.length; j++)
		{
			// The light vector is the source position itself, taken from the cache, and its dot
			// product with the contour normal drives both terms.
			Vector3D lightVector = getNormal(sources[j]);
			float cosine = normal.dot(lightVector);
			if(sources[j].isSpecular())
			{
				lightValue += specular(cosine, hsvColor.getValue(), sources[j].getShininess());
				highlight += computeLight(lightVector, normal);
			} else
			{
				lightValue += diffuse(cosine, hsvColor.getValue(), sources[j].getShininess());
			}
		}

		// The lower clamp is the ambient share, so the lights can never bring the value below
		// ambient lighting.
		float value = DoubleUtil.clamp(ambientValue + lightValue, ambientValue, 255F);
		HsvColor shaded = new HsvColor(hsvColor.getAlpha(), hsvColor.getHue(), hsvColor.getSaturation(), value);
		Color2 color = shaded.toRgb();
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		int newRed;
		int newGreen;
		int newBlue;
		// Highlights either scale the channels or add to them. With highlight 0.1 and red 200,
		// brighten mode gives 200 × 1.12 = 224, while additive mode gives 200 + 25.5, truncated to
		// 225.
		if(brightenMode)
		{
			float factor = highlight * 1.2F + 1.0F;
			newRed = (int)DoubleUtil.clamp((float)red * factor, 0.0F, 255F);
			newGreen = (int)DoubleUtil.clamp((float)green * factor, 0.0F, 255F);
			newBlue = (int)DoubleUtil.clamp((float)blue * factor, 0.0F, 255F);
		} else
		{
			newRed = (int)DoubleUtil.clamp((float)red + highlight * 255F, 0.0F, 255F);
			newGreen = (int)DoubleUtil.clamp((float)green + highlight * 255F, 0.0F, 255F);
			newBlue = (int)DoubleUtil.clamp((float)blue + highlight * 255F, 0.0F, 255F);
		}
		return new Color2(color.getAlpha(), newRed, newGreen, newBlue);
	}

	/**
	 * Removes the light vector's component along normal × view, measures the light and view angles
	 * from the normal with acos, and combines them with a sign taken from the rotation direction.
	 * An angle of 0 returns lightIntensity / 2.
	 */
	private float computeLight(Vector3D lightVector, Vector3D normal)
	{
		Vector3D viewAxis = new Vector3D(0.0D, 0.0D, 1.0D);
		Vector3D rotationAxis = normal.cross(viewAxis);
		if(rotationAxis.getLength() != 0.0D)
			lightVector = reflect(lightVector, rotationAxis);
		float lightAngle = (float)Math.acos(normal.dot(lightVector));
		float viewAngle = (float)Math.acos(normal.dot(viewAxis));
		float sign;
		if(rotationAxis.isAlignedWith(normal.cross(lightVector)))
			sign = 1.0F;
		else
			sign = -1F;
		float angle = lightAngle + sign * viewAngle;
		// Highlights only appear within 30 degrees.
		if(Math.abs(angle) >= 0.5235988F)
			return 0.0F;
		return (float)Math.cos(angle) * lightIntensity / 2.0F;
	}

	/**
	 * Subtracts from v1 its projection on v2 scaled by their dot product. For v1 = (1,0,1) and v2
	 * = (0,0,1) the result is (1,0,0).
	 */
	private static Vector3D reflect(Vector3D v1, Vector3D v2) {
		float f = (float)(v1.getX() * v2.getX() + v1.getY() * v2.getY() + v1.getZ() * v2.getZ());
		Vector3D projection = new Vector3D(v2.getX() * f, v2.getY() * f, v2.getZ() * f);
		return v1.subtract(projection);
	}

	/**
	 * Builds the vector from the source position on first use and caches it per light source, so
	 * later lookups return the same vector.
	 */
	private Vector3D getNormal(LightSource lightSource)
	{
		Ref<Vector3D> ref = new Ref<Vector3D>(null);
		boolean missing = !NodeUtils.tryGet(normalCache, lightSource, ref);
		Vector3D vector = ref.get();
		if(missing)
		{
			vector = new Vector3D(lightSource.getPosition().getX(), lightSource.getPosition().getY(), lightSource.getPosition().getZ());
			NodeUtils.put(normalCache, lightSource, vector);
		}
		return vector;
	}

	private float specular(float f, float f1, float f2)
	{
		// Back-facing light adds nothing. For example, with ambient 0.2, value 200, shininess 0.5,
		// cosine 1 and softness 1 the term is 0.8 × 200 × 0.7 = 112.
		if(f <= 0.0F)
			f = 0.0F;
		return (1.0F - ambient) * f1 * (ambient + f2) * f * softness;
	}

	private float diffuse(float f, float f1, float f2)
	{
		// Cosine is mapped from [-1, 1] to [0, 2], so even a face at 90 degrees is lit. With value
		// 200, shininess 0.5, cosine 0 and softness 1 the term is 50.
		return f1 * f2 / 2.0F * (f + 1.0F) * softness;
	}

	/**
	 * Warps the image into the quadrilateral described by four packed corner points.
	 */
	private void resampleImage(ImageNode imageNode, LongList longList) throws Exception
	{
		if(longList.getCount() != 4)
			return;

		Bitmap source = new Bitmap(imageNode.getImageBytes());
		// Sizes carry the width in the low and the height in the high 32 bits.
		long sourceSize = StreamUtil.packSize(source.getWidth(), source.getHeight());
		long targetSize = computeSize(longList);
		// The target bitmap size is the truncated maximum x and y of the corners.
		Bitmap target = new Bitmap((int)targetSize, (int)(targetSize >>> 32));
		long p0 = longList.get(0);
		long p1 = longList.get(1);
		long p2 = longList.get(2);
		long p3 = longList.get(3);
		LineSegmentBase edge01 = new LineSegmentBase(p0, p1);
		LineSegmentBase edge03 = new LineSegmentBase(p0, p3);
		LineSegmentBase edge12 = new LineSegmentBase(p1, p2);
		LineSegmentBase edge23 = new LineSegmentBase(p2, p3);
		long[] hit = new long[1];
		// Vanishing points are where opposite edges 01/23 and 03/12 meet. When an intersect call
		// finds none, the fixed edges 01 and 12 are used in its place.
		boolean noVanishing1 = !LineSegmentBase.intersect(edge01, edge23, hit, true);
		long vanishing1 = hit[0];
		boolean noVanishing2 = !LineSegmentBase.intersect(edge03, edge12, hit, true);
		long vanishing2 = hit[0];
		// Source pixels are copied up front into an array indexed [x][y].
		Color2 pixels[][] = new Color2[(int)sourceSize][(int)(sourceSize >>> 32)];
		for(int x = 0; x < (int)sourceSize; x++)
		{
			for(int y = 0; y < (int)(sourceSize >>> 32); y++)
				pixels[x][y] = new Color2(source.getPixel(x, y));

		}

		for(int y = 0; y < (int)(targetSize >>> 32); y++)
		{
			for(int x = 0; x < (int)targetSize; x++)
			{
				// For each target pixel, lines through the point are projected and intersected
				// with opposite edges to find where its row and column start and end. Corners are
				// used when no intersection is found.
				long point = FixedPoint.pack(x, y);
				LineSegmentBase line1 = edge01;
				if(!noVanishing1)
					line1 = new LineSegmentBase(point, vanishing1);
				LineSegmentBase line2 = edge12;
				if(!noVanishing2)
					line2 = new LineSegmentBase(vanishing2, point);
				long start1;
				long start2;
				long end1;
				long end2;
				if(LineSegmentBase.intersect(line1.project(point), edge03, hit, true))
					start1 = hit[0];
				else
					start1 = p0;
				if(LineSegmentBase.intersect(line2.project(point), edge01, hit, true))
					start2 = hit[0];
				else
					start2 = p1;
				if(LineSegmentBase.intersect(line1.project(point), edge12, hit, true))
					end1 = hit[0];
				else
					end1 = p2;
				if(LineSegmentBase.intersect(line2.project(point), edge23, hit, true))
					end2 = hit[0];
				else
					end2 = p3;
				// d and d1 are fractions along those lines. A point 25 from start1 on a 100-long
				// span gives d = 0.25, which samples a quarter of the source width.
				double d = NodeUtils.span(start1, point) / NodeUtils.span(start1, end1);
				double d1 = NodeUtils.span(start2, point) / NodeUtils.span(start2, end2);
				long sourcePoint = NodeUtils.pack((int)((int)sourceSize * d), (int)((int)(sourceSize >>> 32) * d1));
				// The bounds check allows the edge itself; sampleAverage then treats neighbours
				// outside the source as transparent. Fully transparent samples leave the target
				// pixel unset.
				if((int)sourcePoint <= (int)sourceSize && (int)(sourcePoint >> 32) <= (int)(sourceSize >>> 32))
				{
					Color2 color = sampleAverage(sourcePoint, sourceSize, pixels);
					if(color.getAlpha() != 0)
						target.setPixel(x, y, color);
				}
			}

		}

		// The warped bitmap is re-encoded in the source image type.
		imageNode.setImageBytes(encodeImage(target, source.getImageType()));
	}

	private static long computeSize(LongList longList)
	{
		// Maxima start at Integer.MIN_VALUE, and zero results are raised to 1. For example, a
		// maximum x of 10.7 truncates to 10.
		int i = 0x80000000;
		int j = 0x80000000;
		for(int k = 0; k < longList.getCount(); k++)
		{
			long point = longList.get(k);
			i = Math.max(i, (int)Float.intBitsToFloat((int)point));
			j = Math.max(j, (int)FixedPoint.getY(point));
		}

		if(i == 0)
			i = 1;
		if(j == 0)
			j = 1;
		return StreamUtil.packSize(i, j);
	}

	/**
	 * Averages the 2×2 block starting at the sample point, with integer halving at each step.
	 * Alphas 255, 255, 255 and 0 give 255 and 127, then 191.
	 */
	private static Color2 sampleAverage(long l, long l1, Color2 pixels[][])
	{
		Color2 block[][] = new Color2[2][2];
		for(int i = 0; i < 2; i++)
		{
			for(int j = 0; j < 2; j++)
			{
				Color2 color;
				if((int)l + i < (int)l1 && (int)(l >> 32) + j < (int)(l1 >>> 32))
					color = pixels[(int)l + i][(int)(l >> 32) + j];
				else
					color = Color2.TRANSPARENT;
				block[i][j] = color;
			}

		}

		for(int k = 0; k < 2; k++)
			block[0][k] = averageColor(block[0][k], block[1][k]);

		return averageColor(block[0][0], block[0][1]);
	}

	private static byte[] encodeImage(Bitmap bitmap, int i) throws Exception
	{
		ByteBuffer2 byteBuffer2 = new ByteBuffer2();
		try
		{
			// The buffer is closed in finally even when saving throws.
			bitmap.save(byteBuffer2, i);
			byte bytes[] = NodeUtils.toBytes(byteBuffer2);
			return bytes;
		}
		finally
		{
			byteBuffer2.close();
		}
	}

	private static Color2 averageColor(Color2 color, Color2 color1)
	{
		// Each channel mean truncates, so 255 and 0 give 127.
		return new Color2((color.getAlpha() + color1.getAlpha()) / 2, (color.getRed() + color1.getRed()) / 2, (color.getGreen() + color1.getGreen()) / 2, (color.getBlue() + color1.getBlue()) / 2);
	}

	/**
	 * Always two sources, copied in the constructor.
	 */
	private LightSource sources[];
	private HashMap<LightSource, Vector3D> normalCache;
	private HsvColor baseColor;
	/**
	 * Template paint, set by visitStyle and copied for each contour; null until then.
	 */
	private FillFormat2 paintState;
	private boolean hasPaintState;
	private float ambient;
	private float lightIntensity;
	private float softness;
	private boolean skipTransform;
	private HsvColor ownColor;
	private boolean brightenMode;
	private ShapeEffectParams settings;
	private boolean forceInline;
	private int depth;
	/**
	 * Starts as RectF.EMPTY, so the first append with other bounds resets rendered.
	 */
	private RectF lastRect = RectF.EMPTY;
	private boolean rendered;
}
