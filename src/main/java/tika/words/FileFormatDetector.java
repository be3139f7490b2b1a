package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.ByteBuffer;
import tika.words.internal.CharSource2;
import tika.words.internal.KeywordTable;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.PackagePart;
import tika.words.internal.PackageReader;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.XmlReader;
import tika.words.internal.ZipReader;

import java.util.zip.ZipException;

final class FileFormatDetector
{
	final FileFormatInfo detect(OutputSink source, TextEncoding charSet) throws Exception
	{
		reader = new CharSource2(source, charSet);
		formatInfo = new FileFormatInfo();
		try
		{
			if (detectOleFormat() || detectZipPackage() || detectRtf() || detectFlatFormat())
				return formatInfo;
			detectByContent();
			return formatInfo;
		}
		finally
		{
			reader.close();
		}
	}

	static boolean isXpsFile(OutputSink source) throws Exception
	{
		CharSource2 reader = new CharSource2(source);
		try
		{
			return isXpsDocument(reader);
		}
		finally
		{
			reader.close();
		}
	}

	private static boolean detectPdf(CharSource2 reader, FileFormatInfo formatInfo)
	{
		if (reader.startsWith("%PDF") || reader.contains("%PDF"))
		{
			if (formatInfo != null)
				formatInfo.setLoadFormat(64);
			return true;
		}
		return false;
	}

	private boolean detectOleFormat() throws Exception
	{
		OleNativeWriter oleDoc;
		if ((oleDoc = openOleStorage()) == null)
			return false;
		if (oleDoc.hasEntry("\u0006DataSpaces") || (oleDoc.hasEntry("EncryptedPackage") && oleDoc.hasEntry("EncryptionInfo")))
		{
			formatInfo.setLoadFormat(20);
			formatInfo.setEncrypted(true);
		}
		else if (oleDoc.hasEntry("WordDocument"))
		{
			DocumentModel document = new DocumentModel(new StreamReader(oleDoc.getEntry("WordDocument")), null, 0);
			formatInfo.setLoadFormat(document.isPre97() ? 12 : (document.template ? 11 : 10));
			formatInfo.setEncrypted(document.encrypted);
			boolean hasXmlSignatures = oleDoc.hasEntry("_xmlsignatures");
			boolean hasNativeSignatures = oleDoc.hasEntry("_signatures");
			formatInfo.setDigitalSignature(hasXmlSignatures || hasNativeSignatures);
			if (hasXmlSignatures)
				formatInfo.setFlags(2);
			else if (hasNativeSignatures)
				formatInfo.setFlags(1);
			else
				formatInfo.setFlags(0);
		}
		boolean knownFormat = formatInfo.getLoadFormat() != 255;
		formatInfo.setProtectionInfo(knownFormat ? oleDoc : null);
		return formatInfo.getLoadFormat() != 255;
	}

	private OleNativeWriter openOleStorage() throws Exception
	{
		reader.mark();
		if (!reader.matchesSignature(OleNativeWriter.signature()))
			return null;
		return new OleNativeWriter(reader.remainder());
	}

	private boolean detectZipPackage() throws Exception
	{
		ZipReader zipItems = null;
		try
		{
			zipItems = openZipReader(reader);
		}
		catch (ZipException e)
		{
			throw new FileCorruptedException(e);
		}
		catch (Exception e)
		{
		}
		if (zipItems == null)
			return false;
		try
		{
			while (zipItems.hasNextEntry())
				if (StringUtil.sameText(zipItems.getEntryName(), "[Content_Types].xml"))
					formatInfo.setLoadFormat(PackageLoader.getDocumentFormat(zipItems.getEntryStream()));
				else if (StringUtil.sameText(zipItems.getEntryName(), "_rels/.rels"))
					formatInfo.setDigitalSignature(PackageLoader.hasDigitalSignatureOrigin(zipItems.getEntryStream()));
				else if (StringUtil.sameText(zipItems.getEntryName(), "mimetype"))
					formatInfo.setLoadFormat(OdtReader.readMimetype(zipItems.getEntryStream()));
				else if (StringUtil.sameText(zipItems.getEntryName(), "META-INF/manifest.xml"))
				{
					ByteBuffer data = zipItems.getEntryStream();
					boolean isEncrypted = OdtReader.hasEncryptedManifest(data);
					formatInfo.setEncrypted(isEncrypted);
					if (!isEncrypted)
						formatInfo.setLoadFormat(OdtReader.readManifestMediaType(data));
				}
				else if (StringUtil.sameText(zipItems.getEntryName(), "META-INF/documentsignatures.xml"))
					formatInfo.setDigitalSignature(OdtReader.hasSignatures(zipItems.getEntryStream()));
		}
		finally
		{
			zipItems.dispose();
		}
		return formatInfo.getLoadFormat() != 255;
	}

