/*
 * Stand-in for the renamed copy of Bouncy Castle that BouncyCastleSeed imports: it hands the work
 * on to the same class of org.bouncycastle:bcprov-jdk18on.
 */
package org.bouncycastle2.crypto.paddings;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle2.crypto.BufferedBlockCipher;

public class PaddedBufferedBlockCipher extends BufferedBlockCipher {
    public PaddedBufferedBlockCipher(BlockCipher cipher, BlockCipherPadding padding) {
        super(new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(cipher, padding));
    }
}
