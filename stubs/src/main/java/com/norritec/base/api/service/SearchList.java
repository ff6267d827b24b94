// Stand-in for the framework's search result (the framework can't be had): the rows found.
package com.norritec.base.api.service;

import java.util.List;

public class SearchList<T extends IListBody> extends ItemList<T> implements ISearchList<T> {

  SearchList(List<T> listBodies) {
    super(listBodies);
  }
}
