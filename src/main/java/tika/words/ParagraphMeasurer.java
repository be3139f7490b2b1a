/*
 * Measures a paragraph by walking its child nodes and skipping field code between a field start
 * and its separator. Runs and qualifying shapes feed a SizeAccumulator whose width keeps the
 * widest single word, and horizontal indents are added at the end. Word state lives in two
 * instance fields that measureText, measureSpan and finishWord share, so an instance measures one
 * paragraph at a time.
 */
package tika.words;

import java.util.Iterator;

import tika.words.internal.CharUtils;
import tika.words.internal.SizedFont;

final class ParagraphMeasurer {

	final SizeAccumulator measure(Paragraph paragraph)
	{
		SizeAccumulator measures = new SizeAccumulator();
		
		// Nesting depth inside field codes; only nodes outside them are measured.
		int offset = 0;
		Iterator iterator = paragraph.getChildNodes().iterator();
		while (iterator.hasNext())
		{
			Node child = (Node) iterator.next();
			switch (child.getNodeType())
			{
				case 22: // field start
					offset++;
					break;
				case 23: // field separator
					offset--;
					break;
				case 24: // field end
					// An end with a separator was already decremented at the separator: start,
					// code run, separator, result run, end gives depth 1 for the code and 0 for
					// the result, so only the result is measured.
					if (!((FieldEnd) child).hasSeparator())
						offset--;
					break;
				default:
					if (offset == 0)
						measureNode(child, measures);
					break;
			}

			// Closing any open word after each node keeps a word from joining across run
			// boundaries.
			if (inWord)
				finishWord(measures);
		}

		ParagraphFormat paraFormat = paragraph.getParagraphFormat();
		double indent = paraFormat.getLeftIndent() + paraFormat.getRightIndent();
		// A hanging (negative) first-line indent widens the total: left 36, right 0 and first-line
		// -18 give 54.
		if (paraFormat.getFirstLineIndent() < 0)
			indent -= paraFormat.getFirstLineIndent();

		measures.add(indent);
		
		return measures;
	}
	
	private void measureNode(Node child, SizeAccumulator measures)
	{
		switch (child.getNodeType())
		{
			case 21:
				Run run = (Run) child;
				SizedFont metrics = createMetrics(run.getFont(), run.getMainDocument());
				String text = run.getText();
				measureText(metrics, text, measures);
				// The height sums each whole run's measured text, while the width keeps only the
				// widest word.
				measures.setHeight(measures.getHeight() + metrics.measureTextPoints(text));
				break;
			case 17:
			case 18:
				ShapeBase shape = (ShapeBase) child;

				if (shape.isInline() || (shape.getWrapType() == 2 &&
						shape.getWrapSide() == 0))
				{
					measures.setWidth(Math.max(measures.getWidth(), shape.getWidth()));
					measures.setHeight(measures.getHeight() + shape.getWidth());
				}

				break;
		}
	}

	private void measureText(SizedFont metrics, String input, SizeAccumulator measures)
	{
		int start = 0;
		int span = 0;

		for (int i = 0; i < input.length(); i++)
		{
			char ch = input.charAt(i);
			// Word break characters and hyphens end the current word.
			if (!CharUtils.isWordBreakChar(ch) && ch != '-')
			{
				if (!inWord)
				{
					inWord = true;
					start = i;
				}
				span++;
			}
			else if (inWord)
			{
				measureSpan(metrics, input, start, span);
				finishWord(measures);
				span = 0;
			}
		}

		// A word reaching the end of the input is measured but left open, and measure closes it
		// after the node.
		if (inWord)
			measureSpan(metrics, input, start, span);
	}
	
	private void measureSpan(SizedFont metrics, String spanText, int start, int count)
	{
		String span = spanText.substring(start, start + count);
		wordWidth += metrics.measureTextPoints(span);
	}
	
	private void finishWord(SizeAccumulator measures)
	{
		measures.setWidth(Math.max(measures.getWidth(), wordWidth));
		wordWidth = 0;
		inWord = false;
	}
	
	private static SizedFont createMetrics(Font font, Document document)
	{
		return document.getDocumentProperties().getSizedFont(font.getName(),
				(float) font.getSize(), font.getStyleBits());
	}
	
	private double wordWidth;
	private boolean inWord;
}
