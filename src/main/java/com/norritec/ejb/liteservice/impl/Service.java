/*
 * Exposes the remote operations as a stateless EJB by passing each call to a freshly created
 * ServiceBean. The three execute methods turn the caller's Context into a RequestContext, run the
 * business object, business service or service script, and return its XML output. Schema and user
 * lookups instead read system services with a system request context. Failures wrapped in
 * ServiceBeanException are translated by handleServiceException, while any other exception becomes
 * a generic ServiceException naming the target and pointing to the remote log. The bean holds no
 * fields; its only setup is the ServiceBeanContext.touch call after construction.
 */
package com.norritec.ejb.liteservice.impl;

import com.norritec.base.api.installation.InstallationHelper;
import com.norritec.base.api.service.IItemList;
import com.norritec.base.api.service.IListBody;
import com.norritec.base.api.service.IPageBody;
import com.norritec.base.api.service.PageHeader;
import com.norritec.base.api.service.RequestContext;
import com.norritec.ejb.liteservice.api.BusinessObjectAction;
import com.norritec.ejb.liteservice.api.Context;
import com.norritec.ejb.liteservice.api.SchemaType;
import com.norritec.ejb.liteservice.api.ServiceException;
import com.norritec.ejb.liteservice.api.ServiceRemote;
import com.norritec.ejb.liteservice.api.UserProfile;
import com.norritec.ejb.service.ServiceBeanException;
import com.norritec.ejb.service.impl.ServiceBean;
import com.norritec.ejb.service.impl.ServiceBeanContext;
import com.norritec.shared.common.ApplicationError;
import com.norritec.shared.common.ApplicationWarning;
import com.norritec.shared.common.LoggedException;

import javax.annotation.PostConstruct;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

/** {@code LiteService} provides remote access to business objects, business services and service scripts. */
@Stateless(name = "TUGBULiteServiceBean")
@RolesAllowed("cisusers")
public class Service implements ServiceRemote {

    /**
     * Runs once per bean instance after construction and before any business method, so touch
     * always happens before the first ServiceBean is created.
     */
    @PostConstruct
    protected void initializeContext() {
        ServiceBeanContext.touch();
    }

    /**
     * Executes the specified business object with the given action using the given XML content and the given
     * context information.
     */
    @Override
    public String executeBO(String businessObjName, String request, BusinessObjectAction action, Context context)
            throws ServiceException {
        ServiceBean serviceBean = new ServiceBean();
        // Both conversions run outside the try block, so a null context or an unmapped action
        // surfaces as a runtime exception rather than a ServiceException.
        RequestContext requestContext = convertToRequestContext(context);
        com.norritec.base.api.businessObject.BusinessObjectAction localBOAction = convertToLocalBOAction(action);
        try {
            return serviceBean.executeBO(request, businessObjName, localBOAction, requestContext, true);
        } catch (ServiceBeanException e) {
            // handleServiceException returns the exception to throw, which is why the call is
            // preceded by throw; for unknown original causes it throws itself instead.
            throw handleServiceException(e);
        } catch (Exception e) {
            // The caught exception is not attached, so the client only receives this text and the
            // details stay in the server log.
            throw new ServiceException("An error occurred while invoking business object '" + businessObjName
                    + "'. See log on remote application.");
        }
    }

    /**
     * Picks the client message from the wrapped runtime exception: an ApplicationError gives its
     * server message text, an ApplicationWarning the string form of its warning messages, a
     * LoggedException a generic pointer to the log. Any other type throws a RuntimeException here;
     * since it is raised inside a catch clause, the sibling catch (Exception) blocks of the caller
     * do not catch it and it reaches the container.
     */
    private ServiceException handleServiceException(ServiceBeanException e) {
        RuntimeException originalException = e.getOriginalException();
        if (originalException instanceof ApplicationError) {
            ApplicationError appExc = (ApplicationError) originalException;
            return new ServiceException(appExc.getServerMessage().getMessageText());
        } else if (originalException instanceof ApplicationWarning) {
            ApplicationWarning appExc = (ApplicationWarning) originalException;
            return new ServiceException(appExc.getWarningMessages().toString());
        } else if (originalException instanceof LoggedException) {
            return new ServiceException("An error occurred. See log on remote application.");
        } else {
            // do not expect anything else here, so let's throw a runtime exception so that we notice this error
            // during testing
            throw new RuntimeException("Unhandled ServiceBeanException with original exception " + originalException
                    .getClass() + ": '" + originalException.getMessage() + "'");
        }
    }

    /**
     * Copies user, language, SRInfo and the ignore-warnings flag into a new RequestContext;
     * context must not be null.
     */
    private RequestContext convertToRequestContext(Context context) {
        RequestContext requestContext = new RequestContext();
        requestContext.setUserId(context.getUser());
        requestContext.setLanguageCode(context.getLanguage());
        requestContext.setSRInfo(context.getSRInfo());
        requestContext.ignoreWarnings(context.isIgnoreWarnings());
        return requestContext;
    }

