/*
 * Turns the records of a WMF or EMF byte stream into drawing nodes on a DrawCanvas. play picks the
 * EMF or WMF loop, which walks records by their size fields and dispatches each by type, either
 * updating the graphics state (mapping, world transform, selected pen, brush and font, text
 * settings, current position) or drawing through draw, append, emit, drawBitmap and drawText.
 * Coordinates pass through map with the state in effect at that record, so each record depends on
 * those before it. Between a begin-path and a fill or stroke record, drawing collects in
 * currentPath instead of the canvas.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Plays the records of a WMF or EMF picture into a DrawCanvas in the picture's own units (the
 * frame ImageDecoder.getBounds gives): lines, polygons, rectangles, ellipses, paths, bitmaps and text,
 * drawn with the pens and brushes the records select, and text in the fonts they select. Records
 * it does not draw are skipped.
 * create gives the renderer a caller renders a metafile with.
 */
final class MetafilePlayer
{
	/** The renderer for the metafile: it plays the records, or an embedded EMF when asked to. */
	public static MetafileRendererBase create(ImageDecoder decoder, ReaderContext context)
	{
		return new EmbeddedMetafileRenderer(decoder, context);
	}

	public MetafilePlayer(ImageDecoder decoder, ReaderContext context)
	{
		this.decoder = decoder;
		this.context = context;
	}

	/** Plays all records and gives the drawing. */
	public final DrawCanvas play() throws Exception
	{
		byte[] data = decoder.getImageBytes();
		// Both formats store numbers little-endian, and every read uses an absolute index, so the
		// buffer position never moves.
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		if (decoder.isEmf())
			playEmf(buffer);
		else if (decoder.isWmf())
			playWmf(buffer, decoder.getStartOffset());
		else
			throw new IllegalArgumentException("The image is no metafile.");
		return canvas;
	}

	public final ReaderContext getContext()
		{ return context; }

	//region EMF

	private void playEmf(ByteBuffer b)
	{
		int pos = 0;
		// Each record starts with a type and a byte size that includes the 8-byte header, and p
		// passed on points past that header; playback stops at a size under 8, at a record running
		// past the data, or at type 14.
		while (pos + 8 <= b.limit())
		{
			int type = b.getInt(pos);
			int size = b.getInt(pos + 4);
			if (size < 8 || pos + size > b.limit())
				break;
			if (type == 14) // EOF
				break;
			playEmfRecord(b, type, pos + 8, size - 8);
			pos += size;
		}
	}

