/*
 * Declares a public class with no fields or methods.
 */
package com.velrinix.airotp.module.provision;

public class QRScan {
}
