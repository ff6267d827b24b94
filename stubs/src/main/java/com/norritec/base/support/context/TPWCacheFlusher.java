// Stand-in for the framework's worker cache flusher (the framework can't be had): what the thread
// pool worker hands the cache flush listener, which receives no requests here.
package com.norritec.base.support.context;

public class TPWCacheFlusher {
}
