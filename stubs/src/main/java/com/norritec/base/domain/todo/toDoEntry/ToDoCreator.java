// Stand-in for the framework's to-do creator (the framework can't be had): create() inserts the
// entry into CI_TD_ENTRY in the current session, with its sort and drill key values and message
// parameters joined by commas in key order, and returns it with its new id.
package com.norritec.base.domain.todo.toDoEntry;

import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.domain.todo.toDoType.ToDoDrillKeyType;
import com.norritec.base.domain.todo.toDoType.ToDoSortKeyType;
import com.norritec.base.support.context.SessionHolder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ToDoCreator {

  private ToDoEntry_DTO dto;
  private final Map<BigInteger, String> sortKeys = new TreeMap<BigInteger, String>();
  private final Map<BigInteger, String> drillKeys = new TreeMap<BigInteger, String>();
  private final List<String> messageParameters = new ArrayList<String>();

  public static final class Factory {
    public static ToDoCreator newInstance() {
      return new ToDoCreator();
    }
  }

  public void setToDoDTO(ToDoEntry_DTO dto) {
    this.dto = dto;
  }

  public void addSortKeyValue(ToDoSortKeyType keyType, String value) {
    sortKeys.put(keyType.getId().getSequence(), value);
  }

  public void addDrillKeyValue(ToDoDrillKeyType keyType, String value) {
    drillKeys.put(keyType.getId().getSequence(), value);
  }

  public void addMessageParameter(String value) {
    messageParameters.add(value);
  }

  public ToDoEntry create() {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(
        "SELECT TD_ENTRY_ID FROM FINAL TABLE (INSERT INTO CI_TD_ENTRY (TD_TYPE_CD, MSG_CAT_NBR, MSG_NBR, ENTRY_STATUS_FLG,"
            + " COMMENTS, CRE_DTTM, BATCH_NBR, SORT_KEYS, DRILL_KEYS, MSG_PARMS) VALUES (:type, :category, :number,"
            + " :status, :comments, :created, :batch, :sortKeys, :drillKeys, :parameters))", "Create to-do entry");
    statement.bindValue("type", dto.toDoTypeId.getIdValue());
    statement.bindValue("category", dto.messageId.getMessageCategoryId().getIdValue());
    statement.bindValue("number", dto.messageId.getMessageNumber());
    statement.bindValue("status", dto.toDoEntryStatus.value());
    statement.bindValue("comments", dto.comments);
    statement.bindValue("created", dto.creationDateTime.toLocalDateTime());
    statement.bindValue("batch", dto.batchNumber);
    statement.bindValue("sortKeys", String.join(",", sortKeys.values()));
    statement.bindValue("drillKeys", String.join(",", drillKeys.values()));
    statement.bindValue("parameters", String.join(",", messageParameters));
    return new ToDoEntry(new ToDoEntry_Id(statement.firstRow().getString("TD_ENTRY_ID")));
  }
}
