/*
 * createShape builds a Shape from eight numeric arguments and a DocumentBuilder, and writeShape
 * emits a DocumentShape; both may throw.
 */
package tika.words;

/**
 * Creates shapes and writes them out.
 */
interface ShapeFactory {
    Shape createShape(int x, int y, double zIndex, int shapeId, double width, double rotation, double height, int top, DocumentBuilder shapeText2) throws Exception;

    void writeShape(DocumentShape shapeText2, int first) throws Exception;
}
