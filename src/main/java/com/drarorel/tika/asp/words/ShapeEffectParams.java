package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.Vertex3D;

/**
 * Property bag for one shape. Fields not set stay at 0, 0.0 or false.
 */
final class ShapeEffectParams implements Cloneable
{
    ShapeEffectParams()
    {
        // The nested objects are created up front, so their getters do not return null on a new
        // instance unless a setter later stores null.
        this.textAnchor = new Vertex3D();
        this.geometry = new Color2(0);
        this.outline = new Color2(0);
        this.leftInset = new Vertex3D();
        this.rightInset = new Vertex3D();
    }

    /** Z offset of the shape front face (sp3d z), in points. */
    private float left;

    final float getLeft()
    {
        return this.left;
    }

    final void setLeft(float left)
    {
        this.left = left;
    }

    /** Extrusion height (sp3d extrusionH), in points; extrusion is drawn only when positive. */
    private float top;

    final float getTop()
    {
        return this.top;
    }

    final void setTop(float top)
    {
        this.top = top;
    }

    /** Oblique projection angle in degrees (0 = straight along -z). */
    private float right;

    final float getRight()
    {
        return this.right;
    }

    final void setRight(float right)
    {
        this.right = right;
    }

    /** Rotation of the shape in its plane, in degrees. */
    private float bottom;

    final float getBottom()
    {
        return this.bottom;
    }

    final void setBottom(float bottom)
    {
        this.bottom = bottom;
    }

    /** Packed eye point (x float bits low, y via FixedPoint.getY) for the perspective projection. */
    private long shapeId = 0L;

    final long getShapeId()
    {
        return this.shapeId;
    }

    final void setShapeId(long shapeId)
    {
        this.shapeId = shapeId;
    }

    /** Eye offset from the shape centre; z is the camera distance. */
    private Vertex3D textAnchor;

    final Vertex3D getTextAnchor()
    {
        return this.textAnchor;
    }

    /**
     * Setters for object-valued properties store the reference they are given. Later changes to
     * that object show through this instance.
     */
    final void setTextAnchor(Vertex3D textAnchor)
    {
        this.textAnchor = textAnchor;
    }

    /** Camera rotation about x (latitude), degrees. */
    private float fillOpacity;

    final float getFillOpacity()
    {
        return this.fillOpacity;
    }

    final void setFillOpacity(float fillOpacity)
    {
        this.fillOpacity = fillOpacity;
    }

    /** Camera rotation about y (longitude), degrees. */
    private float strokeOpacity;

    final float getStrokeOpacity()
    {
        return this.strokeOpacity;
    }

    final void setStrokeOpacity(float strokeOpacity)
    {
        this.strokeOpacity = strokeOpacity;
    }

    /** Camera rotation about z (revolution), degrees. */
    private float lineWidth;

    final float getLineWidth()
    {
        return this.lineWidth;
    }

    final void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    /** Packed half size of the shape (x float bits low, y via FixedPoint.getY): the centre of the bounds. */
    private long timestamp = 0L;

    final long getTimestamp()
    {
        return this.timestamp;
    }

    final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /** Extrusion colour. */
    private Color2 geometry;

    final Color2 getGeometry()
    {
        return this.geometry;
    }

    final void setGeometry(Color2 geometry)
    {
        this.geometry = geometry;
    }

    private Vertex3D leftInset;

    final Vertex3D getLeftInset()
    {
        return this.leftInset;
    }

    final void setLeftInset(Vertex3D leftInset)
    {
        this.leftInset = leftInset;
    }

    private Vertex3D rightInset;

    final Vertex3D getRightInset()
    {
        return this.rightInset;
    }

    final void setRightInset(Vertex3D rightInset)
    {
        this.rightInset = rightInset;
    }

