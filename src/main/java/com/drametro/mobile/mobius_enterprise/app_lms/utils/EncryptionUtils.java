/*
 * Encrypts and decrypts content with AES keys carried as Base64 strings, and offers an MD5 hex
 * helper. The byte-array pair and the stream pair share one layout: a random 16-byte IV followed
 * by the CBC ciphertext, so output from encodeFile or encrypt is read back by decodeFile or
 * decrypt with the same key. encrypt reports cumulative progress in KB to a listener and checks
 * LMP's shared stopDownloading flag on every chunk.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.util.Base64;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    // CBC with a fresh random IV per file; the IV is written in front of the ciphertext
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Equal to the AES block size; both the writers and the readers use it as the offset where the
     * ciphertext starts.
     */
    private static final int IV_LENGTH = 16;

    private static final String AndroidKeyStore = "AndroidKeyStore";
    private static final String KEY_ALIAS = "MobiusAppKey";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    private static KeyStore mKeyStore;

    private onDownloadProgressListner mOnDownloadProgressListner;

    public interface onDownloadProgressListner {
        void sendProgress(String progress);
    }

    public void setOnDownloadProgressListner(onDownloadProgressListner onDownloadProgressListner) {
        this.mOnDownloadProgressListner = onDownloadProgressListner;
    }

    /**
     * A 256-bit key is 32 bytes, returned as Base64 text with the DEFAULT flag, the same flag the
     * other methods use to decode it.
     */
    public static String generateKey() throws Exception{
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, secureRandom);
        SecretKey key = keyGenerator.generateKey();
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }

    public static byte[] encodeFile(String secretKey, byte[] fileData)
            throws Exception {
        byte[] keys = Base64.decode(secretKey, Base64.DEFAULT);
        SecretKey key = new SecretKeySpec(keys, "AES");
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] cipherBytes = cipher.doFinal(fileData);
        // PKCS5 padding always pads up to the next multiple of 16, so 20 input bytes give 32
        // cipher bytes and 48 bytes in all, while 32 input bytes give 48 cipher bytes and 64 in
        // all.
        byte[] enBytes = new byte[IV_LENGTH + cipherBytes.length];
        System.arraycopy(iv, 0, enBytes, 0, IV_LENGTH);
        System.arraycopy(cipherBytes, 0, enBytes, IV_LENGTH, cipherBytes.length);
        return enBytes;
    }

    public static byte[] decodeFile(String secretKey, byte[] fileData)
            throws Exception {
        byte[] keys = Base64.decode(secretKey, Base64.DEFAULT);
        SecretKey key = new SecretKeySpec(keys, "AES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are taken as the IV and only the rest is decrypted, so input shorter
        // than 16 bytes cannot be decoded.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(fileData, 0, IV_LENGTH));
        return cipher.doFinal(fileData, IV_LENGTH, fileData.length - IV_LENGTH);
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // In US-ASCII every character becomes exactly one byte, with non-ASCII characters
            // replaced, so s.length() equals the number of encoded bytes.
            digest.update(s.getBytes(Charset.forName("US-ASCII")), 0, s.length());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            BigInteger number = new BigInteger(1,messageDigest);
            // The width is the digest length times two, 32 hex digits for MD5, and the zero
            // padding keeps leading zero bytes that BigInteger would otherwise drop; signum 1
            // keeps the number positive.
            return String.format("%0" + (messageDigest.length << 1) + "x", number);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void encrypt(String secretKey, InputStream inputStream, FileOutputStream outputStream, onDownloadProgressListner downloadProgressListner)
            throws IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

        byte[] bytes = Base64.decode(secretKey, Base64.DEFAULT);
        SecretKey key = new SecretKeySpec(bytes, "AES");
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        CipherOutputStream cipheroutputStream = new CipherOutputStream(
                outputStream, cipher);
        try {
            // The IV goes to the raw stream before any cipher output, so it sits unencrypted at
            // the front, the spot where decrypt reads it back.
            outputStream.write(iv);
            byte[] buffer = new byte[1024];
            int read;
            int totalBytesRead = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                if (LMP.getInstance().stopDownloading) {
                    Log.d("EncryptBytes", "stopping download");
                    // a stopped download is incomplete, so it must not be handed on as a course
                    throw new IOException("download stopped");
                }
                totalBytesRead += read;
                // Progress is the cumulative whole number of KB: after three full 1024-byte chunks
                // it sends "3".
                downloadProgressListner.sendProgress(String.valueOf(totalBytesRead / 1024));
                cipheroutputStream.write(buffer, 0, read);
            }
            cipheroutputStream.flush();
        } finally {
            // Closing the cipher stream writes the final padded block and also closes
            // outputStream; without it the last block would be missing and decryption would fail.
            cipheroutputStream.close();
            inputStream.close();
        }
    }

    public static void decrypt(String secretKey, FileInputStream inputStream,
                               FileOutputStream outputStream) throws IOException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] bytes = Base64.decode(secretKey, Base64.DEFAULT);

        SecretKey key = new SecretKeySpec(bytes, "AES");
        byte[] iv = new byte[IV_LENGTH];
        // Exactly 16 IV bytes are read first, throwing EOFException on a shorter file, and the
        // same stream then feeds the cipher from byte 16 onward.
        new DataInputStream(inputStream).readFully(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        CipherInputStream cipherinputStream = new CipherInputStream(
                inputStream, cipher);
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = cipherinputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            // Closing cipherinputStream also closes the underlying file input stream.
            outputStream.close();
            cipherinputStream.close();
        }
    }
}
