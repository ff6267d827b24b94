package com.norritec.base.domain.common.script;

public class Script_Id {
}
