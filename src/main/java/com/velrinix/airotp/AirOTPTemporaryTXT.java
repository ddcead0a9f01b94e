/*
 * Declares an empty class with no fields or methods.
 */
package com.velrinix.airotp;

public class AirOTPTemporaryTXT
{
}
