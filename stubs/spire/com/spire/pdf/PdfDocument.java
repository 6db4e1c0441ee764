// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf;

import com.spire.pdf.graphics.PdfMargins;
import com.spire.pdf.security.PdfEncryptionKeySize;
import com.spire.pdf.security.PdfPermissionsFlags;

import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.jfree.svg.SVGGraphics2D;

/**
 * A PDF document held as a PDFBox {@link PDDocument}. Failures are thrown unchecked; a missing or
 * wrong password gives a message containing "password".
 */
public class PdfDocument {
    private PDDocument pd;
    private String openPassword = "";
    private final Map<COSDictionary, PdfPageBase> pageViews = new IdentityHashMap<>();
    private final Map<Object, PDImageXObject> imageCache = new HashMap<>();
    private final Pages pages = new Pages();
    private final FileInfo fileInfo = new FileInfo();
    private final Security security = new Security();

    public PdfDocument() {
        pd = new PDDocument();
    }

    public PdfDocument(String path) {
        this(path, "");
    }

    public PdfDocument(String path, String password) {
        open(path, password);
    }

    public void loadFromFile(String path) {
        close();
        open(path, "");
    }

    private void open(String path, String password) {
        try {
            pd = Loader.loadPDF(new File(path), password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new IllegalStateException("the PDF needs a password, or the password is wrong", e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the PDF: " + e.getMessage(), e);
        }
        openPassword = password == null ? "" : password;
        security.originalEncrypt = pd.isEncrypted();
        security.policy = null;
        security.removeAll = false;
    }

    public Pages getPages() {
        return pages;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public Security getSecurity() {
        return security;
    }

    /** PDFBox always writes object streams and Flate-compressed content; there is no stronger level. */
    public void setCompressionLevel(PdfCompressionLevel level) {
    }

    /** Appends copies of all pages of {@code other}. */
    public void appendPage(PdfDocument other) {
        try {
            new PDFMergerUtility().appendDocument(pd, other.pd);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes one PDF per page, named by {@code pattern} with "{0}" replaced by startIndex + page index. */
    public void split(String pattern, int startIndex) {
        try {
            List<PDDocument> parts = new Splitter().split(pd);
            for (int i = 0; i < parts.size(); i++) {
                try (PDDocument part = parts.get(i)) {
                    part.save(prepare(pattern.replace("{0}", String.valueOf(startIndex + i))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveToFile(String path) {
        saveToFile(path, FileFormat.PDF);
    }

    /**
     * PDF is the document itself; DOCX, XLSX and HTML hold each page's text, one paragraph, row or
     * line per text line; SVG shows the pages one below the other; DOC, XPS and OFD are written as
     * plain UTF-8 text, pages separated by form feeds.
     */
    public void saveToFile(String path, FileFormat format) {
        if (format == null) {
            throw new IllegalArgumentException("no output format given");
        }
        pageViews.values().forEach(PdfPageBase::applyBackground);
        File file = prepare(path);
        try {
            switch (format) {
                case PDF -> {
                    security.apply();
                    pd.save(file);
                }
                // Unlike Spire.PDF, which keeps layout, fonts and images when converting to Word,
                // Excel or HTML, these outputs hold only each page's extracted text lines, with no
                // images or formatting.
                case DOCX -> saveDocx(file);
                case XLSX -> saveXlsx(file);
                case HTML -> saveHtml(file);
                case SVG -> saveSvg(file);
                // These files are plain UTF-8 text whatever the format or extension, whereas
                // Spire.PDF writes real Word 97-2003, XPS and OFD documents.
                case DOC, XPS, OFD -> Files.writeString(file.toPath(), String.join("\f", pageTexts()), StandardCharsets.UTF_8);
                default -> throw new IllegalArgumentException("unsupported output format " + format);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        pageViews.clear();
        imageCache.clear();
        try {
            pd.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File prepare(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new File(path);
    }

    private List<String[]> pageLines() throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String text : pageTexts()) {
            lines.add(text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "").split("\\R"));
        }
        return lines;
    }

    private List<String> pageTexts() throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= pd.getNumberOfPages(); i++) {
            stripper.setStartPage(i);
            stripper.setEndPage(i);
            texts.add(stripper.getText(pd));
        }
        return texts;
    }

    private void saveDocx(File file) throws IOException {
        try (XWPFDocument docx = new XWPFDocument(); OutputStream out = Files.newOutputStream(file.toPath())) {
            List<String[]> pageLines = pageLines();
            for (int p = 0; p < pageLines.size(); p++) {
                String[] lines = pageLines.get(p);
                for (int i = 0; i < lines.length; i++) {
                    XWPFParagraph paragraph = docx.createParagraph();
                    if (p > 0 && i == 0) {
                        paragraph.setPageBreak(true);
                    }
                    paragraph.createRun().setText(lines[i]);
                }
            }
            docx.write(out);
        }
    }

    private void saveXlsx(File file) throws IOException {
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file.toPath())) {
            List<String[]> pageLines = pageLines();
            for (int p = 0; p < pageLines.size(); p++) {
                XSSFSheet sheet = book.createSheet("Page " + (p + 1));
                String[] lines = pageLines.get(p);
                for (int i = 0; i < lines.length; i++) {
                    sheet.createRow(i).createCell(0).setCellValue(lines[i]);
                }
            }
            if (pageLines.isEmpty()) {
                book.createSheet();
            }
            book.write(out);
        }
    }

    private void saveHtml(File file) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><meta charset=\"UTF-8\"><title>")
                .append(escape(file.getName())).append("</title></head>\n<body>\n");
        for (String[] lines : pageLines()) {
            html.append("<div class=\"page\">\n");
            for (String line : lines) {
                html.append("<p>").append(escape(line)).append("</p>\n");
            }
            html.append("</div>\n<hr>\n");
        }
        Files.writeString(file.toPath(), html.append("</body>\n</html>\n"), StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void saveSvg(File file) throws IOException {
        double width = 0;
        double height = 0;
        for (int i = 0; i < pd.getNumberOfPages(); i++) {
            Dimension2D size = pages.get(i).getSize();
            width = Math.max(width, size.getWidth());
            height += size.getHeight();
        }
        SVGGraphics2D svg = new SVGGraphics2D(Math.max(width, 1), Math.max(height, 1));
        PDFRenderer renderer = new PDFRenderer(pd);
        double top = 0;
        for (int i = 0; i < pd.getNumberOfPages(); i++) {
            AffineTransform saved = svg.getTransform();
            svg.translate(0, top);
            renderer.renderPageToGraphics(i, svg, 1f);
            svg.setTransform(saved);
            svg.setClip(null);
            top += pages.get(i).getSize().getHeight();
        }
        Files.writeString(file.toPath(), svg.getSVGDocument(), StandardCharsets.UTF_8);
    }

    /** The document's pages. */
    public final class Pages {
        public int getCount() {
            return pd.getNumberOfPages();
        }

        public PdfPageBase get(int index) {
            return view(pd.getPage(index));
        }

        /** Adds a blank page of this size in points; the margins do not change the canvas origin. */
        public PdfPageBase add(Dimension2D size, PdfMargins margins) {
            // The margins argument is ignored in this stub; in Spire.PDF the page canvas origin
            // sits inside the given margins.
            PDPage page = new PDPage(new PDRectangle((float) size.getWidth(), (float) size.getHeight()));
            pd.addPage(page);
            return view(page);
        }

        private PdfPageBase view(PDPage page) {
            return pageViews.computeIfAbsent(page.getCOSObject(), k -> new PdfPageBase(pd, page, imageCache));
        }
    }

    /** File writing options. */
    public static final class FileInfo {
        /** PDFBox's save always rewrites the whole file, so an incremental update never happens. */
        public void setIncrementalUpdate(boolean incrementalUpdate) {
        }
    }

    /** Encryption of the saved PDF. */
    public final class Security {
        private boolean originalEncrypt;
        private StandardProtectionPolicy policy;
        private boolean removeAll;

        /** Whether the loaded file was encrypted. */
        public boolean getOriginalEncrypt() {
            return originalEncrypt;
        }

        /** The saved file will need this password to open (AES 256, all permissions). */
        public void setUserPassword(String password) {
            if (password == null || password.isEmpty()) {
                policy = null;
                removeAll = true;
            } else {
                policy = policy(password, password, new AccessPermission());
                removeAll = false;
            }
        }

        /** With empty user and owner passwords the saved file has no security at all. */
        public void encrypt(String userPassword, String ownerPassword, PdfPermissionsFlags permissions,
                            PdfEncryptionKeySize keySize, String originalOwnerPassword) {
            boolean noUser = userPassword == null || userPassword.isEmpty();
            boolean noOwner = ownerPassword == null || ownerPassword.isEmpty();
            removeAll = noUser && noOwner;
            policy = removeAll ? null : policy(noOwner ? userPassword : ownerPassword,
                    noUser ? "" : userPassword, new AccessPermission());
        }

        /** Sets up PDFBox before a PDF save; an untouched encrypted file keeps its password and permissions. */
        private void apply() throws IOException {
            if (policy != null) {
                pd.protect(policy);
            } else if (removeAll) {
                pd.setAllSecurityToBeRemoved(true);
            } else if (pd.isEncrypted()) {
                AccessPermission current = pd.getCurrentAccessPermission();
                String owner = current.isOwnerPermission() && !openPassword.isEmpty()
                        ? openPassword : UUID.randomUUID().toString();
                pd.protect(policy(owner, openPassword, new AccessPermission(current.getPermissionBytes())));
            }
        }

        private static StandardProtectionPolicy policy(String owner, String user, AccessPermission permission) {
            StandardProtectionPolicy protection = new StandardProtectionPolicy(owner, user, permission);
            protection.setEncryptionKeyLength(256);
            return protection;
        }
    }
}