	private void playEmfRecord(ByteBuffer b, int type, int p, int length)
	{
		switch (type)
		{
			case 2: case 3: case 4: case 5: case 6:
				// Types 2 to 6 carry a 16-byte bounds rectangle, a point count at p+16 and 32-bit
				// points from p+20.
				playPoly(type, readPoints(b, p + 20, b.getInt(p + 16), false));
				break;
			case 85: case 86: case 87: case 88: case 89:
				// Types 85 to 89 are the same five with 16-bit points, so type - 83 maps them onto
				// 2 to 6: 87 becomes 4, a polyline.
				playPoly(type - 83, readPoints(b, p + 20, b.getInt(p + 16), true));
				break;
			case 7: case 8: case 90: case 91:
			{
				boolean small = type >= 90;
				int polys = b.getInt(p + 16);
				// The part counts start at p+24 and the points follow all counts, so q walks the
				// point data at 8 or 4 bytes a point; types 8 and 91 close and fill every part, 7
				// and 90 only stroke.
				int q = p + 24 + polys * 4;
				Path path = new Path();
				for (int i = 0; i < polys; i++)
				{
					int n = b.getInt(p + 24 + i * 4);
					long[] points = readPoints(b, q, n, small);
					q += n * (small ? 4 : 8);
					path.getSubpaths().add(Subpath.createFromLongs(points, false, type == 8 || type == 91));
				}
				draw(path, type == 8 || type == 91);
				break;
			}
			// Window and viewport settings only change state; they take effect through map in
			// later records.
			case 9: windowExtX = b.getInt(p); windowExtY = b.getInt(p + 4); break;
			case 10: windowOrgX = b.getInt(p); windowOrgY = b.getInt(p + 4); break;
			case 11: viewportExtX = b.getInt(p); viewportExtY = b.getInt(p + 4); break;
			case 12: viewportOrgX = b.getInt(p); viewportOrgY = b.getInt(p + 4); break;
			case 17: mapMode = b.getInt(p); break;
			// Only the value 2 selects fill mode 1; any other value gives 0.
			case 19: fillMode = b.getInt(p) == 2 ? 1 : 0; break;
			// Moving the current position ends the open figure, so the next line starts a new
			// subpath.
			case 27: position = map(b.getInt(p), b.getInt(p + 4)); figureStart = -1; break;
			case 54:
			{
				long to = map(b.getInt(p), b.getInt(p + 4));
				lineTo(to);
				break;
			}
			case 33: saveState(); break;
			case 34: restoreState(b.getInt(p)); break;
			case 35:
				world = readMatrix(b, p);
				break;
			case 36:
				modifyWorld(readMatrix(b, p), b.getInt(p + 24));
				break;
			case 37: selectObject(b.getInt(p)); break;
			case 38:
				// The object slot is at p; style, width and colour come from fixed offsets that
				// differ between record 38 and the extended pen record 95.
				objects.put(b.getInt(p), createPen(b.getInt(p + 4), b.getInt(p + 8), b.getInt(p + 16)));
				break;
			case 95:
				objects.put(b.getInt(p), createPen(b.getInt(p + 20), b.getInt(p + 24), b.getInt(p + 32)));
				break;
			case 39:
				objects.put(b.getInt(p), createBrush(b.getInt(p + 4), b.getInt(p + 8), b.getInt(p + 12)));
				break;
			case 40: objects.remove(b.getInt(p)); break;
			case 42: case 43: case 44:
			{
				RectF rect = mapRect(b.getInt(p), b.getInt(p + 4), b.getInt(p + 8), b.getInt(p + 12));
				// Type 42 becomes an ellipse inside the rectangle; 43 and 44 both become a plain
				// closed rectangle.
				Path path = type == 42 ? ellipse(rect) : Path.createFromRectangle(rect);
				if (type != 42)
					path.getSubpaths().get(0).setClosed(true);
				draw(path, true);
				break;
			}
			// A new bracket drops any earlier path that was never filled or stroked.
			case 59: currentPath = new Path(); break;
			case 60: break; // ENDPATH: the path stays for the record that uses it
			case 61:
				// Closing marks the last subpath closed and ends the figure, so a later line
				// starts a new subpath rather than extending the closed one.
				if (currentPath != null && !currentPath.getSubpaths().isEmpty())
					last(currentPath).setClosed(true);
				figureStart = -1;
				break;
			case 62: case 63: case 64:
				if (currentPath != null)
				{
					Path path = currentPath;
					// Clearing the bracket first sends emit's node and all later drawing straight
					// to the canvas; 62 fills only, 63 fills and strokes, 64 strokes only.
					currentPath = null;
					emit(path, type != 64, type != 62);
				}
				break;
			case 68: currentPath = null; break;
			case 81:
				playStretchDib(b, p, length);
				break;
			case 82:
			{
				// LOGFONTW: height, width, escapement, orientation, weight, italic, underline,
				// strike-out, charset, 4 more bytes, then 32 UTF-16 characters of face name.
				String face = readString(b, p + 32, 32, true);
				// p starts with the object slot, so each LOGFONTW field sits 4 bytes further on:
				// height at p+4, weight at p+20, italic at p+24.
				objects.put(b.getInt(p), new FontSpec(face, b.getInt(p + 4), b.getInt(p + 20), b.get(p + 24) != 0));
				break;
			}
			case 22: textAlign = b.getInt(p); break;
			case 24: textColor = color(b.getInt(p)); break;
			case 84:
			{
				// EMRTEXT after bounds, graphics mode and scales: reference point, character
				// count, string offset (from the record start).
				int count = b.getInt(p + 36);
				int offString = b.getInt(p + 40);
				// The string offset counts from the record start, 8 bytes before p; the reference
				// point is read at p+28 and p+32.
				drawText(readString(b, p - 8 + offString, count, true), b.getInt(p + 28), b.getInt(p + 32));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A STRETCHDIBITS record: the destination and the bitmap, which becomes a BMP file.
	 */
	private void playStretchDib(ByteBuffer b, int p, int length)
	{
		// Only the destination rectangle and the two bitmap parts are read from the record.
		int xDest = b.getInt(p + 16), yDest = b.getInt(p + 20);
		int offBmi = b.getInt(p + 40), cbBmi = b.getInt(p + 44);
		int offBits = b.getInt(p + 48), cbBits = b.getInt(p + 52);
		int cxDest = b.getInt(p + 64), cyDest = b.getInt(p + 68);
		// Offsets count from the start of the record, 8 bytes before p.
		drawBitmap(b, p - 8 + offBmi, cbBmi, p - 8 + offBits, cbBits,
			mapRect(xDest, yDest, xDest + cxDest, yDest + cyDest));
	}

	//endregion

	//region WMF

	private void playWmf(ByteBuffer b, int pos)
	{
		while (pos + 6 <= b.limit())
		{
			// WMF sizes count 16-bit words including the 6-byte header, so 5 words is 10 bytes
			// with 4 of payload; a function of 0 ends playback.
			long words = b.getInt(pos) & 0xFFFFFFFFL;
			int function = b.getShort(pos + 4) & 0xFFFF;
			long size = words * 2;
			if (size < 6 || pos + size > b.limit() || function == 0)
				break;
			playWmfRecord(b, function, pos + 6, (int)size - 6);
			pos += (int)size;
		}
	}

	private void playWmfRecord(ByteBuffer b, int function, int p, int length)
	{
		switch (function)
		{
			// These WMF records store y before x, so the first short goes to the Y field.
			case 0x020B: windowOrgY = s(b, p); windowOrgX = s(b, p + 2); break;
			case 0x020C: windowExtY = s(b, p); windowExtX = s(b, p + 2); break;
			case 0x020D: viewportOrgY = s(b, p); viewportOrgX = s(b, p + 2); break;
			case 0x020E: viewportExtY = s(b, p); viewportExtX = s(b, p + 2); break;
			case 0x0103: mapMode = s(b, p); break;
			case 0x0106: fillMode = s(b, p) == 2 ? 1 : 0; break;
			// Points are also stored y then x, so s(b, p + 2) is x.
			case 0x0214: position = map(s(b, p + 2), s(b, p)); figureStart = -1; break;
			case 0x0213: lineTo(map(s(b, p + 2), s(b, p))); break;
			case 0x0324: case 0x0325:
			{
				// A count at p with 16-bit point pairs after it; 0x0324 closes and fills, 0x0325
				// strokes an open line.
				long[] points = readPoints(b, p + 2, s(b, p), true);
				draw(Path.createFromLongs(points, false, function == 0x0324), function == 0x0324);
				break;
			}
			case 0x0538:
			{
				int polys = s(b, p);
				// A polygon count, one point count per polygon, then all points; q starts after
				// the counts and every polygon is closed and filled.
				int q = p + 2 + polys * 2;
				Path path = new Path();
				for (int i = 0; i < polys; i++)
				{
					int n = s(b, p + 2 + i * 2);
					path.getSubpaths().add(Subpath.createFromLongs(readPoints(b, q, n, true), false, true));
					q += n * 4;
				}
				draw(path, true);
				break;
			}
			case 0x041B: case 0x0418: case 0x061C:
			{
				// The rectangle's bottom, right, top and left come last, in that order.
				int r = p + length - 8;
				RectF rect = mapRect(s(b, r + 6), s(b, r + 4), s(b, r + 2), s(b, r));
				// 0x0418 becomes an ellipse and the other two a closed rectangle; fields before
				// the last 8 bytes are not read.
				Path path = function == 0x0418 ? ellipse(rect) : Path.createFromRectangle(rect);
				if (function != 0x0418)
					path.getSubpaths().get(0).setClosed(true);
				draw(path, true);
				break;
			}
			case 0x02FA:
				// Style at p, width at p+2 and a 32-bit colour at p+6; the pen goes to the lowest
				// free slot, since the record names none.
				addWmfObject(createPen(s(b, p), s(b, p + 2), b.getInt(p + 6)));
				break;
			case 0x02FC:
				// Style at p, a 32-bit colour at p+2 and the hatch at p+6.
				addWmfObject(createBrush(s(b, p), b.getInt(p + 2), s(b, p + 6)));
				break;
			case 0x02FB:
				// LOGFONT: height, width, escapement, orientation, weight, italic, underline,
				// strike-out, charset, 4 more bytes, then the ANSI face name.
				addWmfObject(new FontSpec(readString(b, p + 18, Math.min(32, length - 18), false),
					s(b, p), s(b, p + 8), b.get(p + 10) != 0));
				break;
			case 0x012E: textAlign = s(b, p) & 0xFFFF; break;
			case 0x0209: textColor = color(b.getInt(p)); break;
			case 0x0521:
			{
				// count, the string padded to a whole word, y, x.
				int count = s(b, p);
				// The string is padded to an even byte count, so a count of 5 puts y at p+8 and x
				// at p+10.
				int q = p + 2 + ((count + 1) & ~1);
				drawText(readString(b, p + 2, count, false), s(b, q + 2), s(b, q));
				break;
			}
			case 0x0A32:
			{
				// y, x, count, options, the clip rectangle when an option asks for one, string.
				int count = s(b, p + 4);
				int options = s(b, p + 6);
				// The option bits 0x0006 add an 8-byte clip rectangle before the string; y is at p
				// and x at p+2.
				int q = p + 8 + ((options & 0x0006) != 0 ? 8 : 0);
				drawText(readString(b, q, count, false), s(b, p + 2), s(b, p));
				break;
			}
			case 0x00F7: case 0x06FF: case 0x0142: case 0x01F9:
				// Palettes, regions and pattern brushes take a slot though none is drawn.
				addWmfObject(NOT_DRAWN);
				break;
			case 0x012D: selectObject(s(b, p) & 0xFFFF); break;
			case 0x01F0: objects.remove(s(b, p) & 0xFFFF); break;
			case 0x001E: saveState(); break;
			case 0x0127: restoreState(s(b, p)); break;
			case 0x0F43:
			{
				// rop(4), usage, srcHeight, srcWidth, ySrc, xSrc, destHeight, destWidth, yDest,
				// xDest, then the DIB.
				int destHeight = s(b, p + 14), destWidth = s(b, p + 16);
				int yDest = s(b, p + 18), xDest = s(b, p + 20);
				int dib = p + 22;
				int headerSize = b.getInt(dib);
				// The DIB header plus its colour table make the bitmap info, and the bits are
				// whatever remains of the record after them.
				drawBitmap(b, dib, headerSize + paletteSize(b, dib), dib + headerSize + paletteSize(b, dib),
					p + length - dib - headerSize - paletteSize(b, dib),
					mapRect(xDest, yDest, xDest + destWidth, yDest + destHeight));
				break;
			}
			default:
				break;
		}
	}

	/** WMF objects take the lowest free slot. */
	private void addWmfObject(Object object)
	{
		// With slots 0, 1 and 2 used and 1 deleted, the next object goes to 1, matching the
		// indexes later records refer to.
		int index = 0;
		while (objects.containsKey(index))
			index++;
		objects.put(index, object);
	}

	private static int s(ByteBuffer b, int p)
		{ return b.getShort(p); }

	//endregion

	//region Drawing

	/** EMF poly records 2..6: bezier, polygon, polyline, bezier-to, polyline-to. */
	private void playPoly(int kind, long[] points)
	{
		switch (kind)
		{
			case 2:
			{
				// A bezier from its own first point, with no current position involved.
				Subpath subpath = new Subpath();
				subpath.addOpenPoints(points);
				draw(single(subpath), false);
				break;
			}
			case 3:
				draw(Path.createFromLongs(points, false, true), true);
				break;
			case 4:
				draw(Path.createFromLongs(points, false, false), false);
				break;
			case 5: case 6:
			{
				// The "-to" kinds start at the current position, put first, and leave it at their
				// last point; 5 adds the points as a bezier, 6 as a polyline.
				long[] all = new long[points.length + 1];
				all[0] = position;
				System.arraycopy(points, 0, all, 1, points.length);
				if (points.length > 0)
					position = points[points.length - 1];
				Subpath subpath = new Subpath();
				if (kind == 5)
					subpath.addOpenPoints(all);
				else
					subpath.addLongs(all, false);
				append(subpath);
				break;
			}
			default:
				break;
		}
	}

	private void lineTo(long to)
	{
		Subpath subpath = new Subpath();
		// The line runs from the current position, which then moves to its end.
		subpath.addLine(position, to);
		position = to;
		append(subpath);
	}

	/**
	 * Lines and curves drawn from the current position: inside a path bracket they go into the
	 * path, else they are stroked at once.
	 */
	private void append(Subpath subpath)
	{
		if (currentPath != null)
		{
			// While a figure is open its pieces join the last subpath; otherwise a new subpath
			// starts and becomes the open figure.
			if (figureStart >= 0 && !currentPath.getSubpaths().isEmpty())
				last(currentPath).addSubpath(subpath);
			else
			{
				currentPath.getSubpaths().add(subpath);
				figureStart = currentPath.getSubpaths().size() - 1;
			}
			return;
		}
		// Outside a bracket a lone line or curve is stroked only, never filled.
		emit(single(subpath), false, true);
	}

	private void draw(Path path, boolean fill)
	{
		if (currentPath != null)
		{
			// Shapes inside a bracket go in as their own subpaths and end the open figure.
			currentPath.getSubpaths().addAll(path.getSubpaths());
			figureStart = -1;
			return;
		}
		emit(path, fill, true);
	}

	/** Adds the path to the drawing, filled with the brush and outlined with the pen as asked. */
	private void emit(Path path, boolean fill, boolean stroke)
	{
		// NULL_PEN, NULL_BRUSH and any other object of the wrong type fail these instanceof checks
		// and draw nothing; with neither fill nor stroke no node is added.
		FillFormat2 brush = fill && currentBrush instanceof FillFormat2 ? (FillFormat2)currentBrush : null;
		StrokeStyle pen = stroke && currentPen instanceof StrokeStyle ? ((StrokeStyle)currentPen).copy() : null;
		if (brush == null && pen == null)
			return;
		if (pen != null)
			pen.setWidth(Math.max(pen.getWidth() * scaleX(), 1f));
		path.setFillMode(fillMode);
		ShapeNode node = new ShapeNode(path);
		node.setFill(brush != null ? brush.copy() : null);
		node.setStroke(pen);
		canvas.append(node);
	}

	private void drawBitmap(ByteBuffer b, int bmiOffset, int bmiSize, int bitsOffset, int bitsSize, RectF dest)
	{
		// Sizes that are not positive or ranges that run past the data drop the bitmap without a
		// node.
		if (bmiSize <= 0 || bitsSize <= 0 || bmiOffset + bmiSize > b.limit() || bitsOffset + bitsSize > b.limit())
			return;
		// A BMP file is the 14-byte file header, the bitmap info and the bits.
		ByteBuffer bmp = ByteBuffer.allocate(14 + bmiSize + bitsSize).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte)'B').put((byte)'M');
		bmp.putInt(14 + bmiSize + bitsSize);
		// Four reserved bytes, then the offset of the bits: the 14-byte header plus the bitmap
		// info.
		bmp.putInt(0);
		bmp.putInt(14 + bmiSize);
		// The buffer wraps the decoder's array, so its indexes are array indexes.
		bmp.put(b.array(), bmiOffset, bmiSize);
		bmp.put(b.array(), bitsOffset, bitsSize);
		canvas.append(new ImageCanvasSource(FixedPoint.pack(dest.getX(), dest.getY()),
			FloatUtil.packFloats(dest.getWidth(), dest.getHeight()), bmp.array()));
	}

	/**
	 * Draws the text at the reference point in the selected font and the text colour, placed as
	 * the text alignment asks: left (0), right (2) or centred (6), its top (0), bottom (8) or
	 * baseline (24) at the point.
	 */
	private void drawText(String text, int x, int y)
	{
		FontFactory fonts = context != null ? context.getOwner() : null;
		if (text.isEmpty() || currentFont == null || fonts == null)
			return;
		// Font heights may be negative, so the magnitude is scaled: a height of -12 with a
		// vertical scale of 2 gives size 24.
		float size = Math.abs(currentFont.height) * scaleY();
		if (size <= 0)
			return;
		// Bit 1 is bold and bit 2 italic, so weight 700 in italics gives style 3.
		int style = (currentFont.weight >= 600 ? 1 : 0) | (currentFont.italic ? 2 : 0);
		ScaledFont font = fonts.createGlyphs(currentFont.face, size, style);
		if (font == null)
			return;
		long point = map(x, y);
		// x is the low 32 bits of the mapped point read as float bits; y comes from
		// FixedPoint.getY.
		float px = Float.intBitsToFloat((int)point);
		float py = FixedPoint.getY(point);
		// Right alignment moves the start left by the whole text width, centring by half of it.
		switch (textAlign & 0x06)
		{
			case 2: px -= font.getTextWidthPoints(text); break;
			case 6: px -= font.getTextWidthPoints(text) / 2; break;
			default: break;
		}
		switch (textAlign & 0x18)
		{
			case 24: break;
			case 8: py -= font.getDescentPoints(); break;
			// Top alignment shifts down by the ascent, bottom shifts up by the descent, and
			// baseline leaves the point as it is.
			default: py += font.getAscentPoints(); break;
		}
		canvas.append(new Annotation(font, textColor, Color2.EMPTY, FixedPoint.pack(px, py), text, 0f));
	}

	/** count characters at p, UTF-16 or ANSI, up to the first NUL. */
	private static String readString(ByteBuffer b, int p, int count, boolean wide)
	{
		// The byte count is clamped to the data left and never goes below zero.
		int bytes = Math.max(0, Math.min(count * (wide ? 2 : 1), b.limit() - p));
		String text = new String(b.array(), p, bytes, wide ? java.nio.charset.StandardCharsets.UTF_16LE
			: java.nio.charset.Charset.forName("windows-1252"));
		int end = text.indexOf('\0');
		return end >= 0 ? text.substring(0, end) : text;
	}

	/** The size of the colour table behind a DIB header at p. */
	private static int paletteSize(ByteBuffer b, int p)
	{
		int headerSize = b.getInt(p);
		if (headerSize == 12)
		{
			int bits = b.getShort(p + 10);
			// A 12-byte header uses 3-byte colour entries, so 8 bits per pixel gives 256 * 3 = 768
			// bytes; above 8 bits there is no table.
			return bits <= 8 ? (1 << bits) * 3 : 0;
		}
		int bits = b.getShort(p + 14);
		int compression = b.getInt(p + 16);
		int used = b.getInt(p + 32);
		// Other headers use 4-byte entries, counting the used colours when non-zero: 8 bits with 0
		// used gives 1024 bytes.
		int colors = used != 0 ? used : (bits <= 8 ? 1 << bits : 0);
		// Bitfield masks follow a 40-byte header.
		int masks = headerSize == 40 && (compression == 3 || compression == 6) ? (compression == 3 ? 12 : 16) : 0;
		return colors * 4 + masks;
	}

	/** A closed bezier ellipse inside the rectangle. */
	private static Path ellipse(RectF r)
	{
		// The usual cubic bezier control distance for a quarter circle, as a fraction of the
		// radius.
		final float k = 0.5522848f;
		float cx = r.getX() + r.getWidth() / 2, cy = r.getY() + r.getHeight() / 2;
		float rx = r.getWidth() / 2, ry = r.getHeight() / 2;
		// Thirteen points: the start on the right, then four quarter arcs of three points each,
		// ending back at the start.
		long[] points = {
			FixedPoint.pack(cx + rx, cy),
			FixedPoint.pack(cx + rx, cy + ry * k), FixedPoint.pack(cx + rx * k, cy + ry), FixedPoint.pack(cx, cy + ry),
			FixedPoint.pack(cx - rx * k, cy + ry), FixedPoint.pack(cx - rx, cy + ry * k), FixedPoint.pack(cx - rx, cy),
			FixedPoint.pack(cx - rx, cy - ry * k), FixedPoint.pack(cx - rx * k, cy - ry), FixedPoint.pack(cx, cy - ry),
			FixedPoint.pack(cx + rx * k, cy - ry), FixedPoint.pack(cx + rx, cy - ry * k), FixedPoint.pack(cx + rx, cy) };
		Subpath subpath = new Subpath();
		subpath.addOpenPoints(points);
		subpath.setClosed(true);
		return single(subpath);
	}

	private static Path single(Subpath subpath)
	{
		Path path = new Path();
		path.getSubpaths().add(subpath);
		return path;
	}

	private static Subpath last(Path path)
		{ return path.getSubpaths().get(path.getSubpaths().size() - 1); }

	//endregion

	//region Objects and state

	private void selectObject(int index)
	{
		Object object;
		// In EMF the high bit marks a stock object, whose index is the remaining bits; WMF indexes
		// are looked up as they are.
		if ((index & 0x80000000) != 0 && decoder.isEmf())
			object = stockObject(index & 0x7FFFFFFF);
		else
			object = objects.get(index);
		// An unknown index or a NOT_DRAWN slot leaves the selection unchanged.
		if (object == null || object == NOT_DRAWN)
			return;
		// Anything neither font nor pen becomes the brush, NULL_BRUSH included.
		if (object instanceof FontSpec)
			currentFont = (FontSpec)object;
		else if (object instanceof StrokeStyle || object == NULL_PEN)
			currentPen = object;
		else
			currentBrush = object;
	}

	private static Object stockObject(int index)
	{
		switch (index)
		{
			// 0 to 4 are solid brushes from white to black, 5 the null brush, 6 a white pen, 7 a
			// black pen, 8 the null pen; other indexes give null and select nothing.
			case 0: return new ValueNode3(Color2.fromArgb(255, 255, 255, 255));
			case 1: return new ValueNode3(Color2.fromArgb(255, 192, 192, 192));
			case 2: return new ValueNode3(Color2.fromArgb(255, 128, 128, 128));
			case 3: return new ValueNode3(Color2.fromArgb(255, 64, 64, 64));
			case 4: return new ValueNode3(Color2.fromArgb(255, 0, 0, 0));
			case 5: return NULL_BRUSH;
			case 6: return new StrokeStyle(Color2.fromArgb(255, 255, 255, 255), 1f);
			case 7: return new StrokeStyle(Color2.fromArgb(255, 0, 0, 0), 1f);
			case 8: return NULL_PEN;
			default: return null;
		}
	}

	/** A pen of the GDI style (5 is PS_NULL), width in logical units and COLORREF. */
	private static Object createPen(int style, int width, int colorRef)
	{
		// Only the low 4 bits of the style are read, and a width of 0 becomes 1.
		if ((style & 0x0F) == 5)
			return NULL_PEN;
		StrokeStyle pen = new StrokeStyle(color(colorRef), Math.max(width, 1));
		switch (style & 0x0F)
		{
			case 1: pen.setDashPattern(new float[] { 3, 1 }); break; // dash
			case 2: pen.setDashPattern(new float[] { 1, 1 }); break; // dot
			case 3: pen.setDashPattern(new float[] { 3, 1, 1, 1 }); break; // dash dot
			case 4: pen.setDashPattern(new float[] { 3, 1, 1, 1, 1, 1 }); break; // dash dot dot
			default: break;
		}
		return pen;
	}

	/** A brush of the GDI style (0 solid, 1 null, 2 hatched), COLORREF and hatch style. */
	private static Object createBrush(int style, int colorRef, int hatch)
	{
		// Any style other than 1 or 2 becomes a solid brush.
		switch (style)
		{
			case 1: return NULL_BRUSH;
			case 2: return new ColorPairEffect(hatch, color(colorRef), Color2.EMPTY);
			default: return new ValueNode3(color(colorRef));
		}
	}

	private static Color2 color(int colorRef)
	{
		// The low byte is red: 0x00FF8000 gives red 0, green 0x80 and blue 0xFF.
		return Color2.fromArgb(255, colorRef & 0xFF, (colorRef >> 8) & 0xFF, (colorRef >> 16) & 0xFF);
	}

	private void saveState()
	{
		// The array's order must match the indexes restoreState reads; the world matrix is cloned,
		// so its later changes leave the saved one as it was.
		states.push(new Object[] { currentPen, currentBrush, world.clone(), fillMode, currentFont, textColor, textAlign, new int[] {
			windowOrgX, windowOrgY, windowExtX, windowExtY, viewportOrgX, viewportOrgY, viewportExtX, viewportExtY, mapMode } });
	}

	/** Restores the state saved |relative| levels up (a positive value counts from the bottom). */
	private void restoreState(int relative)
	{
		// With 3 states saved, -1 pops one, the latest, while 1 pops all 3 and restores the bottom
		// one.
		int pops = relative < 0 ? -relative : states.size() - relative + 1;
		Object[] state = null;
		for (int i = 0; i < pops && !states.isEmpty(); i++)
			state = states.pop();
		// An empty stack leaves the state unchanged.
		if (state == null)
			return;
		currentPen = state[0];
		currentBrush = state[1];
		world = (float[])state[2];
		fillMode = (Integer)state[3];
		currentFont = (FontSpec)state[4];
		textColor = (Color2)state[5];
		textAlign = (Integer)state[6];
		int[] m = (int[])state[7];
		windowOrgX = m[0]; windowOrgY = m[1]; windowExtX = m[2]; windowExtY = m[3];
		viewportOrgX = m[4]; viewportOrgY = m[5]; viewportExtX = m[6]; viewportExtY = m[7]; mapMode = m[8];
	}

	private static float[] readMatrix(ByteBuffer b, int p)
	{
		float[] m = new float[6];
		for (int i = 0; i < 6; i++)
			m[i] = b.getFloat(p + i * 4);
		return m;
	}

	/** MODIFYWORLDTRANSFORM: 1 identity, 2 the matrix before the current one, 3 after, 4 set. */
	private void modifyWorld(float[] m, int mode)
	{
		switch (mode)
		{
			// 2 puts the record's matrix before the current one, 3 after it; other modes are
			// ignored.
			case 1: world = new float[] { 1, 0, 0, 1, 0, 0 }; break;
			case 2: world = multiply(m, world); break;
			case 3: world = multiply(world, m); break;
			case 4: world = m; break;
			default: break;
		}
	}

	/** The matrix that applies a, then b (eM11, eM12, eM21, eM22, eDx, eDy). */
	private static float[] multiply(float[] a, float[] b)
	{
		// Points are row vectors, so a point times the result equals the point times a, then times
		// b.
		return new float[] {
			a[0] * b[0] + a[1] * b[2], a[0] * b[1] + a[1] * b[3],
			a[2] * b[0] + a[3] * b[2], a[2] * b[1] + a[3] * b[3],
			a[4] * b[0] + a[5] * b[2] + b[4], a[4] * b[1] + a[5] * b[3] + b[5] };
	}

	/** Whether the window and viewport extents scale the drawing (MM_ISOTROPIC, MM_ANISOTROPIC). */
	private boolean scalesExtents()
	{
		// The extents only scale in modes 7 and 8, and only once all four are non-zero; they start
		// at 0, so nothing scales until the records set them.
		return (mapMode == 7 || mapMode == 8) && windowExtX != 0 && windowExtY != 0
			&& viewportExtX != 0 && viewportExtY != 0;
	}

	private float scaleY()
	{
		float scale = (float)Math.hypot(world[2], world[3]);
		// In a WMF the extents are left out and only the world transform scales.
		return decoder.isEmf() && scalesExtents() ? scale * Math.abs((float)viewportExtY / windowExtY) : scale;
	}

	private float scaleX()
	{
		float scale = (float)Math.hypot(world[0], world[1]);
		return decoder.isEmf() && scalesExtents() ? scale * Math.abs((float)viewportExtX / windowExtX) : scale;
	}

	/**
	 * Logical to device: the world transform, then the window to the viewport. A WMF has no
	 * device space of its own, so its drawing stays in logical units, as its frame is.
	 */
	private long map(float x, float y)
	{
		float wx = x * world[0] + y * world[2] + world[4];
		float wy = x * world[1] + y * world[3] + world[5];
		if (!decoder.isEmf())
			return FixedPoint.pack(wx, wy);
		// Example: window origin 100, window extent 1000, viewport extent 500 and viewport origin
		// 0 map x = 300 to (300 - 100) * 500 / 1000 = 100.
		float dx = wx - windowOrgX, dy = wy - windowOrgY;
		if (scalesExtents())
		{
			dx = dx * viewportExtX / windowExtX;
			dy = dy * viewportExtY / windowExtY;
		}
		return FixedPoint.pack(dx + viewportOrgX, dy + viewportOrgY);
	}

	private RectF mapRect(int left, int top, int right, int bottom)
	{
		long a = map(left, top);
		long c = map(right, bottom);
		float x1 = Float.intBitsToFloat((int)a), y1 = FixedPoint.getY(a);
		float x2 = Float.intBitsToFloat((int)c), y2 = FixedPoint.getY(c);
		// The corners may come out in any order after mapping, so the rectangle is rebuilt from
		// the smaller coordinates and absolute sizes.
		return new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	private long[] readPoints(ByteBuffer b, int p, int count, boolean small)
	{
		int step = small ? 4 : 8;
		// The count is clamped to the whole points left in the data, so a bad count cannot read
		// past the end.
		int n = Math.max(0, Math.min(count, (b.limit() - p) / step));
		long[] points = new long[n];
		for (int i = 0; i < n; i++)
		{
			int q = p + i * step;
			points[i] = small ? map(b.getShort(q), b.getShort(q + 2)) : map(b.getInt(q), b.getInt(q + 4));
		}
		return points;
	}

	//endregion

	/** A logical font: face name, height (logical units), weight and italic. */
	private static final class FontSpec
	{
		FontSpec(String face, int height, int weight, boolean italic)
		{
			this.face = face;
			this.height = height;
			this.weight = weight;
			this.italic = italic;
		}

		final String face;
		final int height;
		final int weight;
		final boolean italic;
	}

	/**
	 * Sentinels compared by identity; emit's type checks pass none of them.
	 */
	private static final Object NULL_PEN = new Object();
	private static final Object NULL_BRUSH = new Object();
	private static final Object NOT_DRAWN = new Object();

	private final ImageDecoder decoder;
	private final ReaderContext context;
	private final DrawCanvas canvas = new DrawCanvas();
	private final HashMap<Integer, Object> objects = new HashMap<>();
	private final ArrayDeque<Object[]> states = new ArrayDeque<>();

	private Object currentPen = new StrokeStyle(Color2.fromArgb(255, 0, 0, 0), 1f);
	private Object currentBrush = new ValueNode3(Color2.fromArgb(255, 255, 255, 255));
	private float[] world = { 1, 0, 0, 1, 0, 0 };
	private int fillMode;
	private FontSpec currentFont;
	private Color2 textColor = Color2.fromArgb(255, 0, 0, 0);
	private int textAlign;
	private long position;
	private Path currentPath;
	/**
	 * Index in currentPath of the open figure's subpath; -1 means no figure is open.
	 */
	private int figureStart = -1;
	/**
	 * Mode 1 does not scale by the extents.
	 */
	private int mapMode = 1;
	private int windowOrgX, windowOrgY, windowExtX, windowExtY;
	private int viewportOrgX, viewportOrgY, viewportExtX, viewportExtY;
}
