package com.norritec.base.api.logging.data.logger;

public class AdvancedLoggerFactory {
}
