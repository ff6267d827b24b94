// Stand-in for the framework's page body (the framework can't be had): a page's fields by name,
// in the order they were put; a list field holds an ItemList.
package com.norritec.base.api.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageBody extends LinkedHashMap<String, Object> implements IPageBody {

  public PageBody() {
  }

  PageBody(Map<String, Object> fields) {
    super(fields);
  }

  @Override
  public String getString(String name) {
    Object value = get(name);
    return value == null ? null : value.toString();
  }

  @Override
  @SuppressWarnings("unchecked")
  public ItemList<ListBody> getList(String name) {
    return (ItemList<ListBody>) get(name);
  }
}
