/*
 * Holds one shared snapshot of the device as plain fields. It covers sensor readings in two forms:
 * the plain field is shown as the after value and the *Src field as the before value in the
 * calibration windows. It also holds per-channel check counters, firmware and network text,
 * data-log, LoRa and Wi-Fi settings, and gain/offset calibration constants. Every field is public
 * and volatile, so a value written on one thread is seen by the next read on another. The CH4 and
 * CO2 windows reach the instance as sysData.sensor and read it on the JavaFX thread. Paired flags
 * form a handshake: a ReadFlag found true marks fresh constants to show, and the window clears it
 * after copying them.
 */
package Data;

public class SystemSensor {
	//sensor data
	public volatile int loraSts = 0;
	public volatile double Temp = 0;
	public volatile double Humi = 0;
	/**
	 * CO2 here and CH4 below are the after values of their calibration windows, formatted with
	 * %3.1f, so 412.36 shows as 412.4; the 0 default shows as 0.0 until a value is stored.
	 */
	public volatile double CO2 = 0;
	public volatile double CO  = 0;
	public volatile double TVOC  = 0;
	public volatile double Dust10 = 0;
	public volatile double Dust25 = 0;
	public volatile double Dust01 = 0;
	public volatile double HCHO  = 0;
	public volatile double O3 = 0;
	public volatile double NO2 = 0;
	public volatile double NH3 = 0;
	public volatile double H2S = 0;
	public volatile double SO2 = 0;
	public volatile double CH4 = 0;
	
	public volatile double Light = 0;
	public volatile double Noise  = 0;
	public volatile double Motion = 0;
	
	/**
	 * The *Src fields are the before values in the calibration windows; Motion has no Src
	 * counterpart and so no before value of its own.
	 */
	public volatile double  TempSrc = 0;
	public volatile double  HumiSrc = 0;
	public volatile double  CO2Src = 0;
	public volatile double  COSrc  = 0;
	public volatile double  TVOCSrc  = 0;
	public volatile double  Dust10Src = 0;
	public volatile double  Dust25Src = 0;
	public volatile double  Dust01Src = 0;
	public volatile double  HCHOSrc  = 0;
	public volatile double  O3Src = 0;
	public volatile double  NO2Src = 0;
	public volatile double  NH3Src = 0;
	public volatile double  H2SSrc = 0;
	public volatile double  SO2Src = 0;
	public volatile double  CH4Src = 0;
	public volatile double  LightSrc = 0;
	public volatile double  NoiseSrc  = 0;	
	
	public volatile boolean  sensorReadFlag = false;
	
	/**
	 * One int per channel, all starting at 0, covering the sensor channels plus the wifi and lora
	 * links; Motion has a check entry even though it has no calibration pair.
	 */
	public volatile int  tempCheck = 0;
	public volatile int  humiCheck = 0;
	public volatile int  tvocCheck = 0;
	public volatile int  lightCheck = 0;
	public volatile int  coCheck = 0;
	public volatile int  o3Check = 0;
	public volatile int  co2Check = 0;
	public volatile int  noiseCheck = 0;
	public volatile int  dust25Check = 0;
	public volatile int  dust10Check = 0;
	public volatile int  dust01Check = 0;
	public volatile int  no2Check = 0;
	public volatile int  motionCheck = 0;
	public volatile int  hchoCheck = 0;
	public volatile int  wifiCheck = 0;
	public volatile int  loraCheck = 0;
	public volatile int  nh3Check = 0;
	public volatile int  h2sCheck = 0;
	public volatile int  so2Check = 0;
	public volatile int  ch4Check = 0;
	
	/**
	 * volatile guards only the reference; edits to the text itself go through StringBuffer's own
	 * synchronized methods, so callers can change the text in place without swapping the object.
	 */
	public volatile  StringBuffer fwVersion = new StringBuffer("");
	public volatile  StringBuffer wifiIP = new StringBuffer("0.0.0.0");
	public volatile  int wifiLevel = 10;
	
	//data log
	public volatile boolean  dataLogReadFlag = false;
	public volatile int  dataStartFlag = 0;
	
