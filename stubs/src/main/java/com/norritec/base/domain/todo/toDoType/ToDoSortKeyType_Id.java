// Stand-in for the framework's to-do sort key type id (the framework can't be had): a to-do type
// and the key's sequence (the entry's own type is the one used). The key type has no table;
// getEntity() builds it from this id.
package com.norritec.base.domain.todo.toDoType;

import java.math.BigInteger;

public class ToDoSortKeyType_Id {

  private final BigInteger sequence;

  public ToDoSortKeyType_Id(ToDoType_Id toDoTypeId, BigInteger sequence) {
    this.sequence = sequence;
  }

  public BigInteger getSequence() {
    return sequence;
  }

  public ToDoSortKeyType getEntity() {
    return new ToDoSortKeyType(this);
  }
}
