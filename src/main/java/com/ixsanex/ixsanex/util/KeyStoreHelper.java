/*
 * Stores the app ID and app signature encrypted with an RSA key pair kept in the Android KeyStore,
 * and reads them back decrypted. The outer class forwards every call to a KeyStoreImpl, here
 * KeyStoreHelper_SDK18. Its init must run first: it takes the key alias from the app_name string
 * resource and creates the key pair when the KeyStore has no usable entry under that alias.
 * setData encrypts with the certificate's public key and writes Base64 text to
 * IxsanexPreferenceManager, and getData reads that text back and decrypts it with the private key.
 * KeyStore or cipher errors in either path delete the key entry, so the next init creates a new
 * pair.
 */
package com.ixsanex.ixsanex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.ixsanex.ixsanex.R;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {
    private static final String LOG_TAG = "KeyStoreHelper";
    /**
     * Set before init runs, and the constructor ignores init's boolean result, so a helper whose
     * key setup failed still forwards calls to this object.
     */
    private KeyStoreImpl ksStorage = null;

    /**
     * Names that pick which preference holds a value; setData and getData act only on these two
     * and ignore any other key.
     */
    private final static String AppID_KEY = "AppID_KEY";
    private final static String AppSIGN_KEY = "AppSIGN_KEY";

    public KeyStoreHelper(Context context) {
        try {
            // Only exceptions thrown out of construction or init are logged here; init reports its
            // own failures by returning false instead.
            ksStorage = new KeyStoreHelper_SDK18();
            ksStorage.init(context);
        }
        catch (Exception e) {
            String details = e.getMessage();
            Logger.info(KeyStoreHelper.class, "KeyStoreHelper initialisation error:"+details);
        }
    }

    public void setData(String key, byte[] value) {
        ksStorage.setData(key, value);
    }

    public byte[] getData(String key) {
        return ksStorage.getData(key);
    }

    public void remove(String key) {
        ksStorage.remove(key);
    }

    /**
     * The string is encoded with the platform default charset; RSA with PKCS#1 v1.5 padding takes
     * at most the key size in bytes minus 11 per call, so a longer value makes doFinal throw, and
     * setData catches that.
     */
    public void saveAppID(String appId) {
        setData(AppID_KEY, appId.getBytes());
    }

    public void saveAppSign(String appSign) {
        setData(AppSIGN_KEY, appSign.getBytes());
    }

    /**
     * getData returns null when nothing is stored or decryption fails, and these methods then
     * return null. Bytes are decoded with the platform default charset, matching
     * getBytes() in the save methods.
     */
    public String getLastStoredAppID() {
        byte[] data = getData(AppID_KEY);
        return data == null ? null : new String(data);
    }

    public String getLastStoredAppSign() {
        byte[] data = getData(AppSIGN_KEY);
        return data == null ? null : new String(data);
    }

    /*
     * Values are encrypted with an RSA key pair held in the Android KeyStore
     * before being saved in the preferences.
     * */
    private interface KeyStoreImpl {
        boolean init(Context context);

        void setData(String key, byte[] value);

        byte[] getData(String key);

        void remove(String key);

        void removeAll();
    }

    /**
     * Holds one RSA key pair under alias; alias is null until init runs, so setData and getData
     * depend on init having been called.
     */
    private static class KeyStoreHelper_SDK18 implements KeyStoreImpl {
        private String alias = null;
        private static final String KEY_ALGORITHM_RSA = "RSA";
        private static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
        private static final String RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";

        @Override
        @SuppressLint({"NewApi","TrulyRandom"})
        public boolean init(Context context) {
            // The alias is the app's display name, so a change to that string resource points at a
            // different key entry, and values stored under the old pair can no longer be
            // decrypted.
            alias = context.getString(R.string.app_name);

            boolean isKeyCertAvailable = true;
            KeyStore ks = null;
            try {
                ks = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                // The Android KeyStore takes no stream or password; load(null) only makes its
                // entries readable.
                ks.load(null);
                PrivateKey privateKey = (PrivateKey) ks.getKey(alias, null);
                // A pair counts as usable only when the private key, the certificate and its
                // public key are all present; if any one is missing, a pair is generated again
                // under the same alias.
                if ((null == privateKey) ||
                        (null == ks.getCertificate(alias)) ||
                        (null == ks.getCertificate(alias).getPublicKey()) ) {
                    isKeyCertAvailable = false;
                }
            }
            catch (Exception e) {
                // When the KeyStore cannot be opened or read, init gives up without trying to
                // generate a key.
                return false;
            }

            if (!isKeyCertAvailable) {
                Calendar start = new GregorianCalendar();
                Calendar end = new GregorianCalendar();
                // Certificate validity runs from now for ten years; only the pre-M spec uses these
                // dates.
                end.add(Calendar.YEAR, 10);

                AlgorithmParameterSpec spec = null;
                // Before API 23 the legacy KeyPairGeneratorSpec with a self-signed certificate
                // subject and serial is needed; from API 23 KeyGenParameterSpec is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    spec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias)
                            .setSubject(new X500Principal("CN=" + alias))
                            .setSerialNumber(BigInteger.valueOf(1337))
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                }
                else {
                    // The private key is created for decryption only, with PKCS#1 v1.5 padding;
                    // encryption uses the certificate's public key, which the KeyStore does not
                    // restrict.
                    spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build();
                }

                KeyPairGenerator kpGenerator;
                try {
                    kpGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                    kpGenerator.initialize(spec);
                    kpGenerator.generateKeyPair();

                } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
                    // When generation fails, any partial entry under the alias is removed, and
                    // init still returns true in this case.
                    if (ks != null) {
                        try {
                            ks.deleteEntry(alias);
                        } catch (Exception ex) {
                        }
                    }
                }

                return true;
            }
            else {
                return true;
            }
        }

        @Override
        public void setData(String key, byte[] value) {
            KeyStore ks = null;
            try {
                ks = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                ks.load(null);
                // Without a certificate there is no public key, so the value is dropped without
                // any report.
                if (null == ks.getCertificate(alias)) {
                    return;
                }
                PublicKey publicKey = ks.getCertificate(alias).getPublicKey();
                if (null == publicKey) {
                    return;
                }
                // Encryption happens before the preference is chosen, so an encryption failure
                // leaves the stored value unchanged.
                String encryptedValue = encrypt(publicKey, value);

                switch (key) {
                    case AppID_KEY:
                        IxsanexPreferenceManager.getInstance().setAppID(encryptedValue);
                        break;
                    case AppSIGN_KEY:
                        IxsanexPreferenceManager.getInstance().setAppSignature(encryptedValue);
                        break;
                    default:break;
                }
            }
            catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | IllegalBlockSizeException |
                    BadPaddingException | NoSuchProviderException | InvalidKeySpecException | KeyStoreException |
                    CertificateException | IOException e) {
                // Any KeyStore or cipher failure deletes the key entry, which also makes
                // previously stored values unreadable; the caller is not told.
                if (ks != null) {
                    try {
                        ks.deleteEntry(alias);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        @Override
        public byte[] getData(String key) {
            KeyStore ks = null;
            try {
                ks = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                ks.load(null);
                PrivateKey privateKey = (PrivateKey) ks.getKey(alias, null);

                // Each known key reads its own preference; an unknown key falls through to the
                // null return.
                switch (key) {
                    case AppID_KEY:
                        String encryptedAppID = IxsanexPreferenceManager.getInstance().getAppID();
                        byte[] b_appId = decrypt(privateKey, encryptedAppID);
                        return b_appId;
                    case AppSIGN_KEY:
                        String encryptedAppSign = IxsanexPreferenceManager.getInstance().getAppSignature();
                        byte[] b_appSign = decrypt(privateKey, encryptedAppSign);
                        return b_appSign;
                    default:break;
                }
            }
            catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException |
                    UnrecoverableEntryException | InvalidKeyException | NoSuchPaddingException |
                    IllegalBlockSizeException | BadPaddingException | NoSuchProviderException e) {
                // A decryption that fails, for example on text written under an earlier key pair,
                // deletes the key entry and the method returns null.
                if (ks != null) {
                    try {
                        ks.deleteEntry(alias);
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }

        @Override
        public void remove(String key) {
            switch (key) {
                case AppID_KEY:
                    IxsanexPreferenceManager.getInstance();
                    break;
                case AppSIGN_KEY:
                    IxsanexPreferenceManager.getInstance();
                    break;
                default:break;
            }
        }

        @Override
        public void removeAll() {
            IxsanexPreferenceManager.getInstance().isCredentialsSaved();
        }

        @SuppressLint("TrulyRandom")
        private static String encrypt(PublicKey publicKey, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeySpecException {
            // The whole input is encrypted as a single RSA block. The result is Base64-encoded
            // with DEFAULT flags, which add line breaks, and decrypt decodes with the same flags.
            Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
        }

        private static byte[] decrypt(PrivateKey privateKey, String encryptedData) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
            // A missing preference means nothing was saved, so null is returned before the key or
            // the cipher is touched.
            if (null == encryptedData) {
                return null;
            }
            byte[] dataToDecrypt = Base64.decode(encryptedData, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decryptedData = cipher.doFinal(dataToDecrypt);
            return decryptedData;
        }


    }

}
