/*
 * Builds a fixed 90 by 160 thumbnail tile for a page image. It is a shadowed ImageView clipped to
 * rounded corners, overlaid with a translucent red strip that shows the item's index. A selected
 * property drives a red border through the inline style. The tile keeps the source BufferedImage
 * and an optional PageViewItemInfo for callers.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl;

import com.zaldetra.pdfConverter.commons.fxmlUtils.ImageUtils;
import com.zaldetra.pdfConverter.forms.mainForm.pages.divisionPdf.PageViewItemInfo;

import java.awt.image.BufferedImage;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.apache.log4j.Logger;

/**
 * 试图界面显示item
 */
public class PageViewImageItem extends Pane {

    private final static Logger logger = Logger.getLogger(PageViewImageItem.class);
    private final BooleanProperty selected = new SimpleBooleanProperty(false);
    private BufferedImage bufferedImage;
    /**
     * Null until setPageViewItemInfo is called; the constructor never sets it.
     */
    private PageViewItemInfo pageViewItemInfo;
    /**
     * The number shown on the tile, printed exactly as passed in.
     */
    private final int index;

    public PageViewImageItem(BufferedImage bufferedImage, int index) {
        this.index = index;
        int w = 90;
        int h = 160;
        int padding = 10;
        this.bufferedImage = bufferedImage;

        setMaxWidth(w);
        setMaxHeight(h);
        setCursor(Cursor.HAND);

        // 阴影效果
        DropShadow ds = new DropShadow();
        ds.setOffsetY(2.0);
        ds.setOffsetX(2.0);
        ds.setColor(Color.BLACK);
        setEffect(ds);

        // 图片转
        Image image = ImageUtils.bufferedImageConverToImage(bufferedImage);
        ImageView imageView = new ImageView(image);
        // ImageView does not keep the aspect ratio by default, so the page is stretched to fill 90
        // by 160.
        imageView.setFitWidth(w);
        imageView.setFitHeight(h);

        // 脚下长条红色
        Rectangle br = new Rectangle(padding, h - 20 - padding, w - 2 * padding, 25);
        br.setFill(Color.RED);
        br.setOpacity(0.5);
        // 文字
        Label label = new Label(String.valueOf(index));
        label.setTextFill(Color.WHITE);
        label.setStyle("-fx-font-size: 20");
        label.setPrefWidth(w);
        label.setPrefHeight(25);
        label.setAlignment(Pos.CENTER);
        label.setLayoutX(0);
        // At y 130 (h minus 30) with height 25, the label sits over the strip; its full 90 width
        // and centre alignment centre the index horizontally.
        label.setLayoutY(h - 30);

        // 圆角
        Rectangle rectangle = new Rectangle(padding / 2.0, padding / 2.0, w - padding, h - padding);
        rectangle.setArcWidth(padding - 1);
        rectangle.setArcHeight(padding - 1);
        imageView.setClip(rectangle);

        // Children are drawn in insertion order, so the strip covers the image and the label
        // covers the strip.
        getChildren().add(imageView);
        getChildren().add(br);
        getChildren().add(label);
        // 当选择时，添加样式
        selected.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                // Deselecting clears the whole inline style, including any
                // style set elsewhere.
                if (newValue) {
                    setStyle("-fx-border-style: solid;" +
                            " -fx-border-radius: 5;" +
                            "-fx-border-insets: 1;" +
                            "-fx-border-color: red;" +
                            "-fx-border-width: 2;");
                } else {
                    setStyle("");
                }
            }
        });
    }

    public boolean isSelected() {
        return selected.get();
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    /**
     * Replaces only the stored image; the ImageView built in the constructor keeps showing the
     * original.
     */
    public void setBufferedImage(BufferedImage bufferedImage) {
        this.bufferedImage = bufferedImage;
    }

    public PageViewItemInfo getPageViewItemInfo() {
        return pageViewItemInfo;
    }

    public int getIndex() {
        return index;
    }

    public void setPageViewItemInfo(PageViewItemInfo pageViewItemInfo) {
        this.pageViewItemInfo = pageViewItemInfo;
    }
}
