package ValdaTia;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;

import java.util.StringTokenizer;

import javafx.application.Platform;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Parses the comma-separated payload of a board frame and copies the values into the SystemData
 * singleton. addr picks the message kind; for addr 1, command picks the field layout.
 */
public class BoardDataParsing implements DataParsingEvent {


	static boolean toggle = false;


	/**
	 * Only null and empty strings are rejected; any other text, digits or not, returns true.
	 */
	boolean isParseNumeric(String strNumber) {
		if (strNumber == null || strNumber.length() <= 0)
			return false;
		return true;
	}

	/**
	 * Starts at -1 so the first numbered debug message differs from it and is shown, unless its
	 * number is itself -1.
	 */
	static int debugCnt = -1;

	/**
	 * data is expected to hold len comma-separated fields, the first being the packet number. Only
	 * the LED updates are handed to the FX thread; everything else runs on the calling thread.
	 */
	@Override
	public void parsing(int addr, int command, int len, String data) {

		String token = data;
		// A space before each comma keeps an empty field as a token of its own, so "5,,7," yields
		// three tokens; every token is trimmed where it is read.
		StringTokenizer st = new StringTokenizer(token.replace(",", " ,"), ",");
		int count = st.countTokens();
		// A mismatch is logged. A frame with too few tokens is dropped whole, as its later fields
		// would land in the wrong places; with more tokens parsing goes on.
		if (count != len) {
			System.out.println("BD1=>Serial Data Receive Error Occur...(데이터를 분석할수 없음) CNT=" + count + "LEN=" + len);
			if (count < len) {
				return;
			}
		}
		SystemData sysData = SystemData.getInstance();
		// The first token is always consumed as the packet number, numeric or not, so every branch
		// below reads its own fields starting from the second token.
		String packetNo = st.nextToken().trim();
		if (NumberUtils.isParsable(packetNo)) {
			int commNo = Integer.parseInt(packetNo);

			// Recorded before the payload is parsed, and only when the packet number is numeric;
			// otherwise the previous receive numbers stay.
			sysData.comm.setReceiveNumber(commNo);
			sysData.comm.setReceiveFuncNumber(command);

		}

		// One unnumbered debug line, shown every time it arrives, even if repeated.
		if (addr == 3) {
			String msg = st.nextToken().trim();
			System.out.println("Debug msg = " + msg);

			sysData.mainScreen.addDebugText(msg);

		} else if (addr == 2) {
			String no = st.nextToken().trim();
			// When the number is not parsable, the message token is left unread and nothing is
			// shown or counted.
			if (NumberUtils.isParsable(no)) {

				int num = Integer.parseInt(no);
				System.out.println("Debug No = " + num);

				// A frame whose number repeats the last one is dropped, so a resent message shows
				// only once. For example, numbers 7, 7, 8 display the first 7 and the 8. The
				// counter is static and shared by all instances.
				if (num != debugCnt) {

					debugCnt = num;
					String msg = st.nextToken().trim();
					System.out.println("Debug msg = " + msg);

					// A message of exactly "NO" (case-sensitive) still advances the counter but
					// adds no text.
					if (!msg.equals("NO")) {
						sysData.mainScreen.addDebugText(msg);
					}
				}
			}

		} else if (addr == 1) {

			// Each command reads a fixed number of tokens in a fixed order. A field's token is
			// consumed even when it fails isParsable, so one bad value only leaves that field at
			// its previous value and does not shift the fields after it. Commands not listed read
			// nothing more, but the LED still blinks.
			switch (command) {
				// Status frame: firmware, IP, Wi-Fi level and LoRa status, then a value and Src
				// pair for each of 17 sensors, then Motion alone. That is 4 + 34 + 1 = 39 fields,
				// or 40 tokens with the packet number.
				case 1:
					String fwVersion = st.nextToken().trim();
					// The StringBuilder is cleared and refilled in place rather than replaced, so
					// any holder of the same builder sees the new text. Without setLength(0) the
					// new value would be appended to the old one.
					sysData.sensor.fwVersion.setLength(0);
					sysData.sensor.fwVersion.append(fwVersion);

					String ip = st.nextToken().trim();
					sysData.sensor.wifiIP.setLength(0);
					sysData.sensor.wifiIP.append(ip);
					String level = st.nextToken().trim();
					// The level and LoRa status are parsed as ints, while the sensor values below
					// are parsed as doubles.
					if (NumberUtils.isParsable(level)) {

						sysData.sensor.wifiLevel = Integer.parseInt(level);
					}
					String loraSts = st.nextToken().trim();
					if (NumberUtils.isParsable(loraSts)) {

						int value = Integer.parseInt(loraSts);
						sysData.sensor.loraSts = value;
					}
					String Temp = st.nextToken().trim();
					if (NumberUtils.isParsable(Temp)) {

						double value = Double.parseDouble(Temp);
						sysData.sensor.Temp = value;
					}
					String TempSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(TempSrc)) {

						double value = Double.parseDouble(TempSrc);
						sysData.sensor.TempSrc = value;
					}

					String Humi = st.nextToken().trim();
					if (NumberUtils.isParsable(Humi)) {

						double value = Double.parseDouble(Humi);
						sysData.sensor.Humi = value;
					}
					String HumiSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(HumiSrc)) {

						double value = Double.parseDouble(HumiSrc);
						sysData.sensor.HumiSrc = value;
					}
					String CO2 = st.nextToken().trim();
					if (NumberUtils.isParsable(CO2)) {

						double value = Double.parseDouble(CO2);
						sysData.sensor.CO2 = value;
					}
					String CO2Src = st.nextToken().trim();
					if (NumberUtils.isParsable(CO2Src)) {

						double value = Double.parseDouble(CO2Src);
						sysData.sensor.CO2Src = value;
					}
					String CO = st.nextToken().trim();
					if (NumberUtils.isParsable(CO)) {

						double value = Double.parseDouble(CO);
						sysData.sensor.CO = value;
					}
					String COSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(COSrc)) {

						double value = Double.parseDouble(COSrc);
						sysData.sensor.COSrc = value;
					}
					String TVOC = st.nextToken().trim();
					if (NumberUtils.isParsable(TVOC)) {

						double value = Double.parseDouble(TVOC);
						sysData.sensor.TVOC = value;
					}
					String TVOCSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(TVOCSrc)) {

						double value = Double.parseDouble(TVOCSrc);
						sysData.sensor.TVOCSrc = value;
					}

					String Dust10 = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust10)) {

						double value = Double.parseDouble(Dust10);
						sysData.sensor.Dust10 = value;
					}
					String Dust10src = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust10src)) {

						double value = Double.parseDouble(Dust10src);
						sysData.sensor.Dust10Src = value;
					}

					String Dust25 = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust25)) {

						double value = Double.parseDouble(Dust25);
						sysData.sensor.Dust25 = value;
					}
					String Dust25src = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust25src)) {

						double value = Double.parseDouble(Dust25src);
						sysData.sensor.Dust25Src = value;
					}

					String Dust01 = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust01)) {

						double value = Double.parseDouble(Dust01);
						sysData.sensor.Dust01 = value;
					}
					String Dust01src = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust01src)) {

						double value = Double.parseDouble(Dust01src);
						sysData.sensor.Dust01Src = value;
					}

					String HCHO = st.nextToken().trim();
					if (NumberUtils.isParsable(HCHO)) {

						double value = Double.parseDouble(HCHO);
						sysData.sensor.HCHO = value;
					}
					String HCHOSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(HCHOSrc)) {

						double value = Double.parseDouble(HCHOSrc);
						sysData.sensor.HCHOSrc = value;
					}

					String O3 = st.nextToken().trim();
					if (NumberUtils.isParsable(O3)) {

						double value = Double.parseDouble(O3);
						sysData.sensor.O3 = value;
					}
					String O3Src = st.nextToken().trim();
					if (NumberUtils.isParsable(O3Src)) {

						double value = Double.parseDouble(O3Src);
						sysData.sensor.O3Src = value;
					}

					String NO2 = st.nextToken().trim();
					if (NumberUtils.isParsable(NO2)) {

						double value = Double.parseDouble(NO2);
						sysData.sensor.NO2 = value;
					}
					String NO2Src = st.nextToken().trim();
					if (NumberUtils.isParsable(NO2Src)) {

						double value = Double.parseDouble(NO2Src);
						sysData.sensor.NO2Src = value;
					}

					String NH3 = st.nextToken().trim();
					if (NumberUtils.isParsable(NH3)) {

						double value = Double.parseDouble(NH3);
						sysData.sensor.NH3 = value;
					}
					String NH3Src = st.nextToken().trim();
					if (NumberUtils.isParsable(NH3Src)) {

						double value = Double.parseDouble(NH3Src);
						sysData.sensor.NH3Src = value;
					}

					String H2S = st.nextToken().trim();
					if (NumberUtils.isParsable(H2S)) {

						double value = Double.parseDouble(H2S);
						sysData.sensor.H2S = value;
					}
					String H2SSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(H2SSrc)) {

						double value = Double.parseDouble(H2SSrc);
						sysData.sensor.H2SSrc = value;
					}

					String SO2 = st.nextToken().trim();
					if (NumberUtils.isParsable(SO2)) {

						double value = Double.parseDouble(SO2);
						sysData.sensor.SO2 = value;
					}
					String SO2Src = st.nextToken().trim();
					if (NumberUtils.isParsable(SO2Src)) {

						double value = Double.parseDouble(SO2Src);
						sysData.sensor.SO2Src = value;
					}

					String CH4 = st.nextToken().trim();
					if (NumberUtils.isParsable(CH4)) {

						double value = Double.parseDouble(CH4);
						sysData.sensor.CH4 = value;
					}
					String CH4Src = st.nextToken().trim();
					if (NumberUtils.isParsable(CH4Src)) {

						double value = Double.parseDouble(CH4Src);
						sysData.sensor.CH4Src = value;
					}

					String Light = st.nextToken().trim();
					if (NumberUtils.isParsable(Light)) {

						double value = Double.parseDouble(Light);
						sysData.sensor.Light = value;
					}
					String LightSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(LightSrc)) {

						double value = Double.parseDouble(LightSrc);
						sysData.sensor.LightSrc = value;
					}

					String Noise = st.nextToken().trim();
					if (NumberUtils.isParsable(Noise)) {

						double value = Double.parseDouble(Noise);
						sysData.sensor.Noise = value;
					}
					String NoiseSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(NoiseSrc)) {

						double value = Double.parseDouble(NoiseSrc);
						sysData.sensor.NoiseSrc = value;
					}

					String Motion = st.nextToken().trim();
					if (NumberUtils.isParsable(Motion)) {

						double value = Double.parseDouble(Motion);
						sysData.sensor.Motion = value;
					}

					// Set only after all 39 fields were read.
					sysData.connect = true;
					break;
				// Only logs the board name; reaching this marks the board connected, just as a
				// full status frame does.
				case 2: {
					String machine = st.nextToken().trim();
					System.out.println("Receive Board = " + machine);
					sysData.connect = true;
					break;
				}
				case 3:
					// The calibration reads (3, 9, 13, 17, 21, 38, 42, 46, 52, 55, 57, 59) share
					// one layout. They read an A value and then a B value, and afterwards set the
					// matching read flag and post the receive event.
					String scalA = st.nextToken().trim();
					if (NumberUtils.isParsable(scalA)) {

						double value = Double.parseDouble(scalA);
						sysData.sensor.calSoundA = value;
					}
					String scalB = st.nextToken().trim();
					if (NumberUtils.isParsable(scalB)) {

						double value = Double.parseDouble(scalB);
						sysData.sensor.calSoundB = value;
					}
					System.out.println("Noise Caldata Receive OK");

					// Unlike the other calibration reads, this one posts the event before
					// soundReadFlag is set. A handler that callEvent runs before returning sees
					// the flag's prior value. The same constant string is passed on every event in
					// this method; nothing from the received frame goes into it.
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					sysData.sensor.soundReadFlag = true;
					break;
				// The cases that read no fields only post the receive event; they touch no sensor
				// values and no read flag.
				case 4:
					//SOUND 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");

					break;

				case 9: {
					String no2calA = st.nextToken().trim();
					if (NumberUtils.isParsable(no2calA)) {

						double value = Double.parseDouble(no2calA);
						sysData.sensor.calNO2A = value;
					}
					String no2calB = st.nextToken().trim();
					if (NumberUtils.isParsable(no2calB)) {

						double value = Double.parseDouble(no2calB);
						sysData.sensor.calNO2B = value;
					}
					System.out.println("NO2 Caldata Receive OK");

					sysData.sensor.no2ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 10: {
					//NO2 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}

				case 13:
					String cocalA = st.nextToken().trim();
					if (NumberUtils.isParsable(cocalA)) {

						double value = Double.parseDouble(cocalA);
						sysData.sensor.calCOA = value;
					}
					String cocalB = st.nextToken().trim();
					if (NumberUtils.isParsable(cocalB)) {

						double value = Double.parseDouble(cocalB);
						sysData.sensor.calCOB = value;
					}
					System.out.println("CO Caldata Receive OK");

					sysData.sensor.coReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 14:
					//CO 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				case 17: { //O3
					String o3calA = st.nextToken().trim();
					if (NumberUtils.isParsable(o3calA)) {

						double value = Double.parseDouble(o3calA);
						sysData.sensor.calO3A = value;
					}
					String o3calB = st.nextToken().trim();
					if (NumberUtils.isParsable(o3calB)) {

						double value = Double.parseDouble(o3calB);
						sysData.sensor.calO3B = value;
					}
					System.out.println("O3 Caldata Receive OK");

					sysData.sensor.o3ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 18: {
					//O3 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 21: { //HCHO
					String hchocalA = st.nextToken().trim();
					if (NumberUtils.isParsable(hchocalA)) {

						double value = Double.parseDouble(hchocalA);
						sysData.sensor.calHCHOA = value;
					}
					String hchocalB = st.nextToken().trim();
					if (NumberUtils.isParsable(hchocalB)) {

						double value = Double.parseDouble(hchocalB);
						sysData.sensor.calHCHOB = value;
					}
					System.out.println("HCHO Caldata Receive OK");

					sysData.sensor.hchoReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 22: {
					//HCHO 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}

				// LoRa settings: three text fields, then interval and frequency as ints; 5 fields,
				// 6 tokens.
				case 25:
					String devEui = st.nextToken().trim();
					sysData.sensor.loraDevEui.setLength(0);
					sysData.sensor.loraDevEui.append(devEui);

					String loraAppEui = st.nextToken().trim();
					sysData.sensor.loraAppEui.setLength(0);
					sysData.sensor.loraAppEui.append(loraAppEui);

					String loraAppKey = st.nextToken().trim();
					sysData.sensor.loraAppKey.setLength(0);
					sysData.sensor.loraAppKey.append(loraAppKey);

					String loraInterval = st.nextToken().trim();
					if (NumberUtils.isParsable(loraInterval)) {

						int value = Integer.parseInt(loraInterval);
						sysData.sensor.loraInterval = value;
					}

					String loraFreq = st.nextToken().trim();
					if (NumberUtils.isParsable(loraFreq)) {

						int value = Integer.parseInt(loraFreq);
						sysData.sensor.loraFreq = value;
					}
					sysData.sensor.loraReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 26: {
					//LORA 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				// Wi-Fi settings: SSID, password, URL, interval as int, then ID and MAC as text; 6
				// fields, 7 tokens.
				case 27: {
					String ssid = st.nextToken().trim();
					sysData.sensor.wifiSSID.setLength(0);
					sysData.sensor.wifiSSID.append(ssid);

					String passwd = st.nextToken().trim();
					sysData.sensor.wifiPasswd.setLength(0);
					sysData.sensor.wifiPasswd.append(passwd);

					String url = st.nextToken().trim();
					sysData.sensor.wifiURL.setLength(0);
					sysData.sensor.wifiURL.append(url);

					String wifiInterval = st.nextToken().trim();
					if (NumberUtils.isParsable(wifiInterval)) {

						int value = Integer.parseInt(wifiInterval);
						sysData.sensor.wifiInterval = value;
					}
					String wifiid = st.nextToken().trim();
					sysData.sensor.wifiID.setLength(0);
					sysData.sensor.wifiID.append(wifiid);

					String wifimac = st.nextToken().trim();
					sysData.sensor.wifiMAC.setLength(0);
					sysData.sensor.wifiMAC.append(wifimac);


					sysData.sensor.wifiReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 28: {
					//WIFI 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}

				// The check flags arrive in an order different from the status frame: temp, humi,
				// tvoc, light, co, o3, co2, noise, dust25, dust10, no2, motion, hcho, wifi, lora,
				// nh3, dust01, h2s, so2, ch4. That is 20 int fields, 21 tokens.
				case 29:
					String temp = st.nextToken().trim();
					if (NumberUtils.isParsable(temp)) {

						int value = Integer.parseInt(temp);
						sysData.sensor.tempCheck = value;
					}
					String humiCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(humiCheck)) {

						int value = Integer.parseInt(humiCheck);
						sysData.sensor.humiCheck = value;
					}

					String tvocCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(tvocCheck)) {

						int value = Integer.parseInt(tvocCheck);
						sysData.sensor.tvocCheck = value;
					}
					String lightCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(lightCheck)) {

						int value = Integer.parseInt(lightCheck);
						sysData.sensor.lightCheck = value;
					}

					String coCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(coCheck)) {

						int value = Integer.parseInt(coCheck);
						sysData.sensor.coCheck = value;
					}
					String o3Check = st.nextToken().trim();
					if (NumberUtils.isParsable(o3Check)) {

						int value = Integer.parseInt(o3Check);
						sysData.sensor.o3Check = value;
					}

					String co2Check = st.nextToken().trim();
					if (NumberUtils.isParsable(co2Check)) {

						int value = Integer.parseInt(co2Check);
						sysData.sensor.co2Check = value;
					}
					String noiseCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(noiseCheck)) {

						int value = Integer.parseInt(noiseCheck);
						sysData.sensor.noiseCheck = value;
					}

					String dust25Check = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25Check)) {

						int value = Integer.parseInt(dust25Check);
						sysData.sensor.dust25Check = value;
					}
					String dust10Check = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10Check)) {

						int value = Integer.parseInt(dust10Check);
						sysData.sensor.dust10Check = value;
					}

					String no2Check = st.nextToken().trim();
					if (NumberUtils.isParsable(no2Check)) {

						int value = Integer.parseInt(no2Check);
						sysData.sensor.no2Check = value;
					}
					String motionCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(motionCheck)) {

						int value = Integer.parseInt(motionCheck);
						sysData.sensor.motionCheck = value;
					}

					String hchoCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(hchoCheck)) {

						int value = Integer.parseInt(hchoCheck);
						sysData.sensor.hchoCheck = value;
					}
					String wifiCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(wifiCheck)) {

						int value = Integer.parseInt(wifiCheck);
						sysData.sensor.wifiCheck = value;
					}

					String loraCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(loraCheck)) {

						int value = Integer.parseInt(loraCheck);
						sysData.sensor.loraCheck = value;
					}
					String nh3Check = st.nextToken().trim();
					if (NumberUtils.isParsable(nh3Check)) {

						int value = Integer.parseInt(nh3Check);
						sysData.sensor.nh3Check = value;
					}

					String dust01Check = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01Check)) {

						int value = Integer.parseInt(dust01Check);
						sysData.sensor.dust01Check = value;
					}
					String h2sCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(h2sCheck)) {

						int value = Integer.parseInt(h2sCheck);
						sysData.sensor.h2sCheck = value;
					}

					String so2Check = st.nextToken().trim();
					if (NumberUtils.isParsable(so2Check)) {

						int value = Integer.parseInt(so2Check);
						sysData.sensor.so2Check = value;
					}
					String ch4Check = st.nextToken().trim();
					if (NumberUtils.isParsable(ch4Check)) {

						int value = Integer.parseInt(ch4Check);
						sysData.sensor.ch4Check = value;
					}
					sysData.sensor.sensorReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 30: {
					//SENSOR 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}

				// Data log settings: start flag and interval as ints, then name and start date as
				// text.
				case 31:
					String dataStartFlag = st.nextToken().trim();
					if (NumberUtils.isParsable(dataStartFlag)) {

						int value = Integer.parseInt(dataStartFlag);
						sysData.sensor.dataStartFlag = value;
					}

					String dataInterval = st.nextToken().trim();
					if (NumberUtils.isParsable(dataInterval)) {

						int value = Integer.parseInt(dataInterval);
						sysData.sensor.dataInterval = value;
					}
					String dataLogName = st.nextToken().trim();
					sysData.sensor.dataLogName.setLength(0);
					sysData.sensor.dataLogName.append(dataLogName);

					String dataStartDate = st.nextToken().trim();
					sysData.sensor.dataStartDate.setLength(0);
					sysData.sensor.dataStartDate.append(dataStartDate);
					sysData.sensor.dataLogReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 32: {
					//데이터로그 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 33: {
					//리셋 이벤트 전달..
					EventBusHandler.callEvent(BoardDataParsing.class, "reset", "<0001,01,01,TEST,1234>");
					break;
				}

				// Temperature and humidity calibration: temp A/B, humi A/B, three more temp A/B
				// pairs, then four temperature ranges. That is 4 + 6 + 4 = 14 fields, 15 tokens.
				case 34:
					//TEMP/HUMI CAL READ
					String tempcala = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala)) {

						double value = Double.parseDouble(tempcala);
						sysData.sensor.calTempA = value;
					}

					String tempcalb = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb)) {

						double value = Double.parseDouble(tempcalb);
						sysData.sensor.calTempB = value;
					}

					String humicala = st.nextToken().trim();
					if (NumberUtils.isParsable(humicala)) {

						double value = Double.parseDouble(humicala);
						sysData.sensor.calHumiA = value;
					}

					String humicalb = st.nextToken().trim();
					if (NumberUtils.isParsable(humicalb)) {

						double value = Double.parseDouble(humicalb);
						sysData.sensor.calHumiB = value;
					}

					String tempcala1 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala1)) {

						double value = Double.parseDouble(tempcala1);
						sysData.sensor.calTempA1 = value;
					}

					String tempcalb1 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb1)) {

						double value = Double.parseDouble(tempcalb1);
						sysData.sensor.calTempB1 = value;
					}

					String tempcala2 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala2)) {

						double value = Double.parseDouble(tempcala2);
						sysData.sensor.calTempA2 = value;
					}

					String tempcalb2 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb2)) {

						double value = Double.parseDouble(tempcalb2);
						sysData.sensor.calTempB2 = value;
					}

					String tempcala3 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala3)) {

						double value = Double.parseDouble(tempcala3);
						sysData.sensor.calTempA3 = value;
					}

					String tempcalb3 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb3)) {

						double value = Double.parseDouble(tempcalb3);
						sysData.sensor.calTempB3 = value;
					}

					String tempRange1 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange1)) {

						double value = Double.parseDouble(tempRange1);
						sysData.sensor.calTempRange1 = value;
					}
					String tempRange2 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange2)) {

						double value = Double.parseDouble(tempRange2);
						sysData.sensor.calTempRange2 = value;
					}
					String tempRange3 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange3)) {

						double value = Double.parseDouble(tempRange3);
						sysData.sensor.calTempRange3 = value;
					}
					String tempRange4 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange4)) {

						double value = Double.parseDouble(tempRange4);
						sysData.sensor.calTempRange4 = value;
					}

					sysData.sensor.tempReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 35: {
					//CO2 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}


				case 36: {
					String leoTime = st.nextToken().trim();
					sysData.sensor.leoTime.setLength(0);
					sysData.sensor.leoTime.append(leoTime);

					// The time is kept as the raw text from the frame, with no parsing.
					sysData.sensor.timeReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}


				case 37: {
					//TIME 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 38:
					String co2calA = st.nextToken().trim();
					if (NumberUtils.isParsable(co2calA)) {

						double value = Double.parseDouble(co2calA);
						sysData.sensor.calCO2A = value;
					}
					String co2calB = st.nextToken().trim();
					if (NumberUtils.isParsable(co2calB)) {

						double value = Double.parseDouble(co2calB);
						sysData.sensor.calCO2B = value;
					}
					System.out.println("CO2 Caldata Receive OK");

					sysData.sensor.co2ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 39:
					//CO2 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 42:
					String tvocA = st.nextToken().trim();
					if (NumberUtils.isParsable(tvocA)) {

						double value = Double.parseDouble(tvocA);
						sysData.sensor.calTVOCA = value;
					}
					String tvocB = st.nextToken().trim();
					if (NumberUtils.isParsable(tvocB)) {

						double value = Double.parseDouble(tvocB);
						sysData.sensor.calTVOCB = value;
					}
					System.out.println("TVOC Caldata Receive OK");

					sysData.sensor.tvocReadFlag = true;


					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 43:
					//TVOC 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;



				case 45: {
					//NH3 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 46:
					String nh3A = st.nextToken().trim();
					if (NumberUtils.isParsable(nh3A)) {

						double value = Double.parseDouble(nh3A);
						sysData.sensor.calNH3A = value;
					}
					String nh3B = st.nextToken().trim();
					if (NumberUtils.isParsable(nh3B)) {

						double value = Double.parseDouble(nh3B);
						sysData.sensor.calNH3B = value;
					}
					System.out.println("NH3 Caldata Receive OK");

					sysData.sensor.nh3ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;



				case 47:
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 49: {
					//DUST 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				// Dust calibration has three groups of A/B pairs, each in the order 01, 25, 10,
				// then three ranges each for 10, 25 and 01. That is 18 + 9 = 27 fields, 28 tokens.
				case 50:
					String dust01A = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01A)) {

						double value = Double.parseDouble(dust01A);
						sysData.sensor.calDust01A = value;
					}
					String dust01B = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01B)) {

						double value = Double.parseDouble(dust01B);
						sysData.sensor.calDust01B = value;
					}

					String dust25A = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25A)) {

						double value = Double.parseDouble(dust25A);
						sysData.sensor.calDust25A = value;
					}
					String dust25B = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25B)) {

						double value = Double.parseDouble(dust25B);
						sysData.sensor.calDust25B = value;
					}

					String dust10A = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10A)) {

						double value = Double.parseDouble(dust10A);
						sysData.sensor.calDust10A = value;
					}
					String dust10B = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10B)) {

						double value = Double.parseDouble(dust10B);
						sysData.sensor.calDust10B = value;
					}


					String dust01A1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01A1)) {

						double value = Double.parseDouble(dust01A1);
						sysData.sensor.calDust01A1 = value;
					}
					String dust01B1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01B1)) {

						double value = Double.parseDouble(dust01B1);
						sysData.sensor.calDust01B1 = value;
					}

					String dust25A1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25A1)) {

						double value = Double.parseDouble(dust25A1);
						sysData.sensor.calDust25A1 = value;
					}
					String dust25B1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25B1)) {

						double value = Double.parseDouble(dust25B1);
						sysData.sensor.calDust25B1 = value;
					}

					String dust10A1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10A1)) {

						double value = Double.parseDouble(dust10A1);
						sysData.sensor.calDust10A1 = value;
					}
					String dust10B1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10B1)) {

						double value = Double.parseDouble(dust10B1);
						sysData.sensor.calDust10B1 = value;
					}

					String dust01A2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01A2)) {

						double value = Double.parseDouble(dust01A2);
						sysData.sensor.calDust01A2 = value;
					}
					String dust01B2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01B2)) {

						double value = Double.parseDouble(dust01B2);
						sysData.sensor.calDust01B2 = value;
					}

					String dust25A2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25A2)) {

						double value = Double.parseDouble(dust25A2);
						sysData.sensor.calDust25A2 = value;
					}
					String dust25B2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25B2)) {

						double value = Double.parseDouble(dust25B2);
						sysData.sensor.calDust25B2 = value;
					}

					String dust10A2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10A2)) {

						double value = Double.parseDouble(dust10A2);
						sysData.sensor.calDust10A2 = value;
					}
					String dust10B2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10B2)) {

						double value = Double.parseDouble(dust10B2);
						sysData.sensor.calDust10B2 = value;
					}

					// The ranges come PM10, PM2.5, PM1.0, the reverse of the A/B order above;
					// reordering either list here breaks the mapping.
					String d10Range1 = st.nextToken().trim();
					if (NumberUtils.isParsable(d10Range1)) {

						double value = Double.parseDouble(d10Range1);
						sysData.sensor.calDust10Range1 = value;
					}
					String d10Range2 = st.nextToken().trim();
					if (NumberUtils.isParsable(d10Range2)) {

						double value = Double.parseDouble(d10Range2);
						sysData.sensor.calDust10Range2 = value;
					}
					String d10Range3 = st.nextToken().trim();
					if (NumberUtils.isParsable(d10Range3)) {

						double value = Double.parseDouble(d10Range3);
						sysData.sensor.calDust10Range3 = value;
					}
					//PM25
					String d25Range1 = st.nextToken().trim();
					if (NumberUtils.isParsable(d25Range1)) {

						double value = Double.parseDouble(d25Range1);
						sysData.sensor.calDust25Range1 = value;
					}
					String d25Range2 = st.nextToken().trim();
					if (NumberUtils.isParsable(d25Range2)) {

						double value = Double.parseDouble(d25Range2);
						sysData.sensor.calDust25Range2 = value;
					}
					String d25Range3 = st.nextToken().trim();
					if (NumberUtils.isParsable(d25Range3)) {

						double value = Double.parseDouble(d25Range3);
						sysData.sensor.calDust25Range3 = value;
					}

					//PM01
					String d01Range1 = st.nextToken().trim();
					if (NumberUtils.isParsable(d01Range1)) {

						double value = Double.parseDouble(d01Range1);
						sysData.sensor.calDust01Range1 = value;
					}
					String d01Range2 = st.nextToken().trim();
					if (NumberUtils.isParsable(d01Range2)) {

						double value = Double.parseDouble(d01Range2);
						sysData.sensor.calDust01Range2 = value;
					}
					String d01Range3 = st.nextToken().trim();
					if (NumberUtils.isParsable(d01Range3)) {

						double value = Double.parseDouble(d01Range3);
						sysData.sensor.calDust01Range3 = value;
					}
					sysData.sensor.dustReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 51:
					//DUST 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 52:
					String lightcalA = st.nextToken().trim();
					if (NumberUtils.isParsable(lightcalA)) {

						double value = Double.parseDouble(lightcalA);
						sysData.sensor.calLightA = value;
					}
					String lightcalB = st.nextToken().trim();
					if (NumberUtils.isParsable(lightcalB)) {

						double value = Double.parseDouble(lightcalB);
						sysData.sensor.calLightB = value;
					}
					sysData.sensor.lightReadFlag = true;
					System.out.println("Light Cal Data Receive...");
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 53:
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;


				case 54: {
					//H2S 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 55:
					String h2scalA = st.nextToken().trim();
					if (NumberUtils.isParsable(h2scalA)) {

						double value = Double.parseDouble(h2scalA);
						sysData.sensor.calH2SA = value;
					}
					String h2scalB = st.nextToken().trim();
					if (NumberUtils.isParsable(h2scalB)) {

						double value = Double.parseDouble(h2scalB);
						sysData.sensor.calH2SB = value;
					}
					System.out.println("H2S Caldata Receive OK");

					sysData.sensor.h2sReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				case 56: {
					//SO2 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 57:
					String so2calA = st.nextToken().trim();
					if (NumberUtils.isParsable(so2calA)) {

						double value = Double.parseDouble(so2calA);
						sysData.sensor.calSO2A = value;
					}
					String so2calB = st.nextToken().trim();
					if (NumberUtils.isParsable(so2calB)) {

						double value = Double.parseDouble(so2calB);
						sysData.sensor.calSO2B = value;
					}
					System.out.println("SO2 Caldata Receive OK");

					sysData.sensor.so2ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				case 58: {
					//CH4 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 59:
					String ch4calA = st.nextToken().trim();
					if (NumberUtils.isParsable(ch4calA)) {

						double value = Double.parseDouble(ch4calA);
						sysData.sensor.calCH4A = value;
					}
					String ch4calB = st.nextToken().trim();
					if (NumberUtils.isParsable(ch4calB)) {

						double value = Double.parseDouble(ch4calB);
						sysData.sensor.calCH4B = value;
					}
					System.out.println("CH4 Caldata Receive OK");

					sysData.sensor.ch4ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 60:
					//LIGHT 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 61:
					//NOISE 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;


				// The serial number is kept as text, so leading zeros and letters survive.
				case 62:
					String serialNo = st.nextToken().trim();
					sysData.sensor.serialNumber.setLength(0);
					sysData.sensor.serialNumber.append(serialNo);
					System.out.println("Serial Receive OK");

					sysData.sensor.serialReadFlag = true;

					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 63:
					//Down 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

			}

		}


		// The blink runs on its own thread so the 200 ms pause never holds up the caller. Both UI
		// calls go through Platform.runLater because JavaFX nodes may only be changed on the FX
		// thread. mainScreen is checked inside each runLater because it is read when the task
		// runs, not when it is queued.
		Runnable timeLedTask = () -> {
			//GUI 갱신..
			Platform.runLater(() -> {
				if (sysData.mainScreen != null) {

					sysData.mainScreen.onLed();
				}
			});
			try {
				// An interrupt is swallowed, and the off call is still scheduled so the LED does
				// not stay lit.
				Thread.sleep(200);
			} catch (InterruptedException ignored) {
			}

			Platform.runLater(() -> {
				if (sysData.mainScreen != null) {

					sysData.mainScreen.offLed();
				}
			});

		};
		// A new thread starts for every frame that gets here, whatever its addr or command. Frames
		// less than 200 ms apart give overlapping blinks, and the off from one blink can land
		// while the next is meant to be on.
		new Thread(timeLedTask).start();

	}
}
