/*
 * Controller for the loading FXML. FXMLLoader injects the two public fields by fx:id, and Loading
 * writes the hint text and container style through them.
 */
package com.zaldetra.pdfConverter.forms.components.loading;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class LoadingController implements Initializable {
    public Text hintText;
    public StackPane loadingContainer;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }

    public Text getHintText() {
        return hintText;
    }
}
