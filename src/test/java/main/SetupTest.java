/*
 * Checks each Setup group (LoRa, Wi-Fi, sensors, data log) by a round trip: read, fill the fields,
 * write and compare the exact frame sent, clear, then read again until the fields come back. A
 * second test checks the write-side alerts and the log's Now button.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class SetupTest extends BoardTest {

    /**
     * Each row holds the button prefix, the read code, the flag a read answer clears, the exact
     * frame the write must send, and the field values. Write codes are the read code plus one (25
     * to 26), and the two digits before # count the comma fields: REQ,1234 gives 02 and the LoRa
     * frame gives 05.
     */
    static Stream<Arguments> groups() {
        Map<String, String> sensors = new LinkedHashMap<>();
        for (String id : new String[] {"tempCheck", "humiCheck", "tvocCheck", "lightCheck", "coCheck", "o3Check", "co2Check",
            "noiseCheck", "dust25Check", "dust10Check", "no2Check", "motionCheck", "hchoCheck", "nh3Check", "dust01Check",
            "H2SCheck", "SO2Check", "CH4Check"}) {
            // Only tempCheck and CH4Check are true, which yields the 1s in the first and twentieth
            // of the twenty sen values.
            sensors.put(id, String.valueOf(id.equals("tempCheck") || id.equals("CH4Check")));
        }
        return Stream.of(
            arguments("lora", "25", (BooleanSupplier) () -> sysData.sensor.loraReadFlag, "<00012605#,A1,K9,60,1,1234>",
                Map.of("appeuiText", "A1", "appkeyText", "K9", "loraTimeText", "60", "freqCombo", "1")),
            // an empty URL stays an empty field both ways
            arguments("wifi", "27", (BooleanSupplier) () -> sysData.sensor.wifiReadFlag, "<00012806#,net,pw,,30,7,1234>",
                Map.of("ssidText", "net", "passwdText", "pw", "urlText", "", "wifiTimeText", "30", "wifiidText", "7")),
            // Wi-Fi and LoRa (14th and 15th) have no checkbox: they go out as the board last sent them
            arguments("sen", "29", (BooleanSupplier) () -> sysData.sensor.sensorReadFlag, "<00013021#,1,0,0,0,0,0,0,0,0,0,0,0,0,1,1,0,0,0,0,1,1234>", sensors),
            arguments("log", "31", (BooleanSupplier) () -> sysData.sensor.dataLogReadFlag, "<00013205#,1,5,log1,2024-01-02 03:04:05,1234>",
                Map.of("memoryCheck", "true", "memoryTimeText", "5", "filenameText", "log1", "dateText", "2024-01-02 03:04:05")));
    }

    @ParameterizedTest
    @MethodSource("groups")
    void groupIsWrittenClearedAndReadBack(String group, String read, BooleanSupplier readFlag, String written, Map<String, String> fields) {
        Stage setup = open(mainStage, "setupBtn", "Setup");
        click(setup, group + "ReadBtn");
        assertSent("<0001" + read + "02#,REQ,1234>");
        awaitNoPopup();
        // Filling only after the flag drops puts the read answer before the values set next.
        await("the answer to show", () -> !readFlag.getAsBoolean());
        fields.forEach((id, value) -> set(setup, id, value));
        click(setup, group + "WriteBtn");
        assertSent(written);
        awaitNoPopup();

        click(setup, group + "ClrBtn");
        fields.forEach((id, value) -> {
            // A combo box is not checked as cleared; it is set to 0 so the re-read must restore
            // it, for example freqCombo back to 1.
            if (lookup(setup, id) instanceof ComboBox) {
                set(setup, id, "0");
            } else {
                assertTrue(get(setup, id).isEmpty() || get(setup, id).equals("false"), id + " cleared");
            }
        });
        click(setup, group + "ReadBtn");
        assertSent("<0001" + read + "02#,REQ,1234>");
        // The re-read passes only when every field equals the value written before the clear.
        await("the fields", () -> fields.entrySet().stream().allMatch(e -> e.getValue().equals(get(setup, e.getKey()))));
        close(setup);
    }

    @Test
    void emptyOrCommaFieldShowsAnAlertAndNowFillsTheLogDate() {
        Stage setup = open(mainStage, "setupBtn", "Setup");
        click(setup, "loraClrBtn");
        click(setup, "loraWriteBtn");
        assertEquals("Textfield is empty.", alert());
        // Each rejected write must send no frame.
        assertNothingSent();
        // a comma in the SSID would make a sixth field
        Map.of("ssidText", "my,net", "passwdText", "pw", "wifiTimeText", "30", "wifiidText", "7").forEach((id, value) -> set(setup, id, value));
        click(setup, "wifiWriteBtn");
        assertEquals("Comma invalid Alert", alert());
        assertNothingSent();
        click(setup, "logNowBtn");
        // The filled date must have the same yyyy-MM-dd HH:mm:ss shape as the log row in groups.
        await("the date", () -> get(setup, "dateText").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        close(setup);
    }
}
