package com.norritec.base.api.logging.data.command;

public class AdvancedLoggingCommand {
}
