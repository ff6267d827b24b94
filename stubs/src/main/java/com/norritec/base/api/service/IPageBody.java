// Stand-in for the framework's page body interface (the framework can't be had): a page's fields.
package com.norritec.base.api.service;

public interface IPageBody {

  String getString(String name);

  IItemList<? extends IListBody> getList(String name);
}
