/*
 * Checks QrDetector by round trip: ZXing draws a Data Matrix symbol of a known text into a 240 by
 * 240 matrix, the detector locates it, and ZXing's decoder must read the same text back.
 */
package qr.detect;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.decoder.Decoder;
import org.junit.Test;

public class QrDetectorTest {

  @Test
  public void detectFindsADataMatrixSymbolThatDecodesToItsText() throws Exception {
    String text = "Yatzy 63 35";
    BitMatrix drawn = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 240, 240);

    DetectorResult found = new QrDetector(drawn).detect();

    assertEquals(text, new Decoder().decode(found.getBits()).getText());
  }
}
