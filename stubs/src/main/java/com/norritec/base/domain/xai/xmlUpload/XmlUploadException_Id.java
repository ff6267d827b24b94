// Stand-in for the framework's XML upload exception id (the framework can't be had): the staging
// row the exception belongs to.
package com.norritec.base.domain.xai.xmlUpload;

public class XmlUploadException_Id {

  private final XmlUploadStaging_Id xmlUploadStagingId;

  XmlUploadException_Id(XmlUploadStaging_Id xmlUploadStagingId) {
    this.xmlUploadStagingId = xmlUploadStagingId;
  }

  public XmlUploadStaging_Id getXmlUploadStagingId() {
    return xmlUploadStagingId;
  }
}
