package ValdaTia;

/**
 * Receives one decoded board frame: address, command, declared length and the data fields.
 */
public interface DataParsingEvent {
	void parsing(int addr, int command, int len, String data);
}
