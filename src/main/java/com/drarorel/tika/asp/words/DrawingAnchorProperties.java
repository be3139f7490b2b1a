/*
 * Flat holder for drawing-anchor and docPr property values. applyProperties copies entries from a
 * PropertySource into fields by numeric id, and other code then reads the fields directly. Values
 * are kept as the raw objects the source holds, with no conversion, so each field's runtime type
 * is whatever the source stored. Calls add up: applying several sources in turn leaves, for each
 * id, the last value seen.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds shape property values, one field per numeric property ID, named after the DrawingML
 * attribute it is written as.
 */
final class DrawingAnchorProperties {

    /**
     * Copies each ID/value pair from the defaults into its field. Fields whose ID is absent keep
     * their previous value and are not cleared.
     */
    final void applyProperties(PropertySource defaultValues) {
        int i;
        // The count is read once, and keyAt and valueAt are both indexed from 0 to count-1 in
        // step.
        int count = defaultValues.getCount();
        // A count of zero changes nothing. If an ID repeats, the later entry overwrites the
        // earlier one.
        for (i = 0; i < count; i++) {
            int localPropertyID;
            Object localPropertyValue;
            // The key and the value at the same index form one pair, so the source must keep them
            // aligned.
            localPropertyID = defaultValues.keyAt(i);
            localPropertyValue = defaultValues.valueAt(i);
            // IDs with no case are skipped without error. A new property therefore needs both a
            // field below and a case here, or its value is silently dropped.
            switch (localPropertyID) {
                // These ids match DrawingAttributeParser.parseLocks: 127, 120, 121, 122, 4141 and
                // 4142 are what it writes for noGrp, noChangeAspect, noMove, noSelect, noResize
                // and noDrilldown, so those locks reach fields here. Its other ids, such as 126,
                // 119 and 828, have no case and are dropped by this method.
                case 127: {
                    noGrp = localPropertyValue;
                    break;
                }
                // 4120 and 909 hold the hyperlink target and screen tip, which go with
                // hyperlinkAddress (898).
                case 4120: {
                    hyperlinkTarget = localPropertyValue;
                    break;
                }
                case 4124: {
                    docPrId = localPropertyValue;
                    break;
                }
                case 4129: {
                    horizontalOffset = localPropertyValue;
                    break;
                }
                case 4130: {
                    verticalOffset = localPropertyValue;
                    break;
                }
                // Ids 896 to 903 are the name, description, hyperlinkAddress, wrapPolygon and the
                // four wrap distances. 903 (distBottom) sits further down, since case order has no
                // effect on a switch.
                case 897: {
                    description = localPropertyValue;
                    break;
                }
                case 898: {
                    hyperlinkAddress = localPropertyValue;
                    break;
                }
                case 899: {
                    wrapPolygon = localPropertyValue;
                    break;
                }
                // 900, 901, 902 and 903 are the left, top, right and bottom distances, in that
                // order.
                case 900: {
                    distLeft = localPropertyValue;
                    break;
                }
                case 901: {
                    distTop = localPropertyValue;
                    break;
                }
                case 902: {
                    distRight = localPropertyValue;
                    break;
                }
                case 896: {
                    name = localPropertyValue;
                    break;
                }
                case 4142: {
                    noDrilldown = localPropertyValue;
                    break;
                }
                // 4143 to 4146 are the effect extents, again in left, top, right, bottom order.
                case 4143: {
                    effectExtentLeft = localPropertyValue;
                    break;
                }
                case 4144: {
                    effectExtentTop = localPropertyValue;
                    break;
                }
                case 4145: {
                    effectExtentRight = localPropertyValue;
                    break;
                }
                case 4146: {
                    effectExtentBottom = localPropertyValue;
                    break;
                }
                // 950, 953, 954 and 958 are the flags for overlap, wrap editing, behind-text and
                // hidden, stored as given.
                case 953: {
                    wrapEdited = localPropertyValue;
                    break;
                }
                case 950: {
                    allowOverlap = localPropertyValue;
                    break;
                }
                case 954: {
                    behindDoc = localPropertyValue;
                    break;
                }
                case 122: {
                    noSelect = localPropertyValue;
                    break;
                }
                // 4131 and 4132 are width and height; 4129 and 4130 above are the horizontal and
                // vertical offsets, paired the same way.
                case 4131: {
                    width = localPropertyValue;
                    break;
                }
                case 4132: {
                    height = localPropertyValue;
                    break;
                }
                case 121: {
                    noMove = localPropertyValue;
                    break;
                }
                case 4141: {
                    noResize = localPropertyValue;
                    break;
                }
                case 909: {
                    hyperlinkScreenTip = localPropertyValue;
                    break;
                }
                case 4157: {
                    title = localPropertyValue;
                    break;
                }
                case 944: {
                    layoutInCell = localPropertyValue;
                    break;
                }
                // 911 to 914 alternate between alignment and relative-from: 911 and 912 are
                // horizontal, 913 and 914 vertical.
                case 911: {
                    horizontalAlignment = localPropertyValue;
                    break;
                }
                case 958: {
                    hidden = localPropertyValue;
                    break;
                }
                case 912: {
                    horizontalRelativeFrom = localPropertyValue;
                    break;
                }
                case 913: {
                    verticalAlignment = localPropertyValue;
                    break;
                }
                case 914: {
                    verticalRelativeFrom = localPropertyValue;
                    break;
                }
                case 903: {
                    distBottom = localPropertyValue;
                    break;
                }
                case 120: {
                    noChangeAspect = localPropertyValue;
                    break;
                }
                // 1986 and 1987 are the percentage position offsets, horizontal then vertical,
                // kept apart from the absolute offsets 4129 and 4130.
                case 1986: {
                    pctPosHOffset = localPropertyValue;
                    break;
                }
                case 1987: {
                    pctPosVOffset = localPropertyValue;
                    break;
                }
                // 4097 to 4099 are the wrap type, wrap text and locked values.
                case 4097: {
                    wrapType = localPropertyValue;
                    break;
                }
                case 4098: {
                    wrapText = localPropertyValue;
                    break;
                }
                case 4099: {
                    locked = localPropertyValue;
                    break;
                }
                // This is the only typed field. The value must be an EndMarkerMap or a
                // ClassCastException is thrown, but the type argument is not checked at run time.
                // A null value is stored as null.
                case 4162: {
                    docPrExtensions = (com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>)localPropertyValue;
                    break;
                }
            }
        }
    }

