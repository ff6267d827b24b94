package com.oracle.ouaf.formatconversions;

public class IWSRestExternalToInternalVisitor {
}
