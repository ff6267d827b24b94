// Stand-in for the framework's item list (the framework can't be had): the rows of a list.
package com.norritec.base.api.service;

import java.io.Serializable;
import java.util.List;

public class ItemList<T extends IListBody> implements IItemList<T>, Serializable {

  private final List<T> listBodies;

  ItemList(List<T> listBodies) {
    this.listBodies = listBodies;
  }

  @Override
  public int size() {
    return listBodies.size();
  }

  @Override
  public List<T> getListBodies() {
    return listBodies;
  }
}
