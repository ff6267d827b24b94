/*
 * Loads XAI service definitions by name and keeps them in a static, thread-shared map. On a miss
 * it queries the XaiInService entity by name in a read-only session. Unknown or inactive services
 * and unsupported schema types are rejected with InvalidMessageException. Otherwise the row's
 * columns are copied into a new definition, its schema is built, and it is cached. The code in
 * this class never removes entries, so later changes to a service row are not picked up once a
 * name is cached.
 */
package com.norritec.ejb.mdb;

import com.norritec.base.api.Query;
import com.norritec.base.api.QueryResultRow;
import com.norritec.base.api.lookup.SchemaTypeLookup;
import com.norritec.base.api.lookup.SearchTypeLookup;
import com.norritec.base.api.lookup.TransactionTypeLookup;
import com.norritec.base.domain.xai.xaiInService.XaiInService;
import com.norritec.base.domain.xai.xaiInService.XaiInService_Id;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

public class XAIServiceFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(XAIServiceFactory.class);
	
	/**
	 * Keyed by the exact name the caller passes, so names that differ in case or whitespace get
	 * separate entries.
	 */
	private static final ConcurrentHashMap<String, XAIServiceDefinition> XAI_SERVICE_DEFINITIONS = new ConcurrentHashMap<String, XAIServiceDefinition>();

	public static XAIServiceDefinition getServiceDefinition(String xaiServiceName) throws InvalidMessageException {

		// A hit returns the stored definition without a query; failures are never cached, so an
		// unknown or inactive name queries again on every call.
		if (XAI_SERVICE_DEFINITIONS.get(xaiServiceName) != null) {
			return XAI_SERVICE_DEFINITIONS.get(xaiServiceName);
		} else {
			
			XAIServiceDefinition xaiServiceDefinition = new XAIServiceDefinition();			
			QueryResultRow xaiInServiceRow = getXAIServiceRow(xaiServiceName);

			if (xaiInServiceRow == null) {
				String error = "Service not supported : '" + xaiServiceName + "'";
				throw new InvalidMessageException(error);
			} else if (xaiInServiceRow.getBoolean("ACTIVE_SW").isFalse()){
				String error = "Service '" + xaiServiceName + "' is not active";
				throw new InvalidMessageException(error);
			} else {
				try{
					// The trimmed flag must match a SchemaType constant name exactly, e.g. "F1BO"
					// maps to SchemaType.F1BO; any other value, or a null flag, becomes
					// InvalidMessageException.
					String value = ((SchemaTypeLookup) xaiInServiceRow.get("SCHEMA_TYPE_FLG")).trimmedValue();
					xaiServiceDefinition.setSchemaType(SchemaType.valueOf(value));
				} catch (IllegalArgumentException | NullPointerException e) {
					throw new InvalidMessageException("Schema Type is not supported.");
				}	
			}
			
			xaiServiceDefinition.setXaiServiceId( (XaiInService_Id) xaiInServiceRow.get("XAI_IN_SVC_ID") );
			xaiServiceDefinition.setPostError(xaiInServiceRow.getBoolean("POST_ERROR_SW"));
			xaiServiceDefinition.setTrace(xaiInServiceRow.getBoolean("TRACE_SW"));
			xaiServiceDefinition.setDebug(xaiInServiceRow.getBoolean("DEBUG_SW"));			
			xaiServiceDefinition.setDefaultTransactionType( ((TransactionTypeLookup) xaiInServiceRow.get("TRANS_TYPE_FLG")).trimmedValue());					
			xaiServiceDefinition.setSchemaName((String) xaiInServiceRow.get("SCHEMA_NAME"));
			xaiServiceDefinition.setDefaultSearchType(((SearchTypeLookup) xaiInServiceRow.get("SEARCH_TYPE_FLG")).trimmedValue());
			xaiServiceDefinition.setInputXSL((String) xaiInServiceRow.get("INPUT_XSL"));			
			xaiServiceDefinition.setResponseXSL((String) xaiInServiceRow.get("RESPONSE_XSL"));
			
			// The schema is built before the definition is cached, so every stored definition
			// already has a schema, possibly an error document.
			xaiServiceDefinition.initSchema();
			
			// If another thread stored this name first, its definition stays in the map, while
			// this call still returns its own instance.
			XAI_SERVICE_DEFINITIONS.putIfAbsent(xaiServiceName, xaiServiceDefinition);
			
			return xaiServiceDefinition;
		}
	}
	
	/**
	 * The caller treats a null result as an unsupported service.
	 */
	private static QueryResultRow getXAIServiceRow(final String serviceName){
		
		SessionExecutable<QueryResultRow> executable = new SessionExecutable<QueryResultRow>(){

			@Override
			public QueryResultRow execute() {
				
				Query query = createQuery("from XaiInService xaiInSrv where xaiInSrv.xaiInServiceName =  :xaiInServiceName", "Get XAI service definition");
				query.bindStringProperty("xaiInServiceName", XaiInService.properties.xaiInServiceName, serviceName);
				
				// These result names are the keys getServiceDefinition reads back from the row.
				query.addResult("XAI_IN_SVC_ID", "xaiInSrv.id");
				query.addResult("SCHEMA_NAME", "xaiInSrv.schemaId.schemaName");
				query.addResult("SCHEMA_TYPE_FLG", "xaiInSrv.schemaId.schemaType");
				query.addResult("SEARCH_TYPE_FLG", "xaiInSrv.searchType");
				query.addResult("TRANS_TYPE_FLG", "xaiInSrv.transactionType");
				query.addResult("INPUT_XSL", "xaiInSrv.inputXSL");				
				query.addResult("RESPONSE_XSL", "xaiInSrv.responseXSL");
				query.addResult("ACTIVE_SW", "xaiInSrv.isActive");
				query.addResult("POST_ERROR_SW", "xaiInSrv.postError");
				query.addResult("TRACE_SW", "xaiInSrv.isTracing");	
				query.addResult("DEBUG_SW", "xaiInSrv.shouldDebug");	

				return (QueryResultRow) query.firstRow();
			}
	
		};
		
		return executable.doInReadOnlySession(XAIServiceFactory.class.getSimpleName());
	}
}
