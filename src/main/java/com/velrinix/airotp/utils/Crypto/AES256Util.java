/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, taking and returning
 * Base64 text. The constructor builds both the key and the IV from the one key string and stores
 * them in fields. encrypt and decrypt each build a fresh Cipher from that shared state, so the
 * same instance can run both ways. getStringFromBytes is a separate hex formatter.
 */
package com.velrinix.airotp.utils.Crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Util {
    private Key keySpec;
    private String iv = "";

    public AES256Util(String key) throws UnsupportedEncodingException {

        // substring(0,16) throws StringIndexOutOfBoundsException for a key shorter than 16
        // characters. The IV's bytes must come to exactly 16 for AES to accept them, so a
        // non-ASCII character here makes cipher init fail.
        this.iv = key.substring(0,16);

        // Copies at most the first 16 UTF-8 bytes of the key. Since the key has at least 16
        // characters, the result is always a 16-byte key.
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;
        if(len > keyBytes.length) len = keyBytes.length;
        System.arraycopy(b,0,keyBytes,0,len);
        this.keySpec = new SecretKeySpec(keyBytes, "AES");
    }

    public String encrypt(String str) throws NoSuchAlgorithmException, GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(encrypted));
    }

    public String decrypt(String str) throws NoSuchAlgorithmException, GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
        byte[] byteStr = org.apache.commons.codec.binary.Base64.decodeBase64(str.getBytes());
        // A wrong key or IV, or damaged input, usually surfaces here as BadPaddingException, which
        // is a GeneralSecurityException.
        return new String(cipher.doFinal(byteStr), "UTF-8");
    }

    // 입력된 byte 배열값을 16진수 String 으로 변환.
    public String getStringFromBytes(byte[] buf){
        // Each byte becomes two lowercase hex digits, with negative bytes taken as unsigned. For
        // example, {10, -1} gives "0aff", so the output is twice the array length.
        StringBuilder discrypt = new StringBuilder();
        for(byte b: buf) {
            discrypt.append(String.format("%02x", b));
        }
        return discrypt.toString();
    }
}
