package com.norritec.base.support.cobol.host;

public class RmiHelper {
}
