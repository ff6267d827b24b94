// Stand-in for the framework's function entity (the framework can't be had): FunctionHandler runs
// it; the stand-in's functions need nothing from it.
package com.norritec.base.domain.common.function;

public class Function {
}
