package com.norritec.base.support.scripting.groovy;

public class CompileGroovyScriptsHelper {
}
