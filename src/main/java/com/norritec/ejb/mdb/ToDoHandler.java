/*
 * Creates To Do entries that record inbound message failures. The To Do type comes from an XAI
 * option read in a read-only session and kept in a static field; initialize loads it early, so a
 * missing option fails before any error needs reporting. Both createToDo overloads run doIt in a
 * new session, commit, and return the new entry's id. One overload is given an upload staging id;
 * the other first creates the upload exception in the same session.
 */
package com.norritec.ejb.mdb;

import com.norritec.base.api.datatypes.DateTime;
import com.norritec.base.api.lookup.ToDoEntryStatusLookup;
import com.norritec.base.api.lookup.XaiOptionLookup;
import com.norritec.base.api.service.RequestContext;
import com.norritec.base.domain.common.message.MessageCategory_Id;
import com.norritec.base.domain.common.message.Message_Id;
import com.norritec.base.domain.integration.XAIOptionCache;
import com.norritec.base.domain.todo.toDoEntry.ToDoCreator;
import com.norritec.base.domain.todo.toDoEntry.ToDoEntry;
import com.norritec.base.domain.todo.toDoEntry.ToDoEntry_DTO;
import com.norritec.base.domain.todo.toDoType.ToDoDrillKeyType;
import com.norritec.base.domain.todo.toDoType.ToDoDrillKeyType_Id;
import com.norritec.base.domain.todo.toDoType.ToDoSortKeyType;
import com.norritec.base.domain.todo.toDoType.ToDoSortKeyType_Id;
import com.norritec.base.domain.todo.toDoType.ToDoType_Id;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.shared.common.StringUtilities;

import java.math.BigInteger;

import javax.ejb.EJBException;

public class ToDoHandler {

    /**
     * Cached To Do type code, filled by getDefaultToDoType while blank and shared by all callers.
     */
    private static String defaultToDoType;

    private ToDoHandler() {

    }

    public static void initialize() {
        // Load the default To Do type
        getDefaultToDoType();
    }

    private static String getDefaultToDoType() {
        SessionExecutable<String> executable = new SessionExecutable<String>() {
            @Override
            public String execute() throws Exception {

                String toDoType =
                        XAIOptionCache.getXAIOptionValue(XaiOptionLookup.constants.TO_DO_TYPEFOR_INBOUND_J_M_S_MESSAGE_ERRORS
                                .value());
                // A blank option is a configuration error. The EJBException leaves the cache
                // blank, so the next call tries the read again.
                if (StringUtilities.isBlankOrNull(toDoType)) {
                    throw new EJBException("Cannot retrieve To Do Type for Inbound JMS Message Errors (XAIOptions)");
                }

                return toDoType.trim();
            }
        };

        // The executable is built on every call but runs only while the cache is empty.
        if (StringUtilities.isBlankOrNull(defaultToDoType)) {
            defaultToDoType =
                    executable.doInReadOnlySession(ToDoHandler.class.getSimpleName() + " - defaultToDo");
        }

        return defaultToDoType;
    }

    public static String createToDo(RequestContext requestContext, final XAIService xaiService,
            final BigInteger xmlUploadStagingId, final Exception ex) {
        return new SessionExecutable<String>() {
            @Override
            public String execute() throws Exception {
                ToDoEntry tde = doIt(xaiService, xmlUploadStagingId, ex);
                getSession().commit();
                return tde.getId().getIdValue();
            }
        }.doInNewSession(ToDoHandler.class.getSimpleName() + " - createToDo", requestContext);
    }

    public static String createToDo(RequestContext requestContext, final XAIService xaiService, final Exception ex) {
        return new SessionExecutable<String>() {
            @Override
            public String execute() throws Exception {
                // The upload exception is created before the single commit below, and the staging
                // id it returns becomes the entry's drill key.
                BigInteger xmlUploadStagingId = UploadExceptionHandler.uploadError(requestContext, xaiService, ex);
                ToDoEntry tde = doIt(xaiService, xmlUploadStagingId, ex);
                getSession().commit();
                return tde.getId().getIdValue();
            }
        }.doInNewSession(ToDoHandler.class.getSimpleName() + " - createToDo", requestContext);
    }

    private static ToDoEntry doIt(final XAIService xaiService, final BigInteger xmlUploadStagingId, final Exception ex) {
        DateTime createDateTime = DateTime.getSystemDateTime();
        ToDoCreator creator = ToDoCreator.Factory.newInstance();

        ToDoEntry_DTO dto = new ToDoEntry_DTO();
        ToDoType_Id toDoTypeId = new ToDoType_Id(getDefaultToDoType());
        dto.setToDoTypeId(toDoTypeId);
        // The message category and number come from ErrorMessage. The comment is the message of
        // the cause that ErrorMessage.getCause finds for the exception.
        dto.setMessageId(new Message_Id(new MessageCategory_Id(ErrorMessage.getMessageCategory()), ErrorMessage.getNumber()));
        dto.setCreationDateTime(createDateTime);
        dto.setComments(ErrorMessage.getCause(ex).getMessage());
        dto.setToDoEntryStatus(ToDoEntryStatusLookup.constants.OPEN);
        dto.setBatchNumber(BigInteger.ZERO);
        creator.setToDoDTO(dto);

        // Sort keys 1, 2 and 3 and drill key 1 of this To Do type are fetched by id. The add calls
        // below pair them, in that order, with the creation time, service name, JMS message id and
        // upload staging id.
        ToDoSortKeyType createDateTimeSortKey =
                new ToDoSortKeyType_Id(toDoTypeId, BigInteger.valueOf(1)).getEntity();
        ToDoSortKeyType serviceNameSortKey =
                new ToDoSortKeyType_Id(toDoTypeId, BigInteger.valueOf(2)).getEntity();
        ToDoSortKeyType jmsMessageIdSortKey =
                new ToDoSortKeyType_Id(toDoTypeId, BigInteger.valueOf(3)).getEntity();
        ToDoDrillKeyType xmlUploadIdDrillKey =
                new ToDoDrillKeyType_Id(toDoTypeId, BigInteger.valueOf(1)).getEntity();

        creator.addSortKeyValue(createDateTimeSortKey, createDateTime.toString());
        creator.addSortKeyValue(serviceNameSortKey, xaiService.getXaiServiceName());
        creator.addSortKeyValue(jmsMessageIdSortKey, xaiService.getMessageId());
        creator.addDrillKeyValue(xmlUploadIdDrillKey, xmlUploadStagingId.toString());
        // The JMS message id is also the entry's only message parameter.
        creator.addMessageParameter(xaiService.getMessageId());

        return creator.create();
    }
}
