/*
 * Stand-in for the renamed copy of Bouncy Castle that BouncyCastleSeed imports: it hands the work
 * on to the same class of org.bouncycastle:bcprov-jdk18on.
 */
package org.bouncycastle2.crypto.modes;

import org.bouncycastle.crypto.BlockCipher;

public class CBCBlockCipher extends org.bouncycastle.crypto.modes.CBCBlockCipher {
    public CBCBlockCipher(BlockCipher cipher) {
        super(cipher);
    }
}
