/*
 * Encodes text as a QR code and scales its module grid into a bit matrix of the requested size.
 * encodeWithHints checks its arguments, reads error correction and margin from the hints, and
 * passes the result of Encoder.encode to renderQrCode, which finds the largest whole-number scale
 * and centers the code.
 */
package qrcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCodeWriter {


    public static BitMatrix renderQrCode(QRCode qrcode, int width, int height,  int margin) {
        ByteMatrix matrix = qrcode.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        } 
		else {
			int originalWidth = matrix.getWidth();
			int originalHeight = matrix.getHeight();
			// The margin is counted on both sides, in modules.
			int qrWidth = originalWidth + (margin << 1);
			int qrHeight = originalHeight + (margin << 1);
			int outputWidth = Math.max(width, qrWidth);
			int outputHeight = Math.max(height, qrHeight);
			
			// Example: a 21-module code with margin 4 is 29 wide; in 100x100 the scale is 100 / 29
			// = 3, the code takes 63 pixels and the left padding is (100 - 63) / 2 = 18. A request
			// smaller than 29 gives a 29-wide output at scale 1.
			int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
			int leftPadding = (outputWidth - originalWidth * multiple) / 2;
			int topPadding = (outputHeight - originalHeight * multiple) / 2;
			BitMatrix output = new BitMatrix(outputWidth, outputHeight);
			int inputY = 0;

			for (int outputY = topPadding; inputY < originalHeight; outputY += multiple) {
				for (int i = 0, outputX = leftPadding; i < originalWidth; outputX += multiple) {
					if (matrix.get(i, inputY) == 1) {
						output.setRegion(outputX, outputY, multiple, multiple);
					}
					i++;
				}
				inputY++;
			}
			return output;
		}
	}
    
   
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encodeWithHints(contents, format, width, height, (Map<EncodeHintType,?>) null);
    }

   
    public BitMatrix encodeWithHints(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints)
            throws WriterException {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero passes, and the output then takes the code plus margin size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        // Defaults are level L and a margin of 4 modules unless the hints give others; the hints
        // also go on to Encoder.encode.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            ErrorCorrectionLevel requestedECLevel = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (requestedECLevel != null) {
                errorCorrectionLevel = requestedECLevel;
            }
            Integer quietZoneInt = (Integer) hints.get(EncodeHintType.MARGIN);
            if (quietZoneInt != null) {
                quietZone = quietZoneInt;
            }
        }

        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderQrCode(code, width, height, quietZone);
    }
}
