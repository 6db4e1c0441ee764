/*
 * Renders one SetMenuEntity as a fixed 100 by 120 card with stacked labels for the information
 * text, an optional countdown, the days info and the price. A selected flag drives the node id,
 * switching between two style ids. When the entity has a countdown, the card turns it into an
 * absolute end time shared through AppConfig, so a pending end time is reused. The countdown text
 * is computed once, at construction.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.setMenuItem;

import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.doo.SetMenuEntity;

import java.text.DecimalFormat;
import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class SetMenuItem extends Pane {
    /**
     * Fixed card width and height; each label's preferred width is also sw.
     */
    private final double sw = 100;
    private final double sh = 120;
    private final SetMenuEntity setMenuEntity;
    /**
     * The flag starts true so that the switch to false in the constructor counts as a change.
     */
    private final BooleanProperty isSelected = new SimpleBooleanProperty(true);

    public SetMenuItem(SetMenuEntity setMenuEntity) {
        this.setMenuEntity = setMenuEntity;

        isSelected.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                SetMenuItem.this.setId(newValue ? "set-menu-item-selected" : "set-menu-item");
            }
        });
        // Setting false after the listener is attached fires it once, which assigns the initial
        // "set-menu-item" id.
        isSelected.setValue(false);

        // Equal min and max sizes pin the card at 100 by 120 whatever its content.
        this.setMinWidth(sw);
        this.setMinHeight(sh);
        this.setMaxWidth(sw);
        this.setMaxHeight(sh);
        this.setCursor(Cursor.HAND);


        Label timeInfo = buildTimeInfoLabel(setMenuEntity.getDays_info());
        Label priceLabel = buildPriceLabel(setMenuEntity.getAmount());
        Label informationLabel = buildInformationLabel(setMenuEntity.getActivity_information());

        if (setMenuEntity.getCountdown_time() != null) {
            // Reuse the stored activity end time while it is still in the future, otherwise start a new countdown
            if (AppConfig.getConfig().getActivityTimingField() == null || AppConfig.getConfig().getActivityTimingField() < new Date().getTime()) {
                // The entity's value is treated as a millisecond duration and overwritten with an
                // absolute end time. For example, 3,600,000 becomes now plus one hour, and that
                // end time is also saved in AppConfig.
                long countdown_time = new Date().getTime() + setMenuEntity.getCountdown_time();
                setMenuEntity.setCountdown_time(countdown_time);
                AppConfig.getConfig().setActivityTimingField(countdown_time);
            } else {
                // A stored end time still in the future wins over the entity's own value, so every
                // card built before it expires shows the same deadline.
                setMenuEntity.setCountdown_time(AppConfig.getConfig().getActivityTimingField());
            }

            Label countdownTimeLabel = buildCountdownTimeLabel(setMenuEntity.getCountdown_time());
            this.getChildren().add(countdownTimeLabel);
        }

        // Labels are placed absolutely down the card: information at y 5, countdown at 25, days
        // info at 50 and price at 90.
        this.getChildren().addAll(timeInfo, priceLabel, informationLabel);
    }

    private Label buildTimeInfoLabel(String daysIndo) {
        Label timeInfo = new Label(daysIndo);
        timeInfo.setId("time-info");
        timeInfo.setLayoutX(0);
        timeInfo.setLayoutY(50);
        timeInfo.setAlignment(Pos.CENTER);
        timeInfo.setPrefWidth(sw);
        timeInfo.setPrefHeight(20);
        return timeInfo;
    }

    private Label buildInformationLabel(String information) {
        // A null or empty string gets the default text and the plain id; any other text gets the
        // "-activity" id variant for distinct styling.
        boolean isActivity = information != null&& !information.isEmpty();
        Label informationLabel = new Label(!isActivity ? "标准套餐" : information);
        informationLabel.setId("information-label" + (isActivity ? "-activity" : ""));
        informationLabel.setLayoutX(0);
        informationLabel.setLayoutY(5);
        informationLabel.setAlignment(Pos.CENTER);
        informationLabel.setPrefWidth(sw);
        informationLabel.setPrefHeight(20);
        return informationLabel;
    }

    private Label buildPriceLabel(double price) {
        // The pattern gives at least one integer digit, exactly two decimals and no grouping,
        // followed by the literal suffix. For example, 9.9 becomes "9.90" and 1234.5 becomes
        // "1234.50" before the suffix.
        DecimalFormat df = new DecimalFormat("##0.00元");
        String format = df.format(price);

        Label priceLabel = new Label(format);
        priceLabel.setLayoutX(0);
        priceLabel.setLayoutY(90);
        priceLabel.setAlignment(Pos.CENTER);
        priceLabel.setPrefWidth(sw);
        priceLabel.setPrefHeight(16);
        priceLabel.setId("price-label");

        return priceLabel;
    }

    private Label buildCountdownTimeLabel(long countdownTime) {
        Label countdownTimeLabel = new Label(calcDate(countdownTime));
        countdownTimeLabel.setId("countdown-time-label");
        countdownTimeLabel.setLayoutX(0);
        countdownTimeLabel.setLayoutY(25);
        countdownTimeLabel.setAlignment(Pos.CENTER);
        countdownTimeLabel.setPrefWidth(sw);
        countdownTimeLabel.setPrefHeight(20);

        return countdownTimeLabel;
    }


    // Formats the remaining time until toTime in days, hours, or minutes and seconds
    private String calcDate(long toTime) {
        long nowTime = new Date().getTime();
        // A deadline already passed yields an empty string; a deadline equal to now gives zero
        // minutes and zero seconds.
        if (toTime < nowTime) return "";
        long s = (toTime - nowTime) / 1000;
        int tDay = 24 * 3600, tHour = 3600;
        long t = 0;
        String unit = null;
        // The comparisons are strict, so exactly 86,400 seconds is reported as 24 hours and
        // exactly 3,600 seconds as 60 minutes 0 seconds.
        if (s > tDay) {
            // Integer division truncates: 172,799 seconds reports as 1 day, not 2.
            t = s / tDay;
            unit = "天";
        } else if (s > tHour) {
            t = s / tHour;
            unit = "小时";
        } else {
            // Below an hour, the minutes-and-seconds form is used; for example, 125 seconds gives
            // 2 minutes and 5 seconds.
            return "剩余:" + s / 60 + "分" + s % 60 + "秒";
        }

        return "剩余:" + t + unit;
    }

    public SetMenuEntity getSetMenuEntity() {
        return setMenuEntity;
    }

    public boolean isIsSelected() {
        return isSelected.get();
    }

    public BooleanProperty isSelectedProperty() {
        return isSelected;
    }
}