	public volatile int  dataInterval = 0;
	public volatile StringBuffer  dataLogName = new StringBuffer("");
	public volatile StringBuffer  dataStartDate = new StringBuffer("");
	
	//lora parameter
	public volatile boolean  loraReadFlag = false;
	/**
	 * The LoRa identifiers and key are held as text exactly as stored, starting empty, with no
	 * length or format check in this class.
	 */
	public volatile StringBuffer  loraDevEui = new StringBuffer("");
	public volatile StringBuffer  loraAppEui = new StringBuffer("");
	public volatile StringBuffer  loraAppKey = new StringBuffer("");
	public volatile int  loraInterval = 0;
	public volatile int  loraFreq = 1;
	
	//wifi param
	public volatile boolean  wifiReadFlag = false;
	/**
	 * The Wi-Fi credentials and endpoint are plain text buffers that start empty; wifiInterval
	 * starts at 0 like the other intervals.
	 */
	public volatile StringBuffer  wifiSSID = new StringBuffer("");
	public volatile StringBuffer  wifiPasswd = new StringBuffer("");
	public volatile StringBuffer  wifiURL = new StringBuffer("");
	public volatile StringBuffer  wifiID = new StringBuffer("");
	public volatile StringBuffer  wifiMAC = new StringBuffer("");
	public volatile int  wifiInterval = 0;
	
	//sensor calibration
	public volatile boolean  tempReadFlag = false;
	/**
	 * tempCalFlag follows the pattern the CH4 and CO2 windows use for their own CalFlag, which
	 * they set true as soon as a write of new A and B values has been queued.
	 */
	public volatile boolean  tempCalFlag = false;
	/**
	 * A gain of 1 with an offset of 0 applies no correction, so an uncalibrated channel keeps its
	 * value, e.g. 1 × 23.5 + 0 = 23.5.
	 */
	public volatile double  calTempA = 1;   // gain (A)
	public volatile double  calTempB = 0;  //offset (B)
	public volatile double  calHumiA = 1;   // gain (A)
	public volatile double  calHumiB = 0;  //offset (B)
	
	/**
	 * Three more temperature gain/offset pairs, numbered 1 to 3, also default to no correction;
	 * they are separate from the single calTempA/calTempB pair above.
	 */
	public volatile double  calTempA1 = 1;
	public volatile double  calTempB1 = 0;
	public volatile double  calTempA2 = 1;
	public volatile double  calTempB2 = 0;
	public volatile double  calTempA3 = 1;
	public volatile double  calTempB3 = 0;
	//temp range
	public volatile double  calTempRange1 = 0;
	/**
	 * The four temperature range values all start at 0, unlike the dust ranges further down, which
	 * start at nonzero values.
	 */
	public volatile double  calTempRange2 = 0;
	public volatile double  calTempRange3 = 0;
	public volatile double  calTempRange4 = 0;
	
	/**
	 * The CO2 window polls co2ReadFlag once a second; when it is true, the window copies calCO2A
	 * and calCO2B into its fields with three decimals and sets the flag back to false. co2CalFlag
	 * is set true by that window's write button.
	 */
	public volatile boolean  co2ReadFlag = false;
	public volatile boolean  co2CalFlag = false;
	public volatile double  calCO2A = 1;   // gain (A)
	public volatile double  calCO2B = 0;  //offset (B)
	
	public volatile boolean  coReadFlag = false;
	public volatile boolean  coCalFlag = false;
	public volatile double  calCOA = 1;   // gain (A)
	public volatile double  calCOB = 0;  //offset (B)
	
	public volatile boolean  tvocReadFlag = false;
	public volatile boolean  tvocCalFlag = false;
	public volatile double  calTVOCA = 1;   // gain (A)
	public volatile double  calTVOCB = 0;  //offset (B)
	
	public volatile boolean  dustReadFlag = false;
	public volatile boolean  dustCalFlag = false;
	
	public volatile double  calDust01A = 1;   // gain (A)
	public volatile double  calDust01B = 0;  //offset (B)
	public volatile double  calDust25A = 1;   // gain (A)
	public volatile double  calDust25B = 0;  //offset (B)
	public volatile double  calDust10A = 1;   // gain (A)
	public volatile double  calDust10B = 0;  //offset (B)
	
