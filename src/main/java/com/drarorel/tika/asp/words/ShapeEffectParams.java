/*
 * Holds the 3D scene, camera, lighting, extrusion, bevel and 2D transform settings of one shape as
 * plain fields, so they can be filled in one place and read while drawing. Nothing is derived
 * here: getters return what was stored, and no value is range-checked or converted. Two points are
 * packed into single longs. copy gives a second instance whose primitive fields are independent
 * but whose nested objects are shared.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.Vertex3D;

/**
 * Property bag for one shape. Fields not set stay at 0, 0.0 or false.
 */
final class ShapeEffectParams implements Cloneable
{
    /**
     * Primitive fields keep the Java defaults; only the five object fields are given values here.
     */
    ShapeEffectParams()
    {
        // The nested objects are created up front, so their getters do not return null on a new
        // instance unless a setter later stores null.
        this.viewpoint = new Vertex3D();
        // Both colours are built from the same Color2(0) call but as separate objects, so changing
        // one through its getter leaves the other unchanged.
        this.extrusionColor = new Color2(0);
        this.contourColor = new Color2(0);
        // Each inset gets its own Vertex3D, so on a fresh instance left and right do not share an
        // object.
        this.leftInset = new Vertex3D();
        this.rightInset = new Vertex3D();
    }

    /** Z offset of the shape front face (sp3d z), in points. */
    private float zOffset;

    final float getZOffset()
    {
        return this.zOffset;
    }

    final void setZOffset(float zOffset)
    {
        this.zOffset = zOffset;
    }

    /** Extrusion height (sp3d extrusionH), in points; extrusion is drawn only when positive. */
    private float extrusionHeight;

    final float getExtrusionHeight()
    {
        return this.extrusionHeight;
    }

    final void setExtrusionHeight(float extrusionHeight)
    {
        // No check is made here; by the rule above, the default 0 or a negative value means no
        // extrusion is drawn.
        this.extrusionHeight = extrusionHeight;
    }

    /** Oblique projection angle in degrees (0 = straight along -z). */
    private float obliqueAngle;

    final float getObliqueAngle()
    {
        return this.obliqueAngle;
    }

    final void setObliqueAngle(float obliqueAngle)
    {
        this.obliqueAngle = obliqueAngle;
    }

    /** Rotation of the shape in its plane, in degrees. */
    private float shapeRotation;

    final float getShapeRotation()
    {
        return this.shapeRotation;
    }

    final void setShapeRotation(float shapeRotation)
    {
        this.shapeRotation = shapeRotation;
    }

    /** Packed viewpoint origin (x float bits low, y via FixedPoint.getY) for the perspective projection. */
    private long viewpointOrigin = 0L;

    final long getViewpointOrigin()
    {
        return this.viewpointOrigin;
    }

    final void setViewpointOrigin(long viewpointOrigin)
    {
        this.viewpointOrigin = viewpointOrigin;
    }

    /** Viewpoint relative to viewpointOrigin; z is the camera distance. */
    private Vertex3D viewpoint;

    final Vertex3D getViewpoint()
    {
        return this.viewpoint;
    }

    /**
     * Setters for object-valued properties store the reference they are given. Later changes to
     * that object show through this instance.
     */
    final void setViewpoint(Vertex3D viewpoint)
    {
        this.viewpoint = viewpoint;
    }

    /** Camera rotation about x (latitude), degrees. */
    private float rotationX;

    final float getRotationX()
    {
        return this.rotationX;
    }

    final void setRotationX(float rotationX)
    {
        this.rotationX = rotationX;
    }

    /** Camera rotation about y (longitude), degrees. */
    private float rotationY;

    final float getRotationY()
    {
        return this.rotationY;
    }

    final void setRotationY(float rotationY)
    {
        this.rotationY = rotationY;
    }

    /** Camera rotation about z (revolution), degrees. */
    private float rotationZ;

    final float getRotationZ()
    {
        return this.rotationZ;
    }

    final void setRotationZ(float rotationZ)
    {
        this.rotationZ = rotationZ;
    }

    /** Packed half size of the shape (x float bits low, y via FixedPoint.getY): the centre of the bounds. */
    private long center = 0L;

    final long getCenter()
    {
        return this.center;
    }

    final void setCenter(long center)
    {
        this.center = center;
    }

    /** Extrusion colour. */
    private Color2 extrusionColor;

