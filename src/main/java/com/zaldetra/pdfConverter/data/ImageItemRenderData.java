/*
 * Pairs a JavaFX image with its index and never changes after creation. It implements IData so it
 * can be passed wherever that type is expected.
 */
package com.zaldetra.pdfConverter.data;

import javafx.scene.image.Image;

public class ImageItemRenderData implements IData {
    private final Image image;
    private final int index;

    public ImageItemRenderData(Image image, int index) {
        this.image = image;
        this.index = index;
    }

    public Image getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }
}
