// Stand-in for the framework's thread pool worker (the framework can't be had): the batch engine is
// not rebuilt. It accepts options of the form -name [value], reads its settings from the override
// directory it is given and logs its start and shutdown.
package com.norritec.base.api.batch;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.Arrays;
import java.util.regex.Pattern;

public class ThreadPoolWorker {

  private static final Logger logger = LoggerFactory.getLogger(ThreadPoolWorker.class);

  private static final Pattern OPTION = Pattern.compile("-[A-Za-z][\\w.]*");

  private final String[] args;

  public ThreadPoolWorker(String[] args) {
    this.args = args;
  }

  public void setWeblogicOverridePropsDir(String dir) {
    ApplicationProperties.setOverridePropsDir(dir);
  }

  /** False when an argument is not an option -name, or the value of the option before it. */
  public boolean initialize() {
    for (int i = 0; i < args.length; i++) {
      if (!OPTION.matcher(args[i]).matches()) {
        logger.error("ThreadPoolWorker option not valid: " + args[i]);
        return false;
      }
      if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
        i++;
      }
    }
    logger.info("ThreadPoolWorker started with options " + Arrays.toString(args));
    return true;
  }

  public void shutdown() {
    logger.info("ThreadPoolWorker shut down");
  }
}
