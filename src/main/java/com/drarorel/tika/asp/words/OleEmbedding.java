package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.IoUtil;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.OpcDocument;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.ResourceLoader;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.BufferedWriter2;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

final class OleEmbedding {
    static CompoundFile createFromBytes(String fileName, byte[] oleData) throws Exception {
        String clsid = OleFileType.getClsidByFileName(fileName);
        return createOlePackageFromStream(new ByteBuffer2(oleData), clsid);
    }

    static CompoundFile createPackage(String fileName, WorksheetPart workbook, boolean asIcon) throws Exception {
        return createEmbedding(fileName, workbook.getStream(), "Package", asIcon);
    }

    static CompoundFile createEmbeddedOdf(String fileName, InputSource odfStream, boolean asIcon) throws Exception {
        odfStream.setPosition(0);
        return createEmbedding(fileName, odfStream, "EmbeddedOdf", asIcon);
    }

    private static CompoundFile createEmbedding(String fileName, InputSource innerStream, String streamName, boolean asIcon) throws Exception {
        String clsid = OleFileType.getClsidByFileName(fileName);
        CompoundFile storage = createOleStreamObject(innerStream, streamName, clsid);
        applyStreamOptions(storage, asIcon, false);
        addCompObjStream(storage, clsid, fileName, "");
        return storage;
    }

    static String readString(BinaryReader reader) throws Exception {
        int stringLength = reader.readInt32();
        return readStringOfLength(reader, stringLength);
    }

    static String readStringOfLength(BinaryReader reader, int stringLength) throws Exception {
        String str = "";
        if (stringLength > 0) {
            byte[] buffer = reader.readBytes(stringLength - 1);
            reader.readByte(); // skip the terminating null
            str = Encodings.getEncoding(1251).getString(buffer);
        }
        return str;
    }

    static void writeString(LittleEndianWriter writer, String str) throws Exception {
        if (str == null) str = "";
        writer.writeInt(str.length() + 1);
        writer.writeBytes(Encodings.getEncoding(1251).getBytes(str));
        writer.writeByte((byte) 0);
    }

    static void writeNullableString(LittleEndianWriter writer, String str) throws Exception {
        if (StringUtil2.isNotEmpty(str)) {
            writeString(writer, str);
        } else {
            writer.writeInt(0);
        }
    }

    static void stripHiddenVisibility(InputSource oleNative, InputSource destStream) throws Exception {
        if (oleNative == null) {
            return;
        }

        oleNative.setPosition(0);

        OpcDocument reader = new OpcDocument(oleNative);
        PartHandle oleNativeStream = reader.getRelatedPart(null, new OoxmlNamespaces(false).getMainDocumentType());
        if (oleNativeStream == null) {
            oleNativeStream = reader.getRelatedPart(null, new OoxmlNamespaces(true).getMainDocumentType());
        }

        InputSourceReader dataReader = new InputSourceReader(oleNativeStream.getStream());
        String originalText = dataReader.readToEnd();
        String changedText = originalText.replace("visibility=\"hidden\"", "");

        if (originalText.length() > changedText.length()) {
            oleNativeStream.setStream(new ByteBuffer2());

            BufferedWriter2 dataWriter = new BufferedWriter2(oleNativeStream.getStream(), dataReader.getCurrentEncoding());
            dataWriter.write(changedText);
            dataWriter.flush();

            reader.save(destStream);
        } else {
            oleNative.setPosition(0);
            IoUtil.copyStream(oleNative, destStream);
        }
    }

    static void patchOleNativeByte(InputSource oleNative) throws Exception {
        if (oleNative == null) {
            return;
        }

        oleNative.setPosition(0);

        BinaryReader reader = new BinaryReader(oleNative);
        while (oleNative.position() < oleNative.length()) {
            short tag = reader.readInt16();
            short length = reader.readInt16();

            if (tag == 0x3d) {
                reader.readInt16();
                reader.readInt16();
                reader.readInt16();
                reader.readInt16();
                int m = com.drarorel.tika.asp.words.internal.NodeUtils.setFlag(reader.readByte() & 0xff, 1, false);

                oleNative.setPosition(oleNative.position() - 1);
                oleNative.writeByte((byte) m);
                return;
            }

            oleNative.setPosition(oleNative.position() + length);
        }
    }

    static byte[] getIconBytes(String classId) throws Exception {
        if (classId == null || !getFileTypeIcons().containsKey(classId)) {
            return getFileTypeIcons().get("packager");
        } else {
            return getFileTypeIcons().get(classId);
        }
    }

    private static boolean isInitialized = false;
    private static HashMap<String, String> fileTypeDescriptions = createFileTypeMap();

