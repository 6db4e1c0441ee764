package com.zaldetra.pdfConverter.doo;

import javafx.fxml.Initializable;

/**
 * load fxml result
 */
public class LoadFxmlResult {
    /**
     * Held as Object, so callers must cast it to the node type they expect. The controller is kept
     * as Initializable.
     */
    private Object fxml;
    private Initializable controller;

    public Object getFxml() {
        return fxml;
    }

    public void setFxml(Object fxml) {
        this.fxml = fxml;
    }

    public Initializable getController() {
        return controller;
    }

    public void setController(Initializable controller) {
        this.controller = controller;
    }
}
