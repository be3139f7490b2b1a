/*
 * Turns an ASK or FILL-IN field into a command by asking the document's user-prompt respondent for
 * text. resolve takes the prompt from a field argument and the default answer from the \d switch,
 * then createResult wraps the answer in a bookmark command for ASK or a text-field command for
 * FILL-IN. During a mail merge with \o set, the answer is stored per field start and reused.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.ref.Ref;

final class AskFieldHelper {
    static FieldCommand resolve(Field field) throws Exception {
        Document document = field.getStart().getMainDocument();

         IFieldUserPromptRespondent respondent = document.getFieldOptions().getUserPromptRespondent();
        // Without a respondent no answer can be obtained, so the field gets a no-op command.
        if (respondent == null) {
            return new NoOpCommand(field);
        }

        // With the \o switch set during a mail merge, the response is asked once and reused.
        boolean is =   (isFormatFlagSet(field)) && (document.getMailMerge().isMerging());
        if (is) {
            Ref<String> cachedResponse =   new Ref<String>(null);

            // On a hit the respondent is skipped and the stored answer is used as is.
            if (document.getMailMerge().tryGetReplacement(field.getStart(),  cachedResponse )) {
                return createResult(field, cachedResponse .get());
            }
        }

        String response = respondent.respond(getFieldValue(field), getDataSwitch(field));

         if (is) {
            // Stored under the field start, so the next lookup for this field in the merge finds
            // it.
            document.getMailMerge().putReplacement(field.getStart(), response);
        }

        return createResult(field, response);
    }

    private static FieldCommand createResult(Field field, String key) throws Exception {
        // A null answer produces no change to the field.
        if (key == null) {
            return new NoOpCommand(field);
        }

        switch (field.getType()) {
            case 38 /*FieldType.FIELD_ASK*/:
                return new BookmarkCommand(field, ((FieldAsk) field).getBookmarkName(), key);

            case 39 /*FieldType.FIELD_FILL_IN*/:
                return new TextFieldCommand(field, key);

            default:
                throw wrongFieldTypeError();
        }
    }

    private static IllegalStateException wrongFieldTypeError() {
        return new IllegalStateException("Wrong field type for this operation.");
    }


    static String getFieldValue(Field field) throws Exception {
        return field.getFieldCodeInfo().resolveName(getSwitchKey(field));
    }

    static void setFieldValue(Field field, String value) throws Exception {
        field.getFieldCodeInfo().setArgumentAt(getSwitchKey(field), value);
    }

    /**
     * Position of the prompt argument in the field code: 1 for ASK, 0 for FILL-IN, and any other
     * type throws.
     */
    private static int getSwitchKey(Field field) {
        switch (field.getType()) {
            case 38 /*FieldType.FIELD_ASK*/:
                return 1;
            case 39 /*FieldType.FIELD_FILL_IN*/:
                return 0;
            default:
                throw wrongFieldTypeError();
        }
    }


    static boolean isFormatFlagSet(Field field) throws Exception {
        return  (field.getFieldCodeInfo().isKnown("\\o")) ;
    }

    static void setFormatFlag(Field field, boolean value) throws Exception {
        field.getFieldCodeInfo().setSwitchValue("\\o", value);
    }

    static String getDataSwitch(Field field) throws Exception {
        return  field.getFieldCodeInfo().getText("\\d", false);
    }

    static void setDataSwitch(Field field, String value) throws Exception {
        field.getFieldCodeInfo().setText("\\d", value);
    }

    /**
     * Maps by table position: "\o" gives 1, "\d" gives 2, and any name not in the table gives 0.
     */
    static int getSwitchType(String switchName) {
        switch (switchTable.indexOf(switchName)) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * getSwitchType depends on this order, with \o at index 0 and \d at index 1.
     */
    private static final KeywordTable switchTable =
                new KeywordTable(
                        "\\o",
                        "\\d");
}
