package com.drarorel.tika.asp.words;

/**
 * Base for handlers that map RTF tokens onto reader state. Parameterised tokens are tried first,
 * then flag tokens.
 */
abstract class PropertyHandler
{    
    /**
     * False unless load options are present and request value-only mode.
     */
    private boolean valueOnly = false;
    private RtfReaderState context;
    
    protected PropertyHandler(RtfReaderState readerState)
    {
        this.context = readerState;
        if(readerState.getLoadOptions() != null)
        {
            valueOnly = (readerState.getLoadOptions().hasDocumentMode());
        }
    }
    
    // Applies the state defined by the numeric value parameter of
    // the RTF token to the current state of the reader.
    // <param name="token">The token which carries the property value.</param>
    // <returns>true if apply is successful otherwise false.</returns>
    final boolean applyProperty(RtfToken token) throws Exception
    {
        if (applyValueProperty(token))
        {
            return true;
        }
        // In value-only mode, tokens without a parameter are never applied.
        if (valueOnly)
        {
            return false;
        }
        else
        {
            return applyFlagProperty(token);
        }
    }
    
    final boolean isValueOnly() 
    {
    	return valueOnly;
    }
    
    // Applies the numeric value in the RTF token to the current
    // reader state.
    // <param name="token">The RTF token that specifies the property in
    // question.</param>
    // <returns>true if the property was applied, otherwise false.</returns>
    protected abstract boolean applyValueProperty(RtfToken token) throws Exception;
    
    // Applies the property defined by a token with no parameter to
    // the current state of the reader. 
    // <param name="token">The RTF token that specifies the property in
    // question.</param>
    // <returns>true if the property was applied, otherwise false.</returns>
    protected abstract boolean applyFlagProperty(RtfToken token) throws Exception;
    
    // Allows access to the context of this state handler, that is
    // the state of the reader that can be influenced by the state handler.
    protected final RtfReaderState getContext()
    {
        return context;
    }

}
