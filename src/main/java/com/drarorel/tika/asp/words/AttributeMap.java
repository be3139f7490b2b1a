package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

/// <htmlonly>Preserves attribute order. Redundancy check is performed based on Name property.</htmlonly>
class AttributeMap implements Iterable<DomAttribute>
{
	/// <htmlonly>Initializes new instance of this class.</htmlonly>
	AttributeMap()
    {
        attributes = new OrderedMap<DomAttribute>();
    }
	
	@Override
	public boolean equals(Object obj) {
		// Only objects of exactly AttributeMap are equal, so subclasses never compare equal.
		// Attribute order is ignored.
		if (NodeUtils.referenceEquals(obj, null))
            return false;
		if(NodeUtils.referenceEquals(obj, this))//referential equality
			return true;
		if(obj.getClass() != AttributeMap.class)
			return false;
		return sameAttributes((AttributeMap)obj);		
	}
	
	 @Override public int hashCode()
     {
         int result = 0;
         // Attribute hashes are summed, so map order does not matter. An empty map hashes
         // to 0.
         for (DomAttribute f : attributes.getValues())
             result += f.hashCode();
         return result;
     }

	 final void add(DomAttribute attr)
     {
         // The first attribute with a given name wins. A duplicate is ignored and version is not
         // bumped.
         if (!attributes.containsKey(attr.getName()))
         {
             attributes.put(attr.getName(), attr);
             // version starts at 1 and rises only when the map actually changes.
             version++;
         }
     }

	 final void renameAttribute(String oldName, String newName)
     {
         DomAttribute attribute;
         // An absent oldName changes nothing. The replacement keeps the old value under the new
         // name.
         if ((attribute = attributes.get(oldName)) != null)
         {
             attributes.remove(oldName);
             attributes.put(newName, new DomAttribute(newName, attribute.getValue()));
             version++;
         }
     }

	 final String getAttributeValue(String name, String defaultValue)
     {
         StringUtil2.isNotEmpty(name);
         DomAttribute attribute;
         if ((attribute = findAttribute(name)) != null)
             return attribute.getValue();
         else
             return defaultValue;
     }

	 final int getIntAttribute(String name, int defaultValue)
     {
         StringUtil2.isNotEmpty(name);
         int result;
         DomAttribute attribute;
         // Missing attributes and values that tryParseInt rejects (Integer.MIN_VALUE) both return
         // defaultValue, so a literal Integer.MIN_VALUE value does too.
         if ((attribute = findAttribute(name)) == null)
             return defaultValue;
         else if ((result = IntParser.tryParseInt(attribute.getValue())) != Integer.MIN_VALUE)
             return result;
         else
             return defaultValue;
     }

     final int getPositiveIntAttribute(String name, int defaultValue, int maxVal)
     {
         StringUtil2.isNotEmpty(name);
         DomAttribute rawValue;
         if ((rawValue = findAttribute(name)) == null)
             return defaultValue;
         else
             return CssValueParser.parseIntInRange(rawValue.getValue(), 1, maxVal);
     }

     @Override public Iterator<DomAttribute> iterator()
     {
         return attributes.getValues().iterator();
     }

     /**
      * Order-insensitive: the maps are equal when they hold the same count and every attribute has
      * a sameAs match under its name.
      */
     final boolean sameAttributes(AttributeMap other)
     {
    	if(NodeUtils.referenceEquals(other, null))
    		return false;
    	if(NodeUtils.referenceEquals(other, this))
    		return true;
    	
    	//Check attribute dictionary size;if mismatch,maps aren't equivalent
    	if(attributes.getCount() != other.attributes.getCount())
    		return false;
    	
    	/**
    	 * Check if every attribute in current map has match to equal member
    	 * in the argument map.If match not found, maps aren't equivalent
    	 */
    	for(DomAttribute f : attributes.getValues())
    	{
    		DomAttribute otherAttr;
    		if(((otherAttr = other.findAttribute(f.getName())) == null)
    				|| !otherAttr.sameAs(f))
    			return false;
    	}
    	
    	/* 
    	 * Code reach this point if for every attribute in current map
    	 * there is an equal attribute in the argument map.
    	 * (i.e) If there are same number of attributes and there is an equal attribute 
    	 * in the argument map for every attribute, maps are equivalent
    	 */
    	return true;
     }

	 final String serializeAttributes(XmlNamespaceContext stack)
     {
         StringBuilder buffer = new StringBuilder();
         // isFirst becomes true after the first written attribute, so a single space separates
         // attributes and none leads the output.
         boolean isFirst = false;
         for (DomAttribute attr : attributes.getValues())
		 {     
			 //Skip attributes with undefined namespaces
        	 if (!stack.isPrefixDeclared(attr.getName()))
                 continue;
        	 if(isFirst){
        		 buffer.append(' ');
        	 }
        	 isFirst = true;
        	 NodeUtils.append(NodeUtils.append(buffer, attr.getName()), "=\"");
        			 for(int i =0;i<attr.getValue().length();i++){
        				 char ch = attr.getValue().charAt(i);
        				 // Only the quote, U+00A0 and the ampersand are escaped. The quote must
        				 // be, because values are wrapped in double quotes. Example: name a with
        				 // value x"&y gives a="x&quot;&amp;y".
        				 switch (ch)
						{
							case '"':
								NodeUtils.append(buffer, "&quot;");
								break;
							case ((char) (0xA0)):
								NodeUtils.append(buffer, "&#xa0;");
								break;
							case '&':
								NodeUtils.append(buffer, "&amp;");
								break;
							default:
								buffer.append(ch);
								break;
						}
        			 }
        			 buffer.append('"');
         }
            
         return buffer.toString();
     }
	
	 final DomAttribute findAttribute(String name)
     {
         StringUtil2.isNotEmpty(name);
         // Looks up the exact name and returns null when it is absent.
         return attributes.get(name);
     }

	 final long getVersion()
     {
         return version;
     }
	/// <htmlonly>Dictionary of all XML attributes defined for the element.</htmlonly>
	private OrderedMap<DomAttribute> attributes;

	/// <htmlonly>Increments when any changes are made to the map.</htmlonly>
	private long version=1L;
	
}
