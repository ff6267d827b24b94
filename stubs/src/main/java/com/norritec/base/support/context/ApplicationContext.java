// Stand-in for the framework's application context (the framework can't be had): names the one
// application, "ejb", and flushes the schema info caches so changed schema rows are read again.
package com.norritec.base.support.context;

import com.norritec.base.support.schema.SchemaInfo;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.Collections;
import java.util.List;

public class ApplicationContext {

  private static final Logger logger = LoggerFactory.getLogger(ApplicationContext.class);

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
    logger.info("Application context shut down");
  }
}
