/*
 * Exposes a stateless session bean that is the entry point for page, list and search service
 * calls, for business service, business object and service script execution, and for cache
 * flushing and user log access. Most service and schema operations cast the incoming interfaces to
 * their concrete classes, then write a transaction timeout and an action marker into the request
 * context. They then wrap the dispatcher call in an anonymous helper whose compute method runs
 * through execute, executeInNewSession or executeInReadOnlySession. Schema-based calls can map the
 * XML payload between web-service and internal schemas and between REST and internal date-time
 * formats. The overloads that take a ResponseType then render XML or JSON through
 * generateResponse.
 */
package com.norritec.ejb.service.impl;

import com.oracle.ouaf.formatconversions.ElementChangingVisitor;
import com.oracle.ouaf.formatconversions.IWSRestExternalToInternalVisitor;
import com.oracle.ouaf.formatconversions.IWSRestInternalToExternalVisitor;
import com.norritec.base.api.businessObject.BusinessObjectAction;
import com.norritec.base.api.businessObject.BusinessObjectDispatcher;
import com.norritec.base.api.businessService.BusinessServiceDispatcher;
import com.norritec.base.api.datatypes.LookupHelper;
import com.norritec.base.api.logging.data.command.AdvancedLoggingCommand;
import com.norritec.base.api.logging.data.logger.AdvancedLoggerFactory;
import com.norritec.base.api.lookup.BusinessObjectActionLookup;
import com.norritec.base.api.service.IItemList;
import com.norritec.base.api.service.IListBody;
import com.norritec.base.api.service.IListHeader;
import com.norritec.base.api.service.IPageBody;
import com.norritec.base.api.service.IPageHeader;
import com.norritec.base.api.service.IRequestContext;
import com.norritec.base.api.service.ISearchHeader;
import com.norritec.base.api.service.ISearchList;
import com.norritec.base.api.service.ItemList;
import com.norritec.base.api.service.ListBody;
import com.norritec.base.api.service.ListHeader;
import com.norritec.base.api.service.PageBody;
import com.norritec.base.api.service.PageHeader;
import com.norritec.base.api.service.RequestContext;
import com.norritec.base.api.service.SearchHeader;
import com.norritec.base.api.service.SearchList;
import com.norritec.base.api.service.ServiceDispatcher;
import com.norritec.base.api.serviceScript.ServiceScriptDispatcher;
import com.norritec.base.api.serviceScript.ServiceScriptInstance;
import com.norritec.base.domain.common.function.Function;
import com.norritec.base.domain.common.function.Function_Id;
import com.norritec.base.domain.common.script.Script_Id;
import com.norritec.base.domain.webservices.inbound.service.WebServiceSchemaInformationAPI;
import com.norritec.base.messaging.impl.json.XMLToJSONSchemaVisitor;
import com.norritec.base.messaging.impl.json.XMLToJSONSchemaVisitorForIWSV1;
import com.norritec.base.messaging.impl.json.XMLToJSONSchemaVisitorForIWSV2;
import com.norritec.base.messaging.impl.json.XMLToJSONSchemaVisitorForWebServiceSchema;
import com.norritec.base.support.context.ContextHolder;
import com.norritec.base.support.schema.BusinessObjectInfo;
import com.norritec.base.support.schema.BusinessObjectInfoCache;
import com.norritec.base.support.schema.BusinessServiceInfo;
import com.norritec.base.support.schema.BusinessServiceInfoCache;
import com.norritec.base.support.schema.ServiceScriptInfo;
import com.norritec.base.support.schema.ServiceScriptInfoCache;
import com.norritec.base.support.schema.metadata.SchemaMD;
import com.norritec.base.support.schema.metadata.SchemaMDParser;
import com.norritec.base.support.schema.metadata.SchemaNodeMD;
import com.norritec.base.support.schema.metadata.mapping.SchemaOutputContext;
import com.norritec.base.support.service.TransactionTimeoutHelper;
import com.norritec.base.web.applicationFunction.FunctionHandler;
import com.norritec.base.web.common.AbstractSchemaBasedHelper;
import com.norritec.base.web.common.ServiceScriptHelper;
import com.norritec.base.web.common.UserLogHelper;
import com.norritec.ejb.mdb.SchemaType;
import com.norritec.ejb.service.Service;
import com.norritec.ejb.service.ServiceBeanException;
import com.norritec.ejb.service.management.PerformanceManagementRegistrar;
import com.norritec.ejb.service.management.ServiceExecutionDataCollector;
import com.norritec.ejb.service.management.ServiceExecutionType;
import com.norritec.shared.common.ApplicationError;
import com.norritec.shared.common.Dom4JHelper;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.ResponseType;
import com.norritec.shared.logging.AggregatingLogger;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.HashMap;
import java.util.LinkedList;

import javax.annotation.PostConstruct;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Visitor;

/**
 * Under the EJB security annotations, the class-level role applies to every business method that
 * has no annotation of its own, so callers need the cisusers role everywhere except readSystem,
 * which is marked PermitAll.
 */
@Stateless(name = "SPLServiceBean")
@RolesAllowed("cisusers")
public class ServiceBean implements Service {

    /**
     * One static logger is shared by all bean instances. It is handed to LoggedException when
     * raising or wrapping errors, and getSchema uses it to log schema problems directly.
     */
    private static Logger logger = LoggerFactory.getLogger(ServiceBean.class);

    /**
     * Request-context variable that holds the REST date-time format. When it is present and
     * differs from the literal "ouaf", schema-based payloads are converted to the internal format
     * before dispatch and back afterwards.
     */
    private static final String REST_DATE_TIME_FORMAT_HEADER = "RestDateTimeFormat";

    /**
     * Request-context variable that holds the inbound web service name. It is used with the
     * operation name to look up web-service request and response schemas, and it is passed to the
     * JSON renderers.
     */
    private static final String IWS_NAME_SCHEMA_NODE = "iwsName";

    /**
     * Request-context variable that holds the operation name, paired with the iwsName value for
     * the web-service schema lookups.
     */
    private static final String OPERATION_NAME = "operationName";

    /**
     * Serves two roles: it is the request-context variable read in the response-typed executeSS,
     * and it is the element name looked for in the expanded script schema and written into the
     * script document.
     */
    private static final String HTTP_METHOD = "httpMethod";

    /**
     * The container calls this once per bean instance after construction and injection, before any
     * business method runs on that instance.
     */
    @PostConstruct
    protected void initializeContext() {
        ServiceBeanContext.touch();
    }

