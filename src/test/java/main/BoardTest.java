/*
 * Test base that starts a Python board stub and the real program once per JVM, then offers helpers
 * that drive its windows from the test thread. Each widget access goes through fx, which runs it
 * on the JavaFX thread and waits for the result. Waiting for a state uses await, which polls a
 * condition there until a deadline. Frames the stub reports as received are queued in order and
 * matched by assertSent, so a test must take each frame it causes before checking the next.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import Data.SystemData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the program as main.Main does, with stubs/board.py as the board on the port, once for all
 * tests; the helpers act on its windows as a user does.
 */
public abstract class BoardTest {
    protected static final SystemData sysData = SystemData.getInstance();
    protected static Stage mainStage;
    private static String portPath;
    private static Process board;
    /** frames the board received */
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startProgramAndBoard() throws Exception {
        // Static state survives between test classes, so the stub and the program start only for
        // the first class; a second Platform.startup call would throw.
        if (board != null) {
            return;
        }
        board = new ProcessBuilder("python3", "stubs/board.py").start();
        Runtime.getRuntime().addShutdownHook(new Thread(board::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(board.getInputStream()));
        // The stub's first output line is taken as the port path; after that, only lines starting
        // with "rx " are kept, with that prefix cut off.
        portPath = out.readLine();
        Thread rx = new Thread(() -> out.lines().filter(l -> l.startsWith("rx ")).forEach(l -> received.add(l.substring(3))));
        // A daemon thread, so this reader never keeps the JVM alive after the tests.
        rx.setDaemon(true);
        rx.start();
        Platform.startup(() -> { });
        // Keeps the toolkit alive when the last window closes, so closing dialogs between tests
        // does not end the JavaFX thread.
        Platform.setImplicitExit(false);
        fx(() -> {
            new Main().start(new Stage());
            return null;
        });
        mainStage = sysData.primaryStage;
        openPort(portPath);
        await("the port to open", () -> sysData.comm.comPort);
    }

    protected static <T> T fx(Callable<T> task) {
        // On the JavaFX thread the task runs directly; posting it and then blocking on get there
        // would wait on itself until the timeout.
        if (Platform.isFxApplicationThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        try {
            // A failure inside the task and a ten-second timeout both become an AssertionError
            // that fails the test.
            return future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked on the JavaFX thread every 10 ms until it is true or 15 s have
        // passed.
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Node lookup(Stage stage, String id) {
        return stage.getScene().lookup("#" + id);
    }

    /** Fires the button as a click does; a handler that waits on a window goes on meanwhile. */
    protected static void click(Stage stage, String id) {
        // Not done through fx: a handler that opens a dialog with showAndWait does not return
        // until that dialog closes, so waiting for it here would stall.
        Platform.runLater(() -> ((ButtonBase) lookup(stage, id)).fire());
    }

    /** The showing window with this title, once it is there. */
    protected static Stage window(String title) {
        // A one-element array, because the lambda cannot assign a local variable; windows whose
        // root is a DialogPane are alerts and are skipped, so an alert with the same title is
        // never returned.
        Stage[] found = new Stage[1];
        await(title, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Stage s && w.isShowing() && title.equals(s.getTitle())
                        && !(s.getScene().getRoot() instanceof DialogPane)) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static Stage open(Stage from, String buttonId, String title) {
        click(from, buttonId);
        return window(title);
    }

    /** Closes the window as its title-bar X does. */
    protected static void close(Stage stage) {
        // Fired as an event so that any close-request handler runs, which Stage.close would skip.
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        await("the window to close", () -> !stage.isShowing());
    }

    /** Sets a text field, a checkbox ("true") or a combo box (an index). */
    protected static void set(Stage stage, String id, String value) {
        fx(() -> {
            Node node = lookup(stage, id);
            if (node instanceof CheckBox box) {
                box.setSelected(Boolean.parseBoolean(value));
            } else if (node instanceof ComboBox<?> combo) {
                // The value is an index, so "2" selects the third item.
                combo.getSelectionModel().select(Integer.parseInt(value));
            } else {
                ((TextInputControl) node).setText(value);
            }
            return null;
        });
    }

    protected static String get(Stage stage, String id) {
        return fx(() -> {
            Node node = lookup(stage, id);
            // CheckBox is tested first because it is also a Labeled; otherwise a checkbox would
            // read as its label text instead of true or false.
            if (node instanceof CheckBox box) {
                return String.valueOf(box.isSelected());
            } else if (node instanceof ComboBox<?> combo) {
                return String.valueOf(combo.getSelectionModel().getSelectedIndex());
            } else if (node instanceof Labeled labeled) {
                return labeled.getText();
            }
            return ((TextInputControl) node).getText();
        });
    }

    /** Presses OK on the alert now shown and gives its header text. */
    protected static String alert() {
        Window[] alert = new Window[1];
        await("an alert", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) {
                    alert[0] = w;
                    return true;
                }
            }
            return false;
        });
        DialogPane pane = fx(() -> (DialogPane) alert[0].getScene().getRoot());
        String header = fx(pane::getHeaderText);
        // Posted rather than awaited, because the code that showed the alert resumes when OK is
        // pressed and may block itself.
        Platform.runLater(() -> ((Button) pane.lookupButton(ButtonType.OK)).fire());
        await("the alert to close", () -> !alert[0].isShowing());
        return header;
    }

    /** The next frame the board received; '#' stands for the running frame number. */
    protected static void assertSent(String expected) {
        try {
            String frame = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(frame, "nothing was sent");
            // Index 9 is the running frame digit right after the two-digit length, so
            // "<000135150,1,..." is compared as "<00013515#,1,...".
            assertEquals(expected, frame.substring(0, 9) + "#" + frame.substring(10));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void assertNothingSent() {
        try {
            // Waits one second; any frame arriving in that time fails the test.
            assertNull(received.poll(1, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void awaitNoPopup() {
        // Finds the request popup by its "Information" title and leaves out alerts, whose roots
        // are DialogPanes.
        await("the request popup to close", () -> Window.getWindows().stream().noneMatch(w -> w.isShowing()
                && w instanceof Stage s && "Information".equals(s.getTitle()) && !(s.getScene().getRoot() instanceof DialogPane)));
    }

    protected static String debugText() {
        return get(mainStage, "debugText");
    }

    /** Types the path into the port box and presses Open. */
    protected static void openPort(String path) {
        fx(() -> {
            ((ComboBox<?>) lookup(mainStage, "portCombo")).getEditor().setText(path);
            return null;
        });
        // The same button opens and closes the port, which closePort relies on.
        click(mainStage, "openBtn");
    }

    protected static void reopenPort() {
        openPort(portPath);
        await("the port to open", () -> sysData.comm.comPort);
    }

    protected static void closePort() {
        click(mainStage, "openBtn");
        await("the port to close", () -> !sysData.comm.comPort);
    }
}
