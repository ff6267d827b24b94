// Stand-in for the framework's search result interface (the framework can't be had): the rows found.
package com.norritec.base.api.service;

public interface ISearchList<T extends IListBody> extends IItemList<T> {
}
