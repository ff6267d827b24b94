package com.norritec.base.api.globalContext;

public class GlobalContextHelper {
}
