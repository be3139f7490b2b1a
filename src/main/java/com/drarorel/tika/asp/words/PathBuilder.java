/*
 * Turns a shape's DML geometry into two parallel arrays: path commands and integer points. The
 * constructor finds the shape's DML node and renders its geometry with the scaled source. It then
 * walks the rendered result as a visitor. Each callback appends commands to one list and x/y
 * coordinate pairs to another, and both lists are copied into arrays at the end. The pendingMove
 * flag, set at each subpath start, makes the next point emitted open a new figure instead of
 * continuing the previous one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LinePath;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathSegment;
import com.drarorel.tika.asp.words.internal.ResultVisitor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;

final class PathBuilder extends ImageUtil implements ResultVisitor
{
    PathBuilder(Shape sourceShape, ScaledImageSource scaledSource) throws Exception
    {
        shape = sourceShape;
        matrix = scaledSource;
        // Fills commandList and coordinateList through the visitor callbacks, so it must run
        // before the arrays are built; if no DML shape is found both arrays end up empty.
        buildFromShape();
        commands = new PathCommand[commandList.size()];
        for (int k = 0; k < commandList.size(); k++)
        {
            commands[k] = commandList.get(k);
        }
        // Coordinates are stored as consecutive x/y pairs.
        points = new ShapePoint[coordinateList.size() / 2];
        // addCoordinate always appends two entries, so the list length is even and no value is
        // dropped by the division.
        for (int j = 0; j < coordinateList.size() / 2; j++)
        {
            points[j] = new ShapePoint(coordinateList.get(2 * j), coordinateList.get(2 * j + 1));
        }
    }

    private void buildFromShape() throws Exception
    {
        DmlShape dmlShape;
        if ((dmlShape = NodeUtils.findOfType(shape.getShapeData(), DmlShape.class)) == null)
        {
            // Leaves both lists empty, giving zero commands and zero points.
            return;
        }
        DrawCanvas p;
        (p = GeometryRenderer.renderPaths(dmlShape.getGeometry(), matrix)).accept(this);
    }

    @Override
    public final void visitTable(ShapeNode node) throws Exception
    {
        node.getGeometry().accept(this);
        // Appended only after the whole nested geometry has been visited, so it follows every
        // command that geometry produced.
        NodeUtils.addItem(commandList, new PathCommand(4, 0));
    }

    @Override
    public final void visitSubpath(Subpath subpath)
    {
        pendingMove = true;
    }

    @Override
    public final void visitSubpathEnd(Subpath subpath)
    {
        if (subpath.isClosed())
        {
            NodeUtils.addItem(commandList, new PathCommand(3, 1));
        }
    }

    @Override
    public final void visitLine(LinePath segment)
    {
        if (segment.getValues().getCount() <= 0)
        {
            return;
        }
        // With pendingMove set and three values, this emits move(v0), line(v1), line(v2); value 0
        // is not also line-to'd, and without a pending move every value, including value 0,
        // becomes a line.
        for (int i = 0; i < segment.getValues().getCount(); i++)
        {
            if (pendingMove)
            {
                long v = segment.getValues().get(0);
                moveTo(v);
                pendingMove = false;
            }
            else
            {
                lineTo(segment.getValues().get(i));
            }
        }
    }

    @Override
    public final void visitCurve(CurveSegment curve)
    {
        if (pendingMove)
        {
            moveTo(curve.getStart());
            pendingMove = false;
        }
        else
        {
            // The start is joined to the current figure, so consecutive curves stay connected.
            lineTo(curve.getStart());
        }
        // One curve command with three coordinates adds six list entries, and therefore three
        // points.
        curveTo(new long[] { curve.getControl1(), curve.getControl2(), curve.getEnd() });
    }

    private void moveTo(long pptCoord)
    {
        NodeUtils.addItem(commandList, new PathCommand(2, 0));
        
        addCoordinate(pptCoord);
    }

    private void lineTo(long pptCoord)
    {
        NodeUtils.addItem(commandList, new PathCommand(0, 1));
        
        addCoordinate(pptCoord);
    }

    private void curveTo(long[] array)
    {
        NodeUtils.addItem(commandList, new PathCommand(1, 1));
        for (int i = 0; i < 3; i++)
        {
            addCoordinate(array[i]);
        }
    }

    // The low 32 bits hold the x value as float bits; the rest is decoded by FixedPoint.
    private void addCoordinate(long pptCoord)
    {
        // Each coordinate is rounded to the nearest int before storage, so sub-unit precision is
        // lost here.
        NodeUtils.addItem(coordinateList, new FlaggedInt(DoubleUtil.roundToInt(Float.intBitsToFloat((int)pptCoord))));
        
        NodeUtils.addItem(coordinateList, new FlaggedInt(DoubleUtil.roundToInt(FixedPoint.getY(pptCoord))));
    }

    final PathCommand[] getCommands()
    {
        return commands;
    }

    final ShapePoint[] getPoints()
    {
        return points;
    }

    private ArrayList<PathCommand> commandList = new ArrayList<PathCommand>();

    private ArrayList<FlaggedInt> coordinateList = new ArrayList<FlaggedInt>();

    private PathCommand[] commands;

    private ShapePoint[] points;

    private Shape shape;

    private ScaledImageSource matrix;

    private boolean pendingMove;
}
