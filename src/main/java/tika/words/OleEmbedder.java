package tika.words;

import java.util.HashMap;
import java.util.Iterator;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.DateTimeValue;
import tika.words.internal.EncodingWriter;
import tika.words.internal.ExtensionList;
import tika.words.internal.FileStream;
import tika.words.internal.FontSources;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.Package;
import tika.words.internal.PackagePart;
import tika.words.internal.PathUtils;
import tika.words.internal.SeekableStream;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class OleEmbedder {
    private static boolean initialized = false;
    private static HashMap<String, String> extensionTypes = createExtensionMap();

    private static HashMap<String, String> createExtensionMap() {
        HashMap map;
        (map = new HashMap<String, String>()).put("bmp", "Bitmap Image");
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
        map.put("packager", "Packager");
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

    private static DateTimeValue defaultDate = new DateTimeValue(2013, 5, 3, 12, 23, 0);
    private static ExtensionList<byte[]> iconCache;
    private static Object iconLock = new Object();
    private static ExtensionList<byte[]> iconIcoCache;
    private static Object iconIcoLock = new Object();

    static ContentSource fromBytes(String progId, byte[] data) throws Exception {
        String clsid = OfficeFormat.getClsidByProgId(progId);
        ContentSource source;
        source = readPackage(new ByteBuffer2(data), clsid);
        return source;
    }

    static ContentSource createPackage(String filePath, SheetFormulaValue operator, boolean storeTypeInSummaryInfo) throws Exception {
        return createEmbedded(filePath, operator.getPart(), "Package", storeTypeInSummaryInfo);
    }

    static ContentSource createEmbeddedOdf(String odfPath, SeekableStream sourceStream, boolean storeContentInStorage) throws Exception {
        sourceStream.seek(0L);
        return createEmbedded(odfPath, sourceStream, "EmbeddedOdf", true);
    }

    private static ContentSource createEmbedded(String operator, SeekableStream streamName, String embeddedType, boolean progId) throws Exception {
        String clsid = OfficeFormat.getClsidByProgId(operator);
        ContentSource source = readStorage(streamName, embeddedType, clsid);
        addFlags(source, progId, false);
        addProgId(source, clsid, operator, "");
        return source;
    }

    static String readString(StreamReader sourceStream) throws Exception {
        int length = sourceStream.readInt();
        return readSizedString(sourceStream, length);
    }

    static String readSizedString(StreamReader stream, int length) throws Exception {
        String str = "";
        if (length > 0) {
            byte[] data = readBytesInChunks(stream, length - 1);
            stream.readByte();
            TextEncoding encoding = TextEncoding.forCodePage(1251);
            str = encoding.decode(data);
        }
        return str;
    }

    private static byte[] readBytesInChunks(StreamReader stream, int count) throws Exception {
        final int chunkSize = 4096;
        if (count <= chunkSize) {
            return stream.readBytes(count);
        }
        ByteBuffer2 buffer = new ByteBuffer2();
        StreamWriter writer = new StreamWriter(buffer);
        int remaining = count;
        while (remaining > 0) {
            int request = Math.min(remaining, chunkSize);
            byte[] chunk = stream.readBytes(request);
            writer.write(chunk);
            remaining -= chunk.length;
            if (chunk.length < request) {
                break;
            }
        }
        return buffer.toByteArray();
    }

    static void writeString(StreamWriter stream, String value) throws Exception {
        String content = value == null ? "" : value;
        stream.writeInt(content.length() + 1);
        TextEncoding encoding = TextEncoding.forCodePage(1251);
        stream.write(encoding.encode(content));
        stream.writeByte((byte) 0);
    }

    static void writeOptionalString(StreamWriter sourceStream, String content) throws Exception {
        if (StringUtil.hasText(content)) {
            writeString(sourceStream, content);
        } else
            sourceStream.writeInt(0);
    }

    static void copyWithoutHidden(SeekableStream output, SeekableStream targetStream) throws Exception {
        if (output == null)
            return;
        output.seek(0L);
        Package pkg;
        PackagePart part;
        if ((part = (pkg = new Package(output)).getPart(null, DocumentOptions.of(0, false))) == null) {
            part = pkg.getPart(null, DocumentOptions.of(0, true));
        }
        HtmlContentWriter html;
        String content;
        String cleaned = (content = (html = new HtmlContentWriter(part.getStream())).getContent()).replace("visibility=\"hidden\"", "");
        if (content.length() > cleaned.length()) {
            part.setContent(new ByteBuffer2());
            EncodingWriter writer;
            (writer = new EncodingWriter(part.getStream(), html.getEncoding())).write(cleaned);
            writer.flush();
            pkg.save(targetStream);
        } else {
            output.seek(0L);
            CollectionUtil.copy(output, targetStream);
        }
    }

    static void patchRecord(SeekableStream streamName) throws Exception {
        if (streamName == null)
            return;
        streamName.seek(0L);
        StreamReader reader = new StreamReader(streamName);
        while (streamName.position() < streamName.size()) {
            int recordType = reader.readShort();
            int recordSize = reader.readShort();
            // In record 61, the byte after four shorts is replaced in place.
            if (recordType == 61) {
                reader.readShort();
                reader.readShort();
                reader.readShort();
                reader.readShort();
                int viewAspect;
                int value = CollectionUtil.limitValue(viewAspect = reader.readByte() & 255, 1, false);
                streamName.seek(streamName.position() - 1L);
                streamName.writeByte((byte) value);
                break;
            }
            streamName.seek(streamName.position() + recordSize);
        }
    }

    static byte[] getIconBytes(String extension) throws Exception {
        if ((extension != null) && getIconCache().containsKey(extension)) {
            return getIconCache().get(extension);
        }
        return getIconCache().get("packager");
    }

    static String getTypeDescription(String extension) {
        if ((extension != null) && extensionTypes.containsKey(extension)) {
            return extensionTypes.get(extension);
        }
        return extensionTypes.get("packager");
    }

    static OleEmbeddedEntry createFromStream(SeekableStream streamName, String stream, boolean targetStream) throws Exception {
        return createByType(streamName, stream, null, targetStream);
    }

    static OleEmbeddedEntry createEmbedding(String iconFileName, boolean iconFile, boolean embedding, OfficeFormat iconStream) throws Exception {
        if (iconFile) {
            return createPackageEmbedding(iconFileName, embedding, iconStream);
        } else {
            return createFromFile(iconFileName, embedding, iconStream);
        }
    }

    private static OleEmbeddedEntry createPackageEmbedding(String storagePath, boolean progId, OfficeFormat extension) throws Exception {
        if (extension == null) {
            String ext;
            extension = OfficeFormat.findByExtension(ext = PathUtils.getExtension(storagePath));
        }
        if (MessageFormatter.areEqual(extension.clsid.toLowerCase(), "0003000c-0000-0000-c000-000000000046".toLowerCase())) {
            ContentSource source;
            initializeObject(source = createPackageEntry(null, storagePath), extension.clsid, extension.progId, extension.description, progId);
            return new OleEmbeddedEntry(source);
        } else
            return createOlePackage(storagePath, progId, extension);
    }

    private static OleEmbeddedEntry createOlePackage(String stream, boolean sourceStream, OfficeFormat output) throws Exception {
        BinaryAttrValue clsid = new BinaryAttrValue("00000300-0000-0000-c000-000000000046");
        ContentSource object;
        addFlags(object = new ContentSource(clsid), sourceStream, true);
        LinkInfoRecord link;
        (link = new LinkInfoRecord("", stream)).writeTo(object);
        OleObjectRecord record;
        (record = new OleObjectRecord(2)).setSourcePath(stream);
        record.setContents(new BinaryAttrValue(output.clsid));
        record.setAccessedTime(DateTimeValue.now());
        record.setCreatedTime(DateTimeValue.now());
        record.setModifiedTime(DateTimeValue.now());
        record.writeTo(object);
        return new OleEmbeddedEntry(object);
    }

    private static OleEmbeddedEntry createFromFile(String storageStream, boolean sourceStream, OfficeFormat targetStream) throws Exception {
        if (targetStream == null) {
            String extension;
            targetStream = OfficeFormat.findByExtension(extension = PathUtils.getExtension(storageStream));
        }
        FileStream file = CollectionUtil.openFile(storageStream, 3);
        try {
            return createByType(file, targetStream.progId, storageStream, sourceStream);
        } finally {
            if (file != null) {
                file.close();
            }
        }
    }

    private static OleEmbeddedEntry createByType(SeekableStream storageStream, String clsId, String sourceFormationValue, boolean entry) throws Exception {
        OfficeFormat metadata;
        ContentSource object;
        switch ((metadata = OfficeFormat.findByProgId(clsId)).kind) {
            case 0:
                object = createPackageEntry(storageStream, sourceFormationValue);
                break;
            case 1:
                object = readPackage(storageStream, metadata.clsid);
                break;
            case 2:
                object = readPackager(storageStream);
                break;
            case 3:
                object = readStorage(storageStream, "CONTENTS", metadata.clsid);
                break;
            case 4:
                object = readStorage(storageStream, "Package", metadata.clsid);
                break;
            case 5:
                object = readStorage(storageStream, "EmbeddedOdf", metadata.clsid);
                break;
            case 6:
                object = readStorage(storageStream, "Equation Native", metadata.clsid);
                break;
            default:
                throw new IllegalStateException("Unexpected OleEmbeddingType.");
        }
        initializeObject(object, metadata.clsid, clsId, metadata.description, entry);
        return new OleEmbeddedEntry(object);
    }

    private static void initializeObject(ContentSource contentSource, String clsid, String flag, String progId, boolean description) throws Exception {
        if (contentSource.getClsid().equals(BinaryAttrValue.emptyClsid)) {
            contentSource.setClsid(new BinaryAttrValue(clsid));
        }
        addFlags(contentSource, description, false);
        if (!contentSource.hasStream("\u0001CompObj")) {
            addProgId(contentSource, clsid, flag, progId);
        }
    }

    static String readDisplayName(StreamReader reader) throws Exception {
        if (reader != null) {
            OlePackage opckg = new OlePackage();
            reader.readInt();
            opckg.read(reader);
            return opckg.getDisplayName();
        }
        return "";
    }

    private static ContentSource readPackage(SeekableStream stream, String clsid) throws Exception {
        ContentSource contentSource = new ContentSource(new BinaryAttrValue(clsid));
        OleObjectRecord record;
        (record = new OleObjectRecord(1)).writeTo(contentSource);
        Ole10NativeEntry native10 = new Ole10NativeEntry();
        int length;
        byte[] data = new byte[length = (int) stream.size()];
        stream.read(data, 0, length);
        native10.setNativeData(data);
        native10.writeTo(contentSource);
        return contentSource;
    }

    private static ContentSource readStorage(SeekableStream reader, String streamName, String clsid) throws Exception {
        ContentSource contentSource = new ContentSource(new BinaryAttrValue(clsid));
        OleObjectRecord record;
        (record = new OleObjectRecord(1)).writeTo(contentSource);
        ByteBuffer2 memoryStream2;
        CollectionUtil.copy(reader, memoryStream2 = new ByteBuffer2());
        contentSource.addStream(streamName, memoryStream2);
        return contentSource;
    }

    private static ContentSource readPackager(SeekableStream reader) throws Exception {
        OleNativeWriter packager;
        ContentSource contentSource;
        return contentSource = (packager = new OleNativeWriter(reader)).build();
    }

    private static ContentSource createPackageEntry(SeekableStream sourceStream, String stream) throws Exception {
        BinaryAttrValue clsid = new BinaryAttrValue(OfficeFormat.getPackageFormat().clsid);
        ContentSource object = new ContentSource(clsid);
        String name = StringUtil.hasText(stream) ? stream : "Unknown";
        OlePackage opckg;
        (opckg = new OlePackage()).setDisplayName(PathUtils.toDisplayName(name));
        opckg.setFileName(name);
        opckg.filePath = name;
        if (sourceStream != null) {
            opckg.dataBytes = CollectionUtil.readAllBytes(sourceStream);
        }
        ByteBuffer2 memoryStream2 = new ByteBuffer2();
        opckg.write(new StreamWriter(memoryStream2));
        Ole10NativeEntry native10;
        (native10 = new Ole10NativeEntry()).setNativeData(memoryStream2.toByteArray());
        native10.writeTo(object);
        return object;
    }

    private static void addFlags(ContentSource contentSource, boolean isLabelVisible, boolean isDatabound) throws Exception {
        ObjectInfoRecord flags;
        (flags = ObjectInfoRecord.create(isLabelVisible, isDatabound)).writeTo(contentSource);
    }

    private static void addProgId(ContentSource contentSource, String clsId, String progId, String userType) throws Exception {
        CompObjEntry record;
        (record = new CompObjEntry()).setProgId(progId);
        record.setClsid(new BinaryAttrValue(clsId));
        record.setUserType(userType);
        record.writeTo(contentSource);
    }

    static ExtensionList<byte[]> getIcons() throws Exception {
        if (iconCache == null) {
            synchronized (iconLock) {
                if (iconCache == null) {
                    iconCache = new ExtensionList<byte[]>();
                    loadResource("packager", "Aspose.Words.Resources.OleIcons.packager.emf");
                    loadResource("normal", "Aspose.Words.Resources.OleIcons.normal.png");
                    loadResource("RadioChecked", "Aspose.Words.Resources.OleIcons.RadioChecked.wmf");
                    loadResource("RadioUnchecked", "Aspose.Words.Resources.OleIcons.RadioUnchecked.wmf");
                }
            }
        }
        return iconCache;
    }

    static ExtensionList<byte[]> getIconCache() throws Exception {
        if (iconIcoCache == null) {
            synchronized (iconIcoLock) {
                if (iconIcoCache == null) {
                    iconIcoCache = new ExtensionList<byte[]>();
                    for (Iterator iterator = extensionTypes.keySet().iterator(); iterator.hasNext(); ) {
                        String key;
                        loadIconResource(key = (String) iterator.next(), MessageFormatter.format("Aspose.Words.Resources.OleIcons.{0}.ico", key));
                    }
                }
            }
        }
        return iconIcoCache;
    }

    private static void loadResource(String str, String strId) throws Exception {
        String str2 = strId;
        iconCache.put(str, CollectionUtil.readAllBytes(FontSources.loadResource(strId, Document.class)));
    }

    private static void loadIconResource(String str, String strId) throws Exception {
        String str2 = strId;
        iconIcoCache.put(str, CollectionUtil.readAllBytes(FontSources.loadResource(strId, Document.class)));
    }
}
