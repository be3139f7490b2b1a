/*
 * Builds one process-wide graph of XML readers in a static initializer and hands them to every
 * MainDocumentParser, GlossaryDocumentReader, SdtParser, CustomXmlReader and RevisionHandler it
 * creates, so all of those share the same reader instances. The readers refer to each other in a
 * cycle, so several are constructed first and then receive the TrackedChangesHandler through
 * setters. The getters expose individual readers to other code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OpcDocument;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.ZipPackageAccess;

final class DocumentReaderFactory
{
	static MainDocumentParser createDocumentReader(OpcDocument container, PartHandle part, Document doc, LoadOptions loadOptions, DocumentCompliance settings) throws Exception
	{
		return new MainDocumentParser(container, part, doc, loadOptions, settings,
			tableReader, paragraphSink, styleReader, readerRegistry);
	}

	/**
	 * Pairs the part with a new empty ZipPackageAccess, a new Document, default LoadOptions and a
	 * default DocumentCompliance, while still using the shared static readers.
	 */
	static MainDocumentParser createEmptyReader(PartHandle part) throws Exception
	{
		return new MainDocumentParser(new ZipPackageAccess(), part,
			new Document(true), new LoadOptions(), new DocumentCompliance(),
			tableReader, paragraphSink, styleReader, readerRegistry);
	}

	/**
	 * The four SdtParser and four CustomXmlReader factories differ only in the integer kind they
	 * pass; kinds three and four also carry a property row.
	 */
	static SdtParser newTypeOneNode()
	{
		return new SdtParser(elementContext, 1);
	}

	static SdtParser newTypeTwoNode()
	{
		return new SdtParser(elementContext, 2);
	}

	static SdtParser newTypeThreeNode(PropertyCollection row)
	{
		return new SdtParser(elementContext, 3, row);
	}

	static SdtParser newTypeFourNode(PropertyCollection row)
	{
		return new SdtParser(elementContext, 4, row);
	}

	static CustomXmlReader newTypeOneFactory()
	{
		return new CustomXmlReader(elementContext, 1);
	}

	static CustomXmlReader newTypeTwoFactory()
	{
		return new CustomXmlReader(elementContext, 2);
	}

	static CustomXmlReader newTypeThreeFactory(PropertyCollection row)
	{
		CustomXmlReader reader;
		return reader = new CustomXmlReader(elementContext, 3, row);
	}

	static CustomXmlReader newTypeFourFactory(PropertyCollection row)
	{
		CustomXmlReader reader;
		return reader = new CustomXmlReader(elementContext, 4, row);
	}

	static RevisionHandler createContentMapper(XmlDocumentReaderBase builder)
	{
		return new RevisionHandler(builder, sharedContext, elementContext,
			elementDispatcher);
	}

	static GlossaryDocumentReader createGlossaryReader(OpcDocument container, PartHandle part, GlossaryDocument doc, LoadOptions options, DocumentCompliance settings) throws Exception
	{
		return new GlossaryDocumentReader(container, part, doc, options,
			settings, tableReader, paragraphSink, styleReader, readerRegistry);
	}

	static RunPropertiesReader getSharedContext()
	{
		return sharedContext;
	}

	static ParagraphPropertiesChangeReader getContentStreamFactory()
	{
		return contentStreamFactory;
	}

	static BodyReader getParagraphSink()
	{
		return paragraphSink;
	}

	static NoteReader getPartReader()
	{
		return partReader;
	}

	static TableCellPropertiesHolder getSectionReader()
	{
		return sectionReader;
	}

	static TableCellPropertiesHandler getRunReader()
	{
		return runReader;
	}

	static MailMergeReader getNumberingRegistry()
	{
		return numberingRegistry;
	}

	/**
	 * These initializers run before the static block because they appear earlier in the source,
	 * and the block depends on sharedContext being set.
	 */
	private static RunPropertiesReader sharedContext = new RunPropertiesReader();
	private static MailMergeReader numberingRegistry = new MailMergeReader();
	/**
	 * Assigned in the static block; like the other fields below, it is null until that block
	 * finishes.
	 */
	private static ContentHandler elementContext;
	private static ParagraphPropertiesChangeReader contentStreamFactory;
	/**
	 * Used only inside the static block, to construct elementDispatcher.
	 */
	private static ContentStreamFactory streamFactory;
	private static TrackedChangesHandler elementDispatcher;
	private static TableCellPropertiesHandler runReader;
	private static BodyReader paragraphSink;
	private static NoteReader partReader;
	private static StylesReader tableReader;
	private static NumberingReader styleReader;
	private static TableCellPropertiesHolder sectionReader;
	private static SectionReader readerRegistry;
	static
	{
		// Created first because contentStreamFactory and elementDispatcher both take it in their
		// constructors.
		readerRegistry = new SectionReader();
		FormDataHandler formFieldReader = new FormDataHandler();
		HyperlinkField hyperlinkFieldReader = new HyperlinkField();
		SmartTagReader smartTagReader = new SmartTagReader();
		// The hyperlink and smart-tag readers are passed in here and then get this same
		// ContentHandler back through setters, closing the cycle.
		elementContext = new ContentHandler(hyperlinkFieldReader, smartTagReader);
		hyperlinkFieldReader.setFieldWriter(elementContext);
		smartTagReader.setFallback(elementContext);
		SimpleFieldReader simpleFieldReader = new SimpleFieldReader(elementContext);
		contentStreamFactory = new ParagraphPropertiesChangeReader(
			sharedContext, readerRegistry);
		streamFactory = new ContentStreamFactory(sharedContext,
			contentStreamFactory);
		elementDispatcher = new TrackedChangesHandler(streamFactory,
			elementContext, readerRegistry);
		// The readers reference each other, so the dispatcher is wired in after construction.
		elementContext.setRevisionHandler(elementDispatcher);
		// Each of these objects was constructed before elementDispatcher existed, so it only gets
		// the dispatcher now.
		contentStreamFactory.handleChangeElement(elementDispatcher);
		sharedContext.setRPrHandler(elementDispatcher);
		readerRegistry.setBodyHandler(elementDispatcher);
		// One ParagraphReader is shared by runReader, paragraphSink and partReader.
		ParagraphReader paragraphReader = new ParagraphReader(contentStreamFactory,
			elementContext);
		runReader = new TableCellPropertiesHandler(paragraphReader);
		paragraphSink = new BodyReader(paragraphReader);
		// The same ShapeReader goes to both partReader and styleReader.
		ShapeReader shapeReader = new ShapeReader();
		partReader = new NoteReader(paragraphSink, sharedContext, paragraphReader,
			formFieldReader, simpleFieldReader, hyperlinkFieldReader,
			elementDispatcher, shapeReader);
		tableReader = new StylesReader(contentStreamFactory, sharedContext);
		styleReader = new NumberingReader(contentStreamFactory, sharedContext, shapeReader);
		sectionReader = new TableCellPropertiesHolder(paragraphSink,
			contentStreamFactory, runReader);
	}
}
