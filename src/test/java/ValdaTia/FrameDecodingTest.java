/*
 * Checks how incoming data reaches the sensor fields, both as whole frames through comm.receive
 * and as payloads passed straight to parsing. The frames show the layout: "<", a four-digit
 * address, a two-digit command, a two-digit length, one running frame digit, comma-separated
 * values, and a last field before ">". Each test clears the read flag it raised, because the
 * program and its sensor state are shared across the whole test run.
 */
package ValdaTia;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import main.BoardTest;

import org.junit.jupiter.api.Test;

class FrameDecodingTest extends BoardTest {
    final BoardDataParsing parsing = new BoardDataParsing();

    @Test
    void headerPicksTheCommandAndTheCheckFieldIsNoData() {
        // Command 38 carries CO2 values 7.5 and 8; the trailing 1234 is not stored as a third
        // value.
        sysData.comm.receive("<000138030,7.5,8,1234>");
        assertEquals(7.5, sysData.sensor.calCO2A);
        assertEquals(8, sysData.sensor.calCO2B);
        sysData.sensor.co2ReadFlag = false;

        sysData.sensor.serialNumber.setLength(0);
        // A frame with no values leaves the serial number as it was, emptied just beforehand.
        sysData.comm.receive("<000162010,1234>");
        assertEquals("", sysData.sensor.serialNumber.toString());
    }

    @Test
    void aShortFrameIsDroppedAndTheNextStillParses() {
        assertDoesNotThrow(() -> sysData.comm.receive("<0001>"));
        sysData.comm.receive("<000109030,3.5,4,1234>");
        assertEquals(3.5, sysData.sensor.calNO2A);
        sysData.sensor.no2ReadFlag = false;
    }

    @Test
    void emptyFieldsKeepTheirPlace() {
        parsing.parsing(1, 27, 7, "0,net,pw,,30,7,,");
        assertEquals("", sysData.sensor.wifiURL.toString());
        assertEquals(30, sysData.sensor.wifiInterval);
        assertEquals("7", sysData.sensor.wifiID.toString());
        assertEquals("", sysData.sensor.wifiMAC.toString());
        assertTrue(sysData.sensor.wifiReadFlag);
        sysData.sensor.wifiReadFlag = false;
    }

    @Test
    void aRepeatedDebugNumberIsDroppedAndNOIsNotShown() {
        parsing.parsing(2, 1, 3, "0,9001,first,");
        parsing.parsing(2, 1, 3, "0,9001,again,");
        // The repeated 9001 is suppressed, and the new number 9002 with the text NO is not shown
        // either.
        parsing.parsing(2, 1, 3, "0,9002,NO,");
        parsing.parsing(3, 1, 2, "0,plain,");
        await("the debug lines", () -> debugText().endsWith("first\nplain\n"));
    }

    @Test
    void anUnparsableValueKeepsTheOldOne() {
        sysData.sensor.calO3A = 1;
        parsing.parsing(1, 17, 3, "0,abc,0.5,");
        assertEquals(1, sysData.sensor.calO3A);
        assertEquals(0.5, sysData.sensor.calO3B);
        sysData.sensor.o3ReadFlag = false;
    }
}
