/*
 * Builds PBKDF2 key-derivation settings and turns them into generators. Pbkdf2Factory's static
 * methods create a Pbkdf2Parameters, withSalt and withIterationCount then produce changed copies,
 * and Pbkdf2GeneratorFactory passes the parameters' PRF digest, password, salt and iteration count
 * to a PbkdfEngine. The returned Generator forwards each generate call to that engine. The
 * parameters type and the factory share the one PBKDF2 algorithm identifier.
 */
package com.drarorel.tika.asp.words.internal;

public final class Pbkdf2 {
    private static final AlgorithmIdentifier PBKDF2_ALGORITHM = new AlgorithmIdentifier("PBKDF2");
    public static final Pbkdf2Factory FACTORY = new Pbkdf2Factory();

    public static final class Pbkdf2GeneratorFactory extends AbstractParametersGenerator {
        public final Generator<Pbkdf2Parameters> createGenerator(final Pbkdf2Parameters parameters) {
            final PbkdfEngine<Pbkdf2Parameters> engine = new PbkdfEngine<>(parameters, parameters.getPrf().getDigest());
            // The engine is initialised once here, so every generate call on the returned
            // generator uses the same password, salt and count; getPassword and getSalt supply
            // copies, not this instance's arrays.
            engine.init(parameters.getPassword(), parameters.getSalt(), parameters.getIterationCount());
            return new Generator<Pbkdf2Parameters>() {
                @Override
                public final byte[] generate(Parameter parameter, int i) {
                    return engine.generate(parameter, i);
                }

                @Override
                public final byte[][] generate(Parameter parameter, int i, int i2) {
                    return engine.generate(parameter, i, i2);
                }
            };
        }

        @Override
        public final Generator generatorFor(HashAlgorithmType parameters) {
            // Any HashAlgorithmType other than Pbkdf2Parameters fails this cast with a
            // ClassCastException.
            return createGenerator((Pbkdf2Parameters) parameters);
        }
    }

    public final static class Pbkdf2Parameters extends KeyParameters {
        private final int iterationCount;
        private final byte[] password;
        private final LevelledNode passwordEncoder;
        private final Prf prf;
        private final byte[] salt;

        private Pbkdf2Parameters(Prf prf, LevelledNode passwordEncoder, byte[] password, int iterationCount, byte[] salt) {
            super(PBKDF2_ALGORITHM);
            this.prf = prf;
            this.passwordEncoder = passwordEncoder;
            this.password = password;
            this.iterationCount = iterationCount;
            this.salt = salt;
            // Length checks run only in FIPS mode, after the fields are set: salts under 16 bytes
            // and passwords under 14 bytes throw, so a 20-byte salt passes while a 10-byte
            // password is rejected.
            if (CryptoUtils.isInFipsMode()) {
                if (salt.length < 16) {
                    throw new ParameterException("salt must be at least 128 bits");
                } else if (password.length < 14) {
                    throw new ParameterException("password must be at least 112 bits");
                }
            }
        }

        public final Pbkdf2Parameters withSalt(byte[] salt) {
            // Password and new salt are both copied so the new instance owns its arrays, and the
            // constructor's FIPS checks run again on them.
            return new Pbkdf2Parameters(this.prf, this.passwordEncoder, ArrayUtils.copy(this.password), this.iterationCount, ArrayUtils.copy(salt));
        }

        public final Pbkdf2Parameters withIterationCount(int i) {
            // The password is copied but the salt array is passed on as is, so both instances
            // refer to the same salt array.
            return new Pbkdf2Parameters(this.prf, this.passwordEncoder, ArrayUtils.copy(this.password), i, this.salt);
        }

        final byte[] getPassword() {
            return ArrayUtils.copy(this.password);
        }

        public final Prf getPrf() {
            return this.prf;
        }

        public final byte[] getSalt() {
            return ArrayUtils.copy(this.salt);
        }

        public final int getIterationCount() {
            return this.iterationCount;
        }

        // Wipes the password copy held by this instance.
        @Override
        protected final void finalize() {
            ArrayUtils.fill(this.password, (byte) 0);
        }
    }

    public static final class Pbkdf2Factory extends KeyParameters {
        Pbkdf2Factory() {
            super(PBKDF2_ALGORITHM);
        }

        // Defaults: 1024 iterations and an all-zero 20-byte salt.
        public static Pbkdf2Parameters fromPassword(Prf prf, LevelledNode passwordEncoder, char[] password) {
            return new Pbkdf2Parameters(prf, passwordEncoder, passwordEncoder.encode(password), 1024, new byte[20]);
        }

        public static Pbkdf2Parameters fromBytes(Prf prf, byte[] password) {
            // The byte password is copied and no encoder is given, so passwordEncoder is null for
            // instances made this way.
            return new Pbkdf2Parameters(prf, null, ArrayUtils.copy(password), 1024, new byte[20]);
        }
    }

    private Pbkdf2() {
    }
}
