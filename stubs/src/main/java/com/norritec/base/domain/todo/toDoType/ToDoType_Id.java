// Stand-in for the framework's to-do type id (the framework can't be had): the to-do type code.
package com.norritec.base.domain.todo.toDoType;

import com.norritec.base.api.datatypes.Id;

public class ToDoType_Id extends Id {

  public ToDoType_Id(String toDoType) {
    super(toDoType);
  }
}
