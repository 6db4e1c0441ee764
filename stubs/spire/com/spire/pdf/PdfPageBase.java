// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf;

import com.spire.pdf.exporting.PdfImageInfo;
import com.spire.pdf.graphics.PdfBitmap;
import com.spire.pdf.graphics.PdfImage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * One page of a {@link PdfDocument}. Sizes and drawing positions are in points on the page as
 * shown (crop box, page rotation applied), measured from its top-left corner.
 */
public class PdfPageBase {
    private final PDDocument doc;
    private final PDPage page;
    /** The document's images by source (file path or BufferedImage), so a repeated background is stored once. */
    private final Map<Object, PDImageXObject> imageCache;
    private PDImageXObject background;
    private Rectangle2D backgroundRegion;

    PdfPageBase(PDDocument doc, PDPage page, Map<Object, PDImageXObject> imageCache) {
        this.doc = doc;
        this.page = page;
        this.imageCache = imageCache;
    }

    public Dimension2D getSize() {
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return new Size(turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }

    /** The images in the page's resources, in resource order. */
    public PdfImageInfo[] getImagesInfo() {
        List<COSName> names = imageNames();
        PdfImageInfo[] infos = new PdfImageInfo[names.size()];
        try {
            for (int i = 0; i < infos.length; i++) {
                infos[i] = new PdfImageInfo(((PDImageXObject) page.getResources().getXObject(names.get(i))).getImage());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return infos;
    }

    /** Puts the bitmap (as JPEG) in place of the image at {@code index} of {@link #getImagesInfo()}. */
    public void replaceImage(int index, PdfBitmap bitmap) {
        try {
            page.getResources().put(imageNames().get(index), bitmap.toXObject(doc));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setBackgroundImage(BufferedImage image) {
        background = cachedImage(image);
    }

    public void setBackgroundImage(String imagePath) {
        background = cachedImage(imagePath);
    }

    /** Limits the background image to this region (top-left origin); the whole page otherwise. */
    public void setBackgroundRegion(Rectangle2D region) {
        backgroundRegion = region;
    }

    public Template createTemplate() {
        return new Template();
    }

    public Canvas getCanvas() {
        return new Canvas();
    }

    /** Draws a pending background behind the page content; called by PdfDocument before saving. */
    void applyBackground() {
        if (background == null) {
            return;
        }
        PDImageXObject image = background;
        Rectangle2D region = backgroundRegion;
        paint(true, (cs, w, h) -> {
            Rectangle2D r = region != null ? region : new Rectangle2D.Double(0, 0, w, h);
            cs.drawImage(image, (float) r.getX(), (float) (h - r.getMaxY()), (float) r.getWidth(), (float) r.getHeight());
        });
        background = null;
        backgroundRegion = null;
    }

    private PDImageXObject cachedImage(Object source) {
        PDImageXObject image = imageCache.get(source);
        try {
            if (image == null) {
                image = source instanceof BufferedImage bi
                        ? LosslessFactory.createFromImage(doc, bi)
                        : PDImageXObject.createFromFile((String) source, doc);
                imageCache.put(source, image);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return image;
    }

    private List<COSName> imageNames() {
        PDResources resources = page.getResources();
        List<COSName> names = new ArrayList<>();
        if (resources != null) {
            for (COSName name : resources.getXObjectNames()) {
                if (resources.isImageXObject(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** Maps user space to the page as shown: origin at its bottom-left corner, rotation applied. */
    private AffineTransform userToShown() {
        PDRectangle box = page.getCropBox();
        float w = box.getWidth();
        float h = box.getHeight();
        AffineTransform at = switch (Math.floorMod(page.getRotation(), 360)) {
            case 90 -> new AffineTransform(0, -1, 1, 0, 0, w);
            case 180 -> new AffineTransform(-1, 0, 0, -1, w, h);
            case 270 -> new AffineTransform(0, 1, -1, 0, h, 0);
            default -> new AffineTransform();
        };
        at.translate(-box.getLowerLeftX(), -box.getLowerLeftY());
        return at;
    }

    private interface Drawing {
        void draw(PDPageContentStream cs, double width, double height) throws IOException;
    }

    /** Runs a drawing in shown-page coordinates (bottom-left origin), behind or over the content. */
    private void paint(boolean behind, Drawing drawing) {
        AppendMode mode = behind ? AppendMode.PREPEND : AppendMode.APPEND;
        try (PDPageContentStream cs = new PDPageContentStream(doc, page, mode, true, !behind)) {
            cs.saveGraphicsState();
            cs.transform(new Matrix(userToShown().createInverse()));
            Dimension2D size = getSize();
            drawing.draw(cs, size.getWidth(), size.getHeight());
            cs.restoreGraphicsState();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoninvertibleTransformException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This page as a reusable drawing. */
    public final class Template {
        /** Copies this page onto {@code target} with its top-left corner at {@code location}. */
        public void draw(PdfPageBase target, Point2D location) {
            PDFormXObject form;
            try {
                form = new LayerUtility(target.doc).importPageAsForm(doc, page);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            form.setMatrix(new AffineTransform());
            AffineTransform place = userToShown();
            double height = getSize().getHeight();
            target.paint(false, (cs, w, h) -> {
                AffineTransform at = AffineTransform.getTranslateInstance(location.getX(), h - location.getY() - height);
                at.concatenate(place);
                cs.transform(new Matrix(at));
                cs.drawForm(form);
            });
        }
    }

    /** Draws over the page content, top-left origin. */
    public final class Canvas {
        public void drawImage(PdfImage image, float x, float y, float width, float height) {
            paint(false, (cs, w, h) -> cs.drawImage(image.toXObject(doc), x, (float) (h - y - height), width, height));
        }
    }

    private static final class Size extends Dimension2D {
        private double width;
        private double height;

        Size(double width, double height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public void setSize(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }
}
