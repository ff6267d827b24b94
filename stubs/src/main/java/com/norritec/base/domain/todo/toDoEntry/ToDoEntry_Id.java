// Stand-in for the framework's to-do entry id (the framework can't be had): the CI_TD_ENTRY key.
package com.norritec.base.domain.todo.toDoEntry;

import com.norritec.base.api.datatypes.Id;

public class ToDoEntry_Id extends Id {

  public ToDoEntry_Id(String id) {
    super(id);
  }
}
