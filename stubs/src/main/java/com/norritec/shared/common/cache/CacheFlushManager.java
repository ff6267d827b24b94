package com.norritec.shared.common.cache;

public class CacheFlushManager {
}
