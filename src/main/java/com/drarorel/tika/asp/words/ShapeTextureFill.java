/*
 * Draws the faces and side edges of a 3D shape as textured triangle fans, and its outlines as line
 * strips or loops, through GLLight immediate-mode calls. A fill of type 1 to 4 is first rendered
 * or decoded into a bitmap. That bitmap is resized to a power-of-two texture no larger than the
 * driver limit and uploaded with a clamp or repeat wrap mode chosen per fill. Texture coordinates
 * are each vertex divided by the shape's width and height, times scaleX and scaleY, which a
 * repeating upload sets so the image tiles at its own pixel size. Each filled draw first writes
 * its color to shaderState.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.BitmapGraphics;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.Capability;
import com.drarorel.tika.asp.words.internal.GLLight;
import com.drarorel.tika.asp.words.internal.GetParameter;
import com.drarorel.tika.asp.words.internal.RectangleShape2;
import com.drarorel.tika.asp.words.internal.ColorPairEffect;
import com.drarorel.tika.asp.words.internal.InternalFormat;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ColorShade;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.PixelFormat;
import com.drarorel.tika.asp.words.internal.PixelType;
import com.drarorel.tika.asp.words.internal.PixelWriter;
import com.drarorel.tika.asp.words.internal.Vertex3D;
import com.drarorel.tika.asp.words.internal.PolygonFace;
import com.drarorel.tika.asp.words.internal.PolygonMode;
import com.drarorel.tika.asp.words.internal.PrimitiveType;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.RectF;

import com.drarorel.tika.asp.words.internal.RenderUtil;
import com.drarorel.tika.asp.words.internal.ValueNode3;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.TextureParameter;
import com.drarorel.tika.asp.words.internal.TextureTarget;
import com.drarorel.tika.asp.words.internal.Vector3D;

/**
 * Fills and strokes a Contour through GLLight begin/end calls. A textured fill is drawn into one
 * texture the first time it is needed. That texture is kept in textureId and reused by later draws
 * until releaseTexture.
 */
final class ShapeTextureFill
{
    ShapeTextureFill(float width, float height, int warpMode,
                     StreamSink shaderState)
    {
        // width and height are the shape size that vertex x and y are divided by to get texture
        // coordinates.
        this.width = width;
        this.height = height;
        // mode matters only to pattern fills, where 1 selects the fitted 128 by 128 rendering.
        this.mode = warpMode;
        this.shaderState = shaderState;
    }
    /**
     * 动态渲染
     */
    final void draw(FillFormat2 fill, Vector3D lightDir,
                    Contour path, float z) throws Exception
    {
        // With no edge vectors, the single normal lightDir covers the whole fan.
        drawWithEdges(fill, lightDir, path, z, null, null);
    }

    final void drawWithEdges(FillFormat2 fill, Vector3D lightDir, Contour path, float z,
                             Vector3D leftEdge, Vector3D rightEdge) throws Exception
    {
        drawTextured(fill, lightDir, path, z, leftEdge, rightEdge, false);
    }

    final void drawEdges(FillFormat2 fill, Vector3D lightDir, Contour path,
                         Vector3D leftEdge, Vector3D rightEdge) throws Exception
    {
        // Side edges are drawn at their own z, and applyNormals changes which vertices take each
        // edge normal.
        drawTextured(fill, lightDir, path, 0.0f, leftEdge, rightEdge, true);
    }

    static void drawPolyline(StrokeStyle stroke, Vector3D lightDir, Contour path,
                             float z)
    {
        // A null stroke or an empty path draws nothing.
        if (stroke == null || path.getCount() == 0)
            return;
        float width = stroke.getWidth() / 4350.0f;
        GLLight.lineWidth(width);
        // Only a fill of type 0 sets a color; any other fill leaves the current color in place.
        if (stroke.getFill() != null && stroke.getFill().getFillType() == 0)
            GLLight.color(com.drarorel.tika.asp.words.internal.NodeUtils.toFloats(((ValueNode3)stroke.getFill()).getValue()));
        GLLight.polygonMode(PolygonFace.FRONT_AND_BACK, PolygonMode.FILL);
        // A closed path joins its last vertex back to the first.
        GLLight.begin(path.isClosed() ? PrimitiveType.LINE_LOOP : PrimitiveType.LINE_STRIP);
        GLLight.normal((float)lightDir.getX(), (float)lightDir.getY(), (float)lightDir.getZ());
        for (int i = 0; i < path.getCount(); i++)
        {
            Vertex3D t = path.getVertex(i);
            GLLight.vertex((float)t.getX(), (float)t.getY(), (float)t.getZ() + z);
        }
        GLLight.end();
    }

