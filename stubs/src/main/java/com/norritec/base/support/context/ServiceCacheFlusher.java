// Stand-in for the framework's service cache flusher (the framework can't be had): what the service
// hands the cache flush listener, which receives no requests here.
package com.norritec.base.support.context;

public class ServiceCacheFlusher {
}
