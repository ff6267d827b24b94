/*
 * Runs one inbound XML request against the service it names and handles any failure.
 * executeRequest may apply the service's input XSL and strips the root namespace. It then calls
 * execute, which in a new session converts XSD-formatted values to internal ones, dispatches by
 * schema type, and commits. Any exception from that session goes to createToDo and is rethrown as
 * a MessageProcessingException.
 */
package com.norritec.ejb.mdb;

import com.oracle.ouaf.formatconversions.ElementChangingVisitor;
import com.oracle.ouaf.formatconversions.ExternalToInternalVisitor;
import com.norritec.base.api.businessObject.BusinessObjectDispatcher;
import com.norritec.base.api.businessService.BusinessServiceDispatcher;
import com.norritec.base.api.datatypes.LookupHelper;
import com.norritec.base.api.lookup.BusinessObjectActionLookup;
import com.norritec.base.api.lookup.XaiOptionLookup;
import com.norritec.base.api.service.RequestContext;
import com.norritec.base.api.serviceScript.ServiceScriptDispatcher;
import com.norritec.base.domain.common.script.Script_Id;
import com.norritec.base.domain.integration.XAIOptionCache;
import com.norritec.base.messaging.api.XSLTransformer;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import javax.xml.transform.TransformerException;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Namespace;
import org.dom4j.Visitor;

public class ServiceExecutor {

    private static final Logger logger = LoggerFactory.getLogger(ServiceExecutor.class);

    /**
     * Filled lazily by getSystemXsdCompliance and shared by all calls; while blank, the next call
     * reads the option again.
     */
    private static String systemXsdCompliance;

    public static void executeRequest(RequestContext requestContext, XAIService xaiService)
            throws MessageProcessingException, InvalidMessageException {
        Document request = xaiService.getRequest();
        String inputXSL = xaiService.getXaiServiceDefinition().getInputXSL();
        Document response = null;
        // A blank input XSL leaves the parsed message unchanged. A transform failure is reported
        // as an invalid message before any session or To Do exists.
        if (StringUtilities.notEmptyOrBlank(inputXSL)) {
            try {
                request = XSLTransformer.transformNode(inputXSL, request);
            }
            catch (TransformerException ex) {
                String error = "Unexpected TransformerException";
                throw new InvalidMessageException(error, ex);
            }
        }

        // Whatever namespace the root has is replaced by no namespace across the document. A root
        // already without one gives equal namespaces, so nothing is visited.
        String nameSpaceURI = request.getRootElement().getNamespaceURI();
        changeNamespace(request, nameSpaceURI, "");

        try {
            response = execute(request, xaiService, requestContext);
        }
        catch (Exception ex) {
            createToDo(requestContext, xaiService, ex);
            // Always rethrow this error
            throw new MessageProcessingException(ex);
        }
        logger.debug("Response: " + (response != null ? response.asXML() : ""));
    }

    private static void createToDo(RequestContext requestContext, XAIService xaiService, Exception ex) {
        // The post-error flag chooses between logging plus a To Do and logging alone. A failure to
        // create the To Do is logged and swallowed, so the original error still reaches the
        // rethrow in executeRequest.
        if (xaiService.getXaiServiceDefinition().getPostError().isTrue()) {
            logger.error("Message could not be processed, see ToDo, message Id='" + xaiService.getMessageId()
                    + "', " + ex, ex);
            try {
                logger.info("ToDoId = " + ToDoHandler.createToDo(requestContext, xaiService, ex));
            }
            catch (Exception cex) {
                logger.error("ToDo could not be created, message Id='" + xaiService.getMessageId() + "'", cex);
            }
        }
        else {
            logger.error("Message could not be processed, message Id='" + xaiService.getMessageId() + "', "
                    + ex, ex);
        }
    }

    private static Document execute(Document request, final XAIService service, final RequestContext requestContext) {
        // Conversion, dispatch and commit run in one new session; an exception before the commit
        // propagates out of doInNewSession.
        SessionExecutable<Document> executable = new SessionExecutable<Document>() {
            @Override
            public Document execute() throws Exception {
                Document converted = convertElementsToInternalFormats(request, service);
                Document response = dispatchRequest(converted, service);
                getSession().commit();
                return response;
            }
        };
        return executable.doInNewSession("XAI-ServiceExecutor", requestContext);
    }

