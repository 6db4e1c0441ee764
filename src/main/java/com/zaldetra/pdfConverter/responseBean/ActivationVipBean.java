/*
 * Server response whose info part is left untyped as Object.
 */
package com.zaldetra.pdfConverter.responseBean;

public class ActivationVipBean extends ResponseBase<Object> {
}
