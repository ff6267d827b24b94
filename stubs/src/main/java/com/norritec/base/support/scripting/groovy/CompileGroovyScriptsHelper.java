// Stand-in for the framework's Groovy script compiler (the framework can't be had): the stand-in
// has no Groovy scripts, so there is nothing to compile.
package com.norritec.base.support.scripting.groovy;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

public class CompileGroovyScriptsHelper {

  private static final Logger logger = LoggerFactory.getLogger(CompileGroovyScriptsHelper.class);

  public static void compileScriptsUsingNewThread(boolean newThread) {
    logger.info("No Groovy scripts to compile");
  }
}
