/*
 * Stand-in for the renamed copy of Bouncy Castle that BouncyCastleSeed imports: it hands the work
 * on to the same class of org.bouncycastle:bcprov-jdk18on.
 */
package org.bouncycastle2.crypto.paddings;

public class PKCS7Padding extends org.bouncycastle.crypto.paddings.PKCS7Padding {
}
