/*
 * Adapts XmlAttribute ordering to the raw Comparator interface by casting both arguments and
 * delegating to compareTo.
 */
package tika.words;

import java.util.Comparator;

final class AttributeComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2)
    {
        final XmlAttribute a = (XmlAttribute)obj1;
        final XmlAttribute b = (XmlAttribute)obj2;

        return a.compareTo(b);
    }
}
