/*
 * Supplies UNKNOWN, a Location without a position. Each of its three number getters returns -1 and
 * both identifier getters return null.
 */
package tika.words.internal;

import javax.xml.stream.Location;

public interface NoLocation extends Location {
    /**
     * One shared instance with no state, so a single object serves every use.
     */
    NoLocation UNKNOWN = new NoLocation() {
        @Override
        public final int getCharacterOffset() {
            return -1;
        }

        @Override
        public final int getColumnNumber() {
            return -1;
        }

        @Override
        public final int getLineNumber() {
            return -1;
        }

        @Override
        public final String getPublicId() {
            return null;
        }

        @Override
        public final String getSystemId() {
            return null;
        }
    };
}
