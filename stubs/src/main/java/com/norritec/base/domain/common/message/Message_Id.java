package com.norritec.base.domain.common.message;

public class Message_Id {
}
