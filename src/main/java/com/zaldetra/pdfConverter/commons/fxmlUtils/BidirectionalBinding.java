/*
 * Keeps two JavaFX properties of different types in step through a pair of conversions that a
 * subclass supplies. The constructor does all the wiring: it first sets b from a, then gives each
 * property a listener that writes the converted value into the other. A shared flag stops each
 * write from echoing back.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import javafx.beans.property.Property;

/**
 * 两个属性之间带转换的双向绑定: a 变化时 b = convert(a), b 变化时 a = inverseConvert(b)
 */
public abstract class BidirectionalBinding<A, B> {
    /**
     * This flag is true while one listener is writing the other property. The second listener sees
     * it and returns, so a change never bounces back.
     */
    private boolean updating = false;

    public BidirectionalBinding(Property<A> a, Property<B> b) {
        // a wins at the start, and b's old value is overwritten. convert runs here inside the
        // superclass constructor, before the subclass fields are initialized, so it must not
        // depend on them.
        b.setValue(convert(a.getValue()));
        a.addListener((observable, oldValue, newValue) -> {
            if (!updating) {
                updating = true;
                try {
                    b.setValue(convert(newValue));
                } finally {
                    updating = false;
                }
            }
        });
        b.addListener((observable, oldValue, newValue) -> {
            if (!updating) {
                updating = true;
                try {
                    a.setValue(inverseConvert(newValue));
                } finally {
                    updating = false;
                }
            }
        });
    }

    protected abstract B convert(A value);

    protected abstract A inverseConvert(B convertedValue);
}
