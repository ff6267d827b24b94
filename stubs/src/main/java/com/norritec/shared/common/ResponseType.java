// Stand-in for the framework's response types (the framework can't be had).
package com.norritec.shared.common;

public enum ResponseType {
  XML, JSON_V1, JSON_V2
}
