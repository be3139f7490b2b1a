/*
 * Stores series display properties in an integer-keyed property bag whose parent is another
 * SeriesProperties, by default one filled with preset values for keys 0 to 7. Key 4 holds a
 * marker, 5 a border, 6 label options and 7 an extension list. Setting key 4, or changing the
 * parent, merges the parent's marker properties into the current marker. deepCopy clones the bag
 * and copies each of those four objects.
 */
package tika.words;

final class SeriesProperties implements Cloneable
   {
        /**
         * Used only by createDefaults; it does not build defaults again, which would recurse
         * without end.
         */
        private SeriesProperties()
        {
        }

      /**
       * The byte argument is ignored; it only sets this constructor apart from the private one.
       */
      SeriesProperties(byte placeholder)
      {
           setParent(createDefaults()); 
      }

      final void setParent(SeriesProperties pr)
      {
           // The wrapper lets the bag fall back to the parent's bag. The parent field is assigned
           // before syncMarker is called, because syncMarker reads the parent's marker.
           properties.setParent(new PropertiesWrapper(pr));
	    this.parent = pr; 
                syncMarker((ChartMarker)(getProperty(4)));
      }

      final SeriesProperties deepCopy()
      {
	    SeriesProperties chartStyle = (SeriesProperties)this.memberwiseClone();
	    // The shallow clone shares this bag, so the bag is copied first. The marker, border, label
	    // options and extension list are then replaced with copies in the new bag.
	    chartStyle.properties = properties.copy();
                ChartMarker marker;
	    if ((marker = (ChartMarker)(getProperty(4))) != null)
		chartStyle.setProperty(4, marker.copy());
                BorderSource border;
	    if ((border = (BorderSource)(getProperty(5))) != null)
		chartStyle.setProperty(5, border.copy());

                LabelOptions opt;
	    if ((opt = (LabelOptions)(getProperty(6))) != null)
		chartStyle.setProperty(6, opt.copy());

                tika.words.internal.ExtensionList list;
	    if ((list = (tika.words.internal.ExtensionList)(getProperty(7))) != null)
		chartStyle.setProperty(7, AbstractExtensible.deepCopy(list));
	    return chartStyle;
      }
	
      final void setProperty(int key, Object value)
      {
	    properties.setItem(key, value);
	    if (key == 4)
	    {
		 syncMarker((ChartMarker)value);
	    }
      }
	
      final Object getPropertyValue(int key)
      {
	  return properties.getItem(key); 
      }

      final Object getProperty(int key)
      {
            return properties.getKey(key);
      }

      final boolean hasProperty(int key)
      {
          return properties.isSet(key);
      }


      final void clear()
      {
	   properties.clearAll();
	   // Besides clearing every item, this also detaches the bag's sibling list.
	   properties.setSibling((ItemList2)null); 
      }

      /**
       * Returns true when the marker is set but empty. It also returns true when
       * properties.mergeInto, given keys 0, 4, 7, and 5 if the border is missing or empty, returns
       * true. Finally, it returns true when the extension list has any entry other than the one
       * listed.
       */
      final boolean hasChanges()
      {
			ChartMarker marker;
			
			if ((marker = (ChartMarker)(getProperty(4))) != null && marker.isEmpty())
				return true;
			
			tika.words.internal.IntList2 pntlist;
			(pntlist = new tika.words.internal.IntList2()).add(0);
			pntlist.add(4);
			pntlist.add(7);
			
			BorderSource border;
			if ((border = (BorderSource)(getProperty(5))) == null || border.isEmpty())
				pntlist.add(5);
			
			if (properties.mergeInto(pntlist.toArray(), null))
				return true; 
			
			tika.words.internal.ExtensionList ext;
			if ((ext = (tika.words.internal.ExtensionList)(getProperty(7))) != null)
			{
				for (String entry : (Iterable<String>) ext.getEntries())
				{
					String uri;
					if (!tika.words.internal.StringUtil.equalsString((uri = entry), "{C3380CC4-5D6E-409C-BE32-E72D297353CC}"))
						return true;
				}
			}
			
			return false;
       }


      private void syncMarker(ChartMarker marker)
      {
	    // Returning on null also keeps the defaults instance working: it has no parent, and
	    // createDefaults sets key 4 to null.
	    if (marker == null)
	     	return;

	    ChartMarker marker2;
	    if ((marker2 = (ChartMarker)(parent.getProperty(4))) != null)
	    {
		marker.getProperties().mergeFrom(marker2.getProperties());
	    }
    } 


	/**
	 * Adapter that exposes a SeriesProperties' bag as a ChildHolder. getNext returns a clone
	 * wrapping a deep copy of that parent, so the new holder shares no properties with the
	 * original.
	 */
	static final class PropertiesWrapper implements ChildHolder, Cloneable
        {
            public PropertiesWrapper(SeriesProperties prop)
            {
                    this.parent = prop;
            }

            @Override
            public final ItemList2 getChildList()
            {
		   if (parent != null)
			return parent.properties;
		   return null;
            }

            @Override
            public final ChildHolder getNext()
            {
		  PropertiesWrapper wr = (PropertiesWrapper)this.memberwiseClone();
			if (parent != null)
				wr.parent = parent.deepCopy();
			return wr;
            }

	   private SeriesProperties parent;

                private Object memberwiseClone() {
		try { return this.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
                }
          }

      private Object memberwiseClone() {
		try { return this.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
      }

      private ItemList2 properties = new PropertyBag2();
	private SeriesProperties parent;


	/**
	 * The private constructor sets no parent. Every key from 0 to 7 gets an explicit value, and
	 * keys 4 to 7 start as null.
	 */
	private static SeriesProperties createDefaults()
	{
            SeriesProperties result = new SeriesProperties();
            result.setProperty(0, 0);
            result.setProperty(1, -1);
            result.setProperty(2, Boolean.FALSE);
            result.setProperty(3, Boolean.FALSE);
            result.setProperty(4, null);
            result.setProperty(5, null);
            result.setProperty(6, null);
            result.setProperty(7, null);
            return result;
        }
    }