    /**
     * Because of PermitAll, any authenticated caller can reach this method, so the whitelist check
     * below is its only gate on which services may be read.
     */
    @Override
    @PermitAll
    public IPageBody readSystem(final String serviceName, IPageHeader aHeader, IRequestContext aRequestContext)
            throws ServiceBeanException {
        // The casts require the concrete RequestContext and PageHeader classes; any other
        // implementation of the interfaces fails here with a ClassCastException before any work is
        // done.
        final RequestContext requestContext = (RequestContext) aRequestContext;
        final PageHeader header = (PageHeader) aHeader;

        // The whitelist check runs before the timeout and action are set, so a service that is not
        // listed never reaches the dispatcher; the error is logged through LoggedException and
        // thrown.
        if (!SystemReadableServices.isReadableWithoutSecurity(serviceName)) {
            throw LoggedException.raised(logger, "Service " + serviceName + " cannot be called without security checking.");
        }

        // The timeout and the action marker are both written into the shared request context
        // before helper.execute runs, so the helper and the dispatcher see them during compute.
        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.READ_SYSTEM);

        // The anonymous subclass captures the final serviceName, header and requestContext;
        // compute holds the only per-operation logic, while the base class supplies the invocation
        // wrapping and performance collection.
        ServiceBeanInvocationHelper<PageBody> helper = new ServiceBasedBeanInvocationHelper<PageBody>(
                ServiceExecutionType.READ_SYSTEM, serviceName) {

            @Override
            protected PageBody compute() {
                String action = "readSystem " + serviceName;
                // logCallStart returns a start timestamp that is later handed to
                // logCallCompletion. There is no finally block, so a completion line is written
                // only when the dispatcher returns normally.
                long startTime = AggregatingLogger.logCallStart(null, action);

                // Unlike read, this passes an extra false argument to readItem, which is what
                // distinguishes the system read path at the dispatcher level.
                PageBody result = ServiceDispatcher.readItem(serviceName, header, requestContext, false);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        // execute drives the helper around compute and returns whatever compute produced.
        return helper.execute(requestContext);
    }

    /**
     * Same pipeline as readSystem, but without the whitelist check and with the class-level role
     * requirement in force, and readItem is called in its three-argument form.
     */
    @Override
    public IPageBody read(final String serviceName, IPageHeader aHeader, IRequestContext aRequestContext)
            throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;
        final PageHeader header = (PageHeader) aHeader;

        // A timeout keyed by the service name is injected into the context, and the action
        // variable is set to READ for this call.
        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.READ);

