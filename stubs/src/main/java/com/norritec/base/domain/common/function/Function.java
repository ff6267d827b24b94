package com.norritec.base.domain.common.function;

public class Function {
}
