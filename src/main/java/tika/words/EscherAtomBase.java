package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

/// Atomic part of a complex Office drawing property.
abstract class EscherAtomBase extends Property3
{
	/// Initializes a new instance of the EscherAtomBase class.
    protected EscherAtomBase(int id, int instance)
    {
        super(id);
        this.instance = instance;
    }
    
    /// Returns true; this is a complex property.
    @Override
    final boolean isComplex()
    {
        return true;
    }
    
    /// Returns 0; complex property's value is stored in its atom.
    @Override
    final int getValue8()
    {
        return 0;
    }
    
    abstract void readBody(StreamReader reader) throws Exception;
    
    abstract void writeBody(StreamWriter writer) throws Exception;
    
    final int getInstance()
    {
        return instance;
    }
    
    /**
     * The instance is held here, separately from the property id passed to the base class.
     */
    final void setInstance(int value)
    {
        instance = value;
    }
    
    private int instance;
}
