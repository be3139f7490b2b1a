package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.NameRegistry;
import com.drarorel.tika.asp.words.internal.PageCanvas;
import com.drarorel.tika.asp.words.internal.SvgPageRenderer;
import com.drarorel.tika.asp.words.internal.SvgWriter;

/**
* Renders a ShapeBase as a standalone SVG string together with its layout bounds.
*/
final class ShapeSvgExporter {
	/**
	 * Initializes a new instance of the ShapeSvgExporter class.
	 * @param prettyFormat Whether to emit indented whitespace in the SVG markup.
	 * @param resources Font resource resolver for embedded font lookups.
	 * @param imageStore Name registry for embedded image resources.
	 */
	ShapeSvgExporter(boolean prettyFormat, FontFactory resources, NameRegistry imageStore) {
		this.prettyFormat = prettyFormat;
		this.resources = resources;
		this.imageStore = imageStore;
	}

	/**
	 * Renders the specified shape as an SVG string and returns it with its layout metrics.
	 * @param shape Shape to render.
	 * @return Export result containing the SVG markup and layout rect.
	 */
	final ExportResult export(ShapeBase shape) throws Exception {
		// generate svg content
		SvgWriter writer;
		(writer = new SvgWriter(resources)).setPrettyFormat(prettyFormat);

		// always export embedded images
		writer.setExportEmbeddedImages(true);
		writer.setShowPageBorder(false);
		writer.setWriteFragment(true);

		ByteBuffer2 output = new ByteBuffer2();
		try {
			SvgPageRenderer renderer = new SvgPageRenderer(output, writer, imageStore);
			// The width comes from the low 32 bits of the packed size as float bits, and the
			// height comes from FloatUtil.unpackY.
			PageCanvas canvas = new PageCanvas(Float.intBitsToFloat((int) shape.getSizePacked()), FloatUtil.unpackY(shape.getSizePacked()));
			DrawCanvas pictureCanvas = new DrawCanvas();

			// The begin and end calls nest: document, page, canvas, then closed in reverse order.
			renderer.beginDocument();
			renderer.beginPage(canvas);
			renderer.beginCanvas(pictureCanvas);

			ShapeLayoutData shapeLayout = new ShapeLayoutData(shape);

			// Markup language 0 goes through the DML converter and any other value through
			// ShapeCanvasBuilder.
			renderer.drawShape(shape.getMarkupLanguage() == 0
					? DmlShapeConverter.convertShape(shapeLayout)
					: ShapeCanvasBuilder.convert(shapeLayout));

			renderer.endCanvas(pictureCanvas);
			renderer.endPage(canvas);
			renderer.endDocument();

			output.length();

			// The first 3 bytes of the output are left out, and the rest is decoded as UTF-8.
			return new ExportResult(Encodings.getUtf8().getString(output.getBuffer(), 3, (int) output.length() - 3), shapeLayout.getBounds());
		}
		finally
		{
			// Closing in finally releases the buffer even when rendering throws.
			output.close();
		}
	}

	private NameRegistry imageStore;
	private boolean prettyFormat;
	private FontFactory resources;
}
