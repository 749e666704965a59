/*
 * Decodes one comma-separated frame received from a board and writes its values into the shared
 * SystemData singleton. The addr argument picks the channel: 3 and 2 carry debug text for the main
 * screen, and 1 carries device records whose layout is chosen by the command number. Data commands
 * overwrite sensor readings, calibration coefficients, network settings or log settings, set the
 * matching read flag and post a "receive" event on the event bus; signal-only commands just post
 * the event. After each frame that passes the length check, a short thread blinks the main
 * screen's LED on the JavaFX thread.
 */
package ValdaTia;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;

import java.util.StringTokenizer;

import javafx.application.Platform;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Keeps no per-instance state, so every instance shares the static debugCnt and writes to the same
 * SystemData singleton.
 */
public class BoardDataParsing implements DataParsingEvent {


	static boolean toggle = false;


	boolean isParseNumeric(String strNumber) {
		if (strNumber == null || strNumber.length() <= 0)
			return false;
		return true;
	}

	/**
	 * Holds the number of the last numbered debug message shown. It starts at -1 so the first
	 * numbered message is shown unless its number is -1. Being static, it is shared by every
	 * instance of this parser.
	 */
	static int debugCnt = -1;

	/**
	 * addr selects the channel, command selects the record layout when addr is 1, len is the token
	 * count the frame is expected to hold, and data is the comma-separated payload, whose first
	 * field is a packet number. Each command reads a fixed number of tokens in a fixed order, so
	 * len must cover that count. A parsed value reaches SystemData only if its text passes
	 * NumberUtils.isParsable.
	 */
	@Override
	public void parsing(int addr, int command, int len, String data) {

		// A space before each comma keeps an empty field as a token of its own, so "5,,7," yields
		// three tokens; every token is trimmed where it is read.
		StringTokenizer st = new StringTokenizer(data.replace(",", " ,"), ",");
		// Tokens are counted once, before any are consumed. countTokens reports the tokens still
		// ahead of the tokenizer, so calling it later would give a smaller number.
		int count = st.countTokens();
		// A mismatch is logged. A frame with too few tokens is dropped whole, as its later fields
		// would land in the wrong places; with more tokens parsing goes on.
		if (count != len) {
			System.out.println("BD1=>Serial Data Receive Error Occur...(데이터를 분석할수 없음) CNT=" + count + "LEN=" + len);
			if (count < len) {
				return;
			}
		}
		// Every value decoded below is written into this one shared object rather than returned,
		// so other screens and classes read the results from it.
		SystemData sysData = SystemData.getInstance();
		// The packet number is taken off the tokenizer even when it is not numeric, so the channel
		// and command fields below always begin at the second token.
		String packetNo = st.nextToken().trim();
		if (NumberUtils.isParsable(packetNo)) {
			int commNo = Integer.parseInt(packetNo);

			// The receive number and function number are recorded together, and only when the
			// packet number parses. A frame whose first field is not numeric leaves both at their
			// old values.
			sysData.comm.setReceiveNumber(commNo);
			sysData.comm.setReceiveFuncNumber(command);

		}

		// Channel 3 carries one free-text debug line. It is shown without a sequence check, and
		// the command number is not used here.
		if (addr == 3) {
			String msg = st.nextToken().trim();
			System.out.println("Debug msg = " + msg);

			sysData.mainScreen.addDebugText(msg);

		} else if (addr == 2) {
			// Channel 2 carries numbered debug messages in the form number, text. A number that
			// does not parse drops the frame silently, and the text token is then never read.
			String no = st.nextToken().trim();
			if (NumberUtils.isParsable(no)) {

				int num = Integer.parseInt(no);
				System.out.println("Debug No = " + num);

				// A message whose number equals the last one shown is treated as a repeat and
				// skipped without reading its text. For example, frames "7,7,Hello" then
				// "8,7,Hello": the first shows Hello and sets debugCnt to 7, and the second prints
				// only the number.
				if (num != debugCnt) {

					debugCnt = num;
					String msg = st.nextToken().trim();
					System.out.println("Debug msg = " + msg);

					// The text "NO" still advances debugCnt but is not added to the screen, so a
					// message carrying no text uses up its number.
					if (!msg.equals("NO")) {
						sysData.mainScreen.addDebugText(msg);
					}
				}
			}

		} else if (addr == 1) {

			// Commands with no case here consume nothing beyond the packet number and leave
			// SystemData unchanged apart from the receive numbers. They still trigger the LED
			// blink below.
			switch (command) {
				case 1:
					// Status frame layout, in order: firmware version, Wi-Fi IP, Wi-Fi level, LoRa
					// status, then seventeen measurement pairs and a final motion value.
					String fwVersion = st.nextToken().trim();
					// The existing builder is cleared and refilled rather than replaced, so any
					// code holding a reference to sysData.sensor.fwVersion sees the new text. The
					// same pattern is used for every text field below.
					sysData.sensor.fwVersion.setLength(0);
					sysData.sensor.fwVersion.append(fwVersion);

					String ip = st.nextToken().trim();
					sysData.sensor.wifiIP.setLength(0);
					sysData.sensor.wifiIP.append(ip);
					String level = st.nextToken().trim();
					// A field that fails isParsable, such as an empty field that trims to "",
					// leaves the previous value in place. The frame keeps its alignment and that
					// one value stays stale instead of being reset.
					if (NumberUtils.isParsable(level)) {

						sysData.sensor.wifiLevel = Integer.parseInt(level);
					}
					String loraSts = st.nextToken().trim();
					if (NumberUtils.isParsable(loraSts)) {

						sysData.sensor.loraSts = Integer.parseInt(loraSts);
					}
					// From here each measurement arrives as a pair: the value, then its Src
					// counterpart, in the order Temp, Humi, CO2, CO, TVOC, Dust10, Dust25, Dust01,
					// HCHO, O3, NO2, NH3, H2S, SO2, CH4, Light, Noise. Reordering these reads
					// would put every later value into the wrong field.
					String Temp = st.nextToken().trim();
					if (NumberUtils.isParsable(Temp)) {

						sysData.sensor.Temp = Double.parseDouble(Temp);
					}
					String TempSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(TempSrc)) {

						sysData.sensor.TempSrc = Double.parseDouble(TempSrc);
					}

					String Humi = st.nextToken().trim();
					if (NumberUtils.isParsable(Humi)) {

						sysData.sensor.Humi = Double.parseDouble(Humi);
					}
					String HumiSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(HumiSrc)) {

						sysData.sensor.HumiSrc = Double.parseDouble(HumiSrc);
					}
					String CO2 = st.nextToken().trim();
					if (NumberUtils.isParsable(CO2)) {

						sysData.sensor.CO2 = Double.parseDouble(CO2);
					}
					String CO2Src = st.nextToken().trim();
					if (NumberUtils.isParsable(CO2Src)) {

						sysData.sensor.CO2Src = Double.parseDouble(CO2Src);
					}
					String CO = st.nextToken().trim();
					if (NumberUtils.isParsable(CO)) {

						sysData.sensor.CO = Double.parseDouble(CO);
					}
					String COSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(COSrc)) {

						sysData.sensor.COSrc = Double.parseDouble(COSrc);
					}
					String TVOC = st.nextToken().trim();
					if (NumberUtils.isParsable(TVOC)) {

						sysData.sensor.TVOC = Double.parseDouble(TVOC);
					}
					String TVOCSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(TVOCSrc)) {

						sysData.sensor.TVOCSrc = Double.parseDouble(TVOCSrc);
					}

					String Dust10 = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust10)) {

						sysData.sensor.Dust10 = Double.parseDouble(Dust10);
					}
					String Dust10src = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust10src)) {

						sysData.sensor.Dust10Src = Double.parseDouble(Dust10src);
					}

					String Dust25 = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust25)) {

						sysData.sensor.Dust25 = Double.parseDouble(Dust25);
					}
					String Dust25src = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust25src)) {

						sysData.sensor.Dust25Src = Double.parseDouble(Dust25src);
					}

					String Dust01 = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust01)) {

						sysData.sensor.Dust01 = Double.parseDouble(Dust01);
					}
					String Dust01src = st.nextToken().trim();
					if (NumberUtils.isParsable(Dust01src)) {

						sysData.sensor.Dust01Src = Double.parseDouble(Dust01src);
					}

					String HCHO = st.nextToken().trim();
					if (NumberUtils.isParsable(HCHO)) {

						sysData.sensor.HCHO = Double.parseDouble(HCHO);
					}
					String HCHOSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(HCHOSrc)) {

						sysData.sensor.HCHOSrc = Double.parseDouble(HCHOSrc);
					}

					String O3 = st.nextToken().trim();
					if (NumberUtils.isParsable(O3)) {

						sysData.sensor.O3 = Double.parseDouble(O3);
					}
					String O3Src = st.nextToken().trim();
					if (NumberUtils.isParsable(O3Src)) {

						sysData.sensor.O3Src = Double.parseDouble(O3Src);
					}

					String NO2 = st.nextToken().trim();
					if (NumberUtils.isParsable(NO2)) {

						sysData.sensor.NO2 = Double.parseDouble(NO2);
					}
					String NO2Src = st.nextToken().trim();
					if (NumberUtils.isParsable(NO2Src)) {

						sysData.sensor.NO2Src = Double.parseDouble(NO2Src);
					}

					String NH3 = st.nextToken().trim();
					if (NumberUtils.isParsable(NH3)) {

						sysData.sensor.NH3 = Double.parseDouble(NH3);
					}
					String NH3Src = st.nextToken().trim();
					if (NumberUtils.isParsable(NH3Src)) {

						sysData.sensor.NH3Src = Double.parseDouble(NH3Src);
					}

					String H2S = st.nextToken().trim();
					if (NumberUtils.isParsable(H2S)) {

						sysData.sensor.H2S = Double.parseDouble(H2S);
					}
					String H2SSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(H2SSrc)) {

						sysData.sensor.H2SSrc = Double.parseDouble(H2SSrc);
					}

					String SO2 = st.nextToken().trim();
					if (NumberUtils.isParsable(SO2)) {

						sysData.sensor.SO2 = Double.parseDouble(SO2);
					}
					String SO2Src = st.nextToken().trim();
					if (NumberUtils.isParsable(SO2Src)) {

						sysData.sensor.SO2Src = Double.parseDouble(SO2Src);
					}

					String CH4 = st.nextToken().trim();
					if (NumberUtils.isParsable(CH4)) {

						sysData.sensor.CH4 = Double.parseDouble(CH4);
					}
					String CH4Src = st.nextToken().trim();
					if (NumberUtils.isParsable(CH4Src)) {

						sysData.sensor.CH4Src = Double.parseDouble(CH4Src);
					}

					String Light = st.nextToken().trim();
					if (NumberUtils.isParsable(Light)) {

						sysData.sensor.Light = Double.parseDouble(Light);
					}
					String LightSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(LightSrc)) {

						sysData.sensor.LightSrc = Double.parseDouble(LightSrc);
					}

					String Noise = st.nextToken().trim();
					if (NumberUtils.isParsable(Noise)) {

						sysData.sensor.Noise = Double.parseDouble(Noise);
					}
					String NoiseSrc = st.nextToken().trim();
					if (NumberUtils.isParsable(NoiseSrc)) {

						sysData.sensor.NoiseSrc = Double.parseDouble(NoiseSrc);
					}

					// Motion is the last field of the status frame and, unlike the readings before
					// it, comes without a Src counterpart.
					String Motion = st.nextToken().trim();
					if (NumberUtils.isParsable(Motion)) {

						sysData.sensor.Motion = Double.parseDouble(Motion);
					}

					// Set only after all 39 fields were read.
					sysData.connect = true;
					break;
				// The board identification frame: its single name field is only printed, and
				// receiving it sets the connect flag just as a full status frame does.
				case 2: {
					String machine = st.nextToken().trim();
					System.out.println("Receive Board = " + machine);
					sysData.connect = true;
					break;
				}
				// A sound calibration record carries two coefficients, A then B. Each is written
				// only if it parses, so a frame with one empty field updates only the other.
				case 3:
					String soundcalA = st.nextToken().trim();
					if (NumberUtils.isParsable(soundcalA)) {

						sysData.sensor.calSoundA = Double.parseDouble(soundcalA);
					}
					String soundcalB = st.nextToken().trim();
					if (NumberUtils.isParsable(soundcalB)) {

						sysData.sensor.calSoundB = Double.parseDouble(soundcalB);
					}
					System.out.println("Noise Caldata Receive OK");

					// Unlike the other calibration records, this one posts the receive event
					// before setting its read flag.
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					sysData.sensor.soundReadFlag = true;
					break;
				// A signal-only command: it reads no fields and just posts the receive event. The
				// payload is the same fixed string used everywhere else in this method and carries
				// nothing from the frame.
				case 4:
					//SOUND 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");

					break;

				// The NO2 calibration record has the same two-coefficient layout as the sound
				// record, but sets its read flag before posting the event.
				case 9: {
					String no2calA = st.nextToken().trim();
					if (NumberUtils.isParsable(no2calA)) {

						sysData.sensor.calNO2A = Double.parseDouble(no2calA);
					}
					String no2calB = st.nextToken().trim();
					if (NumberUtils.isParsable(no2calB)) {

						sysData.sensor.calNO2B = Double.parseDouble(no2calB);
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

						sysData.sensor.calCOA = Double.parseDouble(cocalA);
					}
					String cocalB = st.nextToken().trim();
					if (NumberUtils.isParsable(cocalB)) {

						sysData.sensor.calCOB = Double.parseDouble(cocalB);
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

						sysData.sensor.calO3A = Double.parseDouble(o3calA);
					}
					String o3calB = st.nextToken().trim();
					if (NumberUtils.isParsable(o3calB)) {

						sysData.sensor.calO3B = Double.parseDouble(o3calB);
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

						sysData.sensor.calHCHOA = Double.parseDouble(hchocalA);
					}
					String hchocalB = st.nextToken().trim();
					if (NumberUtils.isParsable(hchocalB)) {

						sysData.sensor.calHCHOB = Double.parseDouble(hchocalB);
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

				// LoRa settings layout: device EUI, application EUI and application key as text,
				// then interval and frequency as integers. Five tokens are read after the packet
				// number.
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

					// Interval and frequency are stored as ints through Integer.parseInt, so these
					// two fields are expected to hold whole numbers.
					String loraInterval = st.nextToken().trim();
					if (NumberUtils.isParsable(loraInterval)) {

						sysData.sensor.loraInterval = Integer.parseInt(loraInterval);
					}

					String loraFreq = st.nextToken().trim();
					if (NumberUtils.isParsable(loraFreq)) {

						sysData.sensor.loraFreq = Integer.parseInt(loraFreq);
					}
					sysData.sensor.loraReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 26: {
					//LORA 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				// Wi-Fi settings layout: SSID, password and URL as text, the interval as an
				// integer, then ID and MAC as text. Six tokens are read, and the interval sits
				// between the text fields, so its position must be kept.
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

						sysData.sensor.wifiInterval = Integer.parseInt(wifiInterval);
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

				// The sensor enable record carries twenty integer check values in an order of its
				// own, which differs from the measurement order of the status frame: temp, humi,
				// tvoc, light, co, o3, co2, noise, dust25, dust10, no2, motion, hcho, wifi, lora,
				// nh3, dust01, h2s, so2, ch4.
				case 29:
					String tempCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(tempCheck)) {

						sysData.sensor.tempCheck = Integer.parseInt(tempCheck);
					}
					String humiCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(humiCheck)) {

						sysData.sensor.humiCheck = Integer.parseInt(humiCheck);
					}

					String tvocCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(tvocCheck)) {

						sysData.sensor.tvocCheck = Integer.parseInt(tvocCheck);
					}
					String lightCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(lightCheck)) {

						sysData.sensor.lightCheck = Integer.parseInt(lightCheck);
					}

					String coCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(coCheck)) {

						sysData.sensor.coCheck = Integer.parseInt(coCheck);
					}
					String o3Check = st.nextToken().trim();
					if (NumberUtils.isParsable(o3Check)) {

						sysData.sensor.o3Check = Integer.parseInt(o3Check);
					}

					String co2Check = st.nextToken().trim();
					if (NumberUtils.isParsable(co2Check)) {

						sysData.sensor.co2Check = Integer.parseInt(co2Check);
					}
					String noiseCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(noiseCheck)) {

						sysData.sensor.noiseCheck = Integer.parseInt(noiseCheck);
					}

					String dust25Check = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25Check)) {

						sysData.sensor.dust25Check = Integer.parseInt(dust25Check);
					}
					String dust10Check = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10Check)) {

						sysData.sensor.dust10Check = Integer.parseInt(dust10Check);
					}

					String no2Check = st.nextToken().trim();
					if (NumberUtils.isParsable(no2Check)) {

						sysData.sensor.no2Check = Integer.parseInt(no2Check);
					}
					String motionCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(motionCheck)) {

						sysData.sensor.motionCheck = Integer.parseInt(motionCheck);
					}

					String hchoCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(hchoCheck)) {

						sysData.sensor.hchoCheck = Integer.parseInt(hchoCheck);
					}
					String wifiCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(wifiCheck)) {

						sysData.sensor.wifiCheck = Integer.parseInt(wifiCheck);
					}

					String loraCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(loraCheck)) {

						sysData.sensor.loraCheck = Integer.parseInt(loraCheck);
					}
					String nh3Check = st.nextToken().trim();
					if (NumberUtils.isParsable(nh3Check)) {

						sysData.sensor.nh3Check = Integer.parseInt(nh3Check);
					}

					String dust01Check = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01Check)) {

						sysData.sensor.dust01Check = Integer.parseInt(dust01Check);
					}
					String h2sCheck = st.nextToken().trim();
					if (NumberUtils.isParsable(h2sCheck)) {

						sysData.sensor.h2sCheck = Integer.parseInt(h2sCheck);
					}

					String so2Check = st.nextToken().trim();
					if (NumberUtils.isParsable(so2Check)) {

						sysData.sensor.so2Check = Integer.parseInt(so2Check);
					}
					String ch4Check = st.nextToken().trim();
					if (NumberUtils.isParsable(ch4Check)) {

						sysData.sensor.ch4Check = Integer.parseInt(ch4Check);
					}
					sysData.sensor.sensorReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 30: {
					//SENSOR 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}

				// Data log settings: a start flag and an interval as integers, then the log name
				// and start date as text. Four tokens are read.
				case 31:
					String dataStartFlag = st.nextToken().trim();
					if (NumberUtils.isParsable(dataStartFlag)) {

						sysData.sensor.dataStartFlag = Integer.parseInt(dataStartFlag);
					}

					String dataInterval = st.nextToken().trim();
					if (NumberUtils.isParsable(dataInterval)) {

						sysData.sensor.dataInterval = Integer.parseInt(dataInterval);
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
				// This is the only command that posts a "reset" event instead of "receive"; it
				// reads no fields.
				case 33: {
					//리셋 이벤트 전달..
					EventBusHandler.callEvent(BoardDataParsing.class, "reset", "<0001,01,01,TEST,1234>");
					break;
				}

				// Temperature and humidity calibration uses fourteen tokens: the temperature A/B
				// and humidity A/B pairs, three further temperature A/B pairs numbered 1 to 3, and
				// four range values.
				case 34:
					//TEMP/HUMI CAL READ
					String tempcala = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala)) {

						sysData.sensor.calTempA = Double.parseDouble(tempcala);
					}

					String tempcalb = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb)) {

						sysData.sensor.calTempB = Double.parseDouble(tempcalb);
					}

					String humicala = st.nextToken().trim();
					if (NumberUtils.isParsable(humicala)) {

						sysData.sensor.calHumiA = Double.parseDouble(humicala);
					}

					String humicalb = st.nextToken().trim();
					if (NumberUtils.isParsable(humicalb)) {

						sysData.sensor.calHumiB = Double.parseDouble(humicalb);
					}

					String tempcala1 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala1)) {

						sysData.sensor.calTempA1 = Double.parseDouble(tempcala1);
					}

					String tempcalb1 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb1)) {

						sysData.sensor.calTempB1 = Double.parseDouble(tempcalb1);
					}

					String tempcala2 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala2)) {

						sysData.sensor.calTempA2 = Double.parseDouble(tempcala2);
					}

					String tempcalb2 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb2)) {

						sysData.sensor.calTempB2 = Double.parseDouble(tempcalb2);
					}

					String tempcala3 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcala3)) {

						sysData.sensor.calTempA3 = Double.parseDouble(tempcala3);
					}

					String tempcalb3 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempcalb3)) {

						sysData.sensor.calTempB3 = Double.parseDouble(tempcalb3);
					}

					// The four range values are read last, after all coefficient pairs, and each
					// is stored on its own.
					String tempRange1 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange1)) {

						sysData.sensor.calTempRange1 = Double.parseDouble(tempRange1);
					}
					String tempRange2 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange2)) {

						sysData.sensor.calTempRange2 = Double.parseDouble(tempRange2);
					}
					String tempRange3 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange3)) {

						sysData.sensor.calTempRange3 = Double.parseDouble(tempRange3);
					}
					String tempRange4 = st.nextToken().trim();
					if (NumberUtils.isParsable(tempRange4)) {

						sysData.sensor.calTempRange4 = Double.parseDouble(tempRange4);
					}

					// The temperature and humidity record sets tempReadFlag only, even though it
					// also fills the humidity coefficients.
					sysData.sensor.tempReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 35: {
					//CO2 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}


				// A time record with a single text field, stored by clearing and refilling the
				// builder like the other text fields.
				case 36: {
					String leoTime = st.nextToken().trim();
					sysData.sensor.leoTime.setLength(0);
					sysData.sensor.leoTime.append(leoTime);

					sysData.sensor.timeReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}


				case 37: {
					//TIME 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				// The CO2 calibration coefficients arrive under command 38 and its signal under
				// 39. The CO2 comment on command 35 names a different command from this pair.
				case 38:
					String co2calA = st.nextToken().trim();
					if (NumberUtils.isParsable(co2calA)) {

						sysData.sensor.calCO2A = Double.parseDouble(co2calA);
					}
					String co2calB = st.nextToken().trim();
					if (NumberUtils.isParsable(co2calB)) {

						sysData.sensor.calCO2B = Double.parseDouble(co2calB);
					}
					System.out.println("CO2 Caldata Receive OK");

					sysData.sensor.co2ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 39:
					//CO2 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				// The TVOC calibration record has the usual A then B layout and posts its event
				// after setting the flag.
				case 42:
					String tvocA = st.nextToken().trim();
					if (NumberUtils.isParsable(tvocA)) {

						sysData.sensor.calTVOCA = Double.parseDouble(tvocA);
					}
					String tvocB = st.nextToken().trim();
					if (NumberUtils.isParsable(tvocB)) {

						sysData.sensor.calTVOCB = Double.parseDouble(tvocB);
					}
					System.out.println("TVOC Caldata Receive OK");

					sysData.sensor.tvocReadFlag = true;


					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 43:
					//TVOC 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;



				// In the NH3 pair the signal command 45 comes before the data command 46, unlike
				// the data-then-signal numbering used by most other sensors.
				case 45: {
					//NH3 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				case 46:
					String nh3A = st.nextToken().trim();
					if (NumberUtils.isParsable(nh3A)) {

						sysData.sensor.calNH3A = Double.parseDouble(nh3A);
					}
					String nh3B = st.nextToken().trim();
					if (NumberUtils.isParsable(nh3B)) {

						sysData.sensor.calNH3B = Double.parseDouble(nh3B);
					}
					System.out.println("NH3 Caldata Receive OK");

					sysData.sensor.nh3ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;



				// A signal-only command with no label; it reads nothing and posts the receive
				// event.
				case 47:
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 49: {
					//DUST 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;
				}
				// The dust calibration record is the longest, at twenty-seven tokens. It holds
				// three sets of A/B pairs, each in PM1.0, PM2.5, PM10 order (base, suffix 1,
				// suffix 2), then three range values each for PM10, PM2.5 and PM1.0.
				case 50:
					String dust01A = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01A)) {

						sysData.sensor.calDust01A = Double.parseDouble(dust01A);
					}
					String dust01B = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01B)) {

						sysData.sensor.calDust01B = Double.parseDouble(dust01B);
					}

					String dust25A = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25A)) {

						sysData.sensor.calDust25A = Double.parseDouble(dust25A);
					}
					String dust25B = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25B)) {

						sysData.sensor.calDust25B = Double.parseDouble(dust25B);
					}

					String dust10A = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10A)) {

						sysData.sensor.calDust10A = Double.parseDouble(dust10A);
					}
					String dust10B = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10B)) {

						sysData.sensor.calDust10B = Double.parseDouble(dust10B);
					}


					String dust01A1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01A1)) {

						sysData.sensor.calDust01A1 = Double.parseDouble(dust01A1);
					}
					String dust01B1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01B1)) {

						sysData.sensor.calDust01B1 = Double.parseDouble(dust01B1);
					}

					String dust25A1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25A1)) {

						sysData.sensor.calDust25A1 = Double.parseDouble(dust25A1);
					}
					String dust25B1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25B1)) {

						sysData.sensor.calDust25B1 = Double.parseDouble(dust25B1);
					}

					String dust10A1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10A1)) {

						sysData.sensor.calDust10A1 = Double.parseDouble(dust10A1);
					}
					String dust10B1 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10B1)) {

						sysData.sensor.calDust10B1 = Double.parseDouble(dust10B1);
					}

					String dust01A2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01A2)) {

						sysData.sensor.calDust01A2 = Double.parseDouble(dust01A2);
					}
					String dust01B2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust01B2)) {

						sysData.sensor.calDust01B2 = Double.parseDouble(dust01B2);
					}

					String dust25A2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25A2)) {

						sysData.sensor.calDust25A2 = Double.parseDouble(dust25A2);
					}
					String dust25B2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust25B2)) {

						sysData.sensor.calDust25B2 = Double.parseDouble(dust25B2);
					}

					String dust10A2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10A2)) {

						sysData.sensor.calDust10A2 = Double.parseDouble(dust10A2);
					}
					String dust10B2 = st.nextToken().trim();
					if (NumberUtils.isParsable(dust10B2)) {

						sysData.sensor.calDust10B2 = Double.parseDouble(dust10B2);
					}

					// The range blocks run PM10, PM2.5, PM1.0, which is the reverse of the
					// coefficient order above. Each block has three values.
					String d10Range1 = st.nextToken().trim();
					if (NumberUtils.isParsable(d10Range1)) {

						sysData.sensor.calDust10Range1 = Double.parseDouble(d10Range1);
					}
					String d10Range2 = st.nextToken().trim();
					if (NumberUtils.isParsable(d10Range2)) {

						sysData.sensor.calDust10Range2 = Double.parseDouble(d10Range2);
					}
					String d10Range3 = st.nextToken().trim();
					if (NumberUtils.isParsable(d10Range3)) {

						sysData.sensor.calDust10Range3 = Double.parseDouble(d10Range3);
					}
					//PM25
					String d25Range1 = st.nextToken().trim();
					if (NumberUtils.isParsable(d25Range1)) {

						sysData.sensor.calDust25Range1 = Double.parseDouble(d25Range1);
					}
					String d25Range2 = st.nextToken().trim();
					if (NumberUtils.isParsable(d25Range2)) {

						sysData.sensor.calDust25Range2 = Double.parseDouble(d25Range2);
					}
					String d25Range3 = st.nextToken().trim();
					if (NumberUtils.isParsable(d25Range3)) {

						sysData.sensor.calDust25Range3 = Double.parseDouble(d25Range3);
					}

					//PM01
					String d01Range1 = st.nextToken().trim();
					if (NumberUtils.isParsable(d01Range1)) {

						sysData.sensor.calDust01Range1 = Double.parseDouble(d01Range1);
					}
					String d01Range2 = st.nextToken().trim();
					if (NumberUtils.isParsable(d01Range2)) {

						sysData.sensor.calDust01Range2 = Double.parseDouble(d01Range2);
					}
					String d01Range3 = st.nextToken().trim();
					if (NumberUtils.isParsable(d01Range3)) {

						sysData.sensor.calDust01Range3 = Double.parseDouble(d01Range3);
					}
					sysData.sensor.dustReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 51:
					//DUST 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				// Light calibration has two coefficients; it sets lightReadFlag and posts the
				// receive event.
				case 52:
					String lightcalA = st.nextToken().trim();
					if (NumberUtils.isParsable(lightcalA)) {

						sysData.sensor.calLightA = Double.parseDouble(lightcalA);
					}
					String lightcalB = st.nextToken().trim();
					if (NumberUtils.isParsable(lightcalB)) {

						sysData.sensor.calLightB = Double.parseDouble(lightcalB);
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
				// H2S, SO2 and CH4 calibration records below each read an A and a B coefficient.
				// Each sets its own read flag before posting the event, and each is paired with a
				// signal command numbered one below it.
				case 55:
					String h2scalA = st.nextToken().trim();
					if (NumberUtils.isParsable(h2scalA)) {

						sysData.sensor.calH2SA = Double.parseDouble(h2scalA);
					}
					String h2scalB = st.nextToken().trim();
					if (NumberUtils.isParsable(h2scalB)) {

						sysData.sensor.calH2SB = Double.parseDouble(h2scalB);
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

						sysData.sensor.calSO2A = Double.parseDouble(so2calA);
					}
					String so2calB = st.nextToken().trim();
					if (NumberUtils.isParsable(so2calB)) {

						sysData.sensor.calSO2B = Double.parseDouble(so2calB);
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

						sysData.sensor.calCH4A = Double.parseDouble(ch4calA);
					}
					String ch4calB = st.nextToken().trim();
					if (NumberUtils.isParsable(ch4calB)) {

						sysData.sensor.calCH4B = Double.parseDouble(ch4calB);
					}
					System.out.println("CH4 Caldata Receive OK");

					sysData.sensor.ch4ReadFlag = true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				// Light and noise signals have their own commands and read no fields.
				case 60:
					//LIGHT 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				case 61:
					//NOISE 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;


				// The serial number record holds one text field, which replaces the stored serial
				// number in place.
				case 62:
					String serialNo = st.nextToken().trim();
					sysData.sensor.serialNumber.setLength(0);
					sysData.sensor.serialNumber.append(serialNo);
					System.out.println("Serial Receive OK");

					sysData.sensor.serialReadFlag = true;

					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

				// A signal-only command that reads nothing and posts the receive event.
				case 63:
					//Down 포장 신호 수신..
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					break;

			}

		}


		// Blinks the main screen LED once per frame that gets past the length check, whatever the
		// channel or command. The 200 ms wait runs on its own thread so it does not block the
		// caller or the JavaFX application thread. The on and off updates are posted through
		// Platform.runLater, because JavaFX nodes may only be changed on the FX thread.
		Runnable timeLedTask = () -> {
			//GUI 갱신..
			Platform.runLater(() -> {
				// The null check runs inside the posted task, so a frame arriving before the main
				// screen is set does not fail here.
				if (sysData.mainScreen != null) {

					sysData.mainScreen.onLed();
				}
			});
			// An interrupt only shortens the wait; the off update is still posted, so the LED does
			// not stay lit.
			try {
				Thread.sleep(200);
			} catch (InterruptedException ignored) {
			}

			Platform.runLater(() -> {
				if (sysData.mainScreen != null) {

					sysData.mainScreen.offLed();
				}
			});

		};
		// A new thread is started for each frame. Frames arriving less than 200 ms apart run
		// overlapping blinks, and their on and off calls can interleave on the FX thread.
		new Thread(timeLedTask).start();

	}
}
