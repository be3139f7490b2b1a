/*
 * Collects o:callout attributes one at a time by numeric id and stores each one as a
 * ready-formatted string. It then writes them all as a single o:callout element through the shared
 * WordXmlWriter. Every setAttribute call must come before writeCallout, because the element is
 * written only when at least one call counted as a change. The stored strings go through
 * writeAttributeIfNotEmpty in a fixed order.
 */
package com.drarorel.tika.asp.words;

final class CalloutWriter {
    CalloutWriter(WordXmlWriter openXmlWriter) {
        changeCount = 0;
        calloutType = null;
        gap = null;
        angle = null;
        drop = null;
        distance = null;
        length = null;
        on = null;
        accentBar = null;
        textBorder = null;
        minusX = null;
        minusY = null;
        dropAuto = null;
        lengthSpecified = null;
        writer = openXmlWriter;
    }

    /**
     * Counts the change first and then formats the value by id. An id outside the cases still
     * raises the count but stores nothing. The numeric ids cast the value to Integer, so a value
     * of another type there throws ClassCastException.
     */
    final void setAttribute(int attrId, Object objVal) {
        // boolean attributes only count when they differ from their default ("on" and "textborder" default to true)
        if (objVal instanceof Boolean) {
            switch (attrId) {
                case 889:
                case 891:
                    // Example: passing false for id 889 counts one change, while passing true for
                    // it counts none; any other boolean id counts only true.
                    if (!(Boolean) objVal) {
                        changeCount++;
                    }
                    break;
                default:
                    if ((Boolean) objVal) {
                        changeCount++;
                    }
                    break;
            }
        } else {
            changeCount++;
        }

        // Ids 889 and 891 pass true as the default to formatBooleanIfChanged and the other boolean
        // ids pass false. This is the same split as in the counting switch above, so the two
        // switches must be changed together.
        switch (attrId) {
            case 832:
                calloutType = AttributeValueParser.formatConnector(((Integer) objVal));
                break;

            case 889:
                on = VmlValueFormatter.formatBooleanIfChanged(objVal, true);
                break;

            case 890:
                accentBar = VmlValueFormatter.formatBooleanIfChanged(objVal, false);
                break;

            case 891:
                textBorder = VmlValueFormatter.formatBooleanIfChanged(objVal, true);
                break;

            case 892:
                minusX = VmlValueFormatter.formatBooleanIfChanged(objVal, false);
                break;

            case 893:
                minusY = VmlValueFormatter.formatBooleanIfChanged(objVal, false);
                break;

            case 894:
                dropAuto = VmlValueFormatter.formatBooleanIfChanged(objVal, false);
                break;

            case 895:
                lengthSpecified = VmlValueFormatter.formatBooleanIfChanged(objVal, false);
                break;

            case 833:
                gap = VmlValueFormatter.formatEmuLength(((Integer) objVal));
                break;

            case 834:
                angle = AttributeValueParser.formatRotation(((Integer) objVal));
                break;

            case 835:
                drop = AttributeValueParser.formatVerticalAlign(((Integer) objVal));
                break;

            case 836:
                distance = VmlValueFormatter.formatEmuLength(((Integer) objVal));
                break;

            case 837:
                length = VmlValueFormatter.formatEmuMm(((Integer) objVal));
                break;
        }
    }

    /**
     * Nothing is written unless a change was counted. The element then gets v:ext="edit", followed
     * by the stored strings in a fixed order, and endElement closes it.
     */
    final void writeCallout() {
        if (changeCount <= 0) {
            return;
        }
        writer.writeStartElement("o:callout");
        writer.writeAttributeIfNotEmpty("v:ext", "edit");
        writer.writeAttributeIfNotEmpty("type", calloutType);
        writer.writeAttributeIfNotEmpty("gap", gap);
        writer.writeAttributeIfNotEmpty("angle", angle);
        writer.writeAttributeIfNotEmpty("drop", drop);
        writer.writeAttributeIfNotEmpty("distance", distance);
        writer.writeAttributeIfNotEmpty("length", length);
        writer.writeAttributeIfNotEmpty("on", on);
        writer.writeAttributeIfNotEmpty("accentbar", accentBar);
        writer.writeAttributeIfNotEmpty("textborder", textBorder);
        writer.writeAttributeIfNotEmpty("minusx", minusX);
        writer.writeAttributeIfNotEmpty("minusy", minusY);
        writer.writeAttributeIfNotEmpty("dropauto", dropAuto);
        writer.writeAttributeIfNotEmpty("lengthspecified", lengthSpecified);
        writer.endElement();
    }

    /**
     * Number of setAttribute calls that moved a value away from its default or set a non-boolean
     * id; writeCallout tests it.
     */
    private int changeCount;
    private String calloutType;
    private String gap;
    private String angle;
    private String drop;
    private String distance;
    private String length;
    private String on;
    private String accentBar;
    private String textBorder;
    private String minusX;
    private String minusY;
    private String dropAuto;
    private String lengthSpecified;
    private WordXmlWriter writer;
}
