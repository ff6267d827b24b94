package com.norritec.base.domain.oem;

public class OEMTargetEntryHelper {
}
