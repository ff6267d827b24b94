package com.norritec.base.domain.webservices.inbound.service;

public class WebServiceSchemaInformationAPI {
}
