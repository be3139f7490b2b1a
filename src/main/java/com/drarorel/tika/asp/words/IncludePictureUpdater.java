/*
 * Builds the result of a picture-including field. It loads the image named in the field's options
 * into a new inline shape and sizes the shape from the image's own dimensions, shrunk to fit the
 * paragraph frame, the table cell and the page text area. It returns a command that writes the
 * shape as the field result, or a text command carrying an error message. buildPicture is the only
 * entry point, and the field must also be IncludeTextFieldData.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class IncludePictureUpdater
{
    private ImageSize fitToLayout(ImageSize size)
    {
        // Frame limits apply first, then cell width, then page text area. Each step keeps the
        // aspect ratio and never enlarges the image, so bounds met by earlier steps still hold
        // after later ones.
        return fitToPageSize(fitToCellWidth(fitToIndents(size)));
    }

    private ImageSize fitToIndents(ImageSize size)
    {
        final Paragraph p = field.getStart().getParentParagraph();
        ParagraphAttrCollection fprops = p.getParagraphProperties();
        if (!fprops.hasIndentAttr()) return size;

        // With key 1310 present the frame width is enforced; without it, only an exact frame
        // height limits the image.
        if (fprops.containsKey(1310))
            return applyFrameFit(p.getParagraphFormat(), size);
        return applyFrameLimit(p.getParagraphFormat(), size);
    }

    private static ImageSize applyFrameFit(ParagraphFormat pf, ImageSize size)
    {
        switch (pf.getFrameHeightRule())
        {
            case HeightRule.AT_LEAST:
            case HeightRule.AUTO: return fitFrameWidth(pf, size);
            case HeightRule.EXACTLY: return fitFrameBoth(pf, size);
            default: throw new IllegalArgumentException();
        }
    }

    private static ImageSize applyFrameLimit(ParagraphFormat pf, ImageSize size)
    {
        switch (pf.getFrameHeightRule())
        {
            case HeightRule.AT_LEAST:
            // Auto and at-least frames put no height limit on the image here.
            case HeightRule.AUTO: return size;
            case HeightRule.EXACTLY: return fitFrameHeight(pf, size);
            default: throw new IllegalArgumentException();
        }
    }

    private static ImageSize fitFrameBoth(ParagraphFormat pf, ImageSize size)
    {
        return fitBoth(size, pf.getFrameWidth(), pf.getFrameHeight());
    }

    private static ImageSize fitFrameWidth(ParagraphFormat pf, ImageSize size)
    {
        return fitWidth(size, pf.getFrameWidth());
    }

    private static ImageSize fitFrameHeight(ParagraphFormat pf, ImageSize size)
    {
        return fitHeight(size, pf.getFrameHeight());
    }

    private ImageSize fitToCellWidth(ImageSize size)
    {
        final Cell cell = field.getStart().getParentParagraph().getParentCell();
        if (cell == null) return size;
        Table t = cell.getParentRow().getParentTable();
        // When the table auto-fits, the image is not scaled down to the cell.
        if (t.getAllowAutoFit()) return size;
        CellFormat cfr = cell.getCellFormat();
        // Usable width excludes both paddings, e.g. width 200 with paddings 5 and 5 leaves 190.
        double newWidth = cfr.getWidth() - cfr.getLeftPadding() - cfr.getRightPadding();
        return fitWidth(size, newWidth);
    }

    private ImageSize fitToPageSize(ImageSize size)
    {
        Section section = (Section)field.getStart().getAncestor(NodeType.SECTION);
        return fitBoth(size, section.getPageSetup().getTextWidth(), section.getPageSetup().getTextHeight());
    }

    private static ImageSize fitHeight(ImageSize size, double height)
    {
        // The test is strict, so an image exactly as tall as the limit is scaled by a factor of 1
        // and keeps its size.
        if (size.getHeight() < height) return size;
        return size.scale(height / size.getHeight());
    }

    private static ImageSize fitWidth(ImageSize size, double width)
    {
        if (size.getWidth() < width) return size;
        return size.scale(width / size.getWidth());
    }

    private static ImageSize fitBoth(ImageSize size, double width, double height)
    {
        if (size.getWidth() < width && size.getHeight() < height) return size;
        // The smaller ratio makes both dimensions fit. For example, 400x200 into a 300x300 area
        // gives min(0.75, 1.5) = 0.75, so the result is 300x150.
        return size.scale(Math.min(width / size.getWidth(), height / size.getHeight()));
    }

    private IncludePictureUpdater(Field field, IncludeTextFieldData options)
    {
        this.field = field;
        this.options = options;
    }

    private FieldCommand buildShape() throws Exception
    {
        if (!StringUtil2.isNotEmpty(options.getSourceFullName()))
            return new TextWriteCommand(field, "Error! Filename not specified.");
        // The 216x216 default remains only when a linked picture's bytes could not be loaded.
        final Shape shape = new Shape(field.getStart().getDocument(), 75);
        shape.setWidthPoints(216);
        shape.setHeightPoints(216);
        shape.setWrapType(WrapType.INLINE);
        shape.getImageData().setSourceFullName(options.getSourceFullName());
        byte[] imageBytes = shape.getImageData().loadImageFromSource();
        if (imageBytes != null)
        {
            ImageSize size = readImageSize(imageBytes);
            shape.setWidthPoints(size.getWidth());
            shape.setHeightPoints(size.getHeight());
            // Only unlinked pictures embed the bytes; a linked shape keeps just its source name.
            if (!options.isLinked())
                shape.getImageData().setImageBytes(imageBytes);
        }
        else if (!options.isLinked())
        {
            // An unlinked picture with no loadable bytes has nothing to show, so error text is
            // written instead.
            return new TextWriteCommand(field, "Error! Filename not specified.");
        }
        // The shape alone forms the range used as the field result.
        return new TextFieldCommand(field, new RangeSource(new CursorRange(shape, shape)));
    }

    private ImageSize readImageSize(byte[] imageBytes) throws Exception
    {
        ImageInfo info = ImageUtils.readImageInfo(imageBytes);
        double width = info.getWidthPoints();
        double height = info.getHeightPoints();
        return fitToLayout(new ImageSize(width, height));
    }

    static FieldCommand buildPicture(Field field) throws Exception
    {
        // The field object itself is cast to its options, so a field that is not
        // IncludeTextFieldData throws ClassCastException here.
        IncludePictureUpdater updater = new IncludePictureUpdater(field, (IncludeTextFieldData)field);
        return updater.buildShape();
    }

    private Field field;

    private IncludeTextFieldData options;

    /**
     * Immutable width/height pair; scale multiplies both by one factor and returns a new instance.
     */
    static final class ImageSize
    {
        public ImageSize(double width, double height)
        {
            this.width = width;
            this.height = height;
        }

        public final double getWidth()
        {
            return width;
        }

        public final double getHeight()
        {
            return height;
        }

        public final ImageSize scale(double factor)
        {
            return new ImageSize(width * factor, height * factor);
        }

        private double width;

        private double height;
    }
}
