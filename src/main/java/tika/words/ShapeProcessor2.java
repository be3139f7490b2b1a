/*
 * Visits, transforms and processes shapes, handles a list collection, finishes, and exposes a
 * Node-to-Node HashMap; every method except getNodeMap declares Exception.
 */
package tika.words;

import java.util.HashMap;

/**
 * Processes shape trees with list support.
 */
interface ShapeProcessor2
{
    boolean visitShape(ShapeBase p0, boolean p1) throws Exception;
    
    Shape transformShape(DocumentBase p0, Shape p1) throws Exception;
    
    void processLists(ListCollection p0) throws Exception;
    
    void processShape(ShapeBase p0) throws Exception;
    
    void finish() throws Exception;
    
    HashMap<Node, Node> getNodeMap();
}
