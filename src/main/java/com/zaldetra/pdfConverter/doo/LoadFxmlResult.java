/*
 * Pairs a loaded FXML root, held as an Object, with its Initializable controller. Both generic
 * getters cast without checking, so a wrong T fails with a ClassCastException at the caller's
 * assignment.
 */
package com.zaldetra.pdfConverter.doo;

import javafx.fxml.Initializable;

/**
 * load fxml result
 */
public class LoadFxmlResult {
    private Object fxml;
    private Initializable controller;

    @SuppressWarnings("unchecked")
    public <T> T getFxml() {
        return (T) fxml;
    }

    public void setFxml(Object fxml) {
        this.fxml = fxml;
    }

    @SuppressWarnings("unchecked")
    public <T extends Initializable> T getController() {
        return (T) controller;
    }

    public void setController(Initializable controller) {
        this.controller = controller;
    }
}
