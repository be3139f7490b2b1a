package com.drarorel.tika.asp.words;

/**
 Renders an OfficeMath node on its own.
 */
public class OfficeMathRenderer extends NodeRendererBase
{
    /**
     Creates a renderer for the specified {@link OfficeMath} node.

     @param math The node to be rendered.
     */
    public OfficeMathRenderer(OfficeMath math) throws Exception {
        if (math == null)
            throw new NullPointerException("math");

        // The document is set before layout so it is in place when the layout and render steps
        // run.
        setDocument(math.getDocument());

        MathRunVisitor layoutCollector = new MathRunVisitor();
        MathNode mathNode = layoutCollector.layout(math);

        setLayoutTree(mathNode.getContent());

        setLayoutContext(mathNode);
    }
}
