/*
 * Builds a GeometryPath from the segments passed to handleAttributeRange and adds that path to the
 * shapes of the drawing of getThirdShape() when constructed. The position counter advances on
 * every call and decides where a segment goes, or whether it is kept at all.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.GeometryPath;

//Collects the segments of the handled commands into a GeometryPath.
final class ListBuilder extends ShapeHandler
{
    ListBuilder()
    {
        init();
    }
    @Override
    final void handleAttributeRange(int command, CubicCurve args, int valueLength)
    {
        switch (command)
        {
        case 0:
            // Under command 0, only calls at positions 0, 1, 6 and 7 keep their segment; the rest
            // only advance the counter.
            switch (position)
            {
            case 0:
            case 1:
                CollectionUtil.add(items.getSegments(), args.toSegment());
                position++;
                break;

            case 6:
            case 7:
                // Positions 6 and 7 insert at indices 0 and 1, so those two segments end up before
                // the ones kept at positions 0 and 1.
                items.getSegments().add(position - 6, args.toSegment());
                position++;
                break;

            default:
                position++;
                break;
            }
            break;

        case 1:
            // Command 1 appends its segment whatever the position.
            CollectionUtil.add(items.getSegments(), args.toSegment());
            position++;
            break;

        default:
            position++;
            break;
        }
    }
    private void init()
    {
        items = new GeometryPath();
        CollectionUtil.add(getThirdShape().getDrawing().getShapes(), items);
    }

    
    private GeometryPath items;
    private int position;
}
