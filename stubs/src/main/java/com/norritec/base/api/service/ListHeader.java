// Stand-in for the framework's ListHeader (the framework can't be had): the key fields a caller
// sends, by name, in the order they were put.
package com.norritec.base.api.service;

import java.util.LinkedHashMap;

public class ListHeader extends LinkedHashMap<String, Object> implements IListHeader {
}
