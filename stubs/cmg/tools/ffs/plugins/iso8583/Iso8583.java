package cmg.tools.ffs.plugins.iso8583;

import cmg.tools.ffs.AbstractFramework;
import cmg.tools.ffs.engine.result.Result;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.AlphaParseInfo;
import com.solab.iso8583.parse.FieldParseInfo;
import com.solab.iso8583.parse.NumericParseInfo;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Map;

/**
 * Stand-in for the engine's ISO8583 plugin: ISO 8583-1987 ASCII (j8583) on a plain connection;
 * TLS, keystore, password and key alias prefixes are unused.
 */
public class Iso8583 extends AbstractFramework {
	private static final Map<Integer, FieldParseInfo> FIELDS = Map.of(3, new NumericParseInfo(6), 4, new NumericParseInfo(12),
			11, new NumericParseInfo(6), 39, new AlphaParseInfo(2), 41, new AlphaParseInfo(8));

	private final MessageFactory<IsoMessage> factory = factory();
	private Socket socket;

	public Iso8583() {
		super("cmg.tools.ffs.plugins.iso8583.Iso8583");
	}

	public static MessageFactory<IsoMessage> factory() {
		MessageFactory<IsoMessage> factory = new MessageFactory<IsoMessage>();
		for (int type = 0x100; type < 0x900; type += 0x10) {
			factory.setParseMap(type, FIELDS);
		}
		return factory;
	}

	// a message behind a two-byte length
	public static IsoMessage receive(MessageFactory<IsoMessage> factory, DataInputStream in) throws Exception {
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readFully(bytes);
		return factory.parseMessage(bytes, 0);
	}

	@Override
	public void init(boolean logData, Map<String, Object> arguments) throws Exception {
		this.socket = new Socket(this.getValueFromKey("host", arguments), Integer.parseInt(this.getValueFromKey("port", arguments)));
	}

	@Override
	public synchronized Result exec(Map<String, Object> data, Result result) {
		try {
			IsoMessage request = this.factory.newMessage(Integer.parseInt(this.getValueFromKey("0", data), 16));
			for (String key : data.keySet()) {
				if (key.matches("[1-9][0-9]*")) {
					FieldParseInfo format = FIELDS.get(Integer.valueOf(key));
					request.setValue(Integer.valueOf(key), data.get(key), format.getType(), format.getLength());
				}
			}
			request.write(this.socket.getOutputStream(), 2);
			IsoMessage response = receive(this.factory, new DataInputStream(this.socket.getInputStream()));
			result.put("0", String.format("%04x", response.getType()));
			for (int field = 2; field <= 128; field++) {
				if (response.hasField(field)) {
					result.put(String.valueOf(field), response.getField(field).toString());
				}
			}
		} catch (Exception e) {
			result.markAsException("ISO8583 message failed", e);
		}
		return result;
	}

	public void terminate() {
		try {
			this.socket.close();
		} catch (Exception e) {
			this.logWarning("ISO8583 disconnect: " + e);
		}
	}
}
