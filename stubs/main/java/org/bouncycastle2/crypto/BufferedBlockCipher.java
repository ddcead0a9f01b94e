/*
 * Stand-in for the renamed copy of Bouncy Castle that BouncyCastleSeed imports: it hands the work
 * on to the same class of org.bouncycastle:bcprov-jdk18on.
 */
package org.bouncycastle2.crypto;

public class BufferedBlockCipher {
    protected final org.bouncycastle.crypto.BufferedBlockCipher cipher;

    protected BufferedBlockCipher(org.bouncycastle.crypto.BufferedBlockCipher cipher) {
        this.cipher = cipher;
    }

    public void reset() {
        cipher.reset();
    }

    public void init(boolean forEncryption, org.bouncycastle.crypto.CipherParameters params) {
        cipher.init(forEncryption, params);
    }

    public int getOutputSize(int len) {
        return cipher.getOutputSize(len);
    }

    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        return cipher.processBytes(in, inOff, len, out, outOff);
    }

    public int doFinal(byte[] out, int outOff) throws InvalidCipherTextException {
        try {
            return cipher.doFinal(out, outOff);
        } catch (org.bouncycastle.crypto.InvalidCipherTextException e) {
            throw new InvalidCipherTextException(e.getMessage());
        }
    }
}