    final void releaseTexture()
    {
        // textureId 0 means no texture was generated, so there is nothing to delete.
        if (textureId != 0)
            GLLight.deleteTexture(textureId);
        GLLight.disable(Capability.TEXTURE_2_D);
    }

    private void drawTextured(FillFormat2 fill, Vector3D lightDir, Contour path,
                              float z, Vector3D leftEdge, Vector3D rightEdge,
                              boolean isEdges) throws Exception
    {
        // A null fill or empty path returns before any texture is made or any color is written.
        if (fill == null || path.getCount() == 0)
            return;

        // For fill types 1 to 4 this also creates and binds the texture on first use. The returned
        // color is the fill's own for type 0 and white for every other type.
        com.drarorel.tika.asp.words.internal.Color2 color = prepareTexture(fill);

        // The color reaches shaderState before any vertex of the fan is sent.
        shaderState.write(color);

        GLLight.polygonMode(PolygonFace.FRONT_AND_BACK, PolygonMode.FILL);
        GLLight.begin(PrimitiveType.TRIANGLE_FAN);

        // When both edges are given, applyNormals supplies the normals vertex by vertex instead.
        if (leftEdge == null && rightEdge == null)
        {
            GLLight.normal((float)lightDir.getX(),
                    (float)lightDir.getY(), (float)lightDir.getZ());
        }

        drawVertices(path, leftEdge, rightEdge, lightDir, z, isEdges);

        GLLight.end();
    }

    private void drawVertices(Contour path, Vector3D leftEdge, Vector3D rightEdge,
                              Vector3D lightDir, float z, boolean isEdges)
    {
        for (int i = 0; i < path.getCount(); i++)
        {
            Vertex3D vertex = path.getVertex(i);
            applyNormals(leftEdge, rightEdge, lightDir, i, isEdges);
            // Without a texture no coordinates are sent. Example: with width 200 and scaleX 1, a
            // vertex at x 50 gets s 0.25.
            if (textureId != 0)
            {
                GLLight.texCoord((float)(vertex.getX() / width) * scaleX,
                        (float)(vertex.getY() / height) * scaleY);
            }
            // z shifts every vertex along the depth axis, so the same contour can be drawn at
            // different depths.
            GLLight.vertex((float)vertex.getX(), (float)vertex.getY(), (float)vertex.getZ() + z);
        }
    }

    private static void applyNormals(Vector3D leftEdge, Vector3D rightEdge,
                                     Vector3D lightDir, int vertex, boolean isEdges)
    {
        if (leftEdge == null || rightEdge == null)
            return;

        // For faces (isEdges false), vertices 0 and 1 take the left normal and 2 and 3 the right.
        // For edges, 0 and 3 take the left and 1 and 2 the right. Vertices past 3 get no new
        // normal.
        if (vertex == 0 || (!isEdges && vertex == 1) || (isEdges && vertex == 3))
        {
            Vector3D normal = leftEdge.cross(lightDir);
            normal.normalize();
            GLLight.normal((float)normal.getX(),
                    (float)normal.getY(), (float)normal.getZ());
        }

        if (vertex == 2 || (!isEdges && vertex == 3) || (isEdges && vertex == 1))
        {
            Vector3D normal = lightDir.cross(rightEdge);
            normal.normalize();
            GLLight.normal((float)normal.getX(), (float)normal.getY(),
                    (float)normal.getZ());
        }
    }

