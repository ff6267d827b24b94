package com.norritec.ejb.service.management;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public abstract class ManagedResource {

  /** 
   * The MBean domain.
   */
  private static final String DOMAIN_NAME = "oracle.ouaf.performance";

  /**
   * Builds the JMX Object Name for the MBean.
   * @return The ObjectName
   * @throws MalformedObjectNameException when the ObjectName is not Valid.
   */
  public ObjectName getObjectName() throws MalformedObjectNameException {
    StringBuffer buf = new StringBuffer(this.getDomainName());
    buf.append(':');
    buf.append(this.getParameters());
    return new ObjectName(buf.toString());
  }

  /**
   * Returns the parameter part of the JMX Object Name. 
   * @return parameter String.
   */
  protected abstract String getParameters();

  /**
   * The Domain where this MBean belongs.
   * @return the domain the MBean belongs to.
   */
  public String getDomainName() {
    return DOMAIN_NAME;
  }

}
