// Stand-in for the framework's request context (the framework can't be had): the caller's user,
// language, display profile and request variables. While its diagnostic context is populated,
// the thread's log lines are kept for its user.
package com.norritec.base.api.service;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

public class RequestContext implements IRequestContext, Serializable {

  private String userId;
  private String languageCode;
  private Document profile;
  private boolean ignoreWarnings;
  private boolean traceStandardOut;
  private boolean traceAll;
  private String srInfo;
  private final Map<String, String> variables = new HashMap<String, String>();

  /** A context for the system user (setting spl.system.user, SYSUSER by default). */
  public static RequestContext buildSystemRequestContext() {
    RequestContext context = new RequestContext();
    String user = ApplicationProperties.getNullableProperty("spl.system.user");
    context.setUserId(user == null ? "SYSUSER" : user.trim());
    return context;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  public Document getProfile() {
    return profile;
  }

  public void initializeProfile(Document profile) {
    this.profile = profile;
  }

  /** The stand-in's profile is only what initializeProfile was given. */
  public void initializeDisplayProfile() {
  }

  public void ignoreWarnings(boolean ignore) {
    ignoreWarnings = ignore;
  }

  public boolean isIgnoreWarnings() {
    return ignoreWarnings;
  }

  public void traceStandardOut(boolean trace) {
    traceStandardOut = trace;
  }

  public void traceAll() {
    traceAll = true;
  }

  public void setSRInfo(String srInfo) {
    this.srInfo = srInfo;
  }

  public String getVariable(String name) {
    return variables.get(name);
  }

  public void setVariable(String name, String value) {
    variables.put(name, value);
  }

  public void populateDiagnosticContext() {
    Logger.setContextUser(userId);
  }

  public void clearDiagnosticContext() {
    Logger.setContextUser(null);
  }
}
