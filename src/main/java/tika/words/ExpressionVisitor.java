package tika.words;

import java.util.ArrayList;

/**
 * Transforms lists and token queues for a field and scans characters.
 */
interface ExpressionVisitor
{
    /**
     * Takes and returns a list of Object, so element types are unchecked at compile time.
     */
    ArrayList<Object> transformList(ArrayList<Object> p0, FieldHandle p1) throws Exception;
    
    TokenQueue transformNode(TokenQueue p0, FieldHandle p1, String p2);
    
    boolean scanChar(char p0, String p1, int p2, StringBuilder p3);
}