        ServiceBeanInvocationHelper<PageBody> helper = new ServiceBasedBeanInvocationHelper<PageBody>(
                ServiceExecutionType.READ, serviceName) {

            @Override
            protected PageBody compute() {
                String action = "read " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                PageBody result = ServiceDispatcher.readItem(serviceName, header, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    @Override
    public IPageBody change(final String serviceName, IPageBody aBody, IRequestContext aRequestContext)
            throws ServiceBeanException {

        // The incoming body is cast to PageBody and passed whole to changeItem; the dispatcher's
        // returned page, not the input, is what the caller receives.
        final RequestContext requestContext = (RequestContext) aRequestContext;
        final PageBody body = (PageBody) aBody;

        // As in every service operation, the timeout and action are set before the helper is
        // built, so they are already in place when preCall runs.
        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.CHANGE);

        ServiceBeanInvocationHelper<PageBody> helper = new ServiceBasedBeanInvocationHelper<PageBody>(
                ServiceExecutionType.CHANGE, serviceName) {

            @Override
            protected PageBody compute() {
                String action = "changeItem " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // changeItem receives the full page body together with the context that carries
                // the injected timeout.
                PageBody result = ServiceDispatcher.changeItem(serviceName, body, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    @Override
    public IPageBody add(final String serviceName, IPageBody anItem, IRequestContext aRequestContext)
            throws ServiceBeanException {
        final RequestContext requestContext = (RequestContext) aRequestContext;
        final PageBody item = (PageBody) anItem;

        // ADD is recorded both as the context action and as the execution type that the
        // performance collector is created with.
        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.ADD);

        ServiceBeanInvocationHelper<PageBody> helper = new ServiceBasedBeanInvocationHelper<PageBody>(
                ServiceExecutionType.ADD, serviceName) {

            @Override
            protected PageBody compute() {
                String action = "add " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // The page built by addItem is returned to the caller, so any values the
                // dispatcher fills in during the add appear in the result.
                PageBody result = ServiceDispatcher.addItem(serviceName, item, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    @Override
    public void delete(final String serviceName, IPageBody anItem, IRequestContext aRequestContext)
            throws ServiceBeanException {
        final RequestContext requestContext = (RequestContext) aRequestContext;
        final PageBody item = (PageBody) anItem;

        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.DELETE);

        // Object is used as the type argument because delete returns nothing, and compute returns
        // null only to satisfy the generic signature.
        ServiceBeanInvocationHelper<Object> helper = new ServiceBasedBeanInvocationHelper<Object>(
                ServiceExecutionType.DELETE, serviceName) {

            @Override
            protected Object compute() {
                String action = "delete " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // deleteItem's effect is the whole result; helper.execute's null return value is
                // discarded below.
                ServiceDispatcher.deleteItem(serviceName, item, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return null;
            }
        };

        helper.execute(requestContext);
    }

    @Override
    public IPageBody defaultItem(final String serviceName, IPageBody anItem, IRequestContext aRequestContext)
            throws ServiceBeanException {
        final RequestContext requestContext = (RequestContext) aRequestContext;
        // The item passed in acts as the seed for defaulting, and the page from
        // ServiceDispatcher.defaultItem is returned.
        final PageBody item = (PageBody) anItem;

        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.DEFAULT_ITEM);

        ServiceBeanInvocationHelper<PageBody> helper = new ServiceBasedBeanInvocationHelper<PageBody>(
                ServiceExecutionType.DEFAULT_ITEM, serviceName) {

            @Override
            protected PageBody compute() {
                String action = "defaultItem " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                PageBody result = ServiceDispatcher.defaultItem(serviceName, item, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    @Override
    public IPageBody copy(final String serviceName, IPageHeader aHeader, IRequestContext aRequestContext)
            throws ServiceBeanException {
        final RequestContext requestContext = (RequestContext) aRequestContext;
        // copy takes a header that identifies the source item, rather than a body, and copyItem
        // builds the returned page from it.
        final PageHeader header = (PageHeader) aHeader;

        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.COPY);

        ServiceBeanInvocationHelper<PageBody> helper = new ServiceBasedBeanInvocationHelper<PageBody>(
                ServiceExecutionType.COPY, serviceName) {

            @Override
            protected PageBody compute() {
                String action = "copy " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                PageBody result = ServiceDispatcher.copyItem(serviceName, header, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    @Override
    public IItemList<? extends IListBody> executeList(final String serviceName, IListHeader aHeader,
            final boolean continueFetching, IRequestContext aRequestContext) throws ServiceBeanException {
        // continueFetching is final so that compute can capture it, and it is passed through to
        // the dispatcher unchanged.
        final RequestContext requestContext = (RequestContext) aRequestContext;
        final ListHeader header = (ListHeader) aHeader;

        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_LIST);

        ServiceBeanInvocationHelper<ItemList<ListBody>> helper = new ServiceBasedBeanInvocationHelper<ItemList<ListBody>>(
                ServiceExecutionType.EXECUTE_LIST, serviceName) {

            @Override
            protected ItemList<ListBody> compute() {
                String action = "executeList " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // The list call carries the header and fetch flag; the result type is ItemList of
                // ListBody, which the interface exposes as a wildcard list.
                ItemList<ListBody> result = ServiceDispatcher.executeList(serviceName, header, continueFetching,
                        requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    /**
     * There is no PermitAll here, so callers still need the class-level role, and on top of that
     * the service must appear in the system-readable whitelist.
     */
    @Override
    public IItemList<? extends IListBody> executeSystemList(final String serviceName, IListHeader aHeader,
            final boolean continueFetching, IRequestContext aRequestContext) throws ServiceBeanException {
        final RequestContext requestContext = (RequestContext) aRequestContext;
        final ListHeader header = (ListHeader) aHeader;

        if (!SystemReadableServices.isReadableWithoutSecurity(serviceName)) {
            throw LoggedException.raised(logger,
                    "List Service " + serviceName + " cannot be called without security checking.");
        }

        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        // The EXECUTE_LIST type is recorded here, the same as executeList, so the action variable
        // and performance data do not tell the two list paths apart.
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_LIST);

        ServiceBeanInvocationHelper<ItemList<ListBody>> helper = new ServiceBasedBeanInvocationHelper<ItemList<ListBody>>(
                ServiceExecutionType.EXECUTE_LIST, serviceName) {

            @Override
            protected ItemList<ListBody> compute() {
                String action = "executeList " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // The trailing false argument mirrors readSystem's call and separates this path
                // from executeList's four-argument dispatch.
                ItemList<ListBody> result = ServiceDispatcher.executeList(serviceName, header, continueFetching,
                        requestContext, false);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    @Override
    public ISearchList<? extends IListBody> executeSearch(final String serviceName, ISearchHeader aHeader,
            IRequestContext aRequestContext) throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;
        final SearchHeader header = (SearchHeader) aHeader;

        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_SEARCH);

        ServiceBeanInvocationHelper<SearchList<ListBody>> helper = new ServiceBasedBeanInvocationHelper<SearchList<ListBody>>(
                ServiceExecutionType.EXECUTE_SEARCH, serviceName) {

            @Override
            public SearchList<ListBody> compute() {
                String action = "executeSearch " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // executeSearch returns a SearchList, which keeps the search header semantics
                // separate from plain list results.
                SearchList<ListBody> result = ServiceDispatcher.executeSearch(serviceName, header, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        return helper.execute(requestContext);
    }

    @Override
    public void validate(final String serviceName, IPageBody anItem, IRequestContext aRequestContext)
            throws ServiceBeanException {
        final RequestContext requestContext = (RequestContext) aRequestContext;
        final PageBody item = (PageBody) anItem;

        TransactionTimeoutHelper.injectServiceTimeout(serviceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.VALIDATE);

        // validate also returns nothing, so Object is the type argument and compute yields null
        // after validateItem completes.
        ServiceBeanInvocationHelper<Object> helper = new ServiceBasedBeanInvocationHelper<Object>(
                ServiceExecutionType.VALIDATE, serviceName) {

            @Override
            protected Object compute() {
                String action = "validate " + serviceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                ServiceDispatcher.validateItem(serviceName, item, requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return null;
            }
        };

        helper.execute(requestContext);
    }

    /**
     * Pipeline: parse the XML string, optionally convert REST date-times to the internal format,
     * run the business service, convert back, and serialise the result to an XML string.
     */
    @Override
    public String executeBS(final String requestXML, final String businessServiceName,
            IRequestContext aRequestContext, final boolean checkSecurity) throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;

        // The business-service timeout variant is keyed by the business service name.
        TransactionTimeoutHelper.injectBSTimeout(businessServiceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_BS);

        // The declared type is ServiceBeanSessionHelper, whose session-based entry points are used
        // in place of plain execute.
        ServiceBeanSessionHelper<String> helper = new SchemaBasedBeanInvocationHelper<String>(
                ServiceExecutionType.EXECUTE_BS, businessServiceName) {

            @Override
            public String compute() {
                String action = "executeBS " + businessServiceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // createDocument comes from the helper base class and turns the request string
                // into a dom4j Document before any conversion.
                Document defaultDocument = createDocument(requestXML);
                // The format is read inside compute, so it reflects the context as it stands when
                // the helper actually runs.
                String restDateTimeFormat = requestContext.getVariable(REST_DATE_TIME_FORMAT_HEADER);

                // if REST DateTime format is not 'ouaf' then change it to internal format for further processing.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // The IN conversion uses the business service schema to locate the date-time
                    // fields to rewrite.
                    defaultDocument = handleDateTimeForREST(defaultDocument, businessServiceName, SchemaType.F1BS, "IN");
                }
                // checkSecurity is forwarded unchanged, so security enforcement depends on the
                // caller's flag.
                Document result = BusinessServiceDispatcher.execute(defaultDocument, businessServiceName,
                        checkSecurity);
                // if REST DateTime format is not 'ouaf' then change it to expected output (REST DateTime format) format.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // The OUT conversion runs on the dispatcher's result, so the caller gets
                    // date-times back in the REST format it sent.
                    result = handleDateTimeForREST(result, businessServiceName, SchemaType.F1BS, "OUT");
                }

                // A null result document becomes a null string rather than an empty one.
                String strResult = (result != null) ? result.asXML() : null;

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return strResult;
            }
        };

        // The session name is built from the target name, so a service called CM-GetInfo runs in a
        // session named CM-GetInfo-BS-ServiceBean.
        return helper.executeInNewSession(businessServiceName + "-BS-ServiceBean", requestContext);
    }

    @Override
    public String executeBO(final String requestXML, final String businessObjName, final BusinessObjectAction action,
            IRequestContext aRequestContext, final boolean checkSecurity) throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;

        // The business-object timeout variant is keyed by the business object name.
        TransactionTimeoutHelper.injectBOTimeout(businessObjName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_BO);

        ServiceBeanSessionHelper<String> helper = new SchemaBasedBeanInvocationHelper<String>(
                ServiceExecutionType.EXECUTE_BO, businessObjName) {

            @Override
            public String compute() {
                // The log label appends the action's toString directly after the object name with
                // no separator.
                String logaction = "executeBO " + businessObjName + action.toString();
                long startTime = AggregatingLogger.logCallStart(null, logaction);

                Document defaultDocument = createDocument(requestXML);
                String restDateTimeFormat = requestContext.getVariable(REST_DATE_TIME_FORMAT_HEADER);

                // if REST DateTime format is not 'ouaf' then change it to internal format for further processing.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    defaultDocument = handleDateTimeForREST(defaultDocument, businessObjName, SchemaType.F1BO, "IN");
                }

                // The BusinessObjectAction enum is converted to its lookup form through
                // getBusinessObjectActionLookup before dispatch.
                Document result = BusinessObjectDispatcher.execute(defaultDocument, businessObjName,
                        getBusinessObjectActionLookup(action), checkSecurity);
                // if REST DateTime format is not 'ouaf' then change it to expected output (REST DateTime format) format.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    result = handleDateTimeForREST(result, businessObjName, SchemaType.F1BO, "OUT");
                }
                String strResult = (result != null) ? result.asXML() : null;

                AggregatingLogger.logCallCompletion(null, logaction, startTime);
                return strResult;
            }
        };
        // Business object sessions use the -BO- infix, which keeps them apart from business
        // service and script sessions of the same name.
        return helper.executeInNewSession(businessObjName + "-BO-ServiceBean", requestContext);
    }

    @Override
    public String executeSS(final String scriptId, final String parmDefaultDocumentXML,
            IRequestContext aRequestContext, final boolean checkSecurity) throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;

        // The script timeout variant is keyed by the script id.
        TransactionTimeoutHelper.injectScriptTimeout(scriptId, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_SS);

        ServiceBeanSessionHelper<String> helper = new SchemaBasedBeanInvocationHelper<String>(
                ServiceExecutionType.EXECUTE_SS, scriptId) {

            @Override
            public String compute() {
                String action = "executeSS " + scriptId;
                long startTime = AggregatingLogger.logCallStart(null, action);
                // The parsed parameter document serves as both the script's input and its output.
                Document parmDefaultDocument = createDocument(parmDefaultDocumentXML);
                String restDateTimeFormat = requestContext.getVariable(REST_DATE_TIME_FORMAT_HEADER);

                // if REST DateTime format is not 'ouaf' then change it to internal format for further processing.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // The IN conversion of the script document uses the service script schema that
                    // getSchema resolves through SchemaType.F1SC.
                    parmDefaultDocument = handleDateTimeForREST(parmDefaultDocument, scriptId, SchemaType.F1SC, "IN");
                }
                // execute
                ServiceScriptDispatcher.invoke(new Script_Id(scriptId), parmDefaultDocument, checkSecurity);

                // if REST DateTime format is not 'ouaf' then change it to expected output (REST DateTime format)
                // format.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // invoke's return value is not used, so the output is whatever the script left
                    // in the same parameter document, which is then converted back here.
                    parmDefaultDocument = handleDateTimeForREST(parmDefaultDocument, scriptId, SchemaType.F1SC, "OUT");
                }
                // The serialised parameter document, not a separate result, is returned; a null
                // document yields a null string.
                String result = (parmDefaultDocument != null) ? parmDefaultDocument.asXML() : null;

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        // Scripts use the -S- infix in the session name.
        return helper.executeInNewSession(scriptId + "-S-ServiceBean", requestContext);
    }

    /**
     * This overload takes named inputs and an output name rather than an XML document, and it
     * performs no REST date-time or web-service schema conversion.
     */
    @Override
    public String executeSS(final String ssCode, final HashMap<String, String> inputs, final String output,
            IRequestContext aRequestContext) throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;

        TransactionTimeoutHelper.injectScriptTimeout(ssCode, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_SS);

        ServiceBeanSessionHelper<String> helper = new SchemaBasedBeanInvocationHelper<String>(
                ServiceExecutionType.EXECUTE_SS, ssCode) {

            @Override
            public String compute() {
                String action = "executeSS " + ssCode;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // ServiceScriptHelper.execute receives the code, the input map and the output
                // name; its Result wraps the script instance and exposes the output value as a
                // string.
                AbstractSchemaBasedHelper.Result<ServiceScriptInstance> result = ServiceScriptHelper.execute(ssCode,
                        inputs, output);
                // Unlike the document-based paths, a null result yields an empty string here
                // instead of null.
                String strResult = (result != null) ? result.getValue() : "";

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return strResult;
            }
        };

        // This path runs in a read-only session rather than a new one.
        return helper.executeInReadOnlySession(ssCode + "-S-ServiceBean", requestContext);
    }

    /**
     * Resolves the schema metadata for a business object, business service or service script
     * through the matching info cache, then returns it as an expanded XML document.
     */
    private Document getSchema(String schemaName, SchemaType schemaType) {

        SchemaMD schemaMD = null;

        // Each case leaves schemaMD null when the cache has no entry, so a missing name falls
        // through to the error branch below.
        switch (schemaType) {

        case F1BO:
            BusinessObjectInfo boInfo = BusinessObjectInfoCache.getBusinessObjectInfo(schemaName);
            if (boInfo != null) {
                schemaMD = boInfo.getSchemaMD();
            }
            break;
        case F1BS:
            BusinessServiceInfo bsInfo = BusinessServiceInfoCache.getBusinessServiceInfo(schemaName);
            if (bsInfo != null) {
                schemaMD = bsInfo.getSchemaMD();
            }
            break;
        case F1SC:
            ServiceScriptInfo ssInfo = ServiceScriptInfoCache.getServiceScriptInfo(schemaName);
            if (ssInfo != null) {
                schemaMD = ssInfo.getSchemaMD();
            }
            break;
        // Any other schema type also leaves schemaMD null and ends in the error document.
        default:
            break;
        }
        try {
            // The null check sits inside the try, so a missing schema and a failed expansion both
            // produce an error document instead of an exception.
            if (schemaMD == null) {
                logger.error("Schema " + schemaName + " XML is invalid");
                // The caller receives a non-null document whose root is named error, with the
                // message as its text.
                return errorAsXml("Schema " + schemaName + " XML is invalid");
            }
            // The schema is expanded into XML with the false flag passed to toExpandedXMLDocument.
            return schemaMD.toExpandedXMLDocument(false);
        } catch (Exception e) {
            // The exception's localized message is both logged and embedded in the returned error
            // document.
            logger.error("Schema " + schemaName + " XML has problems: " + e.getLocalizedMessage());
            return errorAsXml("Schema " + schemaName + " XML has problems: " + e.getLocalizedMessage());
        }
    }

    /**
     * For example, the message "Schema X XML is invalid" produces a document whose single root
     * element, error, holds that text.
     */
    private static Document errorAsXml(String errorMessage) {
        Document document = Dom4JHelper.createDocument("error");
        document.getRootElement().addText(errorMessage);
        return document;
    }

    /**
     * Rewrites date-time values in the given document between the REST and internal formats, using
     * the named schema to find the fields; IN means external to internal and OUT means internal to
     * external.
     */
    private Document handleDateTimeForREST(final Document defaultDocument, final String schemaName,
            final SchemaType schemaType, final String inout) {

        // The schema is looked up on every call, once for the inbound conversion and again for the
        // outbound one.
        Document schema = getSchema(schemaName, schemaType);
        Visitor visitor = null;

        // When the document or schema has no root, the method returns the input document untouched
        // without building a visitor.
        if (defaultDocument != null && defaultDocument.getRootElement() != null && schema != null
                && schema.getRootElement() != null) {

            if (inout.equals("IN")) {
                // The visitor is bound to the data document's root, so it edits that document in
                // place while the schema is walked.
                visitor = new IWSRestExternalToInternalVisitor(defaultDocument.getRootElement(),
                        new ElementChangingVisitor.Options());
            } else if (inout.equals("OUT")) {
                visitor = new IWSRestInternalToExternalVisitor(defaultDocument.getRootElement(),
                        new ElementChangingVisitor.Options());
            }

            try {
                // Under dom4j's visitor pattern, the schema document is traversed and each of its
                // nodes is offered to the visitor, which applies the matching change to the bound
                // data.
                schema.accept(visitor);
            } catch (ApplicationError e) {
                // ApplicationError is rethrown as is so that it keeps its own message, while any
                // other exception is wrapped and logged with the schema name.
                throw e;
            } catch (Exception e) {
                throw LoggedException.wrap(logger, "Cannot parse input message with XSD Date time for REST call: '"
                        + schemaName + "'" + e.getLocalizedMessage(), e);
            }

        }
        // The same document instance that was passed in is returned, already modified by the
        // visitor.
        return defaultDocument;
    }

    @Override
    @Deprecated
    public HashMap<String, String> invokeFunction(final String functionCode, final HashMap<String, String> paramMap,
            IRequestContext aRequestContext) throws ServiceBeanException {

        // invokeFunction does not set the action variable, so the context keeps whatever action
        // value it already held.
        final RequestContext requestContext = (RequestContext) aRequestContext;

        // The function code is used as the key for the service-style timeout.
        TransactionTimeoutHelper.injectServiceTimeout(functionCode, requestContext);

        ServiceBeanSessionHelper<HashMap<String, String>> helper = new SchemaBasedBeanInvocationHelper<HashMap<String, String>>(
                ServiceExecutionType.INVOKE_FUNCTION, functionCode) {

            @Override
            public HashMap<String, String> compute() {
                String action = "invokeFunction " + functionCode;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // The function definition is loaded as an entity from its id before
                // FunctionHandler.invoke runs it with the parameter map and the context.
                Function funcDef = new Function_Id(functionCode).getEntity();
                // The handler's return value is cast unchecked to a HashMap of strings.
                HashMap<String, String> result = (HashMap<String, String>) FunctionHandler.invoke(funcDef, paramMap,
                        requestContext);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return result;
            }
        };

        // Functions run in a read-only session named with the -F- infix.
        return helper.executeInReadOnlySession(functionCode + "-F-ServiceBean", requestContext);
    }

    /**
     * Cache and log maintenance methods bypass the invocation helpers, so they get no timeout, no
     * action marker and no performance collection.
     */
    @Override
    public void flushAllCaches() {
        String action = "flushAllCaches";
        long startTime = AggregatingLogger.logCallStart(null, action);

        // Flushing goes through the context held by ContextHolder.
        ContextHolder.getContext().flushAllCaches();

        AggregatingLogger.logCallCompletion(null, action, startTime);
    }

    @Override
    public void flushCaches(String[] cacheNames) {
        String action = "flushCaches";
        long startTime = AggregatingLogger.logCallStart(null, action);

        // Only the caches named in the array are passed on for flushing.
        ContextHolder.getContext().flushCaches(cacheNames);

        AggregatingLogger.logCallCompletion(null, action, startTime);
    }

    @Override
    public LinkedList<String> getUserLogEntries(String userId, int tailSize) {
        String action = "getUserLogEntries " + userId;
        long startTime = AggregatingLogger.logCallStart(null, action);

        // The shorter overload passes null for both the start and end date-time, leaving the range
        // unbounded at UserLogHelper's discretion and returning the last tailSize entries it
        // selects.
        LinkedList<String> result = UserLogHelper.getUserLogEntries(userId, tailSize, null, null);

        AggregatingLogger.logCallCompletion(null, action, startTime);
        return result;
    }

    @Override
    public LinkedList<String> getUserLogEntries(String userId, int tailSize, String startDateTime, String endDateTime) {
        String action = "getUserLogEntries " + userId;
        long startTime = AggregatingLogger.logCallStart(null, action);

        // The date-time bounds are passed as strings exactly as received.
        LinkedList<String> result = UserLogHelper.getUserLogEntries(userId, tailSize, startDateTime, endDateTime);

        AggregatingLogger.logCallCompletion(null, action, startTime);
        return result;
    }

    private BusinessObjectActionLookup getBusinessObjectActionLookup(final BusinessObjectAction action) {
        // Maps the action to its lookup instance through the action's lookup value string, which
        // is the form BusinessObjectDispatcher.execute takes.
        return LookupHelper.getLookupInstance(BusinessObjectActionLookup.class, action.getLookupValueString());
    }

    @Override
    public String getUserConfigLogEntries(String userId) {
        String action = "getUserConfigLogEntries " + userId;
        long startTime = AggregatingLogger.logCallStart(null, action);

        // The user's advanced logging configuration is returned as a single string.
        String result = AdvancedLoggerFactory.getUserLog(userId);

        AggregatingLogger.logCallCompletion(null, action, startTime);
        return result;
    }

    @Override
    public void executeConfigLogCommand(AdvancedLoggingCommand command) {
        String action = "executeConfigLogCommand";
        long startTime = AggregatingLogger.logCallStart(null, action);

        // The command carries its own behaviour; this method only times and logs the execute call.
        command.execute();

        AggregatingLogger.logCallCompletion(null, action, startTime);
    }

    private void setActionInRequestContext(RequestContext requestContext,
            ServiceExecutionType serviceExecutionType) {
        // Stores the enum constant's name under the action variable, replacing any earlier value,
        // so EXECUTE_BS is stored as the string EXECUTE_BS.
        requestContext.setVariable("action", serviceExecutionType.name());

    }

    // common parent class for various flavors of invocations
    private static abstract class ServiceBasedBeanInvocationHelper<T> extends ServiceBeanInvocationHelper<T> {
        /**
         * The execution type and object name are fixed at construction and used only to label the
         * performance collector.
         */
        private final ServiceExecutionType executionType;
        private final String objectName;
        /**
         * Each public method creates a new helper per call, so this collector is never shared
         * between requests.
         */
        private ServiceExecutionDataCollector dataCollector;

        ServiceBasedBeanInvocationHelper(ServiceExecutionType executionType, String serviceName) {
            this.executionType = executionType;
            this.objectName = serviceName;
        }

        @Override
        protected void preCall(RequestContext requestContext) {
            // A collector is created only when the performance management bean is registered;
            // otherwise the field stays null and postCall skips it.
            if (PerformanceManagementRegistrar.isPMBeanRegistered()) {
                dataCollector = new ServiceExecutionDataCollector(requestContext.getUserId(), objectName, executionType);
            }
            // The collector starts before super.preCall, so its measurement also covers the
            // parent's pre-call work.
            super.preCall(requestContext);
        }

        @Override
        protected void postCall(RequestContext requestContext) {
            // super.postCall runs first and the collector ends afterwards, so the measured span
            // encloses the parent's post-call work as well.
            super.postCall(requestContext);
            if (dataCollector != null) {
                dataCollector.endDataCollection();
            }
        }
    }

    /**
     * Carries the same optional performance collection as the service helper, but on the
     * session-based base class, so schema operations can choose a new or a read-only session.
     */
    private static abstract class SchemaBasedBeanInvocationHelper<T> extends ServiceBeanSessionHelper<T> {

        private final ServiceExecutionType executionType;
        private final String objectName;
        private ServiceExecutionDataCollector dataCollector;

        SchemaBasedBeanInvocationHelper(ServiceExecutionType executionType, String serviceName) {
            this.executionType = executionType;
            this.objectName = serviceName;
        }

        @Override
        protected void preCall(RequestContext requestContext) {
            if (PerformanceManagementRegistrar.isPMBeanRegistered()) {
                // The user id read from the request context is recorded with each collected
                // execution.
                dataCollector = new ServiceExecutionDataCollector(requestContext.getUserId(), objectName, executionType);
            }
            super.preCall(requestContext);
        }

        @Override
        protected void postCall(RequestContext requestContext) {
            super.postCall(requestContext);
            if (dataCollector != null) {
                dataCollector.endDataCollection();
            }
        }

    }

    /**
     * Extends the plain executeBS with web-service schema mapping and response rendering: the
     * request is mapped to the internal schema, date-times are converted, the service runs,
     * date-times are converted back, the result is mapped to the web-service schema, and then XML
     * or JSON is produced.
     */
    @Override
    public String executeBS(final String requestXML, final String businessServiceName,
            IRequestContext aRequestContext, final boolean checkSecurity, final ResponseType responseType)
            throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;

        TransactionTimeoutHelper.injectBSTimeout(businessServiceName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_BS);

        ServiceBeanSessionHelper<String> helper = new SchemaBasedBeanInvocationHelper<String>(
                ServiceExecutionType.EXECUTE_BS, businessServiceName) {

            @Override
            public String compute() {
                String action = "executeBS " + businessServiceName;
                long startTime = AggregatingLogger.logCallStart(null, action);

                // The iwsName and operationName values come from the request context and drive
                // both schema lookups.
                String iwsName = requestContext.getVariable(IWS_NAME_SCHEMA_NODE);
                String operationName = requestContext.getVariable(OPERATION_NAME);
                // This flag records whether a response schema was applied, and generateResponse
                // later uses it to pick the web-service JSON renderer.
                boolean isWebServiceSchemaExist = false;
                Document defaultDocument = createDocument(requestXML);

                // check request schema exist for IWS & operation name and convert to internal schema
                Document requestSchema = WebServiceSchemaInformationAPI.getWebServiceRequestSchema(iwsName,
                        operationName);
                // The request mapping happens only when a request schema exists for this web
                // service and operation; otherwise the raw request document is used.
                if (null != requestSchema) {
                    defaultDocument = WebServiceSchemaInformationAPI.convertToInternalSchemaRequest(requestSchema,
                            defaultDocument);
                }
                // The date-time conversion follows the request mapping because it walks the
                // business service's own schema, which matches only the internal form.
                String restDateTimeFormat = requestContext.getVariable(REST_DATE_TIME_FORMAT_HEADER);

                // if REST DateTime format is not 'ouaf' then change it to internal format for further processing.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    defaultDocument = handleDateTimeForREST(defaultDocument, businessServiceName, SchemaType.F1BS, "IN");
                }
                // The dispatch itself is identical to the plain overload.
                Document result = BusinessServiceDispatcher.execute(defaultDocument, businessServiceName,
                        checkSecurity);
                // if REST DateTime format is not 'ouaf' then change it to expected output (REST DateTime format) format.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // The OUT date-time conversion runs before the response mapping, while the
                    // result still matches the internal schema.
                    result = handleDateTimeForREST(result, businessServiceName, SchemaType.F1BS, "OUT");
                }

                // check response schema exist for IWS & operation name and convert to external schema
                Document responseSchema = WebServiceSchemaInformationAPI.getWebServiceResponseSchema(iwsName,
                        operationName);
                // When a response schema exists the result is remapped and the flag is set; the
                // required business service info then supplies the schema metadata for rendering.
                if (null != responseSchema) {
                    result = WebServiceSchemaInformationAPI.convertToWebServiceSchemaResponse(responseSchema, result);
                    isWebServiceSchemaExist = true;
                }

                // get BS schema
                BusinessServiceInfo info = BusinessServiceInfoCache.getRequiredBusinessServiceInfo(businessServiceName);

                // prepare response based on REST parameters
                String strResult = generateResponse(responseType, result, info.getSchemaMD(), iwsName,
                        isWebServiceSchemaExist);

                // Completion is logged after the response string has been rendered, so rendering
                // time falls inside the measured span.
                AggregatingLogger.logCallCompletion(null, action, startTime);
                return strResult;
            }
        };

        // The session naming matches the plain overload, so both variants use the same session
        // name for a given service.
        return helper.executeInNewSession(businessServiceName + "-BS-ServiceBean", requestContext);
    }

    @Override
    public String executeBO(final String requestXML, final String businessObjName, final BusinessObjectAction action,
            IRequestContext aRequestContext, final boolean checkSecurity, final ResponseType responseType)
            throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;

        // The business-object timeout and action marker are set exactly as in the plain executeBO.
        TransactionTimeoutHelper.injectBOTimeout(businessObjName, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_BO);

        ServiceBeanSessionHelper<String> helper = new SchemaBasedBeanInvocationHelper<String>(
                ServiceExecutionType.EXECUTE_BO, businessObjName) {

            @Override
            public String compute() {
                String logaction = "executeBO " + businessObjName + action.toString();
                long startTime = AggregatingLogger.logCallStart(null, logaction);

                String iwsName = requestContext.getVariable(IWS_NAME_SCHEMA_NODE);
                String operationName = requestContext.getVariable(OPERATION_NAME);
                // This flag plays the same role as in the business service variant: a value of
                // true steers generateResponse to the web-service JSON renderer.
                boolean isWebServiceSchemaExist = false;
                Document defaultDocument = createDocument(requestXML);

                // check request schema exist for IWS & operation name and convert to internal schema
                Document requestSchema = WebServiceSchemaInformationAPI.getWebServiceRequestSchema(iwsName,
                        operationName);
                // Request mapping happens only when a request schema exists for the iwsName and
                // operationName pair.
                if (null != requestSchema) {
                    defaultDocument = WebServiceSchemaInformationAPI.convertToInternalSchemaRequest(requestSchema,
                            defaultDocument);
                }
                String restDateTimeFormat = requestContext.getVariable(REST_DATE_TIME_FORMAT_HEADER);

                // if REST DateTime format is not 'ouaf' then change it to internal format for further processing.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // The date-time conversion again follows the request mapping, so it sees the
                    // internal business object layout.
                    defaultDocument = handleDateTimeForREST(defaultDocument, businessObjName, SchemaType.F1BO, "IN");
                }

                // The business object runs with the looked-up action and the caller's security
                // flag.
                Document result = BusinessObjectDispatcher.execute(defaultDocument, businessObjName,
                        getBusinessObjectActionLookup(action), checkSecurity);

                // if REST DateTime format is not 'ouaf' then change it to expected output (REST DateTime format) format.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    result = handleDateTimeForREST(result, businessObjName, SchemaType.F1BO, "OUT");
                }

                // check response schema exist for IWS & operation name and convert to external schema
                Document responseSchema = WebServiceSchemaInformationAPI.getWebServiceResponseSchema(iwsName,
                        operationName);
                if (null != responseSchema) {
                    result = WebServiceSchemaInformationAPI.convertToWebServiceSchemaResponse(responseSchema, result);
                    // Here the schema metadata for rendering comes from
                    // BusinessObjectDispatcher.getBOInfo, whereas the business service variant
                    // reads it from the info cache.
                    isWebServiceSchemaExist = true;
                }

                // get BO schema
                BusinessObjectInfo info = BusinessObjectDispatcher.getBOInfo(businessObjName);

                // prepare response based on REST parameters
                String strResult = generateResponse(responseType, result, info.getSchemaMD(), iwsName,
                        isWebServiceSchemaExist);

                AggregatingLogger.logCallCompletion(null, logaction, startTime);
                return strResult;
            }
        };
        return helper.executeInNewSession(businessObjName + "-BO-ServiceBean", requestContext);
    }

    @Override
    public String executeSS(final String scriptId, final String parmDefaultDocumentXML,
            IRequestContext aRequestContext, final boolean checkSecurity, final ResponseType responseType)
            throws ServiceBeanException {

        final RequestContext requestContext = (RequestContext) aRequestContext;

        // The script timeout and action marker are set as in the plain script overload.
        TransactionTimeoutHelper.injectScriptTimeout(scriptId, requestContext);
        setActionInRequestContext(requestContext, ServiceExecutionType.EXECUTE_SS);

        ServiceBeanSessionHelper<String> helper = new SchemaBasedBeanInvocationHelper<String>(
                ServiceExecutionType.EXECUTE_SS, scriptId) {

            @Override
            public String compute() {
                String action = "executeSS " + scriptId;
                long startTime = AggregatingLogger.logCallStart(null, action);

                String iwsName = requestContext.getVariable(IWS_NAME_SCHEMA_NODE);
                String operationName = requestContext.getVariable(OPERATION_NAME);
                // The HTTP method is read only in this overload and is later copied into the
                // script document when the script schema declares it.
                String httpMethod = requestContext.getVariable(HTTP_METHOD);
                boolean isWebServiceSchemaExist = false;

                // As in the plain overload, the script's output is read back from this same
                // document after invoke.
                Document parmDefaultDocument = createDocument(parmDefaultDocumentXML);

                // check request schema exist for IWS & operation name and convert to internal schema
                Document requestSchema = WebServiceSchemaInformationAPI.getWebServiceRequestSchema(iwsName,
                        operationName);
                // The request mapping runs only when a request schema exists for this web service
                // and operation.
                if (null != requestSchema) {
                    parmDefaultDocument = WebServiceSchemaInformationAPI.convertToInternalSchemaRequest(requestSchema,
                            parmDefaultDocument);
                }
                String restDateTimeFormat = requestContext.getVariable(REST_DATE_TIME_FORMAT_HEADER);

                // if REST DateTime format is not 'ouaf' then change it to internal format for further processing.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // The date-time conversion runs after the request mapping, matching the order
                    // used for business services and objects.
                    parmDefaultDocument = handleDateTimeForREST(parmDefaultDocument, scriptId, SchemaType.F1SC, "IN");
                }
                // Get SS, expand the schema and check if httpMethod present in schema

                ServiceScriptInfo info = ServiceScriptInfoCache.getServiceScriptInfo(scriptId);
                // The HTTP method is added after the date-time conversion and before invoke, so
                // the script sees it as part of its input document.
                addHttpMethodToSSSchema(info.getSchemaMD(), parmDefaultDocument, httpMethod);

                // execute
                ServiceScriptDispatcher.invoke(new Script_Id(scriptId), parmDefaultDocument, checkSecurity);

                // if REST DateTime format is not 'ouaf' then change it to expected output (REST DateTime format)
                // format.
                if (restDateTimeFormat != null && !restDateTimeFormat.equals("ouaf")) {
                    // The outbound date-time conversion works on the document the script has just
                    // modified.
                    parmDefaultDocument = handleDateTimeForREST(parmDefaultDocument, scriptId, SchemaType.F1SC, "OUT");
                }

                // check response schema exist for IWS & operation name and convert to external schema
                Document responseSchema = WebServiceSchemaInformationAPI.getWebServiceResponseSchema(iwsName,
                        operationName);
                // When a response schema exists, the script's document is remapped to the
                // web-service layout and the flag is set for rendering.
                if (null != responseSchema) {
                    parmDefaultDocument = WebServiceSchemaInformationAPI.convertToWebServiceSchemaResponse(
                            responseSchema, parmDefaultDocument);
                    isWebServiceSchemaExist = true;
                }

                // prepare response based on REST parameters
                String strResult = generateResponse(responseType, parmDefaultDocument, info.getSchemaMD(), iwsName,
                        isWebServiceSchemaExist);

                AggregatingLogger.logCallCompletion(null, action, startTime);
                return strResult;
            }
        };

        // The session name uses the same -S- infix as the plain script overload.
        return helper.executeInNewSession(scriptId + "-S-ServiceBean", requestContext);
    }

    /**
     * Chooses how to render the result. A null document gives null; XML gives attribute-stripped
     * XML; an applied web-service schema gives web-service JSON whatever JSON version was asked
     * for; JSON_V2 and JSON_V1 use their visitors; anything else gives the XML unchanged.
     */
    private String generateResponse(final ResponseType responseType, final Document document,
            final SchemaNodeMD schemaNode, String iwsName, boolean isWebServiceSchemaExist) {

        // A null result document returns null before any response type is examined.
        if (null == document) {
            return null;
        }

        XMLToJSONSchemaVisitor xmlToJSONVisitor = null;
        // default XML response
        if (ResponseType.XML.equals(responseType)) {
            // Attributes are stripped before serialising, and the document is changed in place.
            removeAttributes(document.getRootElement());
            return document.asXML();
        }

        // This check comes before the version checks, so a JSON_V1 request whose response schema
        // was applied is rendered by the web-service visitor, not the V1 visitor.
        if (isWebServiceSchemaExist) {
            xmlToJSONVisitor = new XMLToJSONSchemaVisitorForWebServiceSchema(document.getRootElement(), responseType,
                    iwsName);
            // Each JSON visitor walks the schema node metadata and reads values from the bound
            // document root.
            return xmlToJSONVisitor.toJSON(schemaNode).toString();
        }

        if (ResponseType.JSON_V2.equals(responseType)) {
            // The V2 visitor is built without the iwsName value, unlike the V1 and web-service
            // visitors.
            xmlToJSONVisitor = new XMLToJSONSchemaVisitorForIWSV2(document.getRootElement());
            return xmlToJSONVisitor.toJSON(schemaNode).toString();
        }

        if (ResponseType.JSON_V1.equals(responseType)) {
            xmlToJSONVisitor = new XMLToJSONSchemaVisitorForIWSV1(document.getRootElement(), iwsName);
            return xmlToJSONVisitor.toJSON(schemaNode).toString();
        }

        // Any other response type falls back to the document's XML, with its attributes left in
        // place.
        return document.asXML();
    }

    /*
     * Recursively remove attributes from the xml include namespace attribute
     * it is recursively extracting root node all its siblings and repeating the same set of steps for all the node
     * which having siblings
     * 
     * @param rootElement.Remove all attributes from children.
     */
    private void removeAttributes(Element rootElement) {

        // Only descendant elements are processed; attributes on the element passed in are left as
        // they are.
        for (Element element : rootElement.elements()) {
            if (element.attributeCount() > 0) {
                // Attributes are removed from the last index down, because removing index i shifts
                // every later attribute one place down; with three attributes the loop removes
                // indices 2, 1 and then 0.
                for (int i = element.attributeCount() - 1; i >= 0; i--) {
                    element.remove(element.attribute(i));
                }
            }
            // nodeCount includes text nodes, so an element that holds only text is also recursed
            // into, where its loop finds no child elements and returns.
            if (element.nodeCount() > 0) {
                removeAttributes(element);
            }
        }
    }

    /**
     * Writes the request's HTTP method into the script document, but only when the expanded script
     * schema declares an httpMethod element; otherwise the document is left unchanged.
     */
    private void addHttpMethodToSSSchema(final SchemaMD schemaMD, final Document parmDefaultDocument,
            final String httpMethod) {
        // The schema must be expanded first, so that an httpMethod element coming from included
        // parts of the schema is found as well.
        SchemaMD expandedSchemaMD = getExpandedSchema(schemaMD);
        if (null != expandedSchemaMD) {
            Element element = expandedSchemaMD.toXMLDocument().getRootElement();
            // The relative path matches only a direct child named httpMethod of the schema root.
            Node httpMethodNode = element.selectSingleNode(HTTP_METHOD);

            if (null != httpMethodNode) {
                Element rootElement = parmDefaultDocument.getRootElement();
                // The same direct-child lookup is made in the data document, so a nested
                // httpMethod element elsewhere is neither overwritten nor counted.
                Node responseHttpMethodNode = rootElement.selectSingleNode(HTTP_METHOD);
                // if httpMethod is not present in the response we will add the httpMethod
                if (null == responseHttpMethodNode) {
                    // A new element is appended as the last child of the root, so with method GET
                    // and no existing element the document gains an httpMethod child holding GET.
                    Element httpElement = Dom4JHelper.createElement(HTTP_METHOD);
                    httpElement.setText(httpMethod);
                    rootElement.add(httpElement);

                } // if httpMethod is present, we overwrite its value
                else {
                    // An existing httpMethod value is replaced with the value from the request
                    // context.
                    responseHttpMethodNode.setText(httpMethod);
                }
            }
        }

    }

    /**
     * Produces a fully expanded copy of the schema metadata by rendering it to XML with expansion
     * turned on and parsing that XML back; a null input gives null.
     */
    private SchemaMD getExpandedSchema(final SchemaMD schemaMD) {
        if (null == schemaMD) {
            return null;
        }
        SchemaMD expandedSchema = null;

        SchemaOutputContext context = new SchemaOutputContext();
        // Both expansion switches are turned on in the output context before rendering.
        context.shouldExpand(true, true);
        Document schemaDoc = schemaMD.toXMLDocument(context);
        try {
            // The parsed copy keeps the original schema id, so it identifies as the same schema.
            expandedSchema = SchemaMDParser.parse(schemaDoc.getRootElement().asXML(), schemaMD.getSchemaId());

        } catch (DocumentException ex) {
            // A parse failure is wrapped and logged with the schema name, so the caller gets an
            // exception rather than a null schema.
            throw LoggedException.wrap(logger, "Exception occerred while expanding the schema: '" + schemaMD.getName()
                    + "'" + ex.getLocalizedMessage(), ex);
        }
        return expandedSchema;
    }

}
