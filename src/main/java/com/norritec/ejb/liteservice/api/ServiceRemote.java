package com.norritec.ejb.liteservice.api;

import javax.ejb.Remote;

/**
 * Remote interface for the lite service implementation. The lite service interface provides remote access to an ORMB
 * application's services from external systems across JVM boundaries using standard technologies. The provided services
 * are generally very similar to the local services which can be accessed from within the ORMB VM.
 * <p>
 * The service methods in this interface generally accept and return XML strings containing actual parameters. The
 * execution methods accept a {@link Context} carrying an SRInfo element that allows service request tracing.
 * <p>
 * All methods in this interface can throw a {@link ServiceException} which will only happen if the service or schema
 * operation failed on the server. Checked exceptions can lead to a transaction rollback on the server, so
 * {@link ServiceException} is also marked with the {@link javax.ejb.ApplicationException} annotation to prevent
 * rollbacks if at all possible.
 */
@Remote
public interface ServiceRemote {
    /**
     * Executes the business service with the specified XML content and the given context information.
     * 
     * @param businessSvcName
     *            The name of the business service to execute.
     * @param request
     *            The request XML.
     * @param context
     *            The context containing the user and language codes.
     * @return The XML received as an output of the service.
     * @throws ServiceException
     *             if a non-recoverable invocation error occurred
     */
    public String executeBS(String businessSvcName, String request, Context context) throws ServiceException;

    /**
     * Executes the service script with the specified XML content and the given context information.
     * 
     * @param scriptName
     *            The name of the script to execute.
     * @param request
     *            The request XML.
     * @param context
     *            The context containing the user and language codes.
     * @return The XML received as an output of the service.
     * @throws ServiceException
     *             if a non-recoverable invocation error occurred
     */
    public String executeSS(String scriptName, String request, Context context) throws ServiceException;

    /**
     * Executes the specified business object with the given action using the given XML content and the given context
     * information.
     * 
     * @param businessObjName
     *            The business object name.
     * @param request
     *            The request XML.
     * @param action
     *            The BO action to execute.
     * @param context
     *            The context containing the user and language codes.
     * @return The XML received as an output of the service.
     * @throws ServiceException
     *             if a non-recoverable invocation error occurred
     */
    public String executeBO(String businessObjName, String request, BusinessObjectAction action, Context context)
            throws ServiceException;

    /**
     * Get the XSD schema for the CMO of the specified name.
     * 
     * @param type
     *            the {@link SchemaType}
     * @param name
     *            the schema name (e.g. the business objects name)
     * @return the schema document
     * @throws ServiceException
     *             if a non-recoverable invocation error occurred
     */
    public String getSchema(SchemaType type, String name) throws ServiceException;

    /**
     * Get the user language of the specified user.
     * 
     * @param user
     *            the user whose language should be returned
     * @return the user language
     * @throws ServiceException
     *             if the user with the supplied ID was not found
     */
    public String getUserLanguage(String user) throws ServiceException;

    /**
     * Get user profile information.
     * 
     * @param user
     *            the user whose information should be returned
     * @return the user profile information as DTO
     * @throws ServiceException
     *             if the user with the supplied ID was not found
     */
    public UserProfile getUserProfile(String user) throws ServiceException;
}