    final Color2 getExtrusionColor()
    {
        return this.extrusionColor;
    }

    final void setExtrusionColor(Color2 extrusionColor)
    {
        this.extrusionColor = extrusionColor;
    }

    /**
     * Starts as the Vertex3D made in the constructor; setLeftInset may replace it with another
     * object or with null.
     */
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

    /**
     * Primitive fields such as angles, flags and packed longs are copied by value, so setting them
     * on the copy leaves this instance unchanged.
     */
    final ShapeEffectParams copy()
    {
        // Shallow copy via Object.clone. The copy shares viewpoint, extrusionColor, contourColor and both
        // inset objects with this instance. Mutating one through a getter changes both; use the
        // setters to give a copy its own objects.
        return (ShapeEffectParams)this.memberwiseClone();
    }

    /**
     * Object.clone copies every field as it stands, including the nested object references.
     */
    private Object memberwiseClone()
    {
        try
        {
            // Object.clone checks that the class implements Cloneable before copying, which this
            // class does.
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
    private Color2 contourColor;

    final Color2 getContourColor()
    {
        return this.contourColor;
    }

    final void setContourColor(Color2 contourColor)
    {
        this.contourColor = contourColor;
    }

    /** Light intensity. */
    private float lightIntensity;

    final float getLightIntensity()
    {
        return this.lightIntensity;
    }

    final void setLightIntensity(float lightIntensity)
    {
        this.lightIntensity = lightIntensity;
    }

    /** Light softness; LightingEffect squares it. */
    private float lightSoftness;

    final float getLightSoftness()
    {
        return this.lightSoftness;
    }

    final void setLightSoftness(float lightSoftness)
    {
        this.lightSoftness = lightSoftness;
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
    private int projectionType;

    final int getProjectionType()
    {
        return this.projectionType;
    }

    final void setProjectionType(int projectionType)
    {
        // Any int is stored; the meanings named above cover only 0 and 1.
        this.projectionType = projectionType;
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
    private float bevelHeight;

    final float getBevelHeight()
    {
        return this.bevelHeight;
    }

    final void setBevelHeight(float bevelHeight)
    {
        this.bevelHeight = bevelHeight;
    }

    /** Bevel width (bevelT w), in points. */
    private float bevelWidth;

    final float getBevelWidth()
    {
        return this.bevelWidth;
    }

    final void setBevelWidth(float bevelWidth)
    {
        this.bevelWidth = bevelWidth;
    }

    /** Bevel preset (ValueParser.parseBevelPreset); also picks the light set in LightingSetup. */
    private int bevelPreset;

    final int getBevelPreset()
    {
        return this.bevelPreset;
    }

    final void setBevelPreset(int bevelPreset)
    {
        this.bevelPreset = bevelPreset;
    }

    /** Set once a top bevel is present; its setter only ever sets it. */
    private boolean topBevel;

    /**
     * A copy made after it was set starts with it set too.
     */
    final boolean isTopBevel()
    {
        return this.topBevel;
    }

    final void setTopBevel(boolean topBevel)
    {
        this.topBevel = true;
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
    private int lightRigType;

    final int getLightRigType()
    {
        return this.lightRigType;
    }

    final void setLightRigType(int lightRigType)
    {
        this.lightRigType = lightRigType;
    }

    /** Preset material (ValueParser.parsePresetMaterial). */
    private int material;

    final int getMaterial()
    {
        return this.material;
    }

    final void setMaterial(int material)
    {
        this.material = material;
    }

    /**
     * Held as a double, unlike the float angles and sizes, so a value from double code keeps its
     * full precision here.
     */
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

    /**
     * Held apart from any shape object; setting it changes only this field.
     */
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
        // Not clamped: a value outside 0..1 is stored as given.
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
    private int contourMode;

    final int getContourMode()
    {
        return this.contourMode;
    }

    final void setContourMode(int contourMode)
    {
        // Any int is stored; only the meaning of 1 is named above.
        this.contourMode = contourMode;
    }

    /** Camera kind: 0 orthographic/isometric, 1 perspective, 2 oblique. */
    private int cameraKind;

    final int getCameraKind()
    {
        return this.cameraKind;
    }

    final void setCameraKind(int cameraKind)
    {
        // Values outside 0..2 are stored unchanged.
        this.cameraKind = cameraKind;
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
