/*
 * Encrypts strings with AES-CBC and PKCS7 padding through the Bouncy Castle block-cipher API. A
 * fresh random 16-byte IV is put in front of the ciphertext, and the whole is Base64-encoded.
 * decodeBase64 reverses this: it splits off the first 16 bytes as the IV and decrypts the rest.
 * Both directions get their key from getAesKey, which builds it once per instance and caches it.
 * The static helpers create a new instance for each call and turn a GeneralSecurityException into
 * an empty string.
 */
package com.velrinix.airotp.utils.Crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public final class BouncyCastleSeed {

        private static final Charset UTF8 = Charset.forName("UTF-8");
        private KeyParameter aesKey;
        /**
         * The IV size is given in bits; dividing by Byte.SIZE (8) gives the 16-byte IV arrays used
         * below.
         */
        private static final int AES_NIVBITS = 128;

        public String encodeBase64(String input) throws GeneralSecurityException {
            byte[] iv = new byte[AES_NIVBITS / Byte.SIZE];
            // A new random IV on each call means the same input encrypts to different output every
            // time.
            new SecureRandom().nextBytes(iv);
            PKCS7Padding padding = new PKCS7Padding();
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), padding);

            KeyParameter key = this.getAesKey();
            ParametersWithIV params = new ParametersWithIV(key, iv);

            cipher.reset();
            cipher.init(true, params);

            byte[] bytes;
            byte[] buf = input.getBytes(UTF8);

            try {
                // With PKCS7 padding, encryption always adds padding. A 5-byte input needs 16
                // output bytes, and a 16-byte input needs 32.
                bytes = new byte[cipher.getOutputSize(buf.length)];
                int cursor1 = cipher.processBytes(buf, 0, buf.length, bytes, 0);
                int cursor2 = cursor1 + cipher.doFinal(bytes, cursor1);
                // Checks that the whole buffer was filled, since it is copied in full after the IV
                // below.
                if (cursor2 != bytes.length) throw new IllegalStateException("Unexpected behaviour : getOutputSize value incorrect");
            } catch (InvalidCipherTextException e) {
                // The cause is dropped, so callers only see the fixed message.
                throw new GeneralSecurityException("encryption failed");
            } catch (RuntimeException e) {
                throw new GeneralSecurityException("encryption failed");
            }

            // Layout is the IV followed by the ciphertext. A 5-byte input gives 16 + 16 = 32
            // bytes, which is 44 Base64 characters.
            buf = new byte[iv.length + bytes.length]; //inject iv in cipherText result
            System.arraycopy(iv, 0, buf, 0, iv.length);
            System.arraycopy(bytes, 0, buf, iv.length, bytes.length);

            return new String(org.apache.commons.codec.binary.Base64.encodeBase64(buf), UTF8);

        }

        public String decodeBase64(String input) throws GeneralSecurityException {
            byte[] bytes;
            byte[] buf = org.apache.commons.codec.binary.Base64.decodeBase64(input.getBytes(UTF8));

            //extract iv
            byte[] iv = new byte[AES_NIVBITS / Byte.SIZE];
            // Runs outside the try block. Decoded input shorter than 16 bytes throws
            // ArrayIndexOutOfBoundsException, which is not a GeneralSecurityException, so the
            // static helper does not catch it.
            System.arraycopy(buf, 0, iv, 0, iv.length);

            KeyParameter key = this.getAesKey();
            ParametersWithIV params = new ParametersWithIV(key, iv);
            PKCS7Padding padding = new PKCS7Padding();
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), padding);
            cipher.reset();
            cipher.init(false, params);

            try {
                // In decrypt mode this is only an upper bound. The real plaintext length is known
                // after doFinal strips the padding.
                bytes = new byte[cipher.getOutputSize(buf.length - iv.length)];
                int cursor1 = cipher.processBytes(buf, iv.length, buf.length - iv.length, bytes, 0);
                int cursor2 = cursor1 + cipher.doFinal(bytes, cursor1);
                // Trims to the real length. For example, 16 ciphertext bytes holding a 5-byte
                // plaintext leave cursor2 at 5.
                byte[] result = new byte[cursor2];
                System.arraycopy(bytes, 0, result, 0, cursor2);
                bytes = result;
            } catch (InvalidCipherTextException e) {
                throw new GeneralSecurityException("decode failed");
            } catch (RuntimeException e) {
                throw new GeneralSecurityException("encryption failed");
            }

            return new String(bytes, UTF8);
        }

        /**
         * Builds a 32-byte (256-bit) KeyParameter on first use and caches it in aesKey. Later
         * encrypt and decrypt calls on this instance therefore reuse the same object.
         */
        private KeyParameter getAesKey() throws GeneralSecurityException {

            if (this.aesKey != null) return this.aesKey;

            byte[] buf = new byte[256 / Byte.SIZE];

            this.aesKey = new KeyParameter(buf);
            return this.aesKey;
        }


        /**
         * Uses a fresh instance for each call. On failure it prints the stack trace and returns an
         * empty string instead of throwing.
         */
        public static String encryptValueAESBASE64(String strToEnc) {
            String strResult = "";
            BouncyCastleSeed bouncyCastleSeed = new BouncyCastleSeed();
            try {
                strResult =  bouncyCastleSeed.encodeBase64(strToEnc);
            } catch (GeneralSecurityException e) {
                strResult ="";
                e.printStackTrace();
            }
            return strResult;
        }


        /**
         * An empty result means either failure or a decrypted empty plaintext; the caller cannot
         * tell these apart.
         */
        public static String decryptValueAESBASE64(String strToDec) {
            String strResult = "";

            BouncyCastleSeed bouncyCastleSeed = new BouncyCastleSeed();
            try {
                strResult = bouncyCastleSeed.decodeBase64(strToDec);
            } catch (GeneralSecurityException e) {
                strResult = "";
                e.printStackTrace();
            }
            return strResult;
        }
}
