package com.norritec.base.domain.todo.toDoType;

public class ToDoSortKeyType_Id {
}
