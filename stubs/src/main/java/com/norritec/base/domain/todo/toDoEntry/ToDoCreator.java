package com.norritec.base.domain.todo.toDoEntry;

public class ToDoCreator {
}
