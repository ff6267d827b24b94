package com.norritec.base.api.batch;

public class ThreadPoolWorker {
}
