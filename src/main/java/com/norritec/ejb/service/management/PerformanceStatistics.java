package com.norritec.ejb.service.management;

import com.norritec.base.support.management.util.MBeanTarget;
import com.norritec.base.support.management.util.OUAFManagementBean;

import java.util.Set;

/**
 * MBean exposing the collected execution statistics for BO services.
 *
 */
@OUAFManagementBean(value = MBeanTarget.ALL)
public class PerformanceStatistics extends ManagedResource implements PerformanceStatisticsMBean {

  private static final PerformanceStatistics INSTANCE = new PerformanceStatistics();

  public static PerformanceStatistics getInstance() {
    return INSTANCE;
  }

  /**
   * Returns complete data dump for the services added.
   */
  @Override
  public String completeExecutionDump() {
    return ServiceDataContainer.getInstance().getDataDump();
  }

  /**
   * Returns count for service category type add that is added.
   */
  @Override
  public String getAddCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.ADD);
  }

  /**
   * Returns count for service category type defaultItem that is added.
   */
  @Override
  public String getDefaultItemCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(
        ServiceExecutionType.DEFAULT_ITEM);
  }

  /**
   * Returns count for service category type change that is added.
   */
  @Override
  public String getChangeCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.CHANGE);
  }

  /**
   * Returns count for service category type copy that is added.
   */
  @Override
  public String getCopyCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.COPY);
  }

  /**
   * Returns count for service category type delete that is added.
   */
  @Override
  public String getDeleteCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.DELETE);
  }

  /**
   * Returns count for service category type executeBO that is added.
   */
  @Override
  public String getExecuteBOCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.EXECUTE_BO);
  }

  /**
   * Returns count for service category type executeBS that is added.
   */
  @Override
  public String getExecuteBSCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.EXECUTE_BS);
  }

  /**
   * Returns count for service category type executeList that is added.
   */
  @Override
  public String getExecuteListCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(
        ServiceExecutionType.EXECUTE_LIST);
  }

  /**
   * Returns count for service category type executeSearch that is added.
   */
  @Override
  public String getExecuteSearchCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(
        ServiceExecutionType.EXECUTE_SEARCH);
  }

  /**
   * Returns count for service category type read that is added.
   */
  @Override
  public String getReadCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.READ);
  }

  /**
   * Returns count for service category type readSystem that is added.
   */
  @Override
  public String getReadSystemCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.READ_SYSTEM);
  }

  /**
   * Returns count for service category type validate that is added.
   */
  @Override
  public String getValidateCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.VALIDATE);
  }

  /**
   * Returns count for service category type ExecuteSS that is added.
   */
  @Override
  public String getExecuteSSCount() {
    return ServiceDataContainer.getInstance().getServiceTypeCount(ServiceExecutionType.EXECUTE_SS);
  }

  /**
   * Returns the message with max time for a particular service
   *
   * @param serviceName : service Name
   */
  @Override
  public String maxTime(String serviceName) {

    return ServiceDataContainer.getInstance().getMaxTime(serviceName);
  }

  /**
   *
   * Returns the message with min time for a particular service
   *
   * @param serviceName : service Name
   */
  @Override
  public String minTime(String serviceName) {

    return ServiceDataContainer.getInstance().getMinTime(serviceName);
  }

  /**
   *
   * Returns the message with avg time for a particular service
   *
   * @param serviceName : service Name
   */
  @Override
  public String avgTime(String serviceName) {

    return ServiceDataContainer.getInstance().getAvgTime(serviceName);
  }

  /**
   * Returns the message with complete data information for a particular service
   *
   * @param serviceName : service Name
   */
  @Override
  public String executionInfo(String serviceName) {

    return ServiceDataContainer.getInstance().getServiceInfo(serviceName.trim());
  }

  /**
   * Returns list of all services added
   */
  @Override
  public String calledServicesList() {
    StringBuffer buff = new StringBuffer();
    Set<String> nameList = ServiceDataContainer.getInstance().getServicesList();
    for (String service : nameList) {
      buff.append(service + "\n");
    }
    return buff.toString();
  }

  /**
   * Reset's all the data added till now
   *
   */
  @Override
  public void reset() {

    ServiceDataContainer.getInstance().resetData();

  }

  /**
   * MBean definition of this MBean.
   */
  public String getParameters() {
    return "type=Performance,name=PerformanceStatistics";
  }

  @Override
  public String getCompleteClassPath() {
    return "com.norritec.ejb.service.management.PerformanceStatistics";
  }

}
