/*
 * A base handler that passes either of two sets of collaborators to the matching CellReader
 * constructor and adds no behavior of its own.
 */
package tika.words;

class ElementHandlerBase extends CellReader
{
    ElementHandlerBase(BodyReader tableReader, ParagraphChangeReader changeHandler,
                       TableCellChangeHandler cellChangeHandler)
    {
        super(tableReader, changeHandler, cellChangeHandler);
    }

    ElementHandlerBase(BodyReader2 sdtReader, AnnotationHandler annotationHandler,
                      AnnotationHandler2 rangeHandler)
    {
        super(sdtReader, annotationHandler, rangeHandler);
    }
}
