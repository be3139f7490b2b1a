package tika.words;

import tika.words.internal.ExtensionList;
import tika.words.internal.Matrix4;

/**
 * Bevel effect renderer for shapes
 */
final class BevelEffect extends AbstractStyleProcessor {
    /**
     * Initialize bevel parameters of the renderer object
     *
     * @param style style used for bevel effect rendering
     * @param createdCount not used
     * @param textures textures used for the rendering of shapes
     * @param callback receives warnings about unsupported bevels
     */
    BevelEffect(LayoutStyle style, int createdCount, tika.words.internal.ExtensionList<Object> textures, IWarningCallback callback) {
        // createdCount is ignored.
        super(style, 1);
        this.sourceCache = textures;
        this.warningCallback = callback;
    }

    /**
     * Render the geometry shape with the bevel and lighting renderers
     */
    @Override
    protected final void markDirty() throws Exception {
        // If no SeriesBuilder is present, nothing is rendered, but the base markDirty still runs.
        final SeriesBuilder sbuilder = (SeriesBuilder) this.writer;
        if (sbuilder != null) {
            // The translator and join stroker must be installed before build so the built path
            // includes them.
            if (style.getLeftMargin() > 0) {
                sbuilder.setLabels(new PathTranslator());
                sbuilder.setJoinStroker(new BevelJoinStroker());
            }
            // The bevel sorter is also set before build, for the same reason.
            addBevelEffect(sbuilder);

            final tika.words.internal.PathGeometry path = sbuilder.build();
            // Fill mode is true when the path has a fill or a stroke. It is passed to both the
            // material and the lighting applier.
            boolean fillMode = path.hasFill() || path.hasStroke();
            // The position packs the half width as float bits in its low 32 bits and the half
            // height via unpackY. Both are doubled, so a half width of 50 gives a width of 100.
            final StencilRenderer srender = new StencilRenderer(sourceCache, style.getShapeType(), style.getCount());

            // Add renderer of basic shape; the position packs the half width as float bits in its low 32 bits
            srender.addRenderer(new ShapeRenderer4(Float.intBitsToFloat((int) style.getPosition()) * 2.0f,
				                                   tika.words.internal.PackedPoint.unpackY(style.getPosition()) * 2.0f, 
				                                   style.getLevel(),
				                                   new LightingApplierMaterial(style.getColumns(), fillMode, this.warningCallback)));
            // Add renderer for shape lighting
            float thinkness = style.getLeftMargin() + style.getBottom();
            // The bounds are set before the lighting renderer is added.
            srender.setBounds(style.getPosition(), style.getPadding(), style.getSpacing(), style.getWidth(), style.getBottom());
            srender.addLighting(new LightingApplier(style, thinkness, fillMode, this.warningCallback));

            // Render the 3D effect
            final tika.words.internal.ImageSource image = srender.render(createProjection(), createViewMatrix(), path);
            // Pass the rendered image to the result
            result.setImage(image);
            // The image is stored before the pending state is applied to the result.
            result.apply(pendingState);
        }

        super.markDirty();
    }

    /**
     * Add the bevel stroke generator to the builder, based on current style's parameters
     * 
     * @param builder cross section path builder used to build the prism
     */
    private void addBevelEffect(final SeriesBuilder builder) {
        // Nothing is added unless the style is dirty. Bevel counts 0, 1, 3 and 4 are supported;
        // any other count only raises a warning.
        if (style.isDirty()) {
            switch (style.getCount()) {
                case 0:
                case 1:
                case 3:
                case 4: {
                        if (!isBevelSupported()) {
                            break;
                        }
                        // The sorter is set only for shape types that passed isBevelSupported.
                        StrokeGenerator waist = new StrokeGenerator(style.getDepth(), style.getBottom(), style.getCount());
                        builder.setSorter(waist);
                    } break;
                default: {
                        NodeUtils.warn(warningCallback, 0xff0000, 4, "Unsupported bevel type for shape.");
                    } break;
            }
        }
    }

    private boolean isBevelSupported() {
        boolean zResult = true;
        // Shape types that do not support a bevel
        switch (style.getShapeType()) {
            case 21:
            case 64:
            case 73:
            case 106:
            case 115:
            case 122:
            case 130:
            case 131:
            case 184:
            case 188:
                zResult = false;
                break;
            // Shape type 183 rejects only bevel count 1.
            case 183:
                if (style.getCount() == 1) {
                    zResult = false;
                }
                break;
        }

        // Each rejected check raises one warning with the bevel count and shape type.
        if (!zResult) {
            NodeUtils.warn(warningCallback, 0xff0000, 4,
					       tika.words.internal.MessageFormatter.format("Unsupported bevel \"{0}\" type for shape \"{1}\".", style.getCount(), style.getShapeType()));
        }

        return zResult;
    }

    /**
     * Create new path builder that is used to build the bevel geometry
     * 
     * @return new SeriesBuilder for the current style
     */
    @Override
    protected final PathBuilder2 createWriter() {
        // A new builder is created from the current style values each time this is called.
        return new SeriesBuilder(style.getTopMargin(), 
		                         style.getLeftMargin(), 
		                         style.getShapeType(),
		                         style.getBackground());
    }

    /**
     * Create the projection matrix, perspective or orthographic depending on the style
     *
     * @return 4x4 projection matrix
     */
    private tika.words.internal.Matrix4 createProjection() {
        // shapeSize is set here, and createViewMatrix reads it. Java evaluates the render
        // arguments left to right, so the projection is always created first. For example, half
        // sizes of 100 and 50 give shapeSize 160, a far plane of 1600 and a view depth of 1280.
        shapeSize = Math.max(Float.intBitsToFloat((int) style.getPosition()), tika.words.internal.PackedPoint.unpackY(style.getPosition())) * 1.6f;
        // parameters: NearClipPlane, FarClipPlane
        float clipPlane = shapeSize * 10.0f;
        float nearPlane = 10;
        tika.words.internal.Matrix4 proj;
        // Perspective uses shapeSize as its near plane. Orthographic uses a fixed near plane of
        // 10.
        if (style.getIndex() == 1) {
            proj = tika.words.internal.Matrix4.perspective(0.25307274f,	// field of view, 14.5 degrees in radians
					                                       1.0f,		// aspect ratio
					                                       shapeSize,
					                                       clipPlane);	        // size of clip volume
        } else {
        	// (float left, float right, float bottom, float top, float nearVal, float farVal)
            proj = Matrix4.ortho(-shapeSize, shapeSize, -shapeSize, shapeSize, nearPlane, clipPlane);
        }
        return proj;
    }

    /**
     * Create the viewing matrix with the camera on the Z axis looking at the origin
     *
     * @return 4x4 viewing matrix
     */
    private tika.words.internal.Matrix4 createViewMatrix() {
        // The camera distance of 8 x shapeSize lies between the near plane and the far plane of 10
        // x shapeSize, so the origin stays inside the clip volume.
        float viewDepth = shapeSize * 8.0f;

        // gluLookAt (float eyex, float eyey, float eyez, float centerx, float centery, float centerz, float upx, float upy, float upz)
        tika.words.internal.Matrix4 view = tika.words.internal.Matrix4.lookAt(0.0f, 0.0f, viewDepth,	// camera position
				                                                              0.0f, 0.0f, 0.0f,	// origin
				                                                              0.0f, 1.0f, 0.0f);	// up axis
        return view;
    }

    private ExtensionList<Object> sourceCache; 
    private float shapeSize;
    private IWarningCallback warningCallback;
}
