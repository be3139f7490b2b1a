package tika.words;

import tika.words.internal.Bitmap;
import tika.words.internal.BoundsCalculator;
import tika.words.internal.Canvas;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DrawableFill;
import tika.words.internal.Face;
import tika.words.internal.Fill;
import tika.words.internal.GL;
import tika.words.internal.GLQuery;
import tika.words.internal.GLTarget;
import tika.words.internal.ImageFill;
import tika.words.internal.ImageWriter;
import tika.words.internal.InternalFormat;
import tika.words.internal.Matrix;
import tika.words.internal.PatternFill;
import tika.words.internal.PixelFormat;
import tika.words.internal.PixelType;
import tika.words.internal.Point3D;
import tika.words.internal.Polygon3D;
import tika.words.internal.PolygonMode;
import tika.words.internal.Primitive;
import tika.words.internal.Rect;
import tika.words.internal.RgbColor;
import tika.words.internal.ShaderFill;
import tika.words.internal.SolidFill;
import tika.words.internal.Stroke;
import tika.words.internal.TextureParam;
import tika.words.internal.TextureTarget;
import tika.words.internal.Vector3;

/**
 * Issues the GL calls that draw the faces and outlines of a shape
 */
final class ShapeRenderer4 {
    /**
     * Initialize shape renderer object
     *
     * @param _width shape width
     * @param _height shape height
     * @param level render mode; 1 rasterizes drawable fills directly
     * @param textureBinder receives the material color before the faces are drawn
     */
    ShapeRenderer4(float _width, float _height, int level, ShapeListener textureBinder) {
        // Width and height divide the vertex coordinates when texture coordinates are computed, so
        // a zero size gives infinite or NaN texture coordinates.
        this.width = _width;
        this.height = _height;
        this.fillMode = level;
        this.textureBinder = textureBinder;
    }

    /**
     * Fill shape in plain polygon, and notify the texture binder of the material to apply
     *
     * @param textureOrColor texture or color filled in shape
     * @param p0 normal of the polygon's plane
     * @param poly contour of a shape
     * @param zPos shape position on the Z axis.
     * @throws Exception if the texture cannot be prepared
     */
    final void fill(Fill textureOrColor, Vector3 p0, Polygon3D poly, float zPos) throws Exception {
        // Both edge vectors are null, so the fan gets one face normal taken from p0.
        fillWithNormals(textureOrColor, p0, poly, zPos, null, null);
    }

    /**
     * Fill shape in plain polygon, and notify the texture binder of the material to apply.
     * When both edge vectors are given, vertex normals are calculated from them.
     *
     * @param textureOrColor texture or color filled in shape
     * @param p0 normal of the polygon's plane
     * @param poly contour of a shape
     * @param zPos shape position on the Z axis.
     * @param p1 first vector used to calculate vertex normals, or null
     * @param p2 second vector used to calculate vertex normals, or null
     * @throws Exception if the texture cannot be prepared
     */
    final void fillWithNormals(Fill textureOrColor, Vector3 p0, Polygon3D poly, float zPos, Vector3 p1, Vector3 p2) throws Exception {
        fillPath(textureOrColor, p0, poly, zPos, p1, p2, false);
    }

    /**
     * Fill shape in plain polygon, and notify the texture binder of the material to apply.
     * When both edge vectors are given, vertex normals are calculated from them for an edge quad.
     *
     * @param textureOrColor texture or color filled in shape
     * @param p0 normal of the polygon's plane
     * @param poly contour of a shape
     * @param p1 first vector used to calculate vertex normals, or null
     * @param p2 second vector used to calculate vertex normals, or null
     * @throws Exception if the texture cannot be prepared
     */
    final void fillWithEdgeNormals(Fill textureOrColor, Vector3 p0, Polygon3D poly, Vector3 p1, Vector3 p2) throws Exception {
        // Edge quads are always drawn with no Z offset and use the alternate index mapping for the
        // calculated normals.
        fillPath(textureOrColor, p0, poly, 0.0f, p1, p2, true);
    }

