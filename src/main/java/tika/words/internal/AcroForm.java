/*
 * Collects the document's form widgets by unique name, plus an optional signature reference, and
 * writes them as a PDF interactive-form dictionary. Each add method builds a widget, attaches it
 * to its document as an annotation and stores it under its name. Fonts that widgets request
 * through fontResource go into one shared resource registry. When written, the dictionary lists
 * every field reference followed by the signature reference, and writes that registry as /DR only
 * when it holds something.
 */
package tika.words.internal;

final class AcroForm extends PdfObject {
	
	

    AcroForm(WriterContext context) {
        super(context);
        
        fontRegistry = new ResourceManager(context);
    }

    @Override
    protected final void writeObject(PdfWriter writer) throws Exception {
        writer.write("<<");
        // /SigFlags appears only after setSignature has been called.
        if (hasSignature) {
            writer.writeIntEntry("/SigFlags", 2);
        }
        writer.writeEntry("/Fields", buildFieldsArray());
        writeResource(writer, "/DR");
        writer.write(">>");
    }

    final void writeResource(PdfWriter writer, String name) throws Exception {
        // When the registry is empty, nothing is written, not even the key name.
        if (!fontRegistry.hasResources()) {
            return;
        }
        writer.write(name);
        fontRegistry.writeResources(writer);
    }

    @Override
    protected final void applyResources(ContentWriter content) throws Exception {
        // Iterates in the map's stored order, the same order buildFieldsArray uses for /Fields.
        for (FieldWidget field : fieldsByName.getValues()) {
            field.writeTo(content);
        }
    }

    public final void addRichTextField(WordInfo info, PdfDocument document) throws Exception {
		addField(TextField.createFromFont(document, info));
	}

	public final void addTextField(TextFieldModel field, PdfDocument document) throws Exception {
        addField(TextField.create(document, field));
    }

    public final void addCheckBox(FlaggedEntry entry, PdfDocument document) throws Exception {
        addField(new CheckBoxField(document, entry));
    }

    public final void addChoice(ListEntry field, PdfDocument document) throws Exception {
        addField(new ChoiceField(document, field));
    }

    public final void setSignature(SignatureAnnotation field) {
        // Only one signature is kept, so a second call replaces the stored reference.
        hasSignature = true;
        signatureRef = field.getReference();
    }

    final SubsetFont fontResource(SizedFont fit) throws Exception {
        // Widgets reach this through their context's annotations. Every font used in a /DA string
        // or an appearance stream is therefore registered here and later written under /DR.
        return fontRegistry.createFont(fit,null);
    }

    

    private boolean hasSignature;
    private String signatureRef;
    private AttributeKeyMap<String, FieldWidget> fieldsByName = new AttributeKeyMap<String, FieldWidget>();
	private ResourceManager fontRegistry;

    private void addField(FieldWidget field) {
    	field.getDocument().addAnnotation(field);
        // A repeated name throws IllegalArgumentException, and the widget is not stored in the
        // map.
        if (fieldsByName.containsKey(field.getName())) {
            throw new IllegalArgumentException("Names must be unique.");
        }
        fieldsByName.add(field.getName(), field);
    }

    private String buildFieldsArray() {
        StringBuilder builder = new StringBuilder();
        CollectionUtil.append(builder, "[ ");
        for (FieldWidget field : fieldsByName.getValues()) {
        	CollectionUtil.append(builder, field.getReference());
            CollectionUtil.append(builder, " ");
        }
        // For example, field references A and B with signature S give "[ A B S  ]". The two spaces
        // before the bracket come from the trailing separator plus " ]".
        if (hasSignature) {
        	CollectionUtil.append(builder, signatureRef);
        	CollectionUtil.append(builder, " ");
        }
        CollectionUtil.append(builder, " ]");
        return builder.toString();
    }

    
}
