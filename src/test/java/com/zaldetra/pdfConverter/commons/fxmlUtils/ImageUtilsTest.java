/*
 * Checks that ImageUtils.decodeQrcode reads back the text of a QR code that QrcodeUtils drew 500
 * pixels wide.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.binarywang.utils.qrcode.QrcodeUtils;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageUtilsTest {

    @Test
    void aPayCodeDrawnAt500PixelsIsReadBack() throws Exception {
        // A code that the reader misses unless told the image holds only the code.
        String payInfo = "weixin://wxpay/bizpayurl?pr=2026121502010700011";
        byte[] png = QrcodeUtils.createQrcode(payInfo, 500, null);
        // The PNG bytes are read into the BufferedImage that decodeQrcode takes.
        assertEquals(payInfo, ImageUtils.decodeQrcode(ImageIO.read(new ByteArrayInputStream(png))));
    }
}
