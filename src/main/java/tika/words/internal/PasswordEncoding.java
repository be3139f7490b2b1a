/*
 * Lists three password-to-bytes encodings; each constant reports its own name and passes the char
 * array to the matching PasswordConverter method.
 */
package tika.words.internal;

public enum PasswordEncoding implements ValueSource {
    ASCII {
        @Override
        public final String getName() {
            // getName returns a fixed string per constant, separate from name(), so renaming a
            // constant does not change its reported name.
            return "ASCII";
        }

        @Override
        public final byte[] encode(char[] password) {
            return PasswordConverter.toAsciiBytes(password);
        }
    },
    UTF8 {
        @Override
        public final String getName() {
            return "UTF8";
        }

        @Override
        public final byte[] encode(char[] password) {
            return PasswordConverter.toUtf8Bytes(password);
        }
    },
    PKCS12 {
        @Override
        public final String getName() {
            return "PKCS12";
        }

        @Override
        public final byte[] encode(char[] password) {
            return PasswordConverter.toPkcs12Bytes(password);
        }
    };

    private PasswordEncoding() {
    }
}
