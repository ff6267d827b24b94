package com.norritec.base.api.service;

public class PageBody {
}
