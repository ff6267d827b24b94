package com.norritec.base.api.businessService;

public class BusinessServiceDispatcher {
}