    /**
     * Draw the outline of a shape as a line loop or line strip
     *
     * @param stroke stroke used to render the outline
     * @param p0 normal of the outline's plane
     * @param outline contour of a shape
     * @param zLayer shape position on the Z axis.
     */
    static void drawOutline(Stroke stroke, Vector3 p0, Polygon3D outline, float zLayer) {
        // A null stroke or an empty outline draws nothing and leaves the GL state untouched.
        if ((stroke == null) || (outline.getCount() == 0)) {
            return;
        }
        // Just draw the outer boundary of a shape with stroke
        GL.setLineWidth(stroke.getThickness() / 4350f);

        // Only a type 0 fill is cast to SolidFill and sets the color; any other stroke fill keeps
        // the current GL color.
        if ((stroke.getFill() != null) && (stroke.getFill().getType() == 0)) {
            // Color used for the outline of shape
            GL.setColor(CollectionUtil.toFloatArray(((SolidFill) stroke.getFill()).getSegment()));
        }
        // Set before begin, because state changes are not accepted between begin and end.
        GL.setPolygonMode(Face.FRONT_AND_BACK, PolygonMode.FILL);
        // A closed outline uses a loop so the last vertex joins back to the first; an open one
        // stays a strip.
        GL.begin(outline.isClosed() ? Primitive.LINE_LOOP : Primitive.LINE_STRIP);
        // One normal set before the vertices applies to all of them.
        GL.setNormal((float) p0.getX(), (float) p0.getY(), (float) p0.getZ());
        for (int i = 0; i < outline.getCount(); i++) {
            Point3D pt = outline.getPoint(i);
            GL.setVertex((float) pt.getX(), (float) pt.getY(), (float) pt.getZ() + zLayer);
        }
        GL.end();    // Finish drawing
    }

    /**
     * Delete the generated texture, if any, and disable texturing.
     */
    final void unbindTexture() {
        // A textureId of 0 means no texture was generated, so there is nothing to delete.
        // Texturing is disabled either way.
        if (textureId != 0) {
            GL.deleteTexture(textureId);
        }
        GL.disable(GLTarget.TEXTURE_2_D);
    }

    /**
     * Prepare the fill's texture and draw the polygon as a triangle fan
     *
     * @param textureOrColor shape texture or color
     * @param p0 normal of the polygon's plane
     * @param poly contour of a shape or edge
     * @param zPos shape position on the Z axis
     * @param p1 first vector used to calculate vertex normals, or null
     * @param p2 second vector used to calculate vertex normals, or null
     * @param flag1 selects which vertex indices receive the calculated normals
     * @throws Exception if the texture cannot be prepared
     */
    private void fillPath(Fill textureOrColor, Vector3 p0, Polygon3D poly, float zPos, Vector3 p1, Vector3 p2, boolean flag1) throws Exception {
        // A null fill or an empty polygon returns before any texture is created or the binder is
        // notified.
        if ((textureOrColor == null) || (poly.getCount() == 0)) {
            return;

        }
        // The texture is created and bound before begin, because those calls cannot run inside a
        // begin/end pair.
        RgbColor color = prepareTexture(textureOrColor);
        // Fill the outline of shape with current shape texture
        textureBinder.applyMaterial(color);

        GL.setPolygonMode(Face.FRONT_AND_BACK, PolygonMode.FILL);
        GL.begin(Primitive.TRIANGLE_FAN);
        // When exactly one edge vector is given, neither this branch nor emitNormal sets a normal,
        // so the GL normal set earlier still applies.
        if ((p1 == null) && (p2 == null)) {
            // Without edge vectors a single face normal is used
            GL.setNormal((float) p0.getX(), (float) p0.getY(), (float) p0.getZ());
        }
        drawVertices(poly, p1, p2, p0, zPos, flag1);
        GL.end();    // Finish drawing
    }

