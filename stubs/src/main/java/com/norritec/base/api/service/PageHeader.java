// Stand-in for the framework's PageHeader (the framework can't be had): the key fields a caller
// sends, by name, in the order they were put.
package com.norritec.base.api.service;

import java.util.LinkedHashMap;

public class PageHeader extends LinkedHashMap<String, Object> implements IPageHeader {
}
