package com.norritec.base.domain.common.message;

public class MessageCategory_Id {
}
