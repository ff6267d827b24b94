package com.norritec.base.api.businessObject;

public class BusinessObjectDispatcher {
}
