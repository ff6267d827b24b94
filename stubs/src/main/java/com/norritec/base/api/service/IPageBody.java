package com.norritec.base.api.service;

public interface IPageBody {
}
