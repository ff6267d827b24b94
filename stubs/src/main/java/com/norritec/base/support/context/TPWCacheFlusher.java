package com.norritec.base.support.context;

public class TPWCacheFlusher {
}
