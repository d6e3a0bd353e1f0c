/*
 * Extracts flightId, pod and pol from each row of a fixed JSON sample by string searching instead
 * of parsing. It cuts out the dataRows array, splits it into rows on "},", and walks each row by
 * comma positions. Each row must list flightId, pod and pol first, and in that order.
 */
package com.calleren.yunar;

public class Test {
	public static void main(String[] args) {
		String data = "{\"total\":1,\"dataRows\":[{\"flightId\":43,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":44,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":45,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":46,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":47,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType \":\"1\"},{\"flightId\":48,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":49,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":50,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":51,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-03-29\",\"transType\":\"1\"},{\"flightId\":52,\"pod\":\"24\",\"pol\":\"15\",\"EffectiveDate\":\"2013-04-01\",\"transType\":\"1\"}],\"page\":1,\"rows\":10}";

		// Adding 12, the length of "dataRows":[, leaves start on the first row's opening brace.
		int start = data.indexOf("\"dataRows\":[") + 12;
		int end = data.indexOf("],\"page\"");

		String priceArr = data.substring(start, end);

		String[] prices = priceArr.split("},");

		for (int i = 0; i < prices.length; i++) {
			String priceStr = prices[i];
			
			// 11 is the length of "flightId":, so for the first row the text from s to e is 43.
			int s = priceStr.indexOf("\"flightId\":") + 11;
			int e = priceStr.indexOf(",\"pod\":");
			
			// 取出编号
			String flightIdStr = priceStr.substring(s, e);
			
			priceStr = priceStr.substring(e + 1);
			
			e = priceStr.indexOf(",");
			// podStr keeps the key and quotes, for example "pod":"24" rather than just 24; polStr
			// is cut the same way.
			String podStr=priceStr.substring(0, e);
			
			priceStr = priceStr.substring(e + 1);
			e = priceStr.indexOf(",");
			String polStr = priceStr.substring(0, e);
		}
	}
}
