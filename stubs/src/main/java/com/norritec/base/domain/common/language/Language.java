// Stand-in for the framework's language entity (the framework can't be had).
package com.norritec.base.domain.common.language;

import com.norritec.base.api.datatypes.Id;

public class Language {

  private final Id id;

  public Language(String languageCode) {
    id = new Id(languageCode);
  }

  public Id getId() {
    return id;
  }
}
