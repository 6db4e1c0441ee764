/*
 * A PDFBox resource cache that keeps every resource type except XObjects, so images and forms are
 * not held in memory between lookups.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;

/**
 * 不缓存PDXObject的资源缓存
 */
public class ResourceCachePdfBox extends DefaultResourceCache {

    @Override
    public void put(final COSObject indirect, final PDXObject xobject) {
    }

}
