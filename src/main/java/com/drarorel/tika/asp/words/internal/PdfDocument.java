/*
 * Builds one page. The constructor wires a page resources object and a content stream to a stroke
 * writer and starts the page. The drawing methods forward to that writer, while annotation objects
 * are only collected. Once end has closed the content, writeTo writes the page dictionary, then
 * the content stream and the annotation objects as children.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * One page of the PDF being written. What is drawn on the page goes through its content writer
 * into the page's content stream, with the fonts, patterns, images and graphics states it uses
 * collected in the page's resources. Annotation objects (form fields, the signature widget) are
 * listed in /Annots. DocumentWriter ends the page and then writes it with writeTo.
 */
public final class PdfDocument extends PdfObject
{
	public PdfDocument(DocumentContext context, float width, float height) throws Exception
	{
		super(context);
		this.width = width;
		this.height = height;
		this.resources = new PageResources(context);
		this.content = new ContentStream(context);
		// The writer shares the page's resources and content with this object, so what it draws is
		// found again when writeBody and visitChildren write them.
		this.contentWriter = new StrokeWriter(context, this.resources, this.content);
		// startPage runs before any drawing method can reach the writer.
		this.contentWriter.startPage(height);
	}

	/** The page width in points. */
	public final float getWidth()
	{
		return this.width;
	}

	/** The page height in points. */
	public final float getHeight()
	{
		return this.height;
	}

	/** Lists an annotation object (a form field or signature widget) in the page's /Annots. */
	final void addAnnotation(PdfObject annotation)
	{
		// This overload only collects the object, while the Annotation overload below draws
		// instead, so the argument's type selects the behavior.
		this.annotations.add(annotation);
	}

	/** Draws a text run. */
	public final void addAnnotation(Annotation run) throws Exception
	{
		this.contentWriter.addAnnotation(run);
	}

	public final void addCanvas(DrawCanvas canvas) throws Exception
	{
		this.contentWriter.addCanvas(canvas);
	}

	public final void endCanvas(DrawCanvas canvas) throws Exception
	{
		this.contentWriter.endCanvas(canvas);
	}

	public final void addTable(ShapeNode table) throws Exception
	{
		this.contentWriter.addTable(table);
	}

	public final void addRow(ImageCanvasSource image) throws Exception
	{
		this.contentWriter.addRow(image);
	}

	public final void addBookmark(BookmarkName bookmark)
	{
		this.contentWriter.addBookmark(bookmark);
	}

	public final void addHeading(Heading heading)
	{
		this.contentWriter.addHeading(heading);
	}

	public final void addShape(Shape2 shape) throws Exception
	{
		this.contentWriter.addShape(shape);
	}

	public final void endShape(Shape2 shape) throws Exception
	{
		this.contentWriter.endShape(shape);
	}

	public final void addSymbol(AttributedRun symbol) throws Exception
	{
		this.contentWriter.addSymbol(symbol);
	}

	public final void endSymbol(AttributedRun symbol) throws Exception
	{
		this.contentWriter.endSymbol(symbol);
	}

	/** Finishes the page's content: operators still open, such as a text object, are closed. */
	final void end() throws Exception
	{
		this.contentWriter.end();
	}

	@Override
	protected final void writeBody(PdfOutput out) throws Exception
	{
		out.write("<<");
		out.writeEntry("/Type", "/Page");
		out.writeEntry("/Parent", getContext().getPages().getLabel());
		// The box starts at the origin; a 612 by 792 page gives [0 0 612 792].
		out.writeValue("/MediaBox", new float[] { 0, 0, this.width, this.height });
		out.write("/Resources");
		this.resources.writeResources(out);
		out.writeEntry("/Contents", this.content.getLabel());

		// The key is left out when there are no annotations; two annotations give "/Annots [7 0 R
		// 8 0 R ]", each label followed by a space.
		if (this.annotations.size() > 0)
		{
			out.write("/Annots [");
			for (PdfObject annotation : this.annotations)
			{
				out.write(annotation.getLabel());
				out.write(" ");
			}
			out.write("]");
		}

		out.write(">>");
	}

	/** The content stream, then the annotation objects. */
	@Override
	protected final void visitChildren(PdfOutput out) throws Exception
	{
		// An annotation that is already written, for example one shared with another page, is
		// skipped by its own writeTo.
		this.content.writeTo(out);
		for (PdfObject annotation : this.annotations)
			annotation.writeTo(out);
	}

	private float width;
	private float height;
	private PageResources resources;
	private ContentStream content;
	private StrokeWriter contentWriter;
	private ArrayList<PdfObject> annotations = new ArrayList<PdfObject>();
}
