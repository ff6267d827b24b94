/*
 * Declares the remote EJB contract of a service layer. It covers page operations on page headers
 * and bodies, list and search execution, and string-based execution of business services, business
 * objects and service scripts. It also offers function calls, cache flushing and user log access.
 * Most operations take an IRequestContext and report failure through ServiceBeanException.
 */
package com.norritec.ejb.service;

import com.norritec.base.api.businessObject.BusinessObjectAction;
import com.norritec.base.api.logging.data.command.AdvancedLoggingCommand;
import com.norritec.base.api.service.IItemList;
import com.norritec.base.api.service.IListBody;
import com.norritec.base.api.service.IListHeader;
import com.norritec.base.api.service.IPageBody;
import com.norritec.base.api.service.IPageHeader;
import com.norritec.base.api.service.IRequestContext;
import com.norritec.base.api.service.ISearchHeader;
import com.norritec.base.api.service.ISearchList;
import com.norritec.shared.common.ResponseType;

import java.util.HashMap;
import java.util.LinkedList;

import javax.ejb.Remote;

@Remote
public interface Service
{
  public IPageBody readSystem(String currentSPEUID, IPageHeader pageHeader,
      IRequestContext requestContext) throws ServiceBeanException;

  public IPageBody read(String currentSPEUID, IPageHeader pageHeader, IRequestContext requestContext)
      throws ServiceBeanException;

  public IPageBody change(String currentSPEUID, IPageBody pageBody, IRequestContext requestContext)
      throws ServiceBeanException;

  public IPageBody add(String currentSPEUID, IPageBody pageBody, IRequestContext requestContext)
      throws ServiceBeanException;

  /**
   * Returns nothing, so success is shown only by the absence of ServiceBeanException; validate
   * works the same way.
   */
  public void delete(String currentSPEUID, IPageBody pageBody, IRequestContext requestContext)
      throws ServiceBeanException;

  public IPageBody defaultItem(String currentSPEUID, IPageBody pageBody,
      IRequestContext requestContext) throws ServiceBeanException;

  public IPageBody copy(String currentSPEUID, IPageHeader pageHeader, IRequestContext requestContext)
      throws ServiceBeanException;

  /**
   * Same shape as executeList, with an extra isPETabOpened flag passed through by the caller.
   */
  public IItemList<? extends IListBody> executeSystemList(String currentSPEUID,
      IListHeader listHeader, boolean isPETabOpened, IRequestContext requestContext)
      throws ServiceBeanException;

  public IItemList<? extends IListBody> executeList(String currentSPEUID, IListHeader listHeader,
      boolean isPETabOpened, IRequestContext requestContext) throws ServiceBeanException;

  public ISearchList<? extends IListBody> executeSearch(String currentSPEUID,
      ISearchHeader searchHeader, IRequestContext requestContext) throws ServiceBeanException;

  public void validate(String currentSPEUID, IPageBody pageBody, IRequestContext requestContext)
      throws ServiceBeanException;

  /**
   * The request and the result are both strings; the passLength flag is passed through to the
   * bean.
   */
  public String executeBS(String speuid, String xml, IRequestContext requestContext, boolean passLength) throws ServiceBeanException;
  
  public String executeBO(String boSchemaName, String boXML, BusinessObjectAction action, IRequestContext requestContext, boolean passLength) throws ServiceBeanException;

  public String executeSS(String speuid, String xml, IRequestContext requestContext, boolean passLength) throws ServiceBeanException;

  /**
   * This overload takes a parameter map and has no passLength flag, unlike the other executeSS
   * forms.
   */
  public String executeSS(String speuid, HashMap<String, String> parameters, String xml, IRequestContext requestContext) throws ServiceBeanException;

  /**
   * Takes parameters as a string map and returns the result the same way.
   */
  public HashMap<String, String> invokeFunction(String functionName, HashMap<String, String> parameters, IRequestContext requestContext) throws ServiceBeanException;
  
  /**
   * The cache and log methods declare no checked exception, so callers handle no
   * ServiceBeanException for them.
   */
  public void flushAllCaches();

  public void flushCaches(String[] cacheNames);  
  
  public LinkedList<String> getUserLogEntries(String searchCriteria, int maxRows);

  public LinkedList<String> getUserLogEntries(String searchCriteria, int maxRows, String searchFromDataTime, String searchToDateTime);
  
  public String getUserConfigLogEntries(String speuid);
  
  public void executeConfigLogCommand(AdvancedLoggingCommand command);

  /**
   * The three ResponseType overloads repeat executeBS, executeBO and executeSS with one extra
   * ResponseType argument.
   */
  public String executeBS(String speuid, String xml, IRequestContext requestContext, boolean passLength, ResponseType responseType) throws ServiceBeanException;
  
  public String executeBO(String boSchemaName, String boXML, BusinessObjectAction action, IRequestContext requestContext, boolean passLength, ResponseType responseType) throws ServiceBeanException;

  public String executeSS(String speuid, String xml, IRequestContext requestContext, boolean passLength, ResponseType responseType) throws ServiceBeanException;  
}
