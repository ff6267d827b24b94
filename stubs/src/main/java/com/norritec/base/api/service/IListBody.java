// Stand-in for the framework's list body interface (the framework can't be had): one row's fields.
package com.norritec.base.api.service;

public interface IListBody {

  String getString(String name);
}
