/*
 * Drives the main window through inherited helpers: the LED must turn lime and then dark green,
 * Setup and Sensor Calibration must open and close, and a failed port open must leave the link
 * closed until it is reopened.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.Test;

class MainWindowTest extends BoardTest {

    @Test
    void ledBlinksWithTheBoardsFramesAndSetupAndCalibrationOpen() {
        Circle led = (Circle) lookup(mainStage, "led");
        await("the LED to light", () -> Color.LIME.equals(led.getFill()));
        await("the LED to go dark", () -> Color.DARKGREEN.equals(led.getFill()));
        close(open(mainStage, "setupBtn", "Setup"));
        close(open(mainStage, "calBtn", "Sensor Calibration"));
    }

    @Test
    void closeThenAPortThatCannotOpenLeavesTheLinkClosed() {
        closePort();
        assertEquals("Open", get(mainStage, "openBtn"));
        openPort("/dev/no-such-port");
        assertEquals("Comport Open Alert", alert());
        // The alert alone does not prove the open failed; the shared comPort flag must also stay
        // false.
        assertFalse(sysData.comm.comPort);
        reopenPort();
        assertEquals("Close", get(mainStage, "openBtn"));
    }
}
