// Stand-in for the framework's to-do drill key type (the framework can't be had): built from its id.
package com.norritec.base.domain.todo.toDoType;

public class ToDoDrillKeyType {

  private final ToDoDrillKeyType_Id id;

  ToDoDrillKeyType(ToDoDrillKeyType_Id id) {
    this.id = id;
  }

  public ToDoDrillKeyType_Id getId() {
    return id;
  }
}
