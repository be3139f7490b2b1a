package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.zip.ZipException;

import com.drarorel.tika.asp.words.internal.BigEndianReader;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ChunkReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.FlatPackageAccess;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.ZipPackageReader;

final class FileFormatDetector
{
	final FileFormatInfo detect(InputSource input, Encodings encodings)
	throws Exception
	{
		reader = new ChunkReader(input, encodings);
		formatInfo = new FileFormatInfo();
		try
		{
			if (detectWordBinary() ||
				detectOoxmlPackage() ||
				detectRtf() ||
				detectXmlFormat())
				{}
			else if (detectFormat())
				{}
		}
		finally
		{
			reader.flushOutput();
		}
		return formatInfo;
	}

	static boolean isXpsFile(InputSource input) throws Exception
	{
		ChunkReader reader = new ChunkReader(input);
		try { return isXpsDocument(reader); }
		finally
		{
			reader.flushOutput();
		}
	}

	private static boolean detectPdf(ChunkReader reader, FileFormatInfo info)
	{
		if (reader.startsWithString("%PDF") || reader.contains("%PDF"))
		{
			if (info != null)
				info.setLoadFormat(LoadFormat.PDF);
			return true;
		}
		return false;
	}

	private boolean detectWordBinary() throws Exception
	{
		PackageKeyStream materials;
		if ((materials = openOleStream()) == null)
			return false;

		if (materials.contains("\u0006DataSpaces") ||
			(materials.contains("EncryptedPackage") &&
			materials.contains("EncryptionInfo")))
		{
			formatInfo.setLoadFormat(LoadFormat.DOCX);
			formatInfo.setEncrypted(true);
		}
		else if (materials.contains("WordDocument"))
		{
			DocumentModel doc = new DocumentModel(
				new BinaryReader(materials.getRoot().getStream("WordDocument")), null, 0);

			if (doc.isBeforeWord97())
			{
				formatInfo.setLoadFormat(LoadFormat.DOC_PRE_WORD_60);
			}
			else
			{
				formatInfo.setLoadFormat(doc.fDot ? 11 : 10);
			}

			formatInfo.setEncrypted(doc.fEncrypted);
			boolean xmlSignatureEntry = materials.contains("_xmlsignatures");
			boolean sigEntry = materials.contains("_signatures");

			formatInfo.setDigitalSignature(xmlSignatureEntry || sigEntry);
			if (xmlSignatureEntry)
			{
				formatInfo.setVersion(2);
			}
			else if (sigEntry)
			{
				formatInfo.setVersion(1);
			}
			else
			{
				formatInfo.setVersion(0);
			}
		}

		// 255 means the format was not recognised
		boolean valid = formatInfo.getLoadFormat() != LoadFormat.UNKNOWN;
		formatInfo.setInternalInfo(valid ? materials : null);

		if (formatInfo.getLoadFormat() != LoadFormat.UNKNOWN)
			return true;
		else
			return false;
	}

	private PackageKeyStream openOleStream() throws Exception
	{
		reader.resetStream();
		if (reader.startsWithBytes(PackageKeyStream.signature()))
			return new PackageKeyStream(reader.getStream());

		return null;
	}

	private boolean detectOoxmlPackage() throws Exception
	{
		ZipPackageReader tokens = null;
		try { tokens = openZipArchive(reader); }
		catch (ZipException e)
		{
			throw new FileCorruptedException(e);
		}
		catch (Exception e) {}

		if (tokens == null)
			return false;

		try
		{
			while (tokens.hasNextEntry())
			{
				if (MessageFormatter.areEqual(tokens.getEntryName(),
					"[Content_Types].xml"))
					formatInfo.setLoadFormat(
						DocumentLoader.detectLoadFormat(tokens.getEntryBuffer()));
				else if (MessageFormatter.areEqual(tokens.getEntryName(),
					"_rels/.rels"))
					formatInfo.setDigitalSignature(
						DocumentLoader.hasDigitalSignatureOrigin(
							tokens.getEntryBuffer()));
				else if (MessageFormatter.areEqual(
					tokens.getEntryName(), "mimetype"))
					formatInfo.setLoadFormat(
						OdfReaderContext.readMimeTypeFile(
							tokens.getEntryBuffer()));
				else if (MessageFormatter.areEqual(tokens.getEntryName(),
					"META-INF/manifest.xml"))
				{
					ByteBuffer2 buffer;
					boolean encrypted = OdfReaderContext.hasEncryptionData(
						buffer = tokens.getEntryBuffer());
					formatInfo.setEncrypted(encrypted);
					if (!encrypted)
					{
						formatInfo.setLoadFormat(
							OdfReaderContext.getManifestMediaType(buffer));
					}
				}
				else if (MessageFormatter.areEqual(
					tokens.getEntryName(), "META-INF/documentsignatures.xml"))
					formatInfo.setDigitalSignature(
						OdfReaderContext.hasDocumentSignatures(
							tokens.getEntryBuffer()));
			}
		}
		finally
		{
			tokens.dispose();
		}
		if (formatInfo.getLoadFormat() != LoadFormat.UNKNOWN)
			return true;
		else
			return false;
	}

