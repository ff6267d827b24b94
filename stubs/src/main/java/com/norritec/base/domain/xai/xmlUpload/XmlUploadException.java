// Stand-in for the framework's XML upload exception (the framework can't be had): a created
// CI_XML_UPLD_STG row.
package com.norritec.base.domain.xai.xmlUpload;

public class XmlUploadException {

  private final XmlUploadException_Id id;

  XmlUploadException(XmlUploadException_Id id) {
    this.id = id;
  }

  public XmlUploadException_Id getId() {
    return id;
  }
}
