/*
 * Collects form field widgets under unique names and writes the document's interactive form
 * dictionary. Each add method builds a widget from a layout node. The widget is registered as an
 * annotation with its document and then stored here. writeBody lists every stored field, plus the
 * signature label if one was set, and visitChildren writes each field object. Widgets get fonts
 * through getFontResource, and that same registry is later written as /DR.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;

final class AcroFormDictionary extends PdfObject
{
    private boolean hasSignature;
    private String signatureValue;
    private ChangeMap<String,FormFieldWidget> fields=new ChangeMap<>();

    /**
     * 当前文档字段对象可以使用的字体资源
     */
    private PageResources fontRegistry;

    AcroFormDictionary(DocumentContext context){
        super(context);
        this.fontRegistry=new PageResources(context);
    }

    @Override
    protected final void writeBody(PdfOutput o) throws Exception {
        o.write("<<");

        // /SigFlags is written only after setSignature has been called; otherwise the key is left
        // out.
        if(hasSignature){
            o.writeIntEntry("/SigFlags",2);
        }

        o.writeEntry("/Fields",buildFieldsArray());
        writeResources(o,"/DR");
        o.write(">>");
    }

    @Override
    protected final void visitChildren(PdfOutput m) throws Exception {
        final Iterator<FormFieldWidget> i=this.fields.values().iterator();
        while (i.hasNext()){
            final FormFieldWidget e=i.next();
            e.writeTo(m);
        }
    }

    /**
     * Writes nothing, not even the key, when no font has been registered.
     */
    final void writeResources(PdfOutput output,String key) throws Exception {
        if(!this.fontRegistry.hasResources()){
            return;
        }
        output.write(key);
        this.fontRegistry.writeResources(output);
    }

    public final void addRichTextField(FieldStart field,PdfDocument document) throws Exception {
        TextFieldWidget widget=TextFieldWidget.createFromRichTextField(document,field);
        addField(widget);
    }

    public final void addTextField(FieldEnd field,PdfDocument document) throws Exception {
        TextFieldWidget widget=TextFieldWidget.createFromTextField(document,field);
        addField(widget);
    }
    public final void addCheckBox(LabelNode node,PdfDocument document) throws Exception {
        addField(new CheckBoxFieldWidget(document,node));
    }
    public final void addChoiceField(DrawingRun run,PdfDocument document) throws Exception {
        addField(new ChoiceFieldWidget(document,run));
    }

    public final void setSignature(SignatureWidget w){
        this.hasSignature=true;
        this.signatureValue=w.getLabel();
    }

    /**
     * The name comes from the widget constructor, where the context builds it from the node's name
     * and the object's id.
     */
    private void addField(FormFieldWidget field){
        field.getDocument().addAnnotation(field);
        if(this.fields.containsKey(field.getName())){
            throw new IllegalArgumentException("Names must be unique.");
        }

        this.fields.put(field.getName(),field);
    }

    /**
     * Joins each field label and then the signature label, each followed by a space. Labels A and
     * B with no signature give "[ A B  ]", and an empty map gives "[   ]".
     */
    private String buildFieldsArray(){
        final StringBuilder s=new StringBuilder();
        NodeUtils.append(s,"[ ");
        for (FormFieldWidget f:this.fields.values()) {
            NodeUtils.append(s,f.getLabel());
            NodeUtils.append(s," ");
        }
        if(this.hasSignature){
            NodeUtils.append(s,this.signatureValue);
            NodeUtils.append(s," ");
        }
        NodeUtils.append(s, " ]");
        return s.toString();
    }

    final FontDescriptorSettings getFontResource(ScaledFont font) throws Exception {
        return this.fontRegistry.createNamed(font,null);
    }
}
