/*
 * Ordered list of transforms that is read from and written to a Transforms XML element and applied
 * as a pipeline, each transform's output feeding the next.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.XmlReader;
import tika.words.internal.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;

final class TransformChain implements Iterable<Transform2>
{
	final void add(Transform2 transform)
	{
		CollectionUtil.add(this.transforms, transform);
	}
	
	final void readFrom(XmlReader reader)
	{
		while (reader.moveToNextElement("Transforms"))
		{
			// Every child element must be named Transform; any other name throws.
			if (!"Transform".equals(reader.getLocalName()))
				throw new IllegalStateException("");
			
			this.add(Transform2.readTransform(reader));
		}
	}
	
	final void writeTo(XmlWriter writer)
	{
		// An empty chain writes nothing, not even an empty Transforms element.
		if (this.transforms.size() == 0)
		{
			return;
		}
		writer.startElement("Transforms");
		for (Transform2 transform : this.transforms)
		{
			Transform2 current;
			(current = transform).writeTo(writer);
		}
		writer.endElementNamed("Transforms");
	}
	
	final ByteBuffer2 apply(ByteBuffer2 data) throws Exception
	{
		for (Transform2 transform : this.transforms)
		{
			Transform2 current;
			// Insertion order is execution order, and an empty chain returns the input unchanged.
			data = (current = transform).apply(data);
		}
		return data;
	}
	
	@Override
	public final Iterator<Transform2> iterator()
	{
		return this.transforms.iterator();
	}
	
	private ArrayList<Transform2> transforms = new ArrayList<Transform2>();
}
