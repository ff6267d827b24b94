// Stand-in for the framework's to-do entry (the framework can't be had): a created CI_TD_ENTRY row.
package com.norritec.base.domain.todo.toDoEntry;

public class ToDoEntry {

  private final ToDoEntry_Id id;

  ToDoEntry(ToDoEntry_Id id) {
    this.id = id;
  }

  public ToDoEntry_Id getId() {
    return id;
  }
}
