// Stand-in for the framework's service script instance (the framework can't be had): the kind of
// result ServiceScriptHelper returns; the project reads only the result's value.
package com.norritec.base.api.serviceScript;

public class ServiceScriptInstance {
}
