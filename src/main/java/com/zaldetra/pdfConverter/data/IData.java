/*
 * Marker interface with no members, implemented by StringIData and VoidIData.
 */
package com.zaldetra.pdfConverter.data;

public interface IData {
}
