/*
 * Holds the settings of one inbound XAI service plus the schema document built from them. The
 * factory fills the fields through the setters, then calls initSchema once. initSchema picks one
 * of three metadata caches by schemaType, looks up schemaName, and expands the metadata into a
 * dom4j Document inside a read-only session. A missing schema or a failed expansion is stored as
 * an error document rather than thrown. getSchema returns null until initSchema has run.
 */
package com.norritec.ejb.mdb;

import com.norritec.base.api.datatypes.Bool;
import com.norritec.base.domain.xai.xaiInService.XaiInService_Id;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.base.support.schema.BusinessObjectInfo;
import com.norritec.base.support.schema.BusinessObjectInfoCache;
import com.norritec.base.support.schema.BusinessServiceInfo;
import com.norritec.base.support.schema.BusinessServiceInfoCache;
import com.norritec.base.support.schema.ServiceScriptInfo;
import com.norritec.base.support.schema.ServiceScriptInfoCache;
import com.norritec.base.support.schema.metadata.SchemaMD;
import com.norritec.shared.common.Dom4JHelper;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import org.dom4j.Document;

public class XAIServiceDefinition {

	private final static Logger logger = LoggerFactory
			.getLogger(XAIServiceDefinition.class);	
	
	private XaiInService_Id xaiServiceId;
	private String xaiServiceName;
	private String defaultTransactionType;
	private String defaultSearchType;
	private String schemaName;
	private String inputXSL;	
	private String responseXSL;
	private Bool postError;
	private SchemaType schemaType;
	private Bool trace;
	private Bool debug;	
	/**
	 * Expanded schema, or an error document; null until initSchema runs, and kept from then on
	 * because initSchema only fills it while it is null.
	 */
	private Document schema;
	
	public XAIServiceDefinition(){
		super();
	}
	
	public Bool getDebug() {
		return debug;
	}

	public String getDefaultSearchType() {
		return defaultSearchType;
	}

	public String getDefaultTransactionType() {
		return defaultTransactionType;
	}

	public String getInputXSL() {
		// A null value is returned as an empty string and whitespace is trimmed, so callers can
		// test for emptiness without a null check; getResponseXSL and getSchemaName behave the
		// same way.
		return inputXSL != null ? inputXSL.trim() : "";
	}

	public Bool getPostError() {
		return postError;
	}
	
	public String getResponseXSL() {
		return responseXSL != null ? responseXSL.trim() : "";
	}

	public String getSchemaName() {
		return schemaName != null ? schemaName.trim() : "";
	}

	public SchemaType getSchemaType() {
		return schemaType;
	}

	public Bool getTrace() {
		return trace;
	}	
	
	public XaiInService_Id getXaiServiceId() {
		return xaiServiceId;
	}

	public String getXaiServiceName() {
		return xaiServiceName;
	}	
	
	public void setDebug(Bool debug) {
		this.debug = debug;
	}
	
	public void setDefaultSearchType(String defaultSearchType) {
		this.defaultSearchType = defaultSearchType;
	}

	public void setDefaultTransactionType(String defaultTransactionType) {
		this.defaultTransactionType = defaultTransactionType;
	}

	public void setInputXSL(String inputXSL) {
		this.inputXSL = inputXSL;
	}

	public void setPostError(Bool postError) {
		this.postError = postError;
	}
	
	public void setResponseXSL(String responseXSL) {
		this.responseXSL = responseXSL;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void setSchemaType(SchemaType schemaType) {
		this.schemaType = schemaType;
	}

	public void setTrace(Bool trace) {
		this.trace = trace;
	}	
	
	public void setXaiServiceId(XaiInService_Id xaiServiceId) {
		this.xaiServiceId = xaiServiceId;
	}

	public void setXaiServiceName(String xaiServiceName) {
	        this.xaiServiceName = xaiServiceName;
	}

	public Document getSchema() {
		return schema;
	}
	
	/**
	 * schemaType and schemaName must be set before this call, because the session work reads both.
	 */
	public void initSchema(){
		
		SessionExecutable<Document> executable = new SessionExecutable<Document>(){
		
			@Override
			public Document execute() throws Exception{
	
				SchemaMD schemaMD = null;
				// Each schema type reads its metadata from its own cache keyed by schemaName;
				// schemaMD stays null if the info found carries no metadata.
				switch (schemaType){
				
					case F1BO:
						BusinessObjectInfo boInfo = BusinessObjectInfoCache.getBusinessObjectInfo(schemaName);
						schemaMD = boInfo.getSchemaMD();
						break;
					
					case F1BS:
						BusinessServiceInfo bsInfo = BusinessServiceInfoCache.getBusinessServiceInfo(schemaName);
						schemaMD = bsInfo.getSchemaMD();	
						break;
					
					case F1SC:
						ServiceScriptInfo ssInfo = ServiceScriptInfoCache.getServiceScriptInfo(schemaName);
						schemaMD = ssInfo.getSchemaMD();						
						break;
				}
				
				// Convert the schema metadata into an expanded XML document
				try {
					if (schemaMD == null){
						logger.error("Schema " + schemaName + " XML is invalid");
						return errorAsXml("Schema " + schemaName + " XML is invalid");
					} else{
						// The flag passed is true for F1BO and F1BS and false for F1SC.
						return schemaMD.toExpandedXMLDocument(!schemaType.equals(SchemaType.F1SC));
					}
				} catch (Exception e) {
					logger.error("Schema " + schemaName + " XML has problems: " + e.getLocalizedMessage());
					return errorAsXml("Schema " + schemaName + " XML has problems: " + e.getLocalizedMessage());
				}
			}
		};
		
		// Session work runs only when no schema is stored yet; a later call keeps the first
		// result, including an error document.
		if (schema == null) {
			synchronized(this){
				schema = executable.doInReadOnlySession("ServiceExecutor-getSchema");
			}
		}
	}
	
	/**
	 * Wraps a message in a new document created with the root name error, e.g. errorAsXml("x")
	 * gives a root element error whose text is x.
	 */
	private static Document errorAsXml(String errorMessage) {
		Document document = Dom4JHelper.createDocument("error");
		document.getRootElement().addText(errorMessage);
		return document;
	}	
}
