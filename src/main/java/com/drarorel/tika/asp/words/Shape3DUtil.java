/*
 * Builds the 3D frame parameters of a DrawingML shape from its scene and 3D shape properties.
 * Callers should test isCompatible first, because createFrame reads the camera and the light rig
 * without null checks. The projection argument is expected to come from mapPreset. createFrame
 * unpacks the size, sets the centre, applies the camera rotation and the perspective eye distance,
 * then the light rig, then extrusion, bevel and colours from shape3d. It ends with applyMaterial
 * and the scene and bypass flags, which depend on the values set before them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.Vertex3D;

/**
 * Builds the 3D frame parameters (ShapeEffectParams) of a DrawingML shape from its a:scene3d
 * (camera, light rig) and a:sp3d (extrusion, bevel, material).
 */
final class Shape3DUtil
{
    /**
     * Only static helpers, so no instance is ever made.
     */
    private Shape3DUtil()
    {
    }

    /**
     * A scene can be drawn only when it has both a camera and a light rig (both are required
     * children of a:scene3d).
     */
    static boolean isCompatible(Scene3D scene, Shape3DProperties shape3d)
    {
        return scene != null && scene.getCamera() != null && scene.getLightRig() != null;
    }

    /**
     * Projection kind of a camera preset (ValueParser.parseCameraPreset): 0 orthographic or
     * isometric, 1 perspective, 2 oblique.
     */
    static int mapPreset(int cameraPreset)
    {
        // Ranges are tested in order, and anything between 18 and 38 falls through to 0. For
        // example, 10 gives 1, 40 gives 2, 20 gives 0 and 60 gives 1.
        if (cameraPreset >= 0 && cameraPreset <= 8)
            return 2; // legacyOblique*
        if (cameraPreset >= 9 && cameraPreset <= 17)
            return 1; // legacyPerspective*
        if (cameraPreset >= 39 && cameraPreset <= 46)
            return 2; // oblique*
        if (cameraPreset >= 47)
            return 1; // perspective*
        return 0; // orthographicFront, isometric*
    }

    /**
     * Fills the frame of a shape of the given packed size (x float bits low, y via unpackY).
     * Extrusion, bevel and contour come from shape3d, which may be null (a flat shape seen by a
     * rotated camera).
     */
    static ShapeEffectParams createFrame(ShapeProperties wrapper, long size, Scene3D scene,
                                        Shape3DProperties shape3d, int projection, ScaledImageSource p)
    {
        ShapeEffectParams frame = new ShapeEffectParams();

        // The low 32 bits of size hold the width's float bits, and the int cast keeps exactly
        // those bits.
        float width = Float.intBitsToFloat((int) size);
        float height = FloatUtil.unpackY(size);
        // A 200 x 100 shape gets the centre (100, 50), which serves as both rotation centre and
        // viewpoint origin.
        long centre = FloatUtil.packFloats(width / 2, height / 2);

        frame.setCenter(centre);
        frame.setViewpointOrigin(centre);
        frame.setShapeType(wrapper.getShapeType());
        frame.setShapeRotation((float) wrapper.getRotation());

        // Camera.
        RotationSettings camera = scene.getCamera();
        frame.setCameraKind(projection);
        // Only perspective gets projection type 1; orthographic and oblique both map to 0.
        frame.setProjectionType(projection == 1 ? 1 : 0);

        float latitude = 0, longitude = 0, revolution = 0;
        // Latitude, longitude and revolution come from the camera's getShadow triple in that
        // order. A missing triple leaves all three at 0, so the shape faces the viewer.
        EffectTriple rotation = camera.getShadow();
        if (rotation != null)
        {
            latitude = toSignedDegrees(rotation.getFirst());
            longitude = toSignedDegrees(rotation.getSecond());
            revolution = toSignedDegrees(rotation.getThird());
        }

        frame.setRotationX(latitude);
        frame.setRotationY(longitude);
        frame.setRotationZ(revolution);
        // The angles are already in (-180, 180], so a magnitude above 90 means the camera has
        // passed a quarter turn. For example, 135 sets flipped while exactly 90 does not.
        frame.setFlipped(Math.abs(latitude) > 90 || Math.abs(longitude) > 90);

        // camera.getMode() is used as the preset for obliqueAngle, so values outside its table
        // give 0, straight back.
        if (projection == 2)
            frame.setObliqueAngle(obliqueAngle(camera.getMode()));

        if (projection == 1)
        {
            // The eye sits on the z axis in front of the centre, far enough for the field of view to
            // take in the larger side; a field of view outside (0, 180) falls back to 45 degrees.
            double fov = camera.getAngle() == null ? 0 : camera.getAngle().getDegrees();
            if (fov <= 0 || fov >= 180)
                fov = 45;
            // Half the larger side over tan(fov / 2). For example, 200 x 100 at 45 degrees gives
            // 100 / tan(22.5°), about 241.4.
            double distance = Math.max(width, height) / 2 / Math.tan(Math.toRadians(fov) / 2);
            // A scale of 2 halves the distance to about 120.7. A scale of zero or below leaves it
            // unchanged.
            if (camera.getScale() > 0)
                distance /= camera.getScale();
            frame.setViewpoint(new Vertex3D(0, 0, distance));
        }

        // Light rig.
        ShapeBounds lightRig = scene.getLightRig();
        // The rig type is taken from the ShapeBounds offset value.
        frame.setLightRigType(lightRig.getOffset());

        // Shape: extrusion, bevel, contour, material.
        int material = 7;
        if (shape3d != null)
        {
            // Depth and extrusion height are in EMUs, and 12700 EMUs make a point, so 25400
            // becomes 2.
            frame.setZOffset((float) (shape3d.getDepth() / 12700.0));
            frame.setExtrusionHeight((float) (shape3d.getExtrusionHeight() / 12700.0));
            // Theme colours resolve against the document theme; unset colours stay EMPTY (the
            // lighting then uses the fill colour).
            ColorContext theme = wrapper.getShape().getDocument().getThemeOrNull();
            frame.setExtrusionColor(shape3d.getExtrusionColor() != null ? shape3d.getExtrusionColor().resolve(theme, null) : Color2.EMPTY);
            frame.setContourColor(shape3d.getContourColor() != null ? shape3d.getContourColor().resolve(theme, null) : Color2.EMPTY);

            Extent bevel = shape3d.getBevelTop();
            if (bevel != null)
            {
                frame.setTopBevel(true);
                // The bevel preset is read from the Extent's copies value, and width and height
                // use the same EMU-to-point division.
                frame.setBevelPreset(bevel.getCopies());
                frame.setBevelWidth((float) (bevel.getWidth() / 12700.0));
                frame.setBevelHeight((float) (bevel.getHeight() / 12700.0));
            }

            material = shape3d.getPresetMaterial();
        }
        else
        {
            frame.setExtrusionColor(Color2.EMPTY);
            frame.setContourColor(Color2.EMPTY);
        }

        frame.setMaterial(material);
        applyMaterial(frame, material);

        // Any non-zero angle counts as rotated.
        boolean rotated = latitude != 0 || longitude != 0 || revolution != 0;
        // A frame is 3D when the camera is turned, the projection is not 0, the shape is extruded
        // or it has a top bevel. A flat, unrotated orthographic shape stays 2D.
        frame.setScene3D(rotated || projection != 0 || frame.getExtrusionHeight() > 0 || frame.isTopBevel());
        // An extruded frame is drawn in place of the flat shape, so the 2D glow step is left out.
        frame.setBypassed(frame.getExtrusionHeight() > 0);

        return frame;
    }

