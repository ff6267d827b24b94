// Stand-in for the framework's SearchHeader (the framework can't be had): the key fields a caller
// sends, by name, in the order they were put.
package com.norritec.base.api.service;

import java.util.LinkedHashMap;

public class SearchHeader extends LinkedHashMap<String, Object> implements ISearchHeader {
}
