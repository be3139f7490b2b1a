/*
 * Groups the image-writing settings in the nested Settings class; the outer class cannot be
 * instantiated and serves only as its namespace.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Parameters of an image writer (BufferedImageWriterBase).
 */
public final class WriteParams {
    private WriteParams() {
    }

    /**
     * The settings an image is written with: the resolution in dots per inch, and the format's
     * compression code, image type (height of a strip for TIFF) and filter or quality byte, as
     * ImageWriter.writeImage takes them.
     */
    public static final class Settings {
        /**
         * Both resolutions default to 96 dots per inch, and the three format codes default to 0.
         */
        private double xResolution = 96;
        private double yResolution = 96;
        /**
         * The format codes are boxed, so a setter can store null and the matching getter then
         * returns null; callers that unbox these values must allow for that.
         */
        private Integer compression = 0;
        private Integer height = 0;
        private Byte filterType = 0;

        public double getXResolution() {
            return xResolution;
        }

        public void setXResolution(double value) {
            xResolution = value;
        }

        public double getYResolution() {
            return yResolution;
        }

        public void setYResolution(double value) {
            yResolution = value;
        }

        public Integer getCompression() {
            return compression;
        }

        public void setCompression(Integer value) {
            compression = value;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(Integer value) {
            height = value;
        }

        public Byte getFilterType() {
            return filterType;
        }

        public void setFilterType(Byte value) {
            filterType = value;
        }
    }
}
