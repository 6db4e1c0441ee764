/*
 * Shows an icon inside a JavaFX button: on its first call, load reads an FXML layout, makes the
 * loaded node the button's graphic and keeps its controller, whose SVGPath then receives every
 * path string and fill. Later calls to load only swap the path content. The listeners added in
 * load keep the path in step with svgContentProperty and the button's scale in step with
 * scaleProperty. The no-argument constructor adds listeners that turn tip, icon and color changes
 * into a tooltip, a path looked up by name in SvgContentConst.svgs, or a fill parsed with
 * Color.web. setFill reaches through the controller, so it works only after a constructor has run
 * load.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.svgButton;

import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.constant.SvgContentConst;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class SvgButton extends Button {
    private static final Logger logger = Logger.getLogger(SvgButton.class);
    private SvgButtonController controller;
    private static final String defaultSvg = "M922.368298 382.847501c-23.632233-38.296211-57.183374-72.499198-99.724259-101.658308-85.325317-58.485019-198.230784-90.694605-317.918723-90.694605-97.538477 0-190.459796 21.24793-268.717138 61.448514-38.234813 19.640316-71.738881 43.25106-99.582019 70.174246-28.804023 27.851325-50.915623 58.641585-65.721841 91.512227-6.689353 14.85022-0.073678 32.311917 14.777565 39.001269 14.85022 6.689353 32.31294 0.074701 39.001269-14.777565 23.548322-52.277644 72.726372-99.670024 138.475841-133.445268 69.957305-35.936467 153.558351-54.931077 241.766322-54.931077 107.903545 0 208.966289 28.54001 284.571221 80.363306 72.200392 49.488111 111.961978 114.180506 111.961978 182.158736s-39.762609 132.671649-111.961978 182.15976c-75.604932 51.822272-176.667675 80.363306-284.571221 80.363306-44.873 0-88.918145-4.979408-130.912585-14.798031-49.903573-11.670807-95.272877-29.6636-134.848221-53.482075-57.93755-34.869159-98.826819-79.491449-118.249171-129.044028-5.943362-15.165398-23.057135-22.639626-38.219463-16.695241-15.164375 5.943362-22.639626 23.055089-16.695241 38.219463 24.209378 61.767785 73.571622 116.421546 142.749168 158.055782 44.849464 26.992771 95.933933 47.307446 151.833057 60.379159 46.390563 10.848069 94.954629 16.34834 144.342456 16.34834 119.686916 0 232.593406-32.208563 317.918723-90.693582 42.540885-29.15911 76.093049-63.362096 99.724259-101.659331 25.130354-40.72554 37.872562-84.178191 37.872562-129.151475S947.498652 423.574065 922.368298 382.847501z M504.725316 677.305907c28.54615 0 56.697303-7.402597 81.410148-21.407566 23.930015-13.561877 44.286646-33.06814 58.868759-56.408731 16.373922-26.207895 25.029046-56.460919 25.029046-87.48961 0-31.709189-9.011234-62.526055-26.060539-89.119737-30.584576-47.705512-82.640162-76.18617-139.247414-76.18617-91.149976 0-165.30693 74.15593-165.30693 165.30693S413.574317 677.305907 504.725316 677.305907zM504.725316 405.675416c36.414351 0 69.907163 18.332531 89.592504 49.037856 10.946306 17.074887 16.733103 36.885072 16.733103 57.286728 0 19.964704-5.556553 39.411615-16.068977 56.237839-19.593244 31.362288-53.334719 50.086745-90.25663 50.086745-58.627259 0-106.324584-47.697325-106.324584-106.324584S446.098058 405.675416 504.725316 405.675416z";

    private final StringProperty svgContentProperty = new SimpleStringProperty("M922.368298 382.847501c-23.632233-38.296211-57.183374-72.499198-99.724259-101.658308-85.325317-58.485019-198.230784-90.694605-317.918723-90.694605-97.538477 0-190.459796 21.24793-268.717138 61.448514-38.234813 19.640316-71.738881 43.25106-99.582019 70.174246-28.804023 27.851325-50.915623 58.641585-65.721841 91.512227-6.689353 14.85022-0.073678 32.311917 14.777565 39.001269 14.85022 6.689353 32.31294 0.074701 39.001269-14.777565 23.548322-52.277644 72.726372-99.670024 138.475841-133.445268 69.957305-35.936467 153.558351-54.931077 241.766322-54.931077 107.903545 0 208.966289 28.54001 284.571221 80.363306 72.200392 49.488111 111.961978 114.180506 111.961978 182.158736s-39.762609 132.671649-111.961978 182.15976c-75.604932 51.822272-176.667675 80.363306-284.571221 80.363306-44.873 0-88.918145-4.979408-130.912585-14.798031-49.903573-11.670807-95.272877-29.6636-134.848221-53.482075-57.93755-34.869159-98.826819-79.491449-118.249171-129.044028-5.943362-15.165398-23.057135-22.639626-38.219463-16.695241-15.164375 5.943362-22.639626 23.055089-16.695241 38.219463 24.209378 61.767785 73.571622 116.421546 142.749168 158.055782 44.849464 26.992771 95.933933 47.307446 151.833057 60.379159 46.390563 10.848069 94.954629 16.34834 144.342456 16.34834 119.686916 0 232.593406-32.208563 317.918723-90.693582 42.540885-29.15911 76.093049-63.362096 99.724259-101.659331 25.130354-40.72554 37.872562-84.178191 37.872562-129.151475S947.498652 423.574065 922.368298 382.847501z M504.725316 677.305907c28.54615 0 56.697303-7.402597 81.410148-21.407566 23.930015-13.561877 44.286646-33.06814 58.868759-56.408731 16.373922-26.207895 25.029046-56.460919 25.029046-87.48961 0-31.709189-9.011234-62.526055-26.060539-89.119737-30.584576-47.705512-82.640162-76.18617-139.247414-76.18617-91.149976 0-165.30693 74.15593-165.30693 165.30693S413.574317 677.305907 504.725316 677.305907zM504.725316 405.675416c36.414351 0 69.907163 18.332531 89.592504 49.037856 10.946306 17.074887 16.733103 36.885072 16.733103 57.286728 0 19.964704-5.556553 39.411615-16.068977 56.237839-19.593244 31.362288-53.334719 50.086745-90.25663 50.086745-58.627259 0-106.324584-47.697325-106.324584-106.324584S446.098058 405.675416 504.725316 405.675416z");
    /**
     * Starts at 30, but the button's scaleX and scaleY change only when the listener added in load
     * fires or setScaleProperty runs, so this first value is just a stored number until then.
     */
    private final DoubleProperty scaleProperty = new SimpleDoubleProperty(30);
    private final StringProperty tip = new SimpleStringProperty();
    /**
     * The listeners in the constructor fire only on a change, so setting the value it already
     * holds does not reload the path. The default value is never looked up in the map.
     */
    private final StringProperty icon = new SimpleStringProperty("Default");
    /**
     * As with icon, only a change reaches setFill, so this starting value is not applied to the
     * path by itself.
     */
    private final StringProperty color = new SimpleStringProperty("#FF0000");

    /**
     * This constructor attaches the tip, icon and color listeners; the two-argument one calls it
     * first. The one-argument constructor leaves those properties unobserved.
     */
    public SvgButton() {
        // Runs before the listeners are attached, so controller is set by the time the color
        // listener calls setFill.
        load(defaultSvg);
        tip.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldTip, String newTip) {
                // A blank or whitespace-only tip keeps whatever tooltip was set before. For
                // example, "Save" installs a tooltip, and a later "  " leaves it in place.
                if(!newTip.trim().isEmpty()){
                    setTooltip(new Tooltip(newTip));
                }
            }
        });
        icon.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldIcon, String newIcon) {
                // An unknown name leaves the current path as it is. The exception is caught and
                // printed right here, so nothing escapes to the code that set the property.
                if(SvgContentConst.svgs.containsKey(newIcon)){
                    load(SvgContentConst.svgs.get(newIcon));
                }else{
                    try {
                        throw new Exception(newIcon+":不存在!");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        color.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldColor, String newColor) {
                // Color.web accepts strings such as "#00FF00" or "red" and throws
                // IllegalArgumentException for text it cannot parse.
                SvgButton.this.setFill(newColor);
            }
        });
    }

    public SvgButton(String svgContent){
        load(svgContent);
    }

    public SvgButton(String svgContent, String tip){
        // this() loads the default path and attaches the listeners. The following load finds
        // controller already set, so it only replaces the path content.
        this();
        load(svgContent);
        // Fires the tip listener, because the property starts as null, and installs a tooltip when
        // the text is not blank.
        this.tip.setValue(tip);
    }

    private void load(String svgContent){
        // The null check makes the FXML load, the id, the cursor, the graphic and both listeners
        // happen once per button. Later calls fall through to the content update alone.
        if(controller==null){
            LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/svgButton.fxml");
            controller = loadFxmlResult.getController();
            Node node = loadFxmlResult.getFxml();
            this.setId("svg-button");
            this.setCursor(Cursor.HAND);
            this.setGraphic(node);
            this.scaleProperty.addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
                    SvgButton.this.scale(newValue.doubleValue());
                }
            });
            // Changing svgContentProperty redraws the path, but load does not write its own
            // argument back into the property. The property and the shown path can therefore
            // differ until the property is changed.
            this.svgContentProperty.addListener((observableValue,oldContent,newContent)->controller.svg.setContent(newContent));
        }
        // Runs on every call, including the first, so the path shows svgContent even when
        // svgContentProperty still holds its initial string.
        controller.svg.setContent(svgContent);
    }

    public void setFill(Color color){
        controller.svg.setFill(color);
    }
    /**
     * The string is parsed with Color.web, for example "#FF0000" becomes opaque red. This is the
     * overload the color listener uses.
     */
    public void setFill(String webColor){
        controller.svg.setFill(Color.web(webColor));
    }

    /**
     * Stores the value in scaleProperty and scales the node, also when the value is unchanged.
     */
    public void setScaleProperty(double value){scaleProperty.set(value); scale(value);}

    /**
     * JavaFX scales about the centre of the node's bounds and leaves its layout bounds unchanged.
     * The button keeps its layout space while it is drawn larger or smaller.
     */
    public void scale(double x, double y){
        this.setScaleX(x);
        this.setScaleY(y);
    }

    /**
     * Uniform scaling: scale(2) sets scaleX and scaleY both to 2.
     */
    public void scale(double value){
        scale(value, value);
    }

    public double getScaleProperty() {
        return scaleProperty.get();
    }

    public DoubleProperty scalePropertyProperty() {
        return scaleProperty;
    }

    public String getSvgContentProperty() {

        return svgContentProperty.get();

    }

    public StringProperty svgContentPropertyProperty() {
        return svgContentProperty;
    }

    /**
     * The listener added in load copies a changed value straight into the SVGPath. Setting the
     * same string again fires nothing.
     */
    public void setSvgContentProperty(String svgContentProperty) {
        this.svgContentProperty.set(svgContentProperty);
    }

    public String getTip() {
        return tip.get();
    }

    public StringProperty tipProperty() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip.set(tip);
    }

    public String getIcon() {
        return icon.get();
    }

    public StringProperty iconProperty() {
        return icon;
    }

    /**
     * This triggers a map lookup and a path reload only if the button was built through a
     * constructor that attached the icon listener.
     */
    public void setIcon(String icon) {
        this.icon.set(icon);
    }

    public String getColor() {
        return color.get();
    }

    public StringProperty colorProperty() {
        return color;
    }

    /**
     * Reaches setFill only through the listener, so an unparseable string fails inside Color.web
     * when the value changes.
     */
    public void setColor(String color) {
        this.color.set(color);
    }
}
