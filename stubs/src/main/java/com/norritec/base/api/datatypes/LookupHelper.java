package com.norritec.base.api.datatypes;

public class LookupHelper {
}
