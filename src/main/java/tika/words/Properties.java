/*
 * Stores integer-keyed options in a PropertyBag2 whose parent is a Snapshot of another Properties,
 * normally the static defaults. copy clones the object, gives it its own copy of the bag, and then
 * deep-copies the values under keys 8, 9 and 11, which hold a BorderSource, a Node2 and an
 * ExtensionList.
 */
package tika.words;

import tika.words.internal.ExtensionList;

final class Properties implements Cloneable
{
	Properties()
	{
		this(defaults);
	}
	
	private Properties(Properties parent)
	{
		// While the static block runs, defaults is still null, so the defaults object itself gets
		// a Snapshot with a null owner, whose getChildList returns null; every later instance
		// points at defaults.
		options.setParent(new Snapshot((parent != null) ? parent : defaults));
	}
	
	final Properties copy()
	{
		Properties result = (Properties)memberwiseClone();
		result.options = options.copy();
		
		BorderSource f = (BorderSource)getRawOption(8);
		if (f != null)
			result.setOption(8, f.copy());
		
		Node2 nd = (Node2)getRawOption(9);
		if (nd != null)
			result.setOption(9, nd.copy());

		ExtensionList extensions = (ExtensionList)getRawOption(11);
		if (extensions != null)
			result.setOption(11, AbstractExtensible.deepCopy(extensions));
		return result;
	}
	
	final void setOption(int key, Object value)
	{
		options.setItem(key, value);
	}
	
	final Object getOption(int key)
	{
		return options.getItem(key);
	}
	
	final Object getRawOption(int key)
	{
		return options.getKey(key);
	}
	
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			throw new IllegalStateException(cnse);
		}
	}
	
	private ItemList2 options = new PropertyBag2();
	
	static final class Snapshot implements ChildHolder, Cloneable
	{
		public Snapshot(Properties idict)
		{
			this.owner = idict;
		}
		
		@Override
		public final ItemList2 getChildList()
		{
			return (owner != null) ? owner.options : null;
		}
		
		@Override
		public final ChildHolder getNext()
		{
			Snapshot r = (Snapshot)this.memberwiseClone();
			if (owner != null)
				r.owner = owner.copy();
			return r;
		}
		
		private Object memberwiseClone()
		{
			try
			{
				return this.clone();
			}
			catch (CloneNotSupportedException cnse)
			{
				throw new IllegalStateException(cnse);
			}
		}
		
		private Properties owner;
	}
	
	private static Properties defaults;
	static
	{
		defaults = new Properties();
		defaults.setOption(0, 0.0);
		defaults.setOption(1, Boolean.FALSE);
		defaults.setOption(2, Boolean.FALSE);
		defaults.setOption(3, 0.0);
		defaults.setOption(4, Double.NaN);
		defaults.setOption(5, null);
		defaults.setOption(6, 2);
		defaults.setOption(7, 2);
		defaults.setOption(9, null);
		defaults.setOption(10, 1);
	}
}
