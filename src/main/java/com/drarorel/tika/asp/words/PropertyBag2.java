package com.drarorel.tika.asp.words;

/**
 * Holds shape property values, one field per numeric property ID.
 */
final class PropertyBag2 {

    /**
     * Copies each ID/value pair from the defaults into its field. Fields whose ID is absent keep
     * their previous value and are not cleared.
     */
    final void applyProperties(PropertySource defaultValues) {
        int i;
        int count = defaultValues.getCount();
        // A count of zero changes nothing. If an ID repeats, the later entry overwrites the
        // earlier one.
        for (i = 0; i < count; i++) {
            int localPropertyID;
            Object localPropertyValue;
            localPropertyID = defaultValues.getPropertyId(i);
            localPropertyValue = defaultValues.getPropertyValue(i);
            // IDs with no case are skipped without error. A new property therefore needs both a
            // field below and a case here, or its value is silently dropped.
            switch (localPropertyID) {
                case 127: {
                    propertyValue127 = localPropertyValue;
                    break;
                }
                case 4120: {
                    propertyValue4120 = localPropertyValue;
                    break;
                }
                case 4124: {
                    propertyValue4124 = localPropertyValue;
                    break;
                }
                case 4129: {
                    propertyValue4129 = localPropertyValue;
                    break;
                }
                case 4130: {
                    propertyValue4130 = localPropertyValue;
                    break;
                }
                case 897: {
                    propertyValue897 = localPropertyValue;
                    break;
                }
                case 898: {
                    propertyValue898 = localPropertyValue;
                    break;
                }
                case 899: {
                    propertyValue899 = localPropertyValue;
                    break;
                }
                case 900: {
                    propertyValue900 = localPropertyValue;
                    break;
                }
                case 901: {
                    propertyValue901 = localPropertyValue;
                    break;
                }
                case 902: {
                    propertyValue902 = localPropertyValue;
                    break;
                }
                case 896: {
                    propertyValue896 = localPropertyValue;
                    break;
                }
                case 4142: {
                    propertyValue4142 = localPropertyValue;
                    break;
                }
                case 4143: {
                    propertyValue4143 = localPropertyValue;
                    break;
                }
                case 4144: {
                    propertyValue4144 = localPropertyValue;
                    break;
                }
                case 4145: {
                    propertyValue4145 = localPropertyValue;
                    break;
                }
                case 4146: {
                    propertyValue4146 = localPropertyValue;
                    break;
                }
                case 953: {
                    propertyValue953 = localPropertyValue;
                    break;
                }
                case 950: {
                    propertyValue950 = localPropertyValue;
                    break;
                }
                case 954: {
                    propertyValue954 = localPropertyValue;
                    break;
                }
                case 122: {
                    propertyValue122 = localPropertyValue;
                    break;
                }
                case 4131: {
                    propertyValue4131 = localPropertyValue;
                    break;
                }
                case 4132: {
                    propertyValue4132 = localPropertyValue;
                    break;
                }
                case 121: {
                    propertyValue121 = localPropertyValue;
                    break;
                }
                case 4141: {
                    propertyValue4141 = localPropertyValue;
                    break;
                }
                case 909: {
                    propertyValue909 = localPropertyValue;
                    break;
                }
                case 4157: {
                    propertyValue4157 = localPropertyValue;
                    break;
                }
                case 944: {
                    propertyValue944 = localPropertyValue;
                    break;
                }
                case 911: {
                    propertyValue911 = localPropertyValue;
                    break;
                }
                case 958: {
                    propertyValue958 = localPropertyValue;
                    break;
                }
                case 912: {
                    propertyValue912 = localPropertyValue;
                    break;
                }
                case 913: {
                    propertyValue913 = localPropertyValue;
                    break;
                }
                case 914: {
                    propertyValue914 = localPropertyValue;
                    break;
                }
                case 903: {
                    propertyValue903 = localPropertyValue;
                    break;
                }
                case 120: {
                    propertyValue120 = localPropertyValue;
                    break;
                }
                case 1986: {
                    propertyValue1986 = localPropertyValue;
                    break;
                }
                case 1987: {
                    propertyValue1987 = localPropertyValue;
                    break;
                }
                case 4097: {
                    propertyValue4097 = localPropertyValue;
                    break;
                }
                case 4098: {
                    propertyValue4098 = localPropertyValue;
                    break;
                }
                case 4099: {
                    propertyValue4099 = localPropertyValue;
                    break;
                }
                // This is the only typed field. The value must be an EndMarkerMap or a
                // ClassCastException is thrown, but the type argument is not checked at run time.
                // A null value is stored as null.
                case 4162: {
                    propertyValue4162 = (com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>)localPropertyValue;
                    break;
                }
            }
        }
    }

    /**
     * Every field stays null until applyProperties sees its ID.
     */
    com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>         propertyValue4162;
    java.lang.Object     propertyValue120;
    java.lang.Object     propertyValue121;
    java.lang.Object     propertyValue122;
    java.lang.Object     propertyValue127;
    java.lang.Object     propertyValue896;
    java.lang.Object     propertyValue897;
    java.lang.Object     propertyValue898;
    java.lang.Object     propertyValue899;
    java.lang.Object     propertyValue900;
    java.lang.Object     propertyValue901;
    java.lang.Object     propertyValue902;
    java.lang.Object     propertyValue903;
    java.lang.Object     propertyValue909;
    java.lang.Object     propertyValue911;
    java.lang.Object     propertyValue912;
    java.lang.Object     propertyValue913;
    java.lang.Object     propertyValue914;
    java.lang.Object     propertyValue944;
    java.lang.Object     propertyValue950;
    java.lang.Object     propertyValue953;
    java.lang.Object     propertyValue954;
    java.lang.Object     propertyValue958;
    java.lang.Object     propertyValue1986;
    java.lang.Object     propertyValue1987;
    java.lang.Object     propertyValue4097;
    java.lang.Object     propertyValue4098;
    java.lang.Object     propertyValue4099;
    java.lang.Object     propertyValue4120;
    java.lang.Object     propertyValue4124;
    java.lang.Object     propertyValue4129;
    java.lang.Object     propertyValue4130;
    java.lang.Object     propertyValue4131;
    java.lang.Object     propertyValue4132;
    java.lang.Object     propertyValue4141;
    java.lang.Object     propertyValue4142;
    java.lang.Object     propertyValue4143;
    java.lang.Object     propertyValue4144;
    java.lang.Object     propertyValue4145;
    java.lang.Object     propertyValue4146;
    java.lang.Object     propertyValue4157;

}
