package com.norritec.ejb.service.management;

/**
 * PerformanceStatisticsMBean interface - base interface for a PerformanceStatisticsMBean.
 *
 */
public interface PerformanceStatisticsMBean {

  /**
   * Returns the message with min time for a particular service
   * 
   * @param serviceName : service Name
   */
  public String minTime(String serviceName);

  /**
   * Returns the message with max time for a particular service
   * 
   * @param serviceName : service Name
   */
  public String maxTime(String serviceName);

  /**
   * Returns the message with avg time for a particular service
   * 
   * @param serviceName : service Name
   */
  public String avgTime(String serviceName);

  /**
   * Returns the message with complete data information for a particular service
   * 
   * @param serviceName : service Name
   */
  public String executionInfo(String serviceName);

  /**
   * Returns complete data dump for the services added.
   */
  public String completeExecutionDump();

  /**
   * Reset's all the data added till now
   * 
   */
  public void reset();

  /**
   * Returns count for service category type read that is added.
   */
  public String getReadCount();

  /**
   * Returns count for service category type readSystem that is added.
   */
  public String getReadSystemCount();

  /**
   * Returns count for service category type add that is added.
   */
  public String getAddCount();

  /**
   * Returns count for service category type change that is added.
   */
  public String getChangeCount();

  /**
   * Returns count for service category type copy that is added.
   */
  public String getCopyCount();

  /**
   * Returns count for service category type delete that is added.
   */
  public String getDeleteCount();

  /**
   * Returns count for service category type defaultItem that is added.
   */
  public String getDefaultItemCount();

  /**
   * Returns count for service category type executeBO that is added.
   */
  public String getExecuteBOCount();

  /**
   * Returns count for service category type executeBS that is added.
   */
  public String getExecuteBSCount();

  /**
   * Returns count for service category type executeList that is added.
   */
  public String getExecuteListCount();

  /**
   * Returns count for service category type executeSearch that is added.
   */
  public String getExecuteSearchCount();

  /**
   * Returns count for service category type ExecuteSS that is added.
   */
  public String getExecuteSSCount();

  /**
   * Returns count for service category type validate that is added.
   */
  public String getValidateCount();

  /**
   * Returns list of all services added
   */
  public String calledServicesList();

  /**
   * Returns the ClassPath of this MBean
   * @return String ClassPath
   */
  public String getCompleteClassPath();

}
