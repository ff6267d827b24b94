package com.norritec.base.api.serviceScript;

public class ServiceScriptInstance {
}
