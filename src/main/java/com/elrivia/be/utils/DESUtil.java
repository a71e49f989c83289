/*
 * Encrypts and decrypts strings with DES, using the bytes of a fixed key string and carrying
 * ciphertext as uppercase hexadecimal text. encrypt turns the input bytes into cipher bytes and
 * then into hex through byte2hex. decrypt runs hex2byte first, then reverses the cipher with the
 * same key.
 */
package com.elrivia.be.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * A class about encryption.
 */
public class DESUtil {
    private final static String PASSWORD_CRYPT_KEY = "";
    /**
     * This name is used for both the key factory and the cipher transformation, so the provider's
     * default mode and padding for DES apply.
     */
    private final static String ALGORITHM = "DES";

    public final static String decrypt(String data) throws Exception {
        // getBytes and new String use the platform default charset, so encrypting and decrypting
        // sides must share that charset for the text to round-trip.
        return new String(decrypt(hex2byte(data.getBytes()), PASSWORD_CRYPT_KEY.getBytes()));
    }


    public final static String encrypt(String password) throws Exception {
        return byte2hex(encrypt(password.getBytes(), PASSWORD_CRYPT_KEY.getBytes()));
    }


    private static byte[] encrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKey securekey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(dks);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }


    private static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKey securekey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(dks);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        return cipher.doFinal(src);
    }


    public static byte[] hex2byte(byte[] b) {
        // Hex text takes two characters per byte, so an odd length is rejected.
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException("");
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b,n,2);
            // Each pair is parsed base 16, so "FF" gives 255, which the cast turns into -1. A pair
            // that is not hex throws NumberFormatException.
            b2[n / 2] = (byte) Integer.parseInt(item,16);
        }
        return b2;
    }


    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF avoids sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". Single digits get a leading zero, so 10 becomes "0a", and "0A" after
            // uppercasing.
            stmp = (Integer.toHexString(b[n] & 0xFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase();
    }
}