    private static HashMap<String, String> createFileTypeMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("bmp", "Bitmap Image");
        map.put("doc", "MS Word 97-2003 Document");
        map.put("docm", "MS Word Macro- Enabled Document");
        map.put("docx", "Microsoft Word Document");
        map.put("dot", "MS Word 97-2003 Template");
        map.put("dotm", "MS Word Macro- Enabled Template");
        map.put("dotx", "Microsoft Word Template");
        map.put("html", "HTML Document");
        map.put("mpp", "MS Project Document");
        map.put("odp", "OpenDocument Presentation");
        map.put("ods", "OpenDocument Spreadsheet");
        map.put("odt", "OpenDocument Text");
        map.put("packager", "Packager"); //this is the default
        map.put("pdf", "Adobe Acrobat Document");
        map.put("pot", "MS PowerPoint 97-2003 Template");
        map.put("potm", "MS PowerPoint Mcr-Enbld Template");
        map.put("potx", "MS PowerPoint Template");
        map.put("pps", "MS PowerPoint 97-2003 Show");
        map.put("ppsm", "MS PowerPoint Mcr-Enbld Show");
        map.put("ppsx", "MS PowerPoint Show");
        map.put("ppt", "MS PowerPoint 97-2003 Presentation");
        map.put("pptm", "MS PowerPoint Mcr-Enbld Presentation");
        map.put("pptx", "MS PowerPoint Presentation");
        map.put("sldx", "Microsoft PowerPoint Slide");
        map.put("vsd", "Microsoft Visio Document");
        map.put("xls", "MS Excel 97-2003 Worksheet");
        map.put("xlsb", "MS Excel Binary Worksheet");
        map.put("xlsm", "MS Excel Macro- Enabled Worksheet");
        map.put("xlsx", "Microsoft Excel Worksheet");
        map.put("xlt", "MS Excel 97-2003 Template");
        map.put("xltm", "MS Excel Macro- Enabled Template");
        map.put("xltx", "Microsoft Excel Template");
        return map;
    }

    /**
     * The descriptions of the file types, keyed by their short names ("docx", "xls", ...).
     */
    static HashMap<String, String> getShortNameMap() {
        return fileTypeDescriptions;
    }

    static String getFileTypeDescription(String classId) {
        if (classId != null && fileTypeDescriptions.containsKey(classId)) {
            return fileTypeDescriptions.get(classId);
        } else {
            return fileTypeDescriptions.get("packager");
        }
    }

    static OleObjectExtractor createFromStorage(InputSource oleStorage, String progId, boolean asIcon) throws Exception {
        return createOleObjectFromType(oleStorage, progId, null, asIcon);
    }

    /**
     * Creates an OLE object either as a package or link, or from the file content.
     */
    static OleObjectExtractor createOleObject(String fileName, boolean isLinked, boolean asIcon, OleFileType typeInfo) throws Exception {
        return isLinked ? createOleObjectByClass(fileName, asIcon, typeInfo) : createOleObjectFromFile(fileName, asIcon, typeInfo);
    }

    /**
     * Creates an OLE package or a linked OLE object for the given name.
     */
    private static OleObjectExtractor createOleObjectByClass(String classId, boolean asIcon, OleFileType typeInfo) throws Exception {
        if (typeInfo == null)
            typeInfo = OleFileType.fromExtension(PathUtil.getExtension(classId));

        if (MessageFormatter.areEqual(typeInfo.clsid.toLowerCase(), "0003000c-0000-0000-c000-000000000046".toLowerCase())) {
            CompoundFile oleStorage = createPackageWithFile(null, classId);
            finishOleObject(oleStorage, typeInfo.clsid, typeInfo.progId, typeInfo.description, asIcon);
            return new OleObjectExtractor(oleStorage);
        } else {
            return createOleEmbeddedObject(classId, asIcon, typeInfo);
        }
    }

    private static OleObjectExtractor createOleEmbeddedObject(String className, boolean isIcon, OleFileType typeInfo) throws Exception {
        ClassId oleClsId = new ClassId("00000300-0000-0000-c000-000000000046");
        CompoundFile oleStorage = new CompoundFile(oleClsId);
        applyStreamOptions(oleStorage, isIcon, true);

        LinkInfoRecord oleLinkPackage = new LinkInfoRecord("", className);
        oleLinkPackage.writeToStorage(oleStorage);

        // 2 marks a linked object
        OleObjectStream info = new OleObjectStream(2);
        info.setFilePath(className);
        info.setClassId(new ClassId(typeInfo.clsid));
        info.setModifiedTime(DateValue.now());
        info.setCreatedTime(DateValue.now());
        info.setAccessedTime(DateValue.now());
        info.writeToStorage(oleStorage);

        return new OleObjectExtractor(oleStorage);
    }

    /**
     * Creates an OLE object from the contents of a file.
     */
    private static OleObjectExtractor createOleObjectFromFile(String fileName, boolean asIcon, OleFileType typeInfo)
            throws Exception {
        if (typeInfo == null)
            typeInfo = OleFileType.fromExtension(PathUtil.getExtension(fileName));

        InputSource reader = IoUtil.openFile(fileName, 3);
        try {
            return createOleObjectFromType(reader, typeInfo.progId, fileName, asIcon);
        } finally {
            if (reader != null) reader.close();
        }
    }

    /**
     * Create OLEObject instance from a storage of a known type.
     */
    private static OleObjectExtractor createOleObjectFromType(InputSource oleStorage, String progId, String fileName, boolean asIcon)
            throws Exception {
        CompoundFile oleDirectStorage;
        OleFileType typeInfo = OleFileType.fromProgId(progId);
        switch (typeInfo.category) {
            case 0:
                oleDirectStorage = createPackageWithFile(oleStorage, fileName);
                break;
            case 1:
                oleDirectStorage = createOlePackageFromStream(oleStorage, typeInfo.clsid);
                break;
            case 2:
                oleDirectStorage = createOleNative(oleStorage);
                break;
            case 3:
                oleDirectStorage = createOleStreamObject(oleStorage, "CONTENTS", typeInfo.clsid);
                break;
            case 4:
                oleDirectStorage = createOleStreamObject(oleStorage, "Package", typeInfo.clsid);
                break;
            case 5:
                oleDirectStorage = createOleStreamObject(oleStorage, "EmbeddedOdf", typeInfo.clsid);
                break;
            case 6:
                oleDirectStorage = createOleStreamObject(oleStorage, "Equation Native", typeInfo.clsid);
                break;
            default:
                throw new IllegalStateException("Unexpected OleEmbeddingType.");
        }

        finishOleObject(oleDirectStorage, typeInfo.clsid, progId, typeInfo.description, asIcon);
        return new OleObjectExtractor(oleDirectStorage);
    }

    private static void finishOleObject(CompoundFile oleDirectStorage, String classId, String progId, String successStr,
                                        boolean asIcon) throws Exception {
        // set classid if unknown
        if (oleDirectStorage.getClassId().equals(ClassId.EMPTY)) oleDirectStorage.setClassId(new ClassId(classId));

        applyStreamOptions(oleDirectStorage, asIcon, false);

        if (!oleDirectStorage.contains("\u0001CompObj"))
            addCompObjStream(oleDirectStorage, classId, progId, successStr);
    }

    /**
     * Returns the source path stored in an existing OlePackage, "" without a reader.
     */
    static String readSourcePath(BinaryReader oleReader) throws Exception {
        if (oleReader != null) {
            OlePackage olePackage = new OlePackage();
            oleReader.readInt32();
            olePackage.readFrom(oleReader);
            return olePackage.packagePath;
        }

        return "";
    }

    /**
     * Returns the display name from an existing OlePackage as a Java string.
     */
    static String getOlePackageDisplayName(BinaryReader oleReader) throws Exception {
        if (oleReader != null) {
            OlePackage olePackage = new OlePackage();
            oleReader.readInt32();
            olePackage.readFrom(oleReader);
            return olePackage.getDisplayName();
        }

        return "";
    }

    /**
     * Makes a storage holding all bytes of the stream as native data.
     */
    private static CompoundFile createOlePackageFromStream(InputSource oleReader, String classId) throws Exception {
        ClassId oleClsId = new ClassId(classId);
        CompoundFile oleDirectStorage = new CompoundFile(oleClsId);

        new OleObjectStream(1).writeToStorage(oleDirectStorage);

        Ole10NativeEntry native2 = new Ole10NativeEntry();
        byte[] bytes = new byte[(int) oleReader.length()];
        oleReader.read(bytes, 0, bytes.length);
        native2.setNativeData(bytes);
        native2.writeToStorage(oleDirectStorage);

        return oleDirectStorage;
    }

    /**
     * Makes a storage for objects with streams in the object.
     */
    private static CompoundFile createOleStreamObject(InputSource oleReader, String streamName, String classId) throws Exception {
        ClassId oleClsId = new ClassId(classId);
        CompoundFile oleDirectStorage = new CompoundFile(oleClsId);

        new OleObjectStream(1).writeToStorage(oleDirectStorage);

        ByteBuffer2 writer = new ByteBuffer2();
        IoUtil.copyStream(oleReader, writer);
        oleDirectStorage.addStream(streamName, writer);
        return oleDirectStorage;
    }

    /**
     * Makes the storage of an object that is itself a compound file (binary documents):
     * the root storage of the file.
     */
    private static CompoundFile createOleNative(InputSource oleReader) throws Exception {
        PackageKeyStream reader = new PackageKeyStream(oleReader);
        return reader.getRoot();
    }

    /**
     * Makes a storage for OLE Package; supports only the most
     * basic usage.
     */
    private static CompoundFile createPackageWithFile(InputSource oleReader, String fileName) throws Exception {
        ClassId classId = new ClassId(OleFileType.getDefault().clsid);
        CompoundFile oleDirectStorage = new CompoundFile(classId);

        String displayName = StringUtil2.isNotEmpty(fileName) ? fileName : "Unknown";

        OlePackage olePackage = new OlePackage();
        olePackage.setDisplayName(PathUtil.getFileName(displayName));
        olePackage.setFileName(displayName);
        olePackage.packagePath = displayName;
        if (oleReader != null) {
            olePackage.embeddedData = IoUtil.readAllBytes(oleReader);
        }

        ByteBuffer2 dataStream = new ByteBuffer2();
        LittleEndianWriter dataWriter = new LittleEndianWriter(dataStream);
        olePackage.writeTo(dataWriter);

        Ole10NativeEntry native2 = new Ole10NativeEntry();
        native2.setNativeData(dataStream.toByteArray());
        native2.writeToStorage(oleDirectStorage);

        return oleDirectStorage;
    }

    private static void applyStreamOptions(CompoundFile storage, boolean asIcon, boolean link) throws Exception {
        ObjectInfoProperty streamOptions = ObjectInfoProperty.create(asIcon, link);
        streamOptions.writeToStorage(storage);
    }

    private static void addCompObjStream(CompoundFile oleStorage, String classId, String progId, String typeName)
            throws Exception {
        CompObjEntry compObj = new CompObjEntry();
        compObj.setProgId(progId);
        compObj.setClsid(new ClassId(classId));
        compObj.setUserType(typeName);
        compObj.writeToStorage(oleStorage);
    }

    /**
     * Returns the OLE icons, loaded from the resources on first use.
     * The keys are "packager", "normal", "RadioChecked" and "RadioUnchecked".
     */
    static OrderedMap<byte[]> getOleIcons() throws Exception {
        if (!oleIconsLoaded) {
            synchronized (oleIconLock) {
                if (!oleIconsLoaded) {
                    oleIconCache = new OrderedMap<byte[]>();
                    loadOleIcon("packager", "Aspose.Words.Resources.OleIcons.packager.emf");
                    loadOleIcon("normal", "Aspose.Words.Resources.OleIcons.normal.png");
                    loadOleIcon("RadioChecked", "Aspose.Words.Resources.OleIcons.RadioChecked.wmf");
                    loadOleIcon("RadioUnchecked", "Aspose.Words.Resources.OleIcons.RadioUnchecked.wmf");
                    oleIconsLoaded = true;
                }
            }
        }
        return oleIconCache;
    }

    private static DateValue fileDate = new DateValue(2013, 5, 3, 12, 23, 0);
    private static OrderedMap<byte[]> oleIconCache;
    private static Object oleIconLock = new Object();
    private static volatile boolean oleIconsLoaded = false;

    /**
     * Returns the file type icons, keyed by file extension, loaded from the
     * resources on first use.
     */
    static OrderedMap<byte[]> getFileTypeIcons() throws Exception {
        if (!fileTypeIconsLoaded) {
            synchronized (fileTypeIconLock) {
                if (!fileTypeIconsLoaded) {
                    fileTypeIconCache = new OrderedMap<byte[]>();

                    Iterator<String> extEnumerator = fileTypeDescriptions.keySet().iterator();
                    while (extEnumerator.hasNext()) {
                        String ext = extEnumerator.next();

                        String path = MessageFormatter.format("Aspose.Words.Resources.OleIcons.{0}.ico", ext);
                        loadFileTypeIcon(ext, path);
                    }
                    fileTypeIconsLoaded = true;
                }
            }
        }

        return fileTypeIconCache;
    }

    private static OrderedMap<byte[]> fileTypeIconCache;
    private static Object fileTypeIconLock = new Object();
    private static volatile boolean fileTypeIconsLoaded = false;

    private static void loadOleIcon(String key, String resourceName) throws Exception {
        oleIconCache.set(key, IoUtil.readAllBytes(ResourceLoader.openResourceStream(resourceName, Document.class)));
    }

    private static void loadFileTypeIcon(String key, String resourceName) throws Exception {
        fileTypeIconCache.set(key, IoUtil.readAllBytes(ResourceLoader.openResourceStream(resourceName, Document.class)));
    }
}
