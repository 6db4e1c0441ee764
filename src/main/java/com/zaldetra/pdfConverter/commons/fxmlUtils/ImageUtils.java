/*
 * Moves images between AWT and JavaFX: it converts to a JavaFX Image, scales by width, decodes a
 * Base64 data URL and reads a barcode through ZXing.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import com.github.binarywang.utils.qrcode.BufferedImageLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

public class ImageUtils {

    public static Image bufferedImageConverToImage(BufferedImage bufferedImage) {
        // null maps to null. Passing null as the target makes SwingFXUtils create a new writable
        // image.
        return bufferedImage == null ? null : SwingFXUtils.toFXImage(bufferedImage, null);
    }

    /**
     * 按宽度等比缩放
     */
    public static BufferedImage resizeImage(BufferedImage image, int newWidth) {
        // Keeps the aspect ratio: 800x600 scaled to width 400 gives 600*400/800 = 300. The long
        // product avoids int overflow on large images, and the floor of 1 stops a 1000x1 image
        // scaled to width 100 from getting height 0.
        int newHeight = Math.max(1, (int) ((long) image.getHeight() * newWidth / image.getWidth()));
        // A new BufferedImage cannot be created with TYPE_CUSTOM, so such images become opaque RGB
        // and lose any transparency.
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : image.getType();
        BufferedImage resized = new BufferedImage(newWidth, newHeight, type);
        Graphics2D g = resized.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, newWidth, newHeight, null);
        g.dispose();
        return resized;
    }

    /**
     * data URL(或纯Base64)转图片,例如 canvas.toDataURL() 的结果
     */
    public static BufferedImage base2BufferedImage(String dataUrl) throws IOException {
        // Everything after the first comma is kept, so "data:image/png;base64,<data>" and a bare
        // Base64 string both work.
        String base64 = dataUrl.contains(",") ? dataUrl.substring(dataUrl.indexOf(',') + 1) : dataUrl;
        // Bad Base64 throws IllegalArgumentException, while bytes that no ImageIO reader
        // recognises give null instead of an exception.
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * 解析二维码内容. The image holds only the code on a plain background, as a page canvas or a
     * generated code does; without PURE_BARCODE some such codes are not found.
     */
    public static String decodeQrcode(BufferedImage image) throws NotFoundException {
        // HybridBinarizer turns the luminance into black and white. The reader then tries every
        // format it supports, not only QR, and throws NotFoundException when it finds no code.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        return new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
