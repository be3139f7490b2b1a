package tika.words;

/**  
Represents an ADDIN field.
*/
public class FieldAddIn extends Field
{
}