	private static boolean isXpsDocument(ChunkReader reader) throws Exception
	{
		ZipPackageReader tokens;
		if ((tokens = openZipArchive(reader)) == null)
			return false;

		try
		{
			while (tokens.hasNextEntry())
			{
				if (MessageFormatter.areEqual(tokens.getEntryName(),
					"[Content_Types].xml"))
				{
					InternalXmlReader typeReader = new InternalXmlReader(
						tokens.getEntryBuffer());
					while (typeReader.moveToElement("Types"))
					{
						switch (contentTypes.indexOf(
							typeReader.getLocalName()))
						{
							case 0:
							case 1:
								if ("application/vnd.ms-package.xps-fixeddocument+xml".equals(
									typeReader.getAttribute(
										"ContentType", "")))
									return true;
								break;
							default:
								typeReader.skipElement();
						}
					}
				}
			}
		}
		finally
		{
			tokens.dispose();
		}

		return false;
	}

	private boolean detectRtf()
	{
		boolean isRtf;
		if (isRtf = reader.startsWithString("{\\rtf"))
			formatInfo.setLoadFormat(LoadFormat.RTF);
		return isRtf;
	}

	private boolean detectXmlFormat() throws Exception
	{
		MobiHeader mobi;
		boolean isMobi;
		if (isMobi = (mobi = new MobiHeader()).readHeader(
			new BigEndianReader(reader.getStream())))
			formatInfo.setLoadFormat(LoadFormat.MOBI);
		return isMobi;
	}

	private boolean tryFirstFormat() throws Exception
	{
		FileFormatInfo info;
		if ((info = FormatDetector.detect(reader)) != null)
		{
			formatInfo = info;
			return true;
		}
		return false;
	}

	private boolean trySecondFormat() throws Exception
	{
		FileFormatInfo info;
		if ((info = ChmFormatDetector.detect(reader)) != null)
		{
			formatInfo = info;
			return true;
		}
		return false;
	}

	private boolean detectFormat() throws Exception
	{
		if (tryFirstFormat())
			return true;

		if (trySecondFormat())
			return true;

		if (detectPdf(reader, formatInfo))
			return true;

		reader.rewindBuffer();
		if (detectXmlBased())
			return true;

		FileFormatInfo info;
		if ((info = detectFlatOpcFormat()) != null)
		{
			formatInfo = info;
			return true;
		}

		if ((info = detectSnippetFormat()) != null)
		{
			formatInfo = info;
			return true;
		}

		return false;
	}

	private boolean detectXmlBased() throws Exception
	{
		if (detectWordMl() ||
			detectFlatOpcPackage() ||
			detectZipFormat())
			return true;
		else
			return false;
	}

	private boolean detectZipFormat() throws Exception
	{
		reader.rewindBuffer();
		FileFormatInfo info;
		if ((info = EncodingDetector.detect(reader)) != null)
		{
			formatInfo = info;
			return true;
		}
		return false;
	}

	private FileFormatInfo detectSnippetFormat() throws Exception
	{
		reader.rewindToStart();
		return TextFormatDetector.detect(reader);
	}

	private FileFormatInfo detectFlatOpcFormat() throws Exception
	{
		reader.rewindToStart();
		return FormatDetector.detect(reader);
	}

	private boolean detectWordMl()
	{
		boolean contains;
		if (contains = reader.contains("<w:wordDocument"))
			formatInfo.setLoadFormat(LoadFormat.WORD_ML);
		return contains;
	}

	private boolean detectFlatOpcPackage() throws Exception
	{
		boolean hasFlatOpc;
		if (hasFlatOpc = reader.contains("<pkg:package"))
		{
			reader.resetStream();
			FlatPackageAccess pkg;
			PartHandle part;
			if ((part = (pkg = new FlatPackageAccess(
				reader.getStream())).getRelatedPart(null,
				ContentTypeFactory.create(0, false))) == null)
				part = pkg.getRelatedPart(null,
					ContentTypeFactory.create(0, true));
			switch (contentTypes.indexOf(part.getContentType()))
			{
				case 2:
					formatInfo.setLoadFormat(LoadFormat.FLAT_OPC);
					break;
				case 3:
					formatInfo.setLoadFormat(LoadFormat.FLAT_OPC_MACRO_ENABLED);
					break;
				case 4:
					formatInfo.setLoadFormat(LoadFormat.FLAT_OPC_TEMPLATE);
					break;
				case 5:
					formatInfo.setLoadFormat(LoadFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED);
					break;
				default:
					hasFlatOpc = false;
			}
		}
		return hasFlatOpc;
	}

	private static ZipPackageReader openZipArchive(ChunkReader reader)
	throws Exception
	{
		reader.resetStream();
		if (reader.startsWithBytes(ZipPackageReader.signature()))
			return new ZipPackageReader(reader.getStream());

		return null;
	}

	private ChunkReader reader;
	private FileFormatInfo formatInfo;
	private static final KeywordTable contentTypes =
		new KeywordTable(
			"Default",
			"Override",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml",
			"application/vnd.ms-word.document.macroEnabled.main+xml",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml",
			"application/vnd.ms-word.template.macroEnabledTemplate.main+xml");
}
