package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 *A named property with a property value, for example "margin-top" with the
 *value "10".
 */
class Property extends Segment2D {
    private String name;
    
    /**
     *Creates a new property with the specified name and value
     *@param name The name of the Property to create
     *@param value The css object that represents the property value
     *@param important Whether the property is marked important
     */
    Property(String name, PropertyValue value, boolean important) {
        // The importance flag is stored by the base class along with the value.
        super(value, important); 
        StringUtil.isNotEmpty(name);
        MessageFormatter.matches(name, MessageFormatter.toPattern(name));
        if(!value.isAllSpecial()) {
            value.isSingleSpecial();
        }
        this.name = name;
    }
    
    Property(String name, PropertyValue value) {
        this(name, value, false);
    }
    
    private Property(String name, ItemSink value, boolean important) {
        this(name, new PropertyValue(value), false);
    }
    
    /**
     * A single term is wrapped in a PropertyValue; a property made this way is never important.
     */
    Property(String name, ItemSink value) {
        this(name, value, false);
    }
    
    /**
     *Returns the name of this Property
     *@return The name of this Property
     */
    @Override
    final String getName() {
        return name;
    }
}
