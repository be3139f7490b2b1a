/*
 * Caches font faces and loaded images for one render context and names image resources. Fonts are
 * keyed by the TrueType cache key. On a miss the face is looked up by full name, then by the
 * configured fallback name, then as Arial, and a substitution is logged only when the exact name
 * was not found. Images are keyed by their bytes and format, and each new image is also recorded
 * under its own name. That second record is what the resource count, and so nextResourceName,
 * depends on.
 */
package tika.words.internal;

public final class ResourceCache
{
    ResourceCache(RenderContext context)
    {
        this.context = context;
    }

    final FontFace resolveFont(SizedFont so)
    {
        FontFace face;

        String key = so.getTrueTypeFont().getCacheKey();
        if ((face = CollectionUtil.tryGetValue(fontCache, key)) == null)
        {
            face = findSubstituteFont(so);
            // Exact matches and substitutes are both cached, so the lookup and any substitution
            // log happen once per key.
            fontCache.set(key, face);
        }
        return face;
    }

    final ImageResource loadImage(ImageSource source) throws Exception
    {
        ImageResource image;

        if ((image = imageBytesCache.get(
            source.getImageBytes(), source.getImageFormat()
        )) == null)
        {
            image = new ImageResource(context, source);

            ImageCache<ImageResource> ic = imageBytesCache;
            byte[] imageData = source.getImageBytes();
            int hint = source.getImageFormat();
            // Each new image is stored under bytes and format first, then by name; the count of
            // imageCache drives the numbering of later names.
            ic.put(imageData, hint, image);

            imageCache.set(image.getName(), image);
        }
        return image;
    }

    final String nextResourceName(int type)
    {
        return MessageFormatter.format("{0}{1}",
            getPrefix(2),
            countResources(2) + 1);
    }

    private FontFace findSubstituteFont(SizedFont so)
    {
        FontFace face;

        String name = so.getTrueTypeFont().getFullFontName();
        if ((face = context.getFontRegistry().findFont(name)) != null)
            return face;
        if ((face = context.getFontRegistry().findFont(
            context.getSettings().getFallbackFontName())) == null)
        {
            face = context.getFontRegistry().findFont("Arial");
        }
        // Failing all three lookups is fatal. The level 3 log below runs only on substitution,
        // since an exact match returns earlier.
        if (face == null) throw new IllegalStateException("Arial font is not found");
        context.log(3,
            MessageFormatter.format("Font {0} is substituted with {1}",
            so.getFamilyName(), face.getFaceName()));
        return face;
    }

    private int countResources(int type)
    {
        int count;

        switch (type)
        {
            case 1:
                count = fontCache.getCount();
                break;
            case 2:
                count = imageCache.getCount();
                break;
            default:
                // Only 1 (fonts) and 2 (images) are accepted.
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: type");
        }
        return count;
    }

    private static String getPrefix(int kind)
    {
        return resourceTypes[kind].prefix;
    }

    private RenderContext context;
    private AttrMap<FontFace> fontCache =
        new AttrMap<FontFace>();
    private AttrMap<ImageResource> imageCache =
        new AttrMap<ImageResource>();
    private ImageCache<ImageResource> imageBytesCache =
        new ImageCache<ImageResource>();

    // Index 1 is the font kind, index 2 the image kind.
    private static ResourceType[] resourceTypes =
        new ResourceType[3];
    static
    {
        resourceTypes[1] =
            new ResourceType("Font", "F");
        resourceTypes[2] =
            new ResourceType("Image", "I");
    }
}
