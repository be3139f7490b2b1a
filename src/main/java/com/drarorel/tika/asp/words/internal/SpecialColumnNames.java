package com.drarorel.tika.asp.words.internal;

final class SpecialColumnNames {
    /**
     * Passed to collectStringColumns during type inference; JsonDataReader also uses the same
     * literals directly.
     */
    static String[] names = {
            // Reserved for array value.
            "_3CEA27C9-DD7D-4935-9FD9-79B0CE397135",

            // Reserved for misc.
            "_700A2E7E-5DFE-4F6E-A019-73FEB95F11F0",

            // Reserved for root name.
            "_32FBD34A-2E27-495C-96FE-CC48EC4F120C",

            "_08DC1760-C677-476A-B47B-BC3998AB3598"
    };

}
