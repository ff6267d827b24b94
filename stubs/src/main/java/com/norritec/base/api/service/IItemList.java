// Stand-in for the framework's item list interface (the framework can't be had): the rows of a list.
package com.norritec.base.api.service;

import java.util.List;

public interface IItemList<T extends IListBody> {

  int size();

  List<T> getListBodies();
}
