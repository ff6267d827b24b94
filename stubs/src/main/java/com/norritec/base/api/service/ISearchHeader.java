// Stand-in for the framework's ISearchHeader (the framework can't be had): the key fields a caller sends.
package com.norritec.base.api.service;

public interface ISearchHeader {
}
