/*
 * End-to-end calibration tests against the board stub. Each test opens Sensor Calibration from the
 * main window first and closes it afterwards, so every dialog starts from a fresh calibration
 * window. The write tests type known values, check the exact frame, clear the fields and read
 * back, expecting the stub to return what was last written. Expected frames take the form "<0001",
 * the code, the length, "#", the values, and then the fixed 1234 field.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CalibrationTest extends BoardTest {
    Stage cal;

    @BeforeEach
    void openCalibration() {
        cal = open(mainStage, "calBtn", "Sensor Calibration");
    }

    @AfterEach
    void closeCalibration() {
        close(cal);
    }

    /**
     * The columns are button id, window title, field-name prefix, read code and write code; the
     * codes stay strings, so 03 keeps its leading zero.
     */
    @ParameterizedTest
    @CsvSource({"noiseCal, Noise Calibration, Noise, 03, 04", "no2Cal, NO2 Sensor Calibration, NO2, 09, 10",
        "coCal, CO Sensor Calibration, CO, 13, 14", "o3Cal, O3 Sensor Calibration, O3, 17, 18",
        "hchoCal, HCHO Sensor Calibration, HCHO, 21, 22", "co2Cal, CO2 Sensor Calibration, CO2, 38, 39",
        "tvocCal, TVOC Sensor Calibration, TVOC, 42, 43", "nh3Cal, NH3 Sensor Calibration, NH3, 46, 47",
        "lightCal, Light Sensor Calibration, Light, 52, 53", "h2sCal, H2S Sensor Calibration, H2S, 55, 56",
        "so2Cal, SO2 Sensor Calibration, SO2, 57, 58", "ch4Cal, CH4 Sensor Calibration, CH4, 59, 60"})
    void coefficientsAreWrittenReadBackAndTheAfterValueFollows(String button, String title, String name, String read, String write) {
        Stage dialog = open(cal, button, title);
        set(dialog, name + "calAText", "1.5");
        set(dialog, name + "calBText", "2");
        click(dialog, "writeBtn");
        // Two values give the length 03, and A=1.5 and B=2 go out as typed.
        assertSent("<0001" + write + "03#,1.5,2,1234>");
        awaitNoPopup();
        await("the board's debug message", () -> debugText().endsWith(name + " saved\n"));

        set(dialog, name + "calAText", "");
        set(dialog, name + "calBText", "");
        click(dialog, "readBtn");
        assertSent("<0001" + read + "02#,REQ,1234>");
        // A read shows three decimals, so 1.5 and 2 come back as 1.500 and 2.000.
        await("A and B", () -> "1.500".equals(get(dialog, name + "calAText")) && "2.000".equals(get(dialog, name + "calBText")));
        awaitNoPopup();
        // With A=1.5 and B=2, a before value of 10 should give an after value near 17; the 0.2
        // margin leaves room for rounding of the shown values and for the two fields being read
        // separately.
        await("after = before x 1.5 + 2", () -> {
            double before = Double.parseDouble(get(dialog, "before" + name + "Text"));
            double after = Double.parseDouble(get(dialog, "after" + name + "Text"));
            return before > 0 && Math.abs(after - (before * 1.5 + 2)) < 0.2;
        });
        click(dialog, "closeBtn");
        await("the dialog to close", () -> !dialog.isShowing());
    }

    /** Writes 1, 2, 3 ... to the fields in frame order, clears them, reads them back. */
    private void writeClearRead(Stage dialog, List<String> ids, String write, String read, int wholeFields) {
        // Field i gets the value i+1, so the payload is "1,2,...,n," and the length field is n+1,
        // for example 15 for the fourteen temp/humi fields.
        StringBuilder sent = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            set(dialog, ids.get(i), String.valueOf(i + 1));
            sent.append(i + 1).append(',');
        }
        click(dialog, "writeBtn");
        assertSent("<0001" + write + (ids.size() + 1) + "#," + sent + "1234>");
        awaitNoPopup();
        ids.forEach(id -> set(dialog, id, ""));
        click(dialog, "readBtn");
        assertSent("<0001" + read + "02#,REQ,1234>");
        await("the read values", () -> {
            for (int i = 0; i < ids.size(); i++) {
                // The first wholeFields ids are compared at three decimals and the rest at one; in
                // the temp/humi dialog, field 0 must read "1.000" and field 10 must read "11.0".
                if (!String.format(i < wholeFields ? "%3.3f" : "%3.1f", i + 1.0).equals(get(dialog, ids.get(i)))) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    void pmDialogWritesAndReadsBackItsTwentySevenValues() {
        Stage dialog = open(cal, "dustCal", "PM Calibration");
        List<String> ids = new ArrayList<>();
        // For each set suffix "", 1 and 2, the A/B pairs of 01, 25 and 10 come first, then ranges
        // 1 to 3 of 10, 25 and 01, which makes 18 coefficients followed by 9 ranges in frame
        // order.
        for (String set : new String[] {"", "1", "2"}) {
            for (String pm : new String[] {"01", "25", "10"}) {
                ids.add("calDust" + pm + "A" + set + "Text");
                ids.add("calDust" + pm + "B" + set + "Text");
            }
        }
        for (String pm : new String[] {"10", "25", "01"}) {
            for (int range = 1; range <= 3; range++) {
                ids.add("Dust" + pm + "Range" + range);
            }
        }
        // 18 coefficient fields compare at three decimals and 9 ranges at one, and the write
        // frame's length field becomes 28.
        writeClearRead(dialog, ids, "51", "50", 18);
        click(dialog, "closeBtn");
        await("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    void tempHumiDialogWritesReadsBackAndShowsCalibratedValues() {
        Stage dialog = open(cal, "tempCal", "Temp/Humi Calibration");
        List<String> ids = new ArrayList<>(List.of("calTempAText", "calTempBText", "calHumiAText", "calHumiBText"));
        for (int set = 1; set <= 3; set++) {
            ids.add("calTempA" + set + "Text");
            ids.add("calTempB" + set + "Text");
        }
        for (int range = 1; range <= 4; range++) {
            ids.add("TempRange" + range);
        }
        // Codes 35 and 34 are the controller's 0x23 and 0x22; the values 1 to 14 make calTempA 1,
        // calTempB 2, calHumiA 3 and calHumiB 4.
        writeClearRead(dialog, ids, "35", "34", 10);
        // temp x 1 + 2 and humi x 3 + 4
        await("after values", () -> {
            double temp = Double.parseDouble(get(dialog, "beforeTempText"));
            double humi = Double.parseDouble(get(dialog, "beforeHumiText"));
            return String.format("%3.1f", temp + 2).equals(get(dialog, "afterTempText"))
                && String.format("%3.1f", humi * 3 + 4).equals(get(dialog, "afterHumiText"));
        });
        // Closed through a close request rather than closeBtn, which exercises the controller's
        // title-bar path that stops its refresh thread.
        close(dialog);
    }

    @Test
    void serialNumberIsWrittenAndReadBack() {
        Stage dialog = open(cal, "serialNoBtn", "Serial Number Input");
        set(dialog, "SerialNoText", "SN0042");
        click(dialog, "writeBtn");
        // One value, so the length is 02, and the serial text is sent as typed.
        assertSent("<00016302#,SN0042,1234>");
        awaitNoPopup();
        set(dialog, "SerialNoText", "");
        click(dialog, "readBtn");
        assertSent("<00016202#,REQ,1234>");
        await("the serial number", () -> "SN0042".equals(get(dialog, "SerialNoText")));
        click(dialog, "closeBtn");
        await("the dialog to close", () -> !dialog.isShowing());
    }

    /** Confirms, and gives the popup, whose OK stays disabled until the board's ack closes it. */
    private Stage confirmAndHoldPopup(String button, String code) {
        click(cal, button);
        // The confirmation is accepted with OK before any frame goes out.
        assertEquals("Look, a Confirmation Dialog", alert());
        assertSent("<0001" + code + "02#,REQ,1234>");
        Stage popup = window("Information");
        assertTrue(fx(() -> lookup(popup, "okBtn").isDisabled()));
        return popup;
    }

    @Test
    void eraseThenFirmwareUpdateHoldThePopupUntilTheAckAndRestartTheBar() throws Exception {
        ProgressBar progress = (ProgressBar) lookup(cal, "progress");
        Stage popup = confirmAndHoldPopup("eraseBtn", "54");
        await("the board's debug message", () -> debugText().endsWith("Erase started\n"));
        await("the ack", () -> !popup.isShowing());
        await("a full bar", () -> progress.getProgress() >= 1);

        Stage update = confirmAndHoldPopup("fwUpdateBtn", "61");
        // Gives the bar time to advance; a value under half after 2.5 s means it started again
        // from empty.
        Thread.sleep(2500);
        assertTrue(fx(progress::getProgress) < 0.5, "the bar starts again");
        await("the ack", () -> !update.isShowing());
    }

    @Test
    void nonNumericCoefficientAndClosedPortShowAlertsAndSendNothing() {
        Stage dialog = open(cal, "co2Cal", "CO2 Sensor Calibration");
        set(dialog, "CO2calAText", "abc");
        set(dialog, "CO2calBText", "1");
        click(dialog, "writeBtn");
        assertEquals("Numeric invalid Alert", alert());
        // The rejected write must queue nothing, checked over one second.
        assertNothingSent();

        closePort();
        click(dialog, "readBtn");
        assertEquals("Comport Open Alert", alert());
        // Reopened so later tests find the port open; the read refused while the port was closed
        // must not be sent afterwards either.
        reopenPort();
        assertNothingSent();
        click(dialog, "closeBtn");
        await("the dialog to close", () -> !dialog.isShowing());
    }
}
