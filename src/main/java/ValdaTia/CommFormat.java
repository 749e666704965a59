/*
 * Builds one framed request: the setters fill address, function code, length and payload, and
 * makeString joins them. For example, addr 1, code 38, length 1, comNo 0 and payload REQ, give
 * <000138020,REQ,1234>, with the length written as length+1.
 */
package ValdaTia;

public class CommFormat {
	private int addr = 0;
	private int funcCode = 0;
	private int length = 0;
	private String txData = null;
	
	public void setAddr(int code) {
		this.addr = code;
	}
	public int getAddr() {
		return this.addr;
	}
	
	public void setFuncCode(int code) {
		this.funcCode = code;
	}
	public int getFuncCode() {
		return this.funcCode;
	}
	
	public void setLength(int len) {
		this.length = len;
	}
	public int getLength() {
		return this.length;
	}
	
	public void setTxData(String str) {
		this.txData = str;
	}
	public String getTxData() {
		return this.txData;
	}
	
	public String makeString(int comNo) {
		String addr1 = String.format("%04d", addr);
		String func1 = String.format("%02d", funcCode);		
		String len1 = String.format("%02d", length + 1);
		
		String str = "<" + addr1 + func1 + len1 + comNo + "," + txData +"1234>"; 
		
		System.out.println(str);
		return str; 
	}
}