    private static Document dispatchRequest(Document request, XAIService xaiService) {
        SchemaType schemaType = xaiService.getXaiServiceDefinition().getSchemaType();
        String schemaName = xaiService.getXaiServiceDefinition().getSchemaName();

        // Make the call
        Document response;
        // F1BO also maps the request's transaction type to a business object action. Any unlisted
        // schema type yields a null response without an error.
        switch (schemaType) {
            case F1BS:
                response = BusinessServiceDispatcher.execute(request, schemaName, true);
                break;

            case F1BO:
                BusinessObjectActionLookup action = LookupHelper.getLookupInstance(
                        BusinessObjectActionLookup.class, xaiService.getTransactionType());
                response = BusinessObjectDispatcher.execute(request, schemaName, action, true);
                break;

            case F1SC:
                // The script gets the request document itself, so what it changes in place is
                // returned as the response.
                response = request;
                ServiceScriptDispatcher.invoke(new Script_Id(schemaName), response, true);
                break;

            default:
                response = null;
                break;
        }

        return response;
    }

    private static Document convertElementsToInternalFormats(Document request, XAIService service) {
        // Only roots with an XSD dateTimeTagFormat are converted. The visitor walks the service
        // schema and edits matching request elements in place, so the same document is returned
        // either way.
        if (isXsdFormat(request)) {
            Document schema = service.getXaiServiceDefinition().getSchema();
            if (request != null && request.getRootElement() != null && schema != null) {
                ElementChangingVisitor.Options options = getOptions(request);
                Visitor visitor = new ExternalToInternalVisitor(request.getRootElement(), options);
                schema.accept(visitor);
                logger.debug("Message converted: " + request.asXML());
            }
        }
        return request;
    }

    private static boolean isXsdFormat(Document request) {
        Attribute dateTimeFormat = request.getRootElement().attribute("dateTimeTagFormat");
        // Case-sensitive after trimming: "xsd" and " xsd:anything" match, while "XSD" or a missing
        // attribute do not.
        return dateTimeFormat != null
                && (dateTimeFormat.getText().trim().equals("xsd") || dateTimeFormat.getText().trim().startsWith("xsd:"));
    }

    private static ElementChangingVisitor.Options getOptions(Document request) {
        Attribute dateTimeFormat = request.getRootElement().attribute("dateTimeTagFormat");
        ElementChangingVisitor.Options options = null;
        if (dateTimeFormat != null) {
            options = new ElementChangingVisitor.Options().parse(dateTimeFormat.getText());
        }
        // Reached when the root has no dateTimeTagFormat or parsing it gave null; the system
        // option is parsed instead.
        if (options == null) {
            // Use default from system
            options = new ElementChangingVisitor.Options().parse(getSystemXsdCompliance());
        }

        return options;
    }

    private static String getSystemXsdCompliance() {
        if (StringUtilities.isBlankOrNull(systemXsdCompliance)) {
            systemXsdCompliance =
                    XAIOptionCache.getXAIOptionValue(XaiOptionLookup.constants.XSD_COMPLIANCE.value()).trim();
        }

        return systemXsdCompliance;
    }

    /**
     * Change all elements using the old namespace to the new namespace, and change all namespace
     * declarations using the old namespace to the new.
     */
    public static void changeNamespace(Document doc, String oldURINS, String newURINS) {
        String oldURI = (oldURINS == null ? "" : oldURINS);
        String newURI = (newURINS == null ? "" : newURINS);

        Namespace oldNs = Namespace.get(oldURI);
        Namespace newNs = Namespace.get("", newURI);

        // Both namespaces have an empty prefix, so equality comes down to the URIs; when they
        // match the document is left alone.
        if (!oldNs.equals(newNs)) {
            Visitor visitor = new NamespaceChangingVisitor(oldNs, newNs);
            doc.accept(visitor);
        }
    }
}
