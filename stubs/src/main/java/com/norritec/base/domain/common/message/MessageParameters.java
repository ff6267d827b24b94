package com.norritec.base.domain.common.message;

public class MessageParameters {
}
