package com.coder.kzxt.entity;

/**
 * 余额接口的返回：{code, msg, data:{cash}}
 */
public class MyBalanceResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private String cash;

		public String getCash() {
			return cash;
		}
	}
}