    /**
     * Every field stays null until applyProperties sees its ID.
     */
    com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>         docPrExtensions;
    /**
     * The fields are typed as Object, so reading code must cast each one to the type the source
     * stored; null means that id was never applied.
     */
    java.lang.Object     noChangeAspect;
    java.lang.Object     noMove;
    java.lang.Object     noSelect;
    java.lang.Object     noGrp;
    java.lang.Object     name;
    java.lang.Object     description;
    java.lang.Object     hyperlinkAddress;
    java.lang.Object     wrapPolygon;
    java.lang.Object     distLeft;
    java.lang.Object     distTop;
    java.lang.Object     distRight;
    java.lang.Object     distBottom;
    java.lang.Object     hyperlinkScreenTip;
    java.lang.Object     horizontalAlignment;
    java.lang.Object     horizontalRelativeFrom;
    java.lang.Object     verticalAlignment;
    java.lang.Object     verticalRelativeFrom;
    java.lang.Object     layoutInCell;
    java.lang.Object     allowOverlap;
    java.lang.Object     wrapEdited;
    java.lang.Object     behindDoc;
    java.lang.Object     hidden;
    java.lang.Object     pctPosHOffset;
    java.lang.Object     pctPosVOffset;
    java.lang.Object     wrapType;
    java.lang.Object     wrapText;
    java.lang.Object     locked;
    java.lang.Object     hyperlinkTarget;
    java.lang.Object     docPrId;
    java.lang.Object     horizontalOffset;
    java.lang.Object     verticalOffset;
    java.lang.Object     width;
    java.lang.Object     height;
    java.lang.Object     noResize;
    java.lang.Object     noDrilldown;
    java.lang.Object     effectExtentLeft;
    java.lang.Object     effectExtentTop;
    java.lang.Object     effectExtentRight;
    java.lang.Object     effectExtentBottom;
    java.lang.Object     title;

}
