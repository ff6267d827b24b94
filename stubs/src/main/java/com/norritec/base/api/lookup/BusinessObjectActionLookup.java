package com.norritec.base.api.lookup;

public class BusinessObjectActionLookup {
}