    final ShapeEffectParams copy()
    {
        // Shallow copy via Object.clone. The copy shares textAnchor, geometry, outline and both
        // inset objects with this instance. Mutating one through a getter changes both; use the
        // setters to give a copy its own objects.
        return (ShapeEffectParams)this.memberwiseClone();
    }

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // The class implements Cloneable, so this is not expected. It is wrapped so callers
            // need not handle a checked exception.
            throw new IllegalStateException(ex);
        }
    }

    private float skewX;

    final float getSkewX()
    {
        return this.skewX;
    }

    final void setSkewX(float skewX)
    {
        this.skewX = skewX;
    }

    private float skewY;

    final float getSkewY()
    {
        return this.skewY;
    }

    final void setSkewY(float skewY)
    {
        this.skewY = skewY;
    }

    private boolean flipHorizontal;

    final boolean isFlipHorizontal()
    {
        return this.flipHorizontal;
    }

    final void setFlipHorizontal(boolean flipHorizontal)
    {
        this.flipHorizontal = flipHorizontal;
    }

    private boolean flipVertical;

    final boolean isFlipVertical()
    {
        return this.flipVertical;
    }

    final void setFlipVertical(boolean flipVertical)
    {
        this.flipVertical = flipVertical;
    }

    private float dashScale;

    final float getDashScale()
    {
        return this.dashScale;
    }

    final void setDashScale(float dashScale)
    {
        this.dashScale = dashScale;
    }

    private boolean stroked;

    final boolean isStroked()
    {
        return this.stroked;
    }

    final void setStroked(boolean stroked)
    {
        this.stroked = stroked;
    }

    /** Contour colour, handed to the extrusion builder. */
    private Color2 outline;

    final Color2 getOutline()
    {
        return this.outline;
    }

    final void setOutline(Color2 outline)
    {
        this.outline = outline;
    }

    /** Light intensity. */
    private float rotation;

    final float getRotation()
    {
        return this.rotation;
    }

    final void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    /** Light softness; LightingEffect squares it. */
    private float scaleX;

    final float getScaleX()
    {
        return this.scaleX;
    }

    final void setScaleX(float scaleX)
    {
        this.scaleX = scaleX;
    }

    private boolean locked;

    final boolean isLocked()
    {
        return this.locked;
    }

    final void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /** Projection type: 1 perspective, 0 parallel. Also the clip mode of the projection. */
    private int zOrder;

    final int getZOrder()
    {
        return this.zOrder;
    }

    final void setZOrder(int zOrder)
    {
        this.zOrder = zOrder;
    }

    /** Horizontal projection offset. */
    private float offsetX;

    final float getOffsetX()
    {
        return this.offsetX;
    }

    final void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    /** Vertical projection offset. */
    private float offsetY;

    final float getOffsetY()
    {
        return this.offsetY;
    }

    final void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }

    private float marginLeft;

    final float getMarginLeft()
    {
        return this.marginLeft;
    }

    final void setMarginLeft(float marginLeft)
    {
        this.marginLeft = marginLeft;
    }

    private float marginTop;

    final float getMarginTop()
    {
        return this.marginTop;
    }

    final void setMarginTop(float marginTop)
    {
        this.marginTop = marginTop;
    }

    private float marginRight;

    final float getMarginRight()
    {
        return this.marginRight;
    }

    final void setMarginRight(float marginRight)
    {
        this.marginRight = marginRight;
    }

    /** Bevel height (bevelT h), in points. */
    private float borderWidth;

    final float getBorderWidth()
    {
        return this.borderWidth;
    }

    final void setBorderWidth(float borderWidth)
    {
        this.borderWidth = borderWidth;
    }

    /** Bevel width (bevelT w), in points. */
    private float opacity;

    final float getOpacity()
    {
        return this.opacity;
    }

    final void setOpacity(float opacity)
    {
        this.opacity = opacity;
    }

    /** Bevel preset (ValueParser.parseBevelPreset); also picks the light set in LightingSetup. */
    private int zIndex;

    final int getZIndex()
    {
        return this.zIndex;
    }

    final void setZIndex(int zIndex)
    {
        this.zIndex = zIndex;
    }

    /** Set once a top bevel is present; its setter only ever sets it. */
    private boolean filled;

    final boolean isFilled()
    {
        return this.filled;
    }

    final void setFilled(boolean filled)
    {
        this.filled = true;
    }

    /** Texture warp mode of the renderer fill. */
    private int columnIndex;

    final int getColumnIndex()
    {
        return this.columnIndex;
    }

    final void setColumnIndex(int columnIndex)
    {
        this.columnIndex = columnIndex;
    }

    private boolean selected;

    final boolean isSelected()
    {
        return this.selected;
    }

    final void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /** Light rig type (ValueParser.parseLightRigType). */
    private int layerIndex;

    final int getLayerIndex()
    {
        return this.layerIndex;
    }

    final void setLayerIndex(int layerIndex)
    {
        this.layerIndex = layerIndex;
    }

    /** Preset material (ValueParser.parsePresetMaterial). */
    private int depth;

    final int getDepth()
    {
        return this.depth;
    }

    final void setDepth(int depth)
    {
        this.depth = depth;
    }

    private double weight;

    final double getWeight()
    {
        return this.weight;
    }

    final void setWeight(double weight)
    {
        this.weight = weight;
    }

    private boolean antiAlias;

    final boolean isAntiAlias()
    {
        return this.antiAlias;
    }

    final void setAntiAlias(boolean antiAlias)
    {
        this.antiAlias = antiAlias;
    }

    private int shapeType;

    final int getShapeType()
    {
        return this.shapeType;
    }

    final void setShapeType(int shapeType)
    {
        this.shapeType = shapeType;
    }

    /** True when the shape's own size replaced the measured content bounds. */
    private boolean hidden;

    final boolean isHidden()
    {
        return this.hidden;
    }

    final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /** Ambient light share of the shaded colour (0..1). */
    private float ambient;

    final float getAmbient()
    {
        return this.ambient;
    }

    final void setAmbient(float ambient)
    {
        this.ambient = ambient;
    }

    /** True when the shaded contours are kept in place (no per-contour 3D transform). */
    private boolean skipTransform;

    final boolean isSkipTransform()
    {
        return this.skipTransform;
    }

    final void setSkipTransform(boolean skipTransform)
    {
        this.skipTransform = skipTransform;
    }

    /** True when lighting only brightens the base colour (bright materials: metal, plastic). */
    private boolean brightenMode;

    final boolean isBrightenMode()
    {
        return this.brightenMode;
    }

    final void setBrightenMode(boolean brightenMode)
    {
        this.brightenMode = brightenMode;
    }

    /** Contour mode: 1 shades a single straight line as one resampled strip. */
    private int mode;

    final int getMode()
    {
        return this.mode;
    }

    final void setMode(int mode)
    {
        this.mode = mode;
    }

    /** Camera kind: 0 orthographic/isometric, 1 perspective, 2 oblique. */
    private int rotationMode;

    final int getRotationMode()
    {
        return this.rotationMode;
    }

    final void setRotationMode(int rotationMode)
    {
        this.rotationMode = rotationMode;
    }

    /** True when the camera looks at the back face (x or y rotation past a quarter turn). */
    private boolean flipped;

    final boolean isFlipped()
    {
        return this.flipped;
    }

    final void setFlipped(boolean flipped)
    {
        this.flipped = flipped;
    }

    /** True when the scene changes the drawing: a camera rotation, a perspective, an extrusion or a bevel. */
    private boolean scene3D;

    final boolean hasScene3D()
    {
        return this.scene3D;
    }

    final void setScene3D(boolean scene3D)
    {
        this.scene3D = scene3D;
    }

    /** True when the 3D frame is drawn over a flat copy, so the 2D glow step is left out. */
    private boolean bypassed;

    final boolean isBypassed()
    {
        return this.bypassed;
    }

    final void setBypassed(boolean bypassed)
    {
        this.bypassed = bypassed;
    }
}
