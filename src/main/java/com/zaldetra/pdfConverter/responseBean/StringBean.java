/*
 * Server response whose info part is a plain String.
 */
package com.zaldetra.pdfConverter.responseBean;

public class StringBean extends ResponseBase<String> {
}
