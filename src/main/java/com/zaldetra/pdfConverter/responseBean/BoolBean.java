/*
 * Server response whose info part is a Boolean value.
 */
package com.zaldetra.pdfConverter.responseBean;

public class BoolBean extends ResponseBase<Boolean> {
}