	/**
	 * Each of the three dust channels has two further pairs numbered 1 and 2 beyond its main A/B
	 * pair, all defaulting to no correction.
	 */
	public volatile double  calDust01A1 = 1;
	public volatile double  calDust01B1 = 0;
	public volatile double  calDust25A1 = 1;
	public volatile double  calDust25B1 = 0;
	public volatile double  calDust10A1 = 1;
	public volatile double  calDust10B1 = 0;
	public volatile double  calDust01A2 = 1;
	public volatile double  calDust01B2 = 0;
	public volatile double  calDust25A2 = 1;
	public volatile double  calDust25B2 = 0;
	public volatile double  calDust10A2 = 1;
	public volatile double  calDust10B2 = 0;
	//dust range
	public volatile double  calDust01Range1 = 10;
	/**
	 * Each dust channel starts with the same three range values, 10, 20 and 30, unlike the
	 * temperature ranges, which start at 0.
	 */
	public volatile double  calDust01Range2 = 20;
	public volatile double  calDust01Range3 = 30;
	public volatile double  calDust25Range1 = 10;
	public volatile double  calDust25Range2 = 20;
	public volatile double  calDust25Range3 = 30;
	public volatile double  calDust10Range1 = 10;
	public volatile double  calDust10Range2 = 20;
	public volatile double  calDust10Range3 = 30;
	
	public volatile boolean  hchoReadFlag = false;
	public volatile boolean  hchoCalFlag = false;
	public volatile double  calHCHOA = 1;   // gain (A)
	public volatile double  calHCHOB = 0;  //offset (B)
	
	public volatile boolean  o3ReadFlag = false;
	public volatile boolean  o3CalFlag = false;
	public volatile double  calO3A = 1;   // gain (A)
	public volatile double  calO3B = 0;  //offset (B)
	public volatile boolean  no2ReadFlag = false;
	public volatile boolean  no2CalFlag = false;
	public volatile double  calNO2A = 1;   // gain (A)
	public volatile double  calNO2B = 0;  //offset (B)
	public volatile boolean  nh3ReadFlag = false;
	public volatile boolean  nh3CalFlag = false;
	public volatile double  calNH3A = 1;   // gain (A)
	public volatile double  calNH3B = 0;  //offset (B)
	public volatile boolean  h2sReadFlag = false;
	public volatile boolean  h2sCalFlag = false;
	public volatile double  calH2SA = 1;   // gain (A)
	public volatile double  calH2SB = 0;  //offset (B)
	public volatile boolean  so2ReadFlag = false;
	public volatile boolean  so2CalFlag = false;
	public volatile double  calSO2A = 1;   // gain (A)
	public volatile double  calSO2B = 0;  //offset (B)
	/**
	 * ch4ReadFlag and ch4CalFlag work with the CH4 calibration window the same way co2ReadFlag and
	 * co2CalFlag work with the CO2 one.
	 */
	public volatile boolean  ch4ReadFlag = false;
	public volatile boolean  ch4CalFlag = false;
	public volatile double  calCH4A = 1;   // gain (A)
	public volatile double  calCH4B = 0;  //offset (B)
	
	public volatile boolean  lightReadFlag = false;
	public volatile boolean  lightCalFlag = false;
	public volatile double  calLightA = 1;   // gain (A)
	public volatile double  calLightB = 0;  //offset (B)
	public volatile boolean  soundReadFlag = false;
	public volatile boolean  soundCalFlag = false;
	public volatile double  calSoundA = 1;   // gain (A)
	public volatile double  calSoundB = 0;  //offset (B)
	
	//internal parameter
	public volatile boolean  timeReadFlag = false;
	public volatile StringBuffer leoTime = new StringBuffer("");
	
	/**
	 * serialNumber is the only value here with both a read flag and a write flag of its own; the
	 * calibration channels pair their read flag with a CalFlag instead.
	 */
	public volatile StringBuffer serialNumber = new StringBuffer("");
	public volatile boolean  serialReadFlag = false;
	public volatile boolean  serialWriteFlag = false;
}
