package com.norritec.base.support.context;

public class ServiceCacheFlusher {
}