    /**
     * Maps each remote constant to the local constant of the same name. The null check after the
     * switch turns any constant without a case into a RuntimeException, and a null action already
     * fails at the switch with a NullPointerException.
     */
    private com.norritec.base.api.businessObject.BusinessObjectAction convertToLocalBOAction(
            BusinessObjectAction action) {
        com.norritec.base.api.businessObject.BusinessObjectAction localBOAction = null;
        switch (action) {
        case ADD:
            localBOAction = com.norritec.base.api.businessObject.BusinessObjectAction.ADD;
            break;
        case DELETE:
            localBOAction = com.norritec.base.api.businessObject.BusinessObjectAction.DELETE;
            break;
        case READ:
            localBOAction = com.norritec.base.api.businessObject.BusinessObjectAction.READ;
            break;
        case REPLACE:
            localBOAction = com.norritec.base.api.businessObject.BusinessObjectAction.REPLACE;
            break;
        case UPDATE:
            localBOAction = com.norritec.base.api.businessObject.BusinessObjectAction.UPDATE;
            break;
        default:
            break;
        }
        if (localBOAction == null) {
            throw new RuntimeException("Unhandled BO action " + action);
        }
        return localBOAction;
    }

    /** Get the XSD schema for the CMO of the specified name. */
    @Override
    public String getSchema(SchemaType type, String name) throws ServiceException {
        // KEY1 carries the requested name and KEY2 the internal code of the type, for example
        // BUSINESS_OBJECT gives F1BO.
        PageHeader header = new PageHeader();
        header.put("SCHEMA_VIEW_TYPE", "F1XS");
        header.put("KEY2", type.getInternalRepresentation());
        header.put("KEY1", name);

        ServiceBean serviceBean = new ServiceBean();
        try {
            // getSchema has no Context parameter, so the read runs with a system request context
            // and the document is taken from the F1_SCHEMA_DOC field.
            IPageBody body = serviceBean.readSystem("SchemaViewService", header, RequestContext
                    .buildSystemRequestContext());
            return body.getString("F1_SCHEMA_DOC");
        } catch (ServiceBeanException e) {
            throw handleServiceException(e);
        } catch (Exception e) {
            throw new ServiceException("An error occurred while getting the schema for schema type '" + type
                    + "' and name '" + name + "'. See log on remote application.");
        }
    }

    @Override
    public String getUserLanguage(String user) throws ServiceException {
        // Only the language of the first profile row is returned; a missing user raises
        // ServiceException in privateGetUserProfile.
        IListBody body = privateGetUserProfile(user);
        return body.getString("LANGUAGE_CODE");
    }

    /**
     * Shared by getUserLanguage and getUserProfile: reads the user's security profile and returns
     * the first USR_PROFILE_DETAILS row, throwing ServiceException when that list is empty.
     */
    private IListBody privateGetUserProfile(String user) throws ServiceException {
        PageHeader header = new PageHeader();
        header.put("USER_ID", user);
        header.put("F1_IS_EXTUSER_SW", Boolean.TRUE);

        ServiceBean serviceBean = new ServiceBean();
        RequestContext requestContext = RequestContext.buildSystemRequestContext();
        // With no caller context, the installation language is used for the lookup.
        requestContext.setLanguageCode(InstallationHelper.getLanguageCode());
        try {
            IPageBody body = serviceBean.readSystem("F1-GetUserSecProfile", header, requestContext);
            IItemList itemList = body.getList("USR_PROFILE_DETAILS");
            if (itemList.size() > 0) {
                return (IListBody) itemList.getListBodies().get(0);
            } else {
                throw new ServiceException("User " + user + " was not found");
            }
        } catch (ServiceBeanException e) {
            throw handleServiceException(e);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException("An error occurred while getting the language for user '" + user
                    + "'. See log on remote application.");
        }
    }
    
    @Override
    public UserProfile getUserProfile(String user) throws ServiceException {
        IListBody body = privateGetUserProfile(user);
        // The id passed in is kept as the authenticated id, while the OUAF id is the USER_ID value
        // of the profile row.
        String ouafUser = body.getString("USER_ID");
        String lang = body.getString("LANGUAGE_CODE");
        return new UserProfile(user, ouafUser, lang);
    }

    @Override
    public String executeBS(String businessSvcName, String request, Context context) throws ServiceException {
        ServiceBean serviceBean = new ServiceBean();
        RequestContext requestContext = convertToRequestContext(context);
        try {
            // executeBS takes the request XML before the service name, unlike executeSS, which
            // takes the name first.
            return serviceBean.executeBS(request, businessSvcName, requestContext, true);
        } catch (ServiceBeanException e) {
            throw handleServiceException(e);
        } catch (Exception e) {
            throw new ServiceException("An error occurred while invoking BS '" + businessSvcName
                    + "'. See log on remote application.");
        }
    }

    @Override
    public String executeSS(String scriptName, String request, Context context) throws ServiceException {
        ServiceBean serviceBean = new ServiceBean();
        RequestContext requestContext = convertToRequestContext(context);
        try {
            // Here the script name comes before the request XML, the reverse of executeBO and
            // executeBS.
            return serviceBean.executeSS(scriptName, request, requestContext, true);
        } catch (ServiceBeanException e) {
            throw handleServiceException(e);
        } catch (Exception e) {
            throw new ServiceException("An error occurred while invoking SS '" + scriptName
                    + "'. See log on remote application.");
        }
    }

}