    /**
     * Draw the vertices of contour in a shape
     *
     * @param poly contour of a shape
     * @param p0 first vector used to calculate vertex normals, or null
     * @param p1 second vector used to calculate vertex normals, or null
     * @param value normal of the polygon's plane
     * @param zPos shape position on the Z axis
     * @param flag1 selects which vertex indices receive the calculated normals
     */
    private void drawVertices(Polygon3D poly, Vector3 p0, Vector3 p1, Vector3 value, float zPos, boolean flag1) {
        // The normal and texture coordinate must be set before setVertex, because GL attaches the
        // current values to each vertex as it is emitted.
        for (int i = 0; i < poly.getCount(); i++) {
            Point3D point = poly.getPoint(i);// points on the outline of shape
            emitNormal(p0, p1, value, i, flag1);
            // With scale 1, a point at half the shape width maps to texture coordinate 0.5.
            if (textureId != 0) {
                // Texture coordinates are scaled to keep the bitmap's proportions on the shape
                GL.setTexCoord((float) (point.getX() / width) * scaleX, (float) (point.getY() / height) * scaleY);
            }
            GL.setVertex((float) point.getX(), (float) point.getY(), (float) point.getZ() + zPos);
        }
    }

    /**
     * Normals are set only when both vectors are present, and only at indices 0 to 3. With flag1
     * false, indices 0 and 1 get p0 x value and indices 2 and 3 get value x p1. With flag1 true,
     * indices 0 and 3 get the first normal and indices 1 and 2 the second. Vertices after index 3
     * reuse the last normal set.
     */
    private static void emitNormal(Vector3 p0, Vector3 p1, Vector3 value, int i, boolean flag1) {
        if ((p0 != null) && (p1 != null)) {
            if ((i == 0) || (!flag1 &&  i == 1) || (flag1 && i == 3)) {
                Vector3 norm = p0.cross(value);
                norm.normalize();
                GL.setNormal((float) norm.getX(), (float) norm.getY(), (float) norm.getZ());
            }
            if ((i == 2) || (!flag1 && i == 3) || (flag1 && i == 1)) {
                Vector3 norm = value.cross(p1);
                norm.normalize();
                GL.setNormal((float) norm.getX(), (float) norm.getY(), (float) norm.getZ());
            }
        }
    }

    /**
     * Create and bind the texture for pattern, image, shader and drawable fills, once per renderer
     *
     * @param original fill of the shape
     * @return color of a solid fill, otherwise the default color
     * @throws Exception rasterization error
     */
    private RgbColor prepareTexture(Fill original) throws Exception {
        // Only fill types 1 to 4 get a texture, and only while textureId is 0. Later fills on the
        // same renderer reuse the first texture, even when their own image differs.
        if ((original.getType() == 2 || original.getType() == 1 || original.getType() == 3 || original.getType() == 4) && (textureId == 0)) {
            GL.disable(GLTarget.BLEND);
            GL.enable(GLTarget.TEXTURE_2_D);
            textureId = GL.genTexture();            	    // New texture's Id
            // Bind the texture index to a texture target
            GL.bindTexture(TextureTarget.TEXTURE_2_D, textureId);
            int mode = 10496; // GL_CLAMP
            switch (original.getType()) {
            case 1:
                mode = rasterizeSolid((PatternFill) original);
                break;
            case 2:
                mode = loadBitmap((ImageFill) original);
                break;
            case 3:
                mode = rasterizeShader((ShaderFill)original);
                break;
            case 4:
                mode = rasterizeDrawable((DrawableFill)original);
                break;
            default:
                break;
            }
            // 9728 is GL_NEAREST
            GL.texParameter(TextureTarget.TEXTURE_2_D, TextureParam.TEXTURE_MIN_FILTER, 9728);
            GL.texParameter(TextureTarget.TEXTURE_2_D, TextureParam.TEXTURE_MAG_FILTER, 9728);
            // The wrap mode comes from the rasterizer: repeat for tiled uploads, clamp for mode 4.
            GL.texParameter(TextureTarget.TEXTURE_2_D, TextureParam.TEXTURE_WRAP_S, mode);
            GL.texParameter(TextureTarget.TEXTURE_2_D, TextureParam.TEXTURE_WRAP_T, mode);
        }

        // A solid fill supplies its own color. Textured fills return the default color, since the
        // texture provides their appearance.
        if (original.getType() == 0) {
            return ((SolidFill) original).getSegment();
        }
        // Textured fills use the default color
        return RgbColor.DEFAULT_COLOR;
    }

