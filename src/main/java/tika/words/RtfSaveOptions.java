package tika.words;

/**
 * Specifies options that control how a document is saved to the RTF format.
 */
public class RtfSaveOptions extends SaveOptions {
    /**
     * Gets value defining one of the document formats that you can export
     * (save as).
     */
    @Override
    public int getSaveFormat() {
        // Always the RTF format code. It matches case 30 in SaveOptions.createSaveOptions.
        return 30;
    }

    /**
     * Sets value defining one of the document formats that you can export
     * (save as).
     */
    @Override
    public void setSaveFormat(int value) {
        // The only accepted value is the one getSaveFormat returns. Setting it again has no
        // effect, and any other value throws.
        if (value != 30)
            throw new IllegalArgumentException(
                    "An invalid SaveFormat for this options type was chosen.");
    }

    /**
     * Gets a value that determines whether the exported document should be
     * reduced in size. The default value is false.
     */
    public boolean getExportCompactSize() {
        return m_ExportCompactSize;
    }

    /**
     * Sets a value that determines whether the exported document should be
     * reduced in size. The default value is false.
     */
    public void setExportCompactSize(boolean value) {
        m_ExportCompactSize = value;
    }

    /**
     * Gets a value determining whether images in an exported document should be
     * compatible with old RTF readers. The default value is true.
     */
    public boolean getExportImagesForOldReaders() {
        return m_ExportImagesForOldReaders;
    }

    /**
     * Sets a value determining whether images in an exported document should be
     * compatible with old RTF readers. The default value is true.
     */
    public void setExportImagesForOldReaders(boolean value) {
        m_ExportImagesForOldReaders = value;
    }

    /**
     * Gets a value determining whether images are saved as WMF. The default
     * value is false.
     */
    public boolean getSaveImagesAsWmf() {
        return m_SaveImagesAsWmf;
    }

    /**
     * Sets a value determining whether images are saved as WMF.
     */
    public void setSaveImagesAsWmf(boolean value) {
        m_SaveImagesAsWmf = value;
    }

    final boolean isExportHeaderFooter() {
        return m_ExportHeaderFooter;
    }

    final boolean isExportShapes() {
        return m_ExportShapes;
    }

    private boolean m_ExportCompactSize;
    /**
     * Defaults to true. The compact-size flag and the WMF flag default to false.
     */
    private boolean m_ExportImagesForOldReaders = true;

    /**
     * No setter in this class, so header/footer export and shape export keep their initial true
     * value.
     */
    private boolean m_ExportHeaderFooter = true;
    private boolean m_SaveImagesAsWmf;

    private boolean m_ExportShapes = true;
}
