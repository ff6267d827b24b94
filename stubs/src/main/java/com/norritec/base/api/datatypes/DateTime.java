package com.norritec.base.api.datatypes;

public class DateTime {
}