    /**
     * Rasterize a shader fill into a 128x128 bitmap and upload it as the texture.
     *
     * @param shader shader fill of the shape
     * @return texture wrap mode
     */
    private int rasterizeShader(ShaderFill shader) throws Exception {
        Bitmap bitmap = new Bitmap(128, 128);
        try {
            final Canvas canvas = new Canvas(bitmap);
            try {
                // Map the shape bounds onto the bitmap
                Matrix trans = Matrix.createMatrix(new tika.words.internal.Rect(0, 0, width, height), new tika.words.internal.Rect(0, 0, 128.0f, 128.0f));
                // This changes the shader fill's own transform while drawing; the mapping is undone
                // afterwards by appending the reverse mapping.
                shader.getTransform().concat(trans, 1);
                try {
                    canvas.draw(shader, Rect.toRect(new tika.words.internal.Rect2(0, 0, bitmap.getWidth(), bitmap.getHeight())));
                } finally {
                    shader.getTransform().concat(Matrix.createMatrix(new tika.words.internal.Rect(0, 0, 128.0f, 128.0f), new tika.words.internal.Rect(0, 0, width, height)), 1);
                }
            } finally {
                // The canvas is released before the bitmap it draws into, and is released even if
                // drawing throws.
                canvas.dispose();
            }
            // Mode 4 keeps the texture clamped and its coordinates unscaled.
            return uploadBitmap(bitmap, 4);
        } finally {
            bitmap.dispose();
        }
    }

    /**
     * In render mode 1 the drawable is rasterized here. In any other mode it is converted to an
     * image fill and uploaded like an image.
     */
    private int rasterizeDrawable(DrawableFill drawable) throws Exception {
        if (fillMode == 1) {
            // Rasterize the drawable into a 128x128 bitmap
            Matrix trans = Matrix.createMatrix(BoundsCalculator.calculate(drawable.getSource()), new tika.words.internal.Rect(-30, -30, 185.0f, 185.0f));
            trans.concat(drawable.getTransform(), 0);
            // The fill's transform is replaced while drawing and restored afterwards.
            Matrix originalTransform = drawable.getTransform();

            Bitmap bitmap = new Bitmap(128, 128);
            try {
                drawable.setTransform(trans);
                final Canvas canvas = new Canvas(bitmap);
                try {
                    canvas.draw(drawable, Rect.toRect(new tika.words.internal.Rect2(0, 0, bitmap.getWidth(), bitmap.getHeight())));
                } finally {
                    canvas.dispose();
                }
                return uploadBitmap(bitmap, 4);
            } finally {
                drawable.setTransform(originalTransform);
                bitmap.dispose();
            }
        } else {
            DrawableFill drawableCopy = drawable;
            ImageFill image = CharUtils.createImageElement(drawable, null);
            // Index 4 makes uploadBitmap clamp the texture and leave the coordinate scale
            // unchanged.
            image.setIndex(4);

            return loadBitmap(image);
        }
    }

    /**
     * Load the bitmap of an image fill and upload it as the texture
     *
     * @param image image fill of the shape
     * @return texture wrap mode
     * @throws Exception invalid image subtype
     */
    private int loadBitmap(ImageFill image) throws Exception {
        // The image's index decides the wrap mode. The bitmap is disposed even when the upload
        // throws.
        Bitmap bitmap = new Bitmap(image);
        try {
            return uploadBitmap(bitmap, image.getIndex());
        } finally {
            bitmap.dispose();
        }
    }

    /**
     * Rasterize a pattern fill into a 128x128 bitmap and upload it as the texture.
     *
     * @param original pattern fill of the shape
     * @return texture wrap mode
     * @throws Exception rasterization error
     */
    private int rasterizeSolid(PatternFill original) throws Exception {
        // The pattern is redrawn from its index and its from and to colors into a 128 by 128 tile.
        Bitmap bitmap = new Bitmap(128, 128);
        try {
            Canvas canvas = new Canvas(bitmap);
            try {
                canvas.draw(new PatternFill(original.getIndex(), original.getFrom(), original.getTo()), 
                		Rect.toRect(new tika.words.internal.Rect2(0, 0, bitmap.getWidth(), bitmap.getHeight())));
            } finally {
                canvas.dispose();
            }
            // Mode 0 makes the tile repeat, with its coordinates scaled to the shape.
            return uploadBitmap(bitmap, 0);
        } finally {
            bitmap.dispose();
        }
    }

