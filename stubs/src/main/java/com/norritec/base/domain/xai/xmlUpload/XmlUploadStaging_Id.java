// Stand-in for the framework's XML upload staging id (the framework can't be had): the CI_XML_UPLD_STG key.
package com.norritec.base.domain.xai.xmlUpload;

import java.math.BigInteger;

public class XmlUploadStaging_Id {

  private final BigInteger id;

  XmlUploadStaging_Id(BigInteger id) {
    this.id = id;
  }

  public BigInteger getIdValue() {
    return id;
  }
}