	private static boolean isXpsDocument(CharSource2 reader) throws Exception
	{
		ZipReader zipItems = openZipReader(reader);
		if (zipItems == null)
			return false;
		try
		{
			while (zipItems.hasNextEntry())
				if (StringUtil.sameText(zipItems.getEntryName(), "[Content_Types].xml"))
				{
					XmlReader xml = new XmlReader(zipItems.getEntryStream());
					while (xml.nextElement("Types"))
						switch (CONTENT_TYPE_TAGS.indexOf(xml.getLocalName()))
						{
							case 0:
							case 1:
								if ("application/vnd.ms-package.xps-fixeddocument+xml".equals(xml.getAttribute("ContentType",
										"")))
									return true;
								break;

							default:
								xml.skipElement();
								break;
						}
				}
			return false;
		}
		finally
		{
			zipItems.dispose();
		}
	}

	private boolean detectRtf()
	{
		boolean hasRtfSig = reader.startsWith("{\\rtf");
		if (hasRtfSig)
			formatInfo.setLoadFormat(30);
		return hasRtfSig;
	}

	private boolean detectFlatFormat() throws Exception
	{
		getEffectiveFlags fod = new getEffectiveFlags();
		boolean isFodtFormat = fod.readHeader(new ArrayUtil2(reader.remainder()));
		if (isFodtFormat)
			formatInfo.setLoadFormat(52);
		return isFodtFormat;
	}

	private boolean detectNodeFormat() throws Exception
	{
		FileFormatInfo fileInfo;
		if ((fileInfo = NodeUtils.detect(reader)) != null)
		{
			formatInfo = fileInfo;
			return true;
		}
		return false;
	}

	private boolean detectChmFormat() throws Exception
	{
		FileFormatInfo fileInfo = ChmFormatDetector.detect(reader);
		if (fileInfo != null)
		{
			formatInfo = fileInfo;
			return true;
		}
		return false;
	}

	private boolean detectByContent() throws Exception
	{
		if (detectNodeFormat())
			return true;
		if (detectChmFormat())
			return true;
		if (detectPdf(reader, formatInfo))
			return true;
		reader.rewind();
		if (detectMarkupFormat())
			return true;
		FileFormatInfo fileInfo;
		if ((fileInfo = detectGenericFormat()) != null)
		{
			formatInfo = fileInfo;
			return true;
		}
		if ((fileInfo = detectPlainText()) != null)
		{
			formatInfo = fileInfo;
			return true;
		}
		return false;
	}

	private boolean detectMarkupFormat() throws Exception
	{
		return detectWordMl() || detectPackageMl() || detectHtmlFormat();
	}

	private boolean detectHtmlFormat() throws Exception
	{
		reader.rewind();
		FileFormatInfo fileInfo;
		if ((fileInfo = HtmlFormatDetector.detect(reader)) != null)
		{
			formatInfo = fileInfo;
			return true;
		}
		return false;
	}

	private FileFormatInfo detectPlainText() throws Exception
	{
		reader.reset();
		return PlainTextDetector.detect(reader);
	}

	private FileFormatInfo detectGenericFormat() throws Exception
	{
		reader.reset();
		return FormatDetector.detect(reader);
	}

	private boolean detectWordMl()
	{
		boolean hasWmlSignature = reader.contains("<w:wordDocument");
		if (hasWmlSignature)
			formatInfo.setLoadFormat(31);
		return hasWmlSignature;
	}

	private boolean detectPackageMl() throws Exception
	{
		boolean hasFlatOpcSignature = reader.contains("<pkg:package");
		if (hasFlatOpcSignature)
		{
			reader.mark();
			PackageReader packageParts = new PackageReader(reader.remainder());
			PackagePart mainDocSubDoc = packageParts.findPart(null, DocumentOptions.partName(0, false));
			if (mainDocSubDoc == null)
				mainDocSubDoc = packageParts.findPart(null, DocumentOptions.partName(0, true));
			if (mainDocSubDoc == null)
				return false;
			switch (CONTENT_TYPE_TAGS.indexOf(mainDocSubDoc.getContentType()))
			{
				case 2:
					formatInfo.setLoadFormat(24);
					break;

				case 3:
					formatInfo.setLoadFormat(25);
					break;

				case 4:
					formatInfo.setLoadFormat(26);
					break;

				case 5:
					formatInfo.setLoadFormat(27);
					break;

				default:
					hasFlatOpcSignature = false;
					break;
			}
		}
		return hasFlatOpcSignature;
	}

	private static ZipReader openZipReader(CharSource2 reader) throws Exception
	{
		reader.mark();
		if (!reader.matchesSignature(ZipReader.zipSignature()))
			return null;
		return new ZipReader(reader.remainder());
	}

	private static final KeywordTable CONTENT_TYPE_TAGS = new KeywordTable("Default", "Override",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml",
			"application/vnd.ms-word.document.macroEnabled.main+xml",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml",
			"application/vnd.ms-word.template.macroEnabledTemplate.main+xml");
	private CharSource2 reader;
	private FileFormatInfo formatInfo;
}
