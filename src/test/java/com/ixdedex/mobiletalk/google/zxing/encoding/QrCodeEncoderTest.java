package com.ixdedex.mobiletalk.google.zxing.encoding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdedex.mobiletalk.google.zxing.decoding.BitmapLuminanceSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeEncoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The saved card is read back from the album the way the scanner reads a picked picture. */
    private String decodeFile(Bitmap bitmap) throws Exception {
        File file = folder.newFile("card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap picked = BitmapFactory.decodeFile(file.getPath());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(picked)))).getText();
    }

    @Test
    public void myQrCodeIsReadBackFromThePicture() throws Exception {
        String card = "http://qr.example/scan/account=用户U1";
        Bitmap qr = QrCodeEncoder.createQrCode(card, 400);
        assertEquals(400, qr.getWidth());
        assertEquals(card, decodeFile(qr));
    }

    @Test(expected = NotFoundException.class)
    public void aPictureWithoutCodeIsNotRead() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        decodeFile(blank);
    }
}