    private com.drarorel.tika.asp.words.internal.Color2 prepareTexture(FillFormat2 fill) throws Exception
    {
        // Setup runs only while no texture exists, so later draws reuse the first texture even
        // when given another fill.
        if ((fill.getFillType() == 2 || fill.getFillType() == 1 ||
                fill.getFillType() == 3 || fill.getFillType() == 4)
                && textureId == 0)
        {
            GLLight.disable(Capability.BLEND);
            GLLight.enable(Capability.TEXTURE_2_D);
            textureId = GLLight.genTexture();
            GLLight.bindTexture(TextureTarget.TEXTURE_2_D, textureId);

            // 10496 = GL_CLAMP
            int access = 10496;
            // Each helper returns the wrap mode, which replaces the clamp default.
            switch (fill.getFillType())
            {
                case 2:
                    access = uploadBitmapTexture((ImageNode)fill);
                    break;
                case 1:
                    access = renderImageTexture((ColorPairEffect)fill);
                    break;
                case 3:
                    access = renderSceneTexture((RectangleShape2)fill);
                    break;
                case 4:
                    access = renderPatternTexture((ColorShade)fill);
                    break;
            }

            // 9728 = GL_NEAREST
            GLLight.texParameter(TextureTarget.TEXTURE_2_D, TextureParameter.TEXTURE_MIN_FILTER, 9728);
            GLLight.texParameter(TextureTarget.TEXTURE_2_D, TextureParameter.TEXTURE_MAG_FILTER, 9728);
            // The same wrap mode is applied to both texture axes.
            GLLight.texParameter(TextureTarget.TEXTURE_2_D, TextureParameter.TEXTURE_WRAP_S, access);
            GLLight.texParameter(TextureTarget.TEXTURE_2_D, TextureParameter.TEXTURE_WRAP_T, access);
        }

        // A type 0 fill is cast to ValueNode3 to read its solid color.
        if (fill.getFillType() == 0)
            return ((ValueNode3)fill).getValue();
        return com.drarorel.tika.asp.words.internal.Color2.WHITE;
    }

    private int renderSceneTexture(RectangleShape2 scene) throws Exception
    {
        // The scene is drawn into a fixed 128 by 128 bitmap, and the transform maps the shape's
        // width by height rectangle onto it.
        final int size = 128;
        Bitmap image = new Bitmap(size, size);
        try
        {
            BitmapGraphics writer = new BitmapGraphics(image);
            try
            {
                Transform transform = Transform.fromRects(
                        new RectF(0.0f, 0.0f, width, height),
                        new RectF(0.0f, 0.0f, size, size));
                // A copy is drawn, so the scene's own transform is left as it was.
                scene = (RectangleShape2) scene.copy();
                scene.getTransform().multiply(transform, 1);
                writer.fillRectangle(scene, RectF.fromRect(new Rect(0, 0, image.getWidth(), image.getHeight())));
            }
            finally
            {
                writer.dispose();
            }
            // Wrap mode 4 makes the upload clamp and leaves the scales as they are. writer is
            // disposed before the upload, while the bitmap is disposed only afterwards in the
            // outer finally.
            return uploadToTexture(image, 4);
        }
        finally
        {
            image.dispose();
        }
    }

    /**
     * When mode is not 1, the shade is drawn into an image over the bounds of its path, whose wrap
     * mode 4 clamps it.
     */
    private int renderPatternTexture(ColorShade fill) throws Exception
    {
        if (mode != 1)
        {
            ImageNode image = StreamUtil.shadeToImage(fill,
                    com.drarorel.tika.asp.words.internal.BoundsMeasurer.measure(fill.getContent()));
            image.setLayerIndex(4);
            return uploadBitmapTexture(image);
        }

        // In mode 1, the bounds of the brush content are mapped onto a rectangle from -30 to 185,
        // then drawn into a 128 by 128 bitmap.
        Transform transform = Transform.fromRects(
                com.drarorel.tika.asp.words.internal.BoundsMeasurer.measure(fill.getContent()),
                new RectF(-30.0f, -30.0f, 185.0f, 185.0f));
        // The brush's own transform is combined with the fitted mapping. The result is stored on a
        // copy of the brush, so the brush passed in keeps its own transform.
        transform.multiply(fill.getTransform(), 0);
        fill = (ColorShade) fill.copy();
        fill.setTransform(transform);

        final int size = 128;
        Bitmap image = new Bitmap(size, size);
        try
        {
            BitmapGraphics writer = new BitmapGraphics(image);
            try
            {
                writer.fillRectangle(fill, RectF.fromRect(new Rect(0, 0, image.getWidth(), image.getHeight())));
            }
            finally
            {
                writer.dispose();
            }
            // Wrap mode 4 clamps this texture and leaves scaleX and scaleY unchanged.
            return uploadToTexture(image, 4);
        }
        finally
        {
            image.dispose();
        }
    }

