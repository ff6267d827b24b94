package com.norritec.base.web.common;

public class UserLogHelper {
}
