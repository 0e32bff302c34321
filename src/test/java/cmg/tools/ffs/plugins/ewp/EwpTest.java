/*
 * Tests Ewp against the local peers of Peers, which start once per class at the ports of the
 * arguments file; each test initialises its own Ewp from that file, and exec loads one data file
 * and compares the printed Result map.
 */
package cmg.tools.ffs.plugins.ewp;

import cmg.tools.ffs.engine.Example;
import cmg.tools.ffs.engine.result.Result;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import peers.Peers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class EwpTest {
	private static final String ARGUMENTS = "stubs/example/arguments.properties";
	/**
	 * JUnit makes a new instance for each test method, so every test starts from an Ewp of its
	 * own, freshly set up by init.
	 */
	private final Ewp ewp = new Ewp();

	@BeforeClass
	public static void startPeers() throws Exception {
		Peers.main(new String[] {ARGUMENTS});
	}

	@Before
	public void init() throws Exception {
		this.ewp.init(true, Example.load(ARGUMENTS));
	}

	private String exec(String file) throws Exception {
		return this.ewp.exec(Example.load("stubs/example/" + file), new Result()).toString();
	}

	@Test
	public void initRefusesMissingMandatoryArgument() throws Exception {
		Map<String, Object> arguments = Example.load(ARGUMENTS);
		arguments.remove("iso8583.ClientAuthentication");
		assertEquals("Missing mandatory argument: iso8583.ClientAuthentication",
				assertThrows(Exception.class, () -> new Ewp().init(true, arguments)).getMessage());
	}

	@Test
	public void execRecordsMissingOrUnknownPlugin() throws Exception {
		assertEquals("{exception=Plugin not defined}", this.ewp.exec(Map.of(), new Result()).toString());
		assertEquals("{exception=Invalid plugin defined: 'smtp'}", exec("unknown.properties"));
	}

	@Test
	public void execSendsHttp() throws Exception {
		// Peers answers with the request path, a space and the body, so this expects path
		// /payments and body amount=1000.
		assertEquals("{status=200, body=/payments amount=1000}", exec("http.properties"));
	}

	@Test
	public void execSendsIso8583() throws Exception {
		// The host's createResponse turns the 0200 request into 0210 and adds field 39 as 00,
		// while the other fields come back as the request sent them.
		assertEquals("{0=0210, 3=000000, 4=000000001000, 11=123456, 39=00, 41=TERM0001}", exec("iso8583.properties"));
	}

	@Test
	public void execAfterTerminateFails() throws Exception {
		this.ewp.terminate();
		assertEquals("{exception=HTTP request failed}", exec("http.properties"));
		assertEquals("{exception=ISO8583 message failed}", exec("iso8583.properties"));
	}
}
