// Stand-in for the framework's request context interface (the framework can't be had).
package com.norritec.base.api.service;

public interface IRequestContext {
}
