/*
 * Reads VML shapes from HTML elements into a document being built. collectNamespaces records the
 * prefixes declared for three Office and VML namespace URNs. processElement creates a
 * VmlShapeContext for each element and passes it the namespace and element maps. It reads one
 * shape and inserts it at the builder's position. Prefixes collected before processElement runs
 * reach the XmlReader the context creates.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

import java.util.HashMap;

final class VmlShapeReader3
{
	VmlShapeReader3(DocumentBuilder documentBuilder, ResourceResolver resourceResolver)
	{
		this.documentBuilder = documentBuilder;
		this.resourceResolver = resourceResolver;

		// Both maps are created once and kept for the reader's lifetime, so an id registered while
		// reading one element can be looked up for a later one.
		namespaces = new HashMap<String, String>();
		elements = new HashMap<String, PropertySource>();
	}

	private DocumentBuilder documentBuilder;
	private ResourceResolver resourceResolver;

	private HashMap<String, String> namespaces;
	private HashMap<String, PropertySource> elements;

	final void collectNamespaces(Element4 element)
	{
		final String NsPrefix = "xmlns:";
		element.getName();

		for (Attribute2 attribute : element.getAttributes())
		{
			//Check for namespace attributes.
			if ("urn:schemas-microsoft-com:office:office".equals(attribute.getValue()) ||
					"urn:schemas-microsoft-com:vml".equals(attribute.getValue()) ||
					"urn:schemas-microsoft-com:office:word".equals(attribute.getValue()))
			{
				// Only attributes of the form xmlns:prefix count: "xmlns:v" stores "v", while
				// "xmlns:" or "xmlns:a:b" store nothing.
				if (attribute.getName().startsWith(NsPrefix))
				{
					String prefix = attribute.getName().substring(NsPrefix.length());
					if (StringUtil.isNotEmpty(prefix) && prefix.indexOf(':') < 0)
					{
						//The prefix contains no namespace prefix.
						CollectionUtil.put(namespaces, prefix, attribute.getValue());
					}
				}
			}
		}
	}

	final int processElement(Element4 element) throws Exception
	{
		ShapeBase shape = null;
		String fragment = null;

		try
		{
			//根据VML元素，解析图形对象。
			fragment = element.getContent();
			VmlShapeContext vmlShapeContext = new VmlShapeContext(documentBuilder, namespaces, elements, resourceResolver, fragment);
			shape = VmlShapeListReader.readShape(vmlShapeContext);
		}
		catch (Exception ignored)
		{
			//Any exception in VML processing is suppressed.
			if (documentBuilder.getDocument().getWarningCallback() != null)
			{
				documentBuilder.getDocument().getWarningCallback().warning(new WarningInfo(1, 16, "Malformed VML shape is ignored"));
			}

			return 2;
		}

		if (shape != null)
		{
			//Insert the shape into the current paragraph.
			if (shape.getParentNode() == null)
			{
				documentBuilder.insertNode(shape);
			}
		}

		return 2;
	}
}