    /**
     * Lighting response of a preset material: ambient share, highlight intensity, softness,
     * brighten mode (metals) and the wireframe mode.
     */
    private static void applyMaterial(ShapeEffectParams frame, int material)
    {
        float ambient;
        float intensity;
        boolean brighten = false;

        switch (material)
        {
            case 1: // legacyPlastic
            case 5: // plastic
            case 10: // dkEdge
            case 11: // softEdge
            case 12: // clear
                ambient = 0.3f;
                intensity = 0.6f;
                break;
            case 2: // legacyMetal
            case 6: // metal
            case 14: // softmetal
                ambient = 0.2f;
                intensity = 1.0f;
                brighten = true;
                break;
            case 13: // flat
                ambient = 1.0f;
                intensity = 0.0f;
                break;
            default: // matte, warmMatte, powder, translucentPowder, legacyMatte, legacyWireframe
                ambient = 0.4f;
                intensity = 0.0f;
                break;
        }

        frame.setAmbient(ambient);
        frame.setLightIntensity(intensity);
        frame.setLightSoftness(1.0f);
        frame.setBrightenMode(brighten);

        // legacyWireframe draws the contours only: straight lines are shaded as strips and fills
        // keep their own geometry.
        boolean wireframe = material == 3;
        frame.setContourMode(wireframe ? 1 : 0);
        frame.setSkipTransform(wireframe);
    }

    /**
     * Direction of the oblique extrusion for the oblique presets, in the degrees Shape3DLayoutBase
     * reads (0 = straight back, 90 top, 180 right, 270 bottom, 360 left).
     */
    private static float obliqueAngle(int cameraPreset)
    {
        // Legacy oblique presets 0 to 8 and oblique presets 39 to 46 share the same directions.
        // Preset 4 has no case, so it gives 0 like any other value.
        switch (cameraPreset)
        {
            case 0: case 39: return 45;  // top left
            case 1: case 40: return 90;  // top
            case 2: case 41: return 135; // top right
            case 3: case 42: return 360; // left
            case 5: case 43: return 180; // right
            case 6: case 44: return 315; // bottom left
            case 7: case 45: return 270; // bottom
            case 8: case 46: return 225; // bottom right
            default: return 0;           // front
        }
    }

    /**
     * Angle in (-180, 180] degrees, so a quarter turn either way reads as +-90.
     */
    private static float toSignedDegrees(Angle angle)
    {
        if (angle == null)
            return 0;

        // Java's % keeps the dividend's sign. For example, 270 becomes -90, -270 becomes 90, 180
        // stays 180, and -180 becomes 180.
        double degrees = angle.getDegrees() % 360;
        if (degrees > 180)
            degrees -= 360;
        else if (degrees <= -180)
            degrees += 360;
        return (float) degrees;
    }
}
