package com.norritec.base.support.management.util;

public class MBeanTarget {
}
