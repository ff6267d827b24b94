package com.norritec.base.support.batch.management.cluster;

public class JMXConnectorHelper {
}
