/*
 * Server response whose info part holds a GetFileHandleData.
 */
package com.zaldetra.pdfConverter.responseBean;

import com.zaldetra.pdfConverter.data.GetFileHandleData;

public class GetFileHandleBean extends ResponseBase<GetFileHandleData> {
}
