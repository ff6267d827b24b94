package com.oracle.jmx.restserver.dtos;

/**
 * The answer of the REST bridge: {"result": "SUCCESS" or "FAILED", "resultData": ...}.
 */
public class ResponseDTO {

	private String result;
	private String resultData;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
}
