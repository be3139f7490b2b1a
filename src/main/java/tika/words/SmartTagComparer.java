/*
 * Compares an old and a new smart tag node. When the element, the URI and every property match,
 * the new tag is merged into the old one; otherwise both are handed to NodeUtils.replaceTag.
 * Either way the shared DocumentPairContext is passed along.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

/// <summary>
/// Сравнивает два узла <see cref="SmartTag" />.
/// </summary>
final class SmartTagComparer extends NodeComparer {
    private DocumentPairContext context;

    SmartTagComparer(DocumentPairContext context) {
		this.context = context;
	}

	/// <summary>
	/// Выполняет сравнение узлов.
	/// </summary>
	@Override
	protected final void compareNodes(Node oldNode, Node newNode) throws Exception {
		// The message is built and validated before the type checks, so this step runs even for
		// pairs that are then skipped.
		String text = MessageFormatter.format("{{SmartTag}} '{0}' -> '{1}'", oldNode, newNode);
		TextEscaper.validate(text);

        SmartTag tagOld;
        SmartTag tagNew;

		// If either node is not of type 27, the method returns without merging or replacing
		// anything.
		if (oldNode.getNodeType() != 27) {
			return;
		}
		if (newNode.getNodeType() != 27) {
			return;
		}

		tagOld = (SmartTag) oldNode;
		tagNew = (SmartTag) newNode;
		if (sameTag(tagOld, tagNew)) {
			DocumentMerger.mergeNodes(tagOld, tagNew, context);
		}
		else {
			NodeUtils.replaceTag(tagOld, tagNew, context);
		}
	}

	/// <summary>
	/// Сравнивает элемент, URI и свойства двух тегов.
	/// </summary>
	private static boolean sameTag(SmartTag a, SmartTag b) {
		if (!MessageFormatter.equal(a.getElement(), b.getElement())) {
			return false;
		}

		if (!MessageFormatter.equal(a.getUri(), b.getUri())) {
			return false;
		}

		// Properties are matched by position, so the same properties in a different order count as
		// a different tag.
		if ((a.getProperties()).getCount() != (b.getProperties()).getCount()) {
			return false;
		}

		for (int i = 0; i < (a.getProperties()).getCount(); i++) {
            CustomXmlProperty pair1 = a.getProperties().get(i);
            CustomXmlProperty pair2 = b.getProperties().get(i);

			if (!MessageFormatter.equal(pair1.getName(), pair2.getName())) {
				return false;
			}

			if (!MessageFormatter.equal(pair1.getUri(), pair2.getUri())) {
				return false;
			}

			if (!MessageFormatter.equal(pair1.getValue(), pair2.getValue())) {
				return false;
			}
		}

		return true;
	}
}
