package com.norritec.base.support.schema;

public class BusinessObjectInfo {
}