    /**
     * Keeps the image fill's own wrap mode (its layer index), so any mode but 4 repeats.
     */
    private int uploadBitmapTexture(ImageNode image) throws Exception
    {
        // The bitmap is decoded from the fill's image bytes and disposed once it has been
        // uploaded.
        Bitmap bitmap = new Bitmap(image.getImageBytes());
        try
        {
            return uploadToTexture(bitmap, image.getLayerIndex());
        }
        finally
        {
            bitmap.dispose();
        }
    }

    private int renderImageTexture(ColorPairEffect image) throws Exception
    {
        final int size = 128;
        Bitmap bitmap = new Bitmap(size, size);
        try
        {
            BitmapGraphics writer = new BitmapGraphics(bitmap);
            try
            {
                // A new ColorPairEffect built from the fill's style and two colors fills the whole
                // 128 by 128 bitmap.
                writer.fillRectangle(new ColorPairEffect(image.getStyle(), image.getStartColor(), image.getEndColor()),
                        RectF.fromRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())));
            }
            finally
            {
                writer.dispose();
            }
            // Wrap mode 0 selects repeat, so this path also sets scaleX and scaleY.
            return uploadToTexture(bitmap, 0);
        }
        finally
        {
            bitmap.dispose();
        }
    }

    private int uploadToTexture(Bitmap image, int wrapMode)
    {
        // 10496 = GL_CLAMP, 10497 = GL_REPEAT
        int access = 10496;
        // Any mode except 4 repeats and sets each scale to the shape size in pixels, at the
        // image's resolution, divided by the image's pixel size. Example: if the width converts to
        // 256 pixels and the image is 128 wide, scaleX is 2 and the texture tiles twice across.
        if (wrapMode != 4)
        {
            access = 10497;
            double width = this.width / 12700.0d;
            double height = this.height / 12700.0d;
            scaleX = (float)NodeUtils.convertToPixels(width, image.getHorizontalResolution()) / image.getWidth();
            scaleY = (float)NodeUtils.convertToPixels(height, image.getVerticalResolution()) / image.getHeight();
        }

        // 低 32 位为宽度，高 32 位为高度
        long size = computeTextureSize(image.getWidth(), image.getHeight());
        // An image already at the computed size is uploaded as it is. Otherwise a resized copy at
        // that size is uploaded and then disposed.
        if ((int)size == image.getWidth() && (int)(size >>> 32) == image.getHeight())
        {
            uploadImage(image);
        }
        else
        {
            Bitmap resized = new Bitmap(resizeImage(image.getImage(), (int) size, (int) (size >>> 32)));
            try
            {
                uploadImage(resized);
            }
            finally
            {
                resized.dispose();
            }
        }

        return access;
    }

    private static void uploadImage(Bitmap image)
    {
        PixelWriter pixels = image.getPixelWriter();
        // Level 0 with no border, fed RGBA bytes from the bitmap's pixel buffer; the texture bound
        // in prepareTexture receives them.
        GLLight.texImage2D(TextureTarget.TEXTURE_2_D, 0, InternalFormat.RGBA, image.getWidth(), image.getHeight(), 0,
                PixelFormat.RGBA, PixelType.UNSIGNED_BYTE, pixels.getBuffer());
    }

    /**
     * A copy of the image scaled to width by height pixels, with bilinear interpolation.
     */
    private static java.awt.image.BufferedImage resizeImage(java.awt.image.BufferedImage image, int width, int height)
    {
        java.awt.image.BufferedImage result = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = result.createGraphics();
        try
        {
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                    java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
        }
        finally
        {
            g.dispose();
        }
        return result;
    }

    private static long computeTextureSize(int count, int size)
    {
        // RenderUtil converts each side to a power of two, which is then halved until it fits the
        // driver maximum. For example, 8192 with a limit of 4096 becomes 4096.
        int maxTextureSize = GLLight.getInteger(GetParameter.MAX_TEXTURE_SIZE);
        int width = RenderUtil.toPowerOfTwo(count);
        int height = RenderUtil.toPowerOfTwo(size);

        while (width > maxTextureSize)
            width >>= 1;
        while (height > maxTextureSize)
            height >>= 1;

        return com.drarorel.tika.asp.words.internal.StreamUtil.packSize(width, height);
    }

    private float width;
    private float height;
    private int mode;
    /**
     * scaleX and scaleY stay 1 unless a repeating upload sets them.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private StreamSink shaderState;
    /**
     * 0 until prepareTexture stores the id returned by GLLight.genTexture.
     */
    private int textureId;
}
