// Stand-in for the framework's to-do entry data (the framework can't be had): the values
// ToDoCreator writes into the new CI_TD_ENTRY row.
package com.norritec.base.domain.todo.toDoEntry;

import com.norritec.base.api.datatypes.DateTime;
import com.norritec.base.api.lookup.ToDoEntryStatusLookup;
import com.norritec.base.domain.common.message.Message_Id;
import com.norritec.base.domain.todo.toDoType.ToDoType_Id;

import java.math.BigInteger;

public class ToDoEntry_DTO {

  ToDoType_Id toDoTypeId;
  Message_Id messageId;
  DateTime creationDateTime;
  String comments;
  ToDoEntryStatusLookup toDoEntryStatus;
  BigInteger batchNumber;

  public void setToDoTypeId(ToDoType_Id toDoTypeId) {
    this.toDoTypeId = toDoTypeId;
  }

  public void setMessageId(Message_Id messageId) {
    this.messageId = messageId;
  }

  public void setCreationDateTime(DateTime creationDateTime) {
    this.creationDateTime = creationDateTime;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public void setToDoEntryStatus(ToDoEntryStatusLookup toDoEntryStatus) {
    this.toDoEntryStatus = toDoEntryStatus;
  }

  public void setBatchNumber(BigInteger batchNumber) {
    this.batchNumber = batchNumber;
  }
}
