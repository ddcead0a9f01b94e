/*
 * Stand-in for the renamed copy of Bouncy Castle that BouncyCastleSeed imports: it hands the work
 * on to the same class of org.bouncycastle:bcprov-jdk18on.
 */
package org.bouncycastle2.crypto.params;

public class KeyParameter extends org.bouncycastle.crypto.params.KeyParameter {
    public KeyParameter(byte[] key) {
        super(key);
    }
}
