package ValdaTia;

import com.fazecast.jSerialComm.SerialPort;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * The serial link to the board (sysData.comm), 115200 8N1. A sender thread writes the queued
 * requests; a reader thread decodes each frame from '<' to '>' and hands it to BoardDataParsing.
 */
public class SerialComm {
	/** true while the port is open */
	public volatile boolean comPort = false;

	private SerialPort port;
	private final BlockingQueue<CommFormat> txQueue = new LinkedBlockingQueue<>();
	private final DataParsingEvent boardParsing = new BoardDataParsing();
	private int txNo = 0;
	private volatile int receiveNumber = 0;
	private volatile int receiveFuncNumber = 0;

	/**
	 * Opens the named port (any device path) and starts both threads; false when it cannot be
	 * opened.
	 */
	public boolean open(String portName) {
		try {
			SerialPort newPort = SerialPort.getCommPort(portName);
			newPort.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
			newPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
			if (!newPort.openPort()) {
				return false;
			}
			port = newPort;
		} catch (RuntimeException e) {
			System.out.println("Comport Open Error: " + e);
			return false;
		}
		comPort = true;
		startThread(this::sendLoop, "serial-send");
		startThread(this::readLoop, "serial-read");
		return true;
	}

	public void close() {
		comPort = false;
		if (port != null) {
			port.closePort();
		}
	}

	public void setTxArray(CommFormat txFormat) {
		txQueue.add(txFormat);
	}

	public void setReceiveNumber(int no) {
		receiveNumber = no;
	}

	public void setReceiveFuncNumber(int func) {
		receiveFuncNumber = func;
	}

	private void startThread(Runnable loop, String name) {
		Thread t = new Thread(loop, name);
		t.setDaemon(true);
		t.start();
	}

	private void sendLoop() {
		try {
			while (comPort) {
				CommFormat txFormat = txQueue.poll(100, TimeUnit.MILLISECONDS);
				if (txFormat == null) {
					continue;
				}
				// Wait until the FX thread has finished the handler that queued the request, so
				// that its request popup already listens for the answer.
				CountDownLatch fxIdle = new CountDownLatch(1);
				Platform.runLater(fxIdle::countDown);
				fxIdle.await();
				byte[] bytes = txFormat.makeString(txNo).getBytes(StandardCharsets.US_ASCII);
				port.writeBytes(bytes, bytes.length);
				txNo = (txNo + 1) % 10;
			}
		} catch (InterruptedException ignored) {
		}
	}

	private void readLoop() {
		StringBuilder frame = new StringBuilder();
		byte[] buf = new byte[256];
		int n;
		while (comPort && (n = port.readBytes(buf, buf.length)) >= 0) {
			for (int i = 0; i < n; i++) {
				char c = (char) buf[i];
				if (c == '<') {
					frame.setLength(0);
				}
				frame.append(c);
				if (c == '>') {
					receive(frame.toString());
				}
			}
		}
	}

	/**
	 * Decodes "<AAAACCLLdata,...,check>": addr = chars 1-4, command = 5-6, len = 7-8, data = from
	 * char 9 through the last comma. A frame that fails is logged and dropped.
	 */
	void receive(String frame) {
		try {
			int addr = Integer.parseInt(frame.substring(1, 5));
			int command = Integer.parseInt(frame.substring(5, 7));
			int len = Integer.parseInt(frame.substring(7, 9));
			String data = frame.substring(9, frame.lastIndexOf(',') + 1);
			boardParsing.parsing(addr, command, len, data);
		} catch (RuntimeException e) {
			System.out.println("Frame Error: " + frame + " " + e);
		}
	}
}
