package com.norritec.base.common;

public class ClassUtils {
}
