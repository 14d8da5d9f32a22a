/*
 * ZXing Writer that encodes non-empty text as a QR code and draws its modules into a BitMatrix at
 * least as large as requested. encode checks the input and reads the error-correction and margin
 * hints. It then calls Encoder.encode and hands the module matrix to toScaledBitMatrix. That
 * method scales each module to a square cell and centres the code.
 */
package qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

import com.google.zxing.common.BitMatrix;

public final class QrCodeWriter implements Writer {
    private static BitMatrix toScaledBitMatrix(QRCode code, int width, int height, int margin) {
        ByteMatrix modules = code.getMatrix();
        if (modules == null) {
            throw new IllegalStateException();
        } else {
            int moduleWidth = modules.getWidth();
            int moduleHeight = modules.getHeight();
            // The margin counts in modules on each side, so it is doubled for the two sides.
            int padding = margin << 1;
            int paddedWidth = moduleWidth + padding;
            int paddedHeight = moduleHeight + padding;
            int outputWidth = Math.max(width, paddedWidth);
            int outputHeight = Math.max(height, paddedHeight);
            // Whole-pixel scale at which the padded code fits both ways; for example, 21 modules
            // with margin 4 give 29, and a 200x200 request gives cellSize 6 (200/29).
            int cellSize = Math.min(outputWidth / paddedWidth, outputHeight / paddedHeight);
            // Leftover space is split evenly to centre the code, and the margin falls inside it;
            // in the example, (200 - 21*6)/2 = 37.
            int left = (outputWidth - moduleWidth * cellSize) / 2;
            int top = (outputHeight - moduleHeight * cellSize) / 2;
            // Never smaller than the padded module count; a 0x0 request gives a 29x29 matrix with
            // cellSize 1.
            BitMatrix result = new BitMatrix(outputWidth, outputHeight);
            int outputY = top;

            for (int row = 0; row < moduleHeight; ++row) {
                int outputX = left;

                // outputX moves one cell to the right for each column.
                for (int column = 0; column < moduleWidth; outputX += cellSize) {
                    if (modules.get(column, row) == 1) {
                        result.setRegion(outputX, outputY, cellSize, cellSize);
                    }

                    ++column;
                }

                outputY += cellSize;
            }

            return result;
        }
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        } else if (width >= 0 && height >= 0) {
            // Without hints, the code uses error-correction level L and a 4-module margin.
            ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
            int margin = 4;
            if (hints != null) {
                EncodeHintType option = EncodeHintType.ERROR_CORRECTION;
                if (hints.containsKey(option)) {
                    // The hint's toString must name an ErrorCorrectionLevel constant, or valueOf
                    // throws IllegalArgumentException.
                    level = ErrorCorrectionLevel.valueOf(hints.get(option).toString());
                }

                option = EncodeHintType.MARGIN;
                if (hints.containsKey(option)) {
                    // A margin hint that is not an integer string throws NumberFormatException.
                    margin = Integer.parseInt(hints.get(option).toString());
                }
            }

            // The full hints map also goes to the encoder.
            QRCode code = Encoder.encode(contents, level, hints);
            return toScaledBitMatrix(code, width, height, margin);
        } else {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        }
    }
}
