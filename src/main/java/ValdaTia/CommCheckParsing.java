package ValdaTia;

import Data.SystemData;

import java.util.StringTokenizer;

/**
 * 시리얼 데이터를 handling하는 로직 작성
 */
public class CommCheckParsing implements DataParsingEvent {
	/**
	 * Returns true for any non-empty string; its characters are not examined.
	 */
	boolean isParseNumeric(String strNumber) {
		if (strNumber == null || strNumber.length() <= 0)
			return false;
		return true;
	}

	@Override
	public void parsing(int addr, int command, int len, String data) {
		// An empty field counts as a token, as in BoardDataParsing: "1,,2," yields 3 tokens.
		StringTokenizer st = new StringTokenizer(data.replace(",", " ,"), ",");

		int count = st.countTokens();

		System.out.println("Receive Data Count= " + len + " Data Parsing Data Count= " + count);
		System.out.println("DataParsing => addr: " + addr + ", Command: " + command);

		// A frame is accepted only when its comma-separated token count equals the declared len;
		// otherwise it is logged and dropped.
		if (count != len) {
			System.out.println("CheckDataParsing:Serial Data Receive Error Occur...(데이터를 분석할수 없음)");
		} else {
			System.out.println("Addr=" + addr + "  DATA= " + data);

			SystemData.getInstance(); // singleton
		}
	}
}
