// Stand-in for the framework's to-do sort key type (the framework can't be had): built from its id.
package com.norritec.base.domain.todo.toDoType;

public class ToDoSortKeyType {

  private final ToDoSortKeyType_Id id;

  ToDoSortKeyType(ToDoSortKeyType_Id id) {
    this.id = id;
  }

  public ToDoSortKeyType_Id getId() {
    return id;
  }
}
