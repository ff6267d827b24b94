package com.norritec.base.domain.xai.xmlUpload;

public class XAIUploadExceptionCreator {
}
