package com.norritec.base.api.service;

public class ItemList<T> {
}
