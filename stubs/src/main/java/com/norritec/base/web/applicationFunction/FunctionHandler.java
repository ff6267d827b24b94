package com.norritec.base.web.applicationFunction;

public class FunctionHandler {
}
