/*
 * Turns VML attribute strings into shape attribute values. Each setter parses the text into a
 * VmlLengthValue or looks it up as an ST_TrueFalse literal, checks for the kind it needs (fixed,
 * angle, percent or distance), and calls shape.setShapeAttr only when that check passes.
 * setBooleanAttr is the one strict path. setBoolAttr and setBooleanAttrDefault wrap it and catch
 * its IllegalStateException to store a default. setPairAttrs relies on splitValues to cut
 * comma-separated lists into one length per token.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

    /**
     * Parses VML attribute strings and stores them on a shape only when valid. Invalid lengths
     * leave the attribute unchanged; setBooleanAttr throws instead.
     */
    class VmlAttributeHelper {
        /**
         * Stores the fixed value only if the string parses as a valid fixed length.
         */
        static void setStringAttr(ShapeBase shape, int attrId, String stringValue) {
            // For example, "2" stores 131072, "2f" stores 2, and "2pt" fails isFixed and leaves
            // the attribute unchanged.
            VmlLengthValue length = new VmlLengthValue(stringValue);
            setAttrIfPresent(shape, attrId, length);
        }

        /**
         * Sets the fixed value of the length if it is valid.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param length the length
         */
        static void setAttrIfPresent(ShapeBase shape, int attrId, VmlLengthValue length) {
            // isFixed holds for a valid unitless number or an "f" suffix; getFixedValue then
            // scales the first and only rounds the second.
            if (length.isFixed())
                shape.setShapeAttr(attrId, length.getFixedValue());
        }

        /**
         * Sets the angle value of the length if it is valid.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param length the length
         */
        static void setAttrIfValid(ShapeBase shape, int attrId, VmlLengthValue length) {
            // A unitless, "fd" or "f" value passes, so "45" stores 2949120 and "30fd" stores 30.
            if (length.isAngle())
                shape.setShapeAttr(attrId, length.getAngle());
        }

        /**
         * Sets the percent value parsed from the string if it is valid.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param stringValue the string value
         */
        static void setFlagAttr(ShapeBase shape, int attrId, String stringValue) {
            VmlLengthValue length = new VmlLengthValue(stringValue);
            // isPercent holds for a "%" suffix or a unitless zero, so "50%" stores 50 and "0"
            // stores 0, while "50" has no unit and is skipped.
            if (length.isPercent()) {
                shape.setShapeAttr(attrId, length.getPercent());
            }
        }

        /**
         * Sets the pair attrs.
         *
         * @param shape the shape
         * @param attr1Id the attr1 id
         * @param attr2Id the attr2 id
         * @param strValue the string value
         */
        static void setPairAttrs(ShapeBase shape, int attr1Id, int attr2Id, String
                strValue) {
            // For example, "10,20" sets attr1 to 655360 and attr2 to 1310720, since both tokens
            // are plain numbers scaled by 65536.
            VmlLengthValue[] values = splitValues(strValue);
            // The second value is optional, and values after the second are ignored.
            setAttrIfPresent(shape, attr1Id, values[0]);
            if (values.length > 1)
                setAttrIfPresent(shape, attr2Id, values[1]);
        }

        /**
         * Sets the boolean attr.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param input the input
         */
        static void setBooleanAttr(ShapeBase shape, int attrId, String input) {
            // Indexes 0 to 2 are the true forms and 3 to 5 the false forms. Anything else throws.
            switch (booleanLiterals.indexOf(input)) {
                case 0:
                case 1:
                case 2:
                    shape.setShapeAttr(attrId, true);
                    return;
                case 3:
                case 4:
                case 5:
                    shape.setShapeAttr(attrId, false);
                    return;
                default:
                    throw new IllegalStateException("Unexpected ST_TrueFalse value.");
            }
        }

        /**
         * Sets the bool or default.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param stringValue the string value
         */
        static void setBooleanAttrDefault(ShapeBase shape, int attrId, String stringValue) {
            // Only the literal "0" gives a false default; any other input, including null,
            // defaults to true. Because "0" is itself a false literal, the default only takes
            // effect for strings outside the table, so any unknown text ends up true.
            boolean defaultValue = "0".equals(stringValue) ? false : true;
            setBoolAttr(shape, attrId, stringValue, defaultValue);
        }

        /**
         * Sets the bool attr.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param value the value
         * @param defaultValue the default value
         */
        static void setBoolAttr(ShapeBase shape, int attrId, String value, boolean
                defaultValue) {
            // Falls back to the default instead of propagating the exception for an unknown
            // literal.
            try {
                setBooleanAttr(shape, attrId, value);
            }
            catch (IllegalStateException e) {
                shape.setShapeAttr(attrId, defaultValue);
            }
        }

        /**
         * Sets the bool from match.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param left the literal meaning true
         * @param trueValue the literal meaning false
         * @param falseValue the value compared against both literals
         */
        static void setEnumAttr(ShapeBase shape, int attrId, String left, String
                trueValue, String falseValue) {
            // The true literal is checked first, so if both match the result is true. Matching
            // neither leaves the attribute untouched.
            if (MessageFormatter.areEqual(falseValue, left)) {
                shape.setShapeAttr(attrId, true);
                return;
            }
            // Reached only when falseValue differs from left; a match with trueValue then stores
            // false, and otherwise nothing is stored.
            if (MessageFormatter.areEqual(falseValue, trueValue)) {
                shape.setShapeAttr(attrId, false);
            }
        }

        /**
         * Sets the value.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param stringValue the string value
         */
        static void setNumericAttr(ShapeBase shape, int attrId, String stringValue) {
            VmlLengthValue length = new VmlLengthValue(stringValue);
            // Parsing happens here and the distance check in setAttrValue, so "1in" stores 914400
            // and "12" (points by default) stores 152400.
            setAttrValue(shape, attrId, length);
        }

        /**
         * Sets the value if available.
         *
         * @param shape the shape
         * @param attrId the attr id
         * @param length the length
         */
        static void setAttrValue(ShapeBase shape, int attrId, VmlLengthValue length) {
            // Stored in EMU, and only when the length is a valid distance.
            if (length.isDistance())
                shape.setShapeAttr(attrId, length.toEmu());
        }

        /**
         * Sets the parsed number if the value has text.
         *
         * @param shape the shape
         * @param attributeId the attribute id
         * @param value the value
         */
        static void setEncodedAttr(ShapeBase shape, int attributeId, String value) {
            // Null or blank input leaves the attribute untouched.
            if (StringUtil2.isNotBlank(value)) {
                // Unlike the other setters, the text is not parsed as a VML length; the whole
                // string goes to IntParser.parseInt.
                shape.setShapeAttr(attributeId, IntParser.parseInt(value));
            }
        }

        /**
         * Splits the comma-separated values.
         *
         * @param input the input
         * @return the VML length[]
         */
        static VmlLengthValue[] splitValues(String input) {
            // Each comma-separated token becomes its own VmlLengthValue. Tokens that do not parse
            // stay in the array, and the setters' kind checks skip them later.
            String[] tokens = MessageFormatter.split(input, ',');
            VmlLengthValue[] result = new VmlLengthValue[tokens.length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = new VmlLengthValue(tokens[i]);
            }
            return result;
        }

        /**
         * The ST_TrueFalse literals: three true forms followed by three false forms.
         */
        private static final KeywordTable booleanLiterals = new KeywordTable(
                "t", "true", "1",
                "f", "false", "0"
        );
    }
