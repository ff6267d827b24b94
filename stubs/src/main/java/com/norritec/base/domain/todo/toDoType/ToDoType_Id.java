package com.norritec.base.domain.todo.toDoType;

public class ToDoType_Id {
}
