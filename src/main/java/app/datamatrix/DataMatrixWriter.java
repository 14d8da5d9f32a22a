/*
 * Encodes a non-empty string as a Data Matrix (ECC 200) symbol and renders it into a BitMatrix.
 * encode validates the arguments, reads optional shape and size hints, then runs ZXing's steps in
 * order: high-level encoding into codewords, symbol size lookup, error-correction codewords, and
 * placement of the bits into the bare data grid. encodeMatrix then adds the solid and alternating
 * border lines around each data region, and renderMatrix scales and centres the result in the
 * requested size.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class DataMatrixWriter implements Writer {

    /**
     * Scales every module to a multiple×multiple square and centres the symbol. Example: a 10×10
     * symbol in a 45×35 request gives multiple min(4, 3) = 3, left padding (45−30)/2 = 7 and top
     * padding (35−30)/2 = 2. If either requested side is below the symbol size, one ratio is
     * exactly 1 and the other at least 1, so multiple is 1 and the output is the bare symbol at
     * its own size.
     */
    private static BitMatrix renderMatrix(ByteMatrix matrix, int width,
                                                  int height) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        int leftPadding = (outputWidth - matrixWidth * multiple) / 2;
        int topPadding = (outputHeight - matrixHeight * multiple) / 2;

        BitMatrix output;

        // remove padding if requested width or height are too small
        if (height < matrixHeight || width < matrixWidth) {
            leftPadding = 0;
            topPadding = 0;
            output = new BitMatrix(matrixWidth, matrixHeight);
        } else {
            output = new BitMatrix(width, height);
        }

        output.clear();
        for (int matrixY = 0, outputY = topPadding; matrixY < matrixHeight; matrixY++, outputY += multiple) {
            for (int matrixX = 0, outputX = leftPadding; matrixX < matrixWidth; matrixX++, outputX += multiple) {
                // Only dark modules are painted; light ones stay clear.
                if (matrix.get(matrixX, matrixY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * Builds the full symbol by walking the placement's data grid row by row and inserting the
     * border lines of each data region, whose size is symbolInfo.matrixWidth × matrixHeight. Each
     * region gets an alternating top row and a solid left column before its data, and an
     * alternating right column and a solid bottom row after it. Example with regions 8 wide: data
     * x 0..7 land in columns 1..8, columns 0 and 9 are borders, and the next region starts at
     * column 10. matrixX and matrixY track the output position apart from the data position.
     */
    private static BitMatrix encodeMatrix(DefaultPlacement encoder, SymbolInfo symbolInfo, int width, int height) {
        int dataWidth = symbolInfo.getSymbolDataWidth();
        int dataHeight = symbolInfo.getSymbolDataHeight();
        int symbolWidth = symbolInfo.getSymbolWidth();
        int symbolHeight = symbolInfo.getSymbolHeight();
        ByteMatrix matrixout = new ByteMatrix(symbolWidth, symbolHeight);

        int matrixY = 0;

        for (int y = 0; y < dataHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            if ((y % symbolInfo.matrixHeight) == 0) {
                for (int x2 = 0; x2 < symbolInfo.getSymbolWidth(); x2++) {
                    matrixout.set(x2, matrixY, (x2 % 2) == 0);
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int x = 0; x < dataWidth; x++) {
                // Fill the left edge with full 1
                if ((x % symbolInfo.matrixWidth) == 0) {
                    matrixout.set(matrixX, matrixY, true);
                    matrixX++;
                }
                // place data bit
                matrixout.set(matrixX, matrixY, encoder.getBit(x, y));
                matrixX++;
                // Fill the right edge with alternate 1 / 0
                if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
                    matrixout.set(matrixX, matrixY, y % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;

            // Fill the bottom edge with full 1
            if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {

                for (int x3 = 0; x3 < symbolInfo.getSymbolWidth(); x3++) {
                    matrixout.set(x3, matrixY, true);
                }
                matrixY++;
            }
        }
        return renderMatrix(matrixout, width, height);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    /**
     * Checks run in order: empty content, wrong format, then negative size; a zero width or height
     * is accepted and yields the symbol at its native size.
     */
    @Override
    public BitMatrix encode(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) {
        if (content.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(content, shape, minSize, maxSize);

        // Picks a symbol that holds encoded.length() codewords within the shape and size bounds;
        // the true argument makes it throw when none fits.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // Must run before encodeMatrix reads bits through getBit.
        placement.place();

        //4. step: low-level encoding
        return encodeMatrix(placement, symbolInfo, width, height);
    }
}
