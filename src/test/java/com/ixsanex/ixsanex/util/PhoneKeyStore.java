// Test stand-in for a part of the phone: the Android Keystore, which a phone has and Robolectric
// does not. It keeps RSA key pairs in memory under their aliases, as much as KeyStoreHelper uses.
package com.ixsanex.ixsanex.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The "AndroidKeyStore" provider: a KeyStore of key pairs and the RSA KeyPairGenerator that makes them. */
public final class PhoneKeyStore extends Provider {

    /**
     * Every Store and Generator reads and writes this one static map. A pair made by any Generator
     * is visible to every KeyStore instance and lasts for the whole JVM, across tests. Generating
     * again under an alias replaces the older pair.
     */
    private static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

    private PhoneKeyStore() {
        super("AndroidKeyStore", "1.0", "the phone's key store");
        // newInstance is overridden to build a new Store for each KeyStore.getInstance call; since
        // all Stores share PAIRS, which instance a caller holds makes no difference.
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        // Other installed providers also offer RSA and rank ahead of one appended by addProvider.
        // Only a caller that asks for the "AndroidKeyStore" provider by name reaches Generator.
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
    }

    /** Gives the phone its key store (once). */
    public static void install() {
        // Security finds providers by name, so a second call finds this one and adds nothing.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new PhoneKeyStore());
        }
    }

    /** A key pair's certificate: here only the holder of its public key. */
    private static final class Holder extends Certificate {
        private final PublicKey key;

        Holder(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public byte[] getEncoded() {
            // Returns the public key's encoding. Certificate.equals compares encodings, so two
            // Holders of one key are equal.
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "certificate of " + key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored. Only the private half of the stored pair is returned, or
            // null for an unknown alias.
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = PAIRS.get(alias);
            // A new Holder is built on every call around the pair's public key; callers reach the
            // public half through getPublicKey.
            return pair == null ? null : new Holder(pair.getPublic());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            // The chain is always this single certificate, or null when the alias is unknown.
            return c == null ? null : new Certificate[]{c};
        }

        @Override
        public void engineDeleteEntry(String alias) {
            PAIRS.remove(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return PAIRS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the live key set of the concurrent map, which does not throw if pairs are
            // added or removed meanwhile.
            return Collections.enumeration(PAIRS.keySet());
        }

        @Override
        public int engineSize() {
            return PAIRS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a key pair, so this gives the same answer as engineContainsAlias.
            return PAIRS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Entries come only from Generator, so setting one directly always throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * KeyStore requires load before its other methods. Doing nothing here lets load(null)
         * succeed and leaves PAIRS as they are.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Makes an RSA pair under the alias of the KeyGenParameterSpec it is given. */
    public static final class Generator extends KeyPairGeneratorSpi {
        /**
         * Set by initialize with a spec, which must come before generateKeyPair. A null alias
         * makes ConcurrentHashMap.put throw NullPointerException.
         */
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Only the spec form sets an alias, so initialization by size alone is refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                // The alias is read by reflection, so any spec class with a public no-argument
                // getKeystoreAlias that returns a String works. A missing method surfaces as
                // InvalidAlgorithmParameterException.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The RSA work is done by the JDK's SunRsaSign provider with 2048-bit keys; if
                // that provider is absent, the checked exception is rethrown as
                // IllegalStateException.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(2048);
                KeyPair pair = rsa.generateKeyPair();
                // Storing the pair before returning makes it readable through any Store right
                // away.
                PAIRS.put(alias, pair);
                return pair;
            } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
