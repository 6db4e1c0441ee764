/*
 * Server response whose info part holds a GetUserInfoResult.
 */
package com.zaldetra.pdfConverter.responseBean;

import com.zaldetra.pdfConverter.doo.GetUserInfoResult;

public class GetUserInfoBean extends ResponseBase<GetUserInfoResult> {
}
