/*
 * Converts and renders bar code fields. updateBarcode rewrites a field's code as a DISPLAYBARCODE
 * code, quoting the old result as the data and keeping the remaining arguments and switches, then
 * changes the type and reparses. generateBarcode asks the document's generator for an image,
 * choosing the older or newer generator call by field class. It returns either an image shape or
 * an error run, and wrapBarcode returns that node as a one-node range. getSwitchType classifies
 * switch names by their position in SWITCHES.
 */
package tika.words;

import java.awt.image.BufferedImage;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

/**
 <span class="se">
 Internal library class.
 </span>
 */
final class BarcodeFieldUtils
{
    static void updateBarcode(Field field) throws Exception
    {
        // The new code is built first, while the field still exposes its original code info and
        // result.
        String fieldCode = buildBarcodeArgs(field, "DISPLAYBARCODE");
        field.changeFieldType(6301);
        field.replaceFieldCode(fieldCode);
        // Reparsing after the code text is replaced keeps the parsed arguments and switches in
        // step with the new text.
        field.reparseFieldCode();
        field.remove(1);
    }

    /**
     Builds a field code from the given field name, the field result as quoted bar code data,
     the remaining arguments and the switches of the field.
     */
    private static String buildBarcodeArgs(Field field, String fieldName) throws Exception
    {
        FieldCodeInfo fieldType = field.getFieldCodeInfo();
        // A result such as 12345 becomes "12345", while a result that already starts and ends with
        // a quote is kept. A single quote character also counts as quoted.
        boolean hasQuotedResult = field.getResult().startsWith("\"") && field.getResult().endsWith("\"");

        StringBuilder sb = new StringBuilder();
        CollectionUtil.append(sb, fieldName);
        CollectionUtil.append(sb, " ");
        if (!hasQuotedResult)
            CollectionUtil.append(sb, "\"");
        CollectionUtil.append(sb, field.getResult());
        if (!hasQuotedResult)
            CollectionUtil.append(sb, "\"");

        // The first argument is skipped.
        for (int i = 1; i < fieldType.getArguments().size(); i++)
        {
            // Argument 0 is not copied, because the result written above stands in its place.
            // Arguments [a, b, c] append " b c".
            CollectionUtil.append(sb, " ");
            CollectionUtil.append(sb, fieldType.getArgument(i).getText());
        }

        for (NamedFieldSpec sw : fieldType.getSwitches())
        {
            // Each switch adds its name and option text, so \h with options 1440 appends " \h
            // 1440".
            CollectionUtil.append(sb, " ");
            CollectionUtil.append(sb, sw.getName());
            CollectionUtil.append(sb, " ");
            CollectionUtil.append(sb, sw.getOptions().getText());
        }

        return sb.toString();
    }

    private static Node generateBarcode(Field field) throws Exception
    {
        PropertyCollection2 attr = new PropertyCollection2();
        attr.put(60, FieldCodes.EMPTY_VALUE);
        IBarcodeGenerator gen;
        // With no generator set, an error run is returned and no shape is built.
        if ((gen = ((Document)field.getStart().getDocument()).getFieldOptions().getBarcodeGenerator()) == null)
            return new Run(field.getStart().getDocument(), "Error! Bar code generator is not set.", attr);

        Shape shape = new Shape(field.getStart().getDocument(), 75);
        BarcodeParameters parameters = new BarcodeParameters();
        BufferedImage image;
        FieldBarcode barcode;
        // FieldBarcode fields use the older image call. Any other field is cast to
        // FieldDisplayBarcode, so another type throws ClassCastException.
        if ((barcode = CollectionUtil.castTo(field, FieldBarcode.class)) != null)
        {
            barcode.copyTo(parameters);
            image = gen.getOldBarcodeImage(parameters);
        }
        else
        {
            ((FieldDisplayBarcode)field).applyTo(parameters);
            image = gen.getBarcodeImage(parameters);
        }
        // When no image comes back, the shape created above is dropped and an error run is
        // returned instead.
        if (image == null)
            return new Run(field.getStart().getDocument(), "Error! Image was not generated.", attr);
        shape.getImageData().setImage(image);
        // Called after setting the image so the shape's size follows that image.
        shape.refreshSize();
        shape.setWrapType(0);
        return shape;
    }

    static FieldRange wrapBarcode(Field field) throws Exception
    {
        Node barcode = generateBarcode(field);

        // Start and end are the same node, either the image shape or the error run.
        return new FieldRange(barcode, barcode);
    }

    /**
     Returns the switch type for the switch name.
     */
    static int getSwitchType(String switchName)
    {
        // Names at indexes 0 to 2 give 1, indexes 3 to 10 give 2, and anything else gives 0. For
        // example, "\s" is at index 5 and gives 2.
        switch (SWITCHES.indexOf(switchName))
        {
            case 0: /*\t*/
            case 1: /*\d*/
            case 2: /*\x*/
                return 1;

            case 3: /*\h*/
            case 4: /*\r*/
            case 5: /*\s*/
            case 6: /*\f*/
            case 7: /*\b*/
            case 8: /*\p*/
            case 9: /*\c*/
            case 10: /*\q*/
                return 2;

        }

        return 0;
    }

    /**
     * The order of these keywords must match the case indexes in getSwitchType, because reordering
     * them changes how each switch is classified.
     */
    private static final KeywordTable SWITCHES = new KeywordTable("\\t", "\\d", "\\x", "\\h",
            "\\r", "\\s", "\\f", "\\b", "\\p", "\\c", "\\q");
}
