/*
 * Stand-in for the barcode scanner app. The camera is a device: what it sees is the image file
 * that the system property airotp.scanner.image names. Started with the SCAN intent, it decodes the
 * QR code that fills that image with zxing and finishes with RESULT_OK and the extras SCAN_RESULT
 * and SCAN_RESULT_FORMAT, or with RESULT_CANCELED when it finds no code.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            File seen = new File(System.getProperty("airotp.scanner.image"));
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new BufferedImageLuminanceSource(ImageIO.read(seen)))), Map.of(DecodeHintType.PURE_BARCODE, true));
            Intent data = new Intent(getIntent().getAction());
            data.putExtra("SCAN_RESULT", result.getText());
            data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
