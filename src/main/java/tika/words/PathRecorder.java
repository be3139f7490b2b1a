/*
 * Flattens the geometry of a shape's DrawingML text-box link into an array of path commands and a
 * matching array of points. The constructor builds a drawing with ShapeBuilder.buildPath, walks it
 * as a visitor to fill two working lists, then copies them into arrays. Each move or line command
 * adds one point and each curve adds three, so the commands are read in order alongside the point
 * array.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.Drawer;
import tika.words.internal.GeometryPath;
import tika.words.internal.ImageField;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.Polyline;
import tika.words.internal.ShapeElement;

final class PathRecorder extends ImageField implements Drawer
{
    PathRecorder(Shape shape, ShapeRenderContext context) throws Exception
    {
        this.shape = shape;
        this.context = context;

        // The working lists must be filled before they are copied into the arrays below.
        loadPathFromShape();

        this.commands = new PathCommand[this.commandList.size()];

        for (int i = 0; i < this.commandList.size(); i++)
            this.commands[i] = this.commandList.get(i);

        // The coordinate list holds x and y in turn, so point i comes from entries 2i and 2i+1;
        // six entries give three points.
        this.points = new Point2[coordList.size() / 2];

        for (int i = 0; i < coordList.size() / 2; i++)
            this.points[i] = new Point2(coordList.get(2 * i), coordList.get(2 * i + 1));
    }

    private void loadPathFromShape() throws Exception
    {
        // Any other kind of link leaves both lists empty, which gives empty arrays.
        DmlTypedShape typed = CollectionUtil.castOrNull(this.shape.getTextBoxLink(), DmlTypedShape.class);

        if (typed == null)
        {
            return;
        }

        Canvas2 path = ShapeBuilder.buildPath(typed.getHeader(), this.context);

        path.accept(this);
    }

    @Override
    public final void visit(ShapeElement element) throws Exception
    {
        element.getTransform().accept(this);
        // This command follows each element's paths.
        CollectionUtil.add(this.commandList, new PathCommand(4, 0));
    }

    @Override
    public final void visit(GeometryPath path)
    {
        // Resetting the flag makes the first point of each geometry path a move instead of a line.
        startOfSubpath = true;
    }

    @Override
    public final void endVisit(GeometryPath path)
    {
        // A close command is added only for closed paths and carries no point.
        if (path.isClosed())
            CollectionUtil.add(this.commandList, new PathCommand(3, 1));
    }

    @Override
    public final void visit(Polyline polyline)
    {
        if (polyline.getPoints().getCount() <= 0)
            return;

        for (int i = 0; i < polyline.getPoints().getCount(); i++)
        {
            // At the start of a subpath, point 0 becomes a move and the later points become lines;
            // inside a subpath, every point, including point 0, becomes a line.
            if (startOfSubpath)
            {
                addMoveTo(polyline.getPoints().get(0));
                startOfSubpath = false;
            }
            else
            {
                addLineTo(polyline.getPoints().get(i));
            }
        }
    }

    @Override
    public final void visit(CubicCurve curve)
    {
        // A curve that starts a subpath moves to its start point; otherwise a line to its start
        // point joins it to what came before.
        if (startOfSubpath)
        {
            addMoveTo(curve.getStartPoint());
            startOfSubpath = false;
        }
        else
        {
            addLineTo(curve.getStartPoint());
        }

        addCurveTo(new long[] { curve.getControlPoint1(), curve.getControlPoint2(), curve.getEndPoint() });
    }

    private void addMoveTo(long pt)
    {
        CollectionUtil.add(this.commandList, new PathCommand(2, 0));
        addPoint(pt);
    }

    private void addLineTo(long pt)
    {
        CollectionUtil.add(this.commandList, new PathCommand(0, 1));
        addPoint(pt);
    }

    private void addCurveTo(long[] pts)
    {
        CollectionUtil.add(this.commandList, new PathCommand(1, 1));

        for (int i = 0; i < 3; i++)
            addPoint(pts[i]);
    }

    private void addPoint(long pt)
    {
    	// The low 32 bits of the packed point hold the x value as float bits, and unpackY gives y;
    	// both are normalised before being stored.
    	CollectionUtil.add(coordList, new FlaggedValue2(MathUtil.normalizeCoordinate(Float.intBitsToFloat((int)pt))));
        CollectionUtil.add(coordList, new FlaggedValue2(MathUtil.normalizeCoordinate(PackedPoint.unpackY(pt))));
    }

    final PathCommand[] getCommands()
    {
        return this.commands;
    }

    final Point2[] getPoints()
    {
        return this.points;
    }

    private Shape shape;
    private ShapeRenderContext context;

    private boolean startOfSubpath;
    private ArrayList<PathCommand> commandList = new ArrayList<PathCommand>();
    private ArrayList<FlaggedValue2> coordList = new ArrayList<FlaggedValue2>();

    private PathCommand[] commands;
    private Point2[] points;
}