    /**
     * Fill the rasterized bitmap into the bound texture in the current GL context.
     * Any mode other than 4 repeats the texture and scales the texture coordinates.
     *
     * @param bitmap ARGB Bitmap of pixels
     * @param mode 4 keeps the texture clamped and unscaled
     * @return texture wrap mode
     */
    private int uploadBitmap(Bitmap bitmap, int mode) {
        int repeatMode = 10496; // GL_CLAMP

        // In mode 4 the scale keeps its previous value, which is 1 unless an earlier upload
        // changed it.
        if (mode != 4) {
            repeatMode = 10497; // GL_REPEAT
            // Texture coordinate scale derived from the shape size and the bitmap resolution
            scaleX = (float) CollectionUtil.scaleResolution(width / 12700.0, bitmap.getHorizontalResolution()) / bitmap.getWidth();
            scaleY = (float) CollectionUtil.scaleResolution(height / 12700.0, bitmap.getVerticalResolution()) / bitmap.getHeight();
        }

        // Width is in the low 32 bits and height in the high 32 bits. For example, 100 by 60
        // becomes 128 by 64.
        long packedSize = powerOfTwoSize(bitmap.getWidth(), bitmap.getHeight());

        // The int cast keeps the low half and the shift gives the high half. When either size
        // differs, a new bitmap of the adjusted size is uploaded instead of the original.
        if (((int) packedSize != bitmap.getWidth()) || ((int) (packedSize >>> 32) != bitmap.getHeight())) {
            // Upload a bitmap of the adjusted texture size instead
            Bitmap newBitmap = new Bitmap(bitmap.getPixelFormat(), packedSize);
            try {
                uploadPixels(newBitmap);
            } finally {
                newBitmap.dispose();
            }
        } else {
            uploadPixels(bitmap);
        }
        // The caller applies the returned mode to both wrap axes.
        return repeatMode;
    }

    /**
     * Upload the pixels of a bitmap into the bound GL texture
     *
     * @param bitmap bitmap to upload
     */
    private static void uploadPixels(Bitmap bitmap) {
        // RGBA with unsigned bytes means GL reads width x height x 4 bytes from the buffer.
        ImageWriter writer = bitmap.getWriter();
        GL.texImage2D(TextureTarget.TEXTURE_2_D,
                0,
                InternalFormat.RGBA,    // component format
                bitmap.getWidth(),
                bitmap.getHeight(),
                0,
                PixelFormat.RGBA,    // data format
                PixelType.UNSIGNED_BYTE,    // data type
                writer.getBuffer()); // image data
    }

    /**
     * Get the texture size: each dimension rounded up to a power of 2 and halved until it fits the maximum texture size
     *
     * @param width texture's width
     * @param height texture's height
     * @return packed size, width in the low 32 bits and height in the high 32 bits
     */
    private static long powerOfTwoSize(int width, int height) {
        // The limit is queried from the current GL context, so a context must be current here.
        int max = GL.getInteger(GLQuery.MAX_TEXTURE_SIZE);
        int w = CollectionUtil.roundUpPowerOfTwo(width);
        int h = CollectionUtil.roundUpPowerOfTwo(height);

        // Halving keeps a power of two. With a maximum of 4096, a width rounded up to 8192 is
        // halved once to 4096.
        while (w > max) {
            w >>= 1;
        }
        while (h > max) {
            h >>= 1;
        }
        return CharUtils.packSize(w, h);
    }

    private ShapeListener textureBinder;
    /**
     * 0 means this renderer has not generated a texture yet.
     */
    private int textureId;        // Index of texture generated/loaded in current context of GL

    private int fillMode;        // render mode
    private float scaleX = 1.0f, scaleY = 1.0f;    // texture coordinate scale
    // Size of the shape
    private float width, height;
}
