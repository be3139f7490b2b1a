package tika.words;

import tika.words.internal.MessageFormatter;

/// Handles a pair of matched math nodes.
final class MathChangeHandler extends NodeComparer
{
    MathChangeHandler(DocumentPairContext handler)
    {
        this.handler = handler;
    }

    /// Handles a pair of matched math nodes.
    @Override
    protected final void compareNodes(Node n1, Node n2) throws Exception
    {
        OfficeMath o1 = (OfficeMath)n1;
        OfficeMath o2 = (OfficeMath)n2;

        // The formatted description of both nodes is validated before any change.
        TextEscaper.validate(MessageFormatter.format("\n{{OfficeMath}} '{0}' -> '{1}'", o1, o2));

        // With equal text nothing is replaced, even if other properties differ.
        if (!MessageFormatter.areEqual(o1.getText(), o2.getText()))
            // 公式text不同时才处理
            MathLayoutFactory.replaceMath(o1, o2, handler);
    }

    private DocumentPairContext handler;
}
