/*
 * Round-trips QrCodeWriter through ZXing: the matrix it encodes is turned into a bitmap and
 * decoded back, and a format other than QR code is refused.
 */
package qrcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QrCodeWriterTest {
    @Test
    public void encodedMatrixDecodesBackToTheText() throws Exception {
        BitMatrix matrix = new QrCodeWriter().encode("pay:order=42", BarcodeFormat.QR_CODE, 200, 200);
        assertEquals(200, matrix.getWidth());

        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules become opaque black and the rest opaque white, row by row, giving
                // the packed ARGB array that RGBLuminanceSource reads.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // HybridBinarizer turns the luminance back into the black-and-white matrix the QR reader
        // scans.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        assertEquals("pay:order=42", new QRCodeReader().decode(image).getText());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesOtherFormats() throws Exception {
        new QrCodeWriter().encode("text", BarcodeFormat.EAN_13, 100, 100);
    }
}
