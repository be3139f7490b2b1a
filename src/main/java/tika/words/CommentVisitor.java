/*
 * Writes a comment node out in two paired calls over a shared ExportContext: visitCommentStart
 * opens it and visitCommentEnd closes it. Text mode writes only the comment style, while export
 * mode 1 opens an office:annotation element carrying the author inside a span. The image-started
 * flag in the context is set on start and cleared on end.
 */
package tika.words;

final class CommentVisitor
{
    private StyleWriter annotationWriter;
    private InlineWriter listWriter;

    private ExportContext exportContext;

    CommentVisitor(ExportContext exportContext)
    {
        this.exportContext = exportContext;

        listWriter = new InlineWriter(this.exportContext);
        annotationWriter = new StyleWriter(this.exportContext);
    }

    // Returns 1 to skip the comment, 0 to continue with its children.
    final int visitCommentStart(Comment comment)
    {
        // A comment under OfficeMath is skipped outside a math object, before the image-started
        // flag is touched.
        if (comment.getParentNode() instanceof OfficeMath && !exportContext.isInMathObject())
            return 1;

        exportContext.setImageStarted(true);

        if (exportContext.isTextMode())
        {
            annotationWriter.writeCommentStyle(comment);
        }
        else if (exportContext.getExportMode() == 1)
        {
            TrackedChangesWriter tracker = new TrackedChangesWriter(exportContext);
            // When the tracker reports a change mark written, the comment is skipped before any
            // span or annotation is opened.
            if (tracker.writeChangeMarkIfNeeded(comment))
                return 1;
            tracker.startChangeRegion(comment);

            exportContext.setShapeCount(0);
            listWriter.openSpan();
            exportContext.getXmlWriter().writeStartElement("office:annotation");
            exportContext.getXmlWriter().writeAttribute("dc:creator", comment.getAuthor());

            tracker.endChangeRegion(comment);
        }

        return 0;
    }

    final int visitCommentEnd()
    {
        if (exportContext.getExportMode() == 1)
        {
            exportContext.getXmlWriter().setCurrentParagraph("office:annotation");
            listWriter.closeSpan();
        }

        exportContext.setImageStarted(false);
        return 0;
    }
}
