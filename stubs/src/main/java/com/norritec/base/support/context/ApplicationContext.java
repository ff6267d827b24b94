// Stand-in for the framework's application context (the framework can't be had): names the one
// application, "ejb", and flushes the schema info caches so changed schema rows are read again.
package com.norritec.base.support.context;

import com.norritec.base.support.schema.SchemaInfo;

import java.util.Collections;
import java.util.List;

public class ApplicationContext {

  private volatile boolean active = true;

  public List<String> getApplicationNames() {
    return Collections.singletonList("ejb");
  }

  public void flushAllCaches() {
    SchemaInfo.flushAll();
  }

  public void flushCaches(String[] cacheNames) {
    for (String cacheName : cacheNames) {
      SchemaInfo.flush(cacheName);
    }
  }

  public boolean isActive() {
    return active;
  }

  public void shutdown() {
    active = false;
  }
}
