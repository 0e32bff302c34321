/*
 * Routes each message to an HTTP or an ISO8583 service, chosen by the "Plugin" value in the
 * message data, after setting up both services from one shared argument map. The constructor lists
 * the required keys. init checks them against the supplied map, strips each key's service prefix
 * and gives each service its own map. exec dispatches on every call and terminate shuts both
 * services down. Both service objects live as long as the plugin, are set up only in init and are
 * shared by all exec calls.
 */
package cmg.tools.ffs.plugins.ewp;

import cmg.tools.ffs.AbstractFramework;
import cmg.tools.ffs.engine.result.Result;
import cmg.tools.ffs.plugins.http.HTTP;
import cmg.tools.ffs.plugins.iso8583.Iso8583;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Plugin to communicate through ISO8583 or HTTP messages.
 * Specific arguments are marked with the prefix http. or iso8583.
 * (see variables of this class for current possibilities)
 */
public class Ewp extends AbstractFramework {
	/**
	 * Every key listed here is checked in init, so both the HTTP and the ISO8583 settings must be
	 * supplied even when messages use only one of the services.
	 */
	private final List<String> mandatoryArguments = new Vector<String>();

	// possible data entries
	private static final String PLUGIN                   = "Plugin";
	
	/**
	 * Compared case-insensitively with the lowercased "Plugin" value in exec.
	 */
	private static final String HTTP                     = "http";
	private static final String ISO8583                  = "iso8583";

	// arguments for a service begin with the service name followed by '.'
	private static final String KEY_ISO8583_HOST                    = "iso8583.host";
	private static final String KEY_ISO8583_PORT                    = "iso8583.port";
	private static final String KEY_ISO8583_KEYSTORE                = "iso8583.keystore";
	private static final String KEY_ISO8583_PASSWORD                = "iso8583.password";
	private static final String KEY_ISO8583_WK_ALIAS_PREFIX         = "iso8583.workingKeyAliasPrefix";
	private static final String KEY_ISO8583_ZMK_ALIAS_PREFIX        = "iso8583.zoneMasterKeyAliasPrefix";
    private static final String KEY_ISO8583_TLS                     = "iso8583.TLS";
    private static final String KEY_ISO8583_CLIENT_AUTHENTICATION   = "iso8583.ClientAuthentication";

    private static final String KEY_HTTP_HOST                       = "http.host";
	private static final String KEY_HTTP_PORT                       = "http.port";
	private static final String KEY_HTTP_MAX_TOTAL_CONNECTIONS      = "http.maxTotalConnections";
	private static final String KEY_HTTP_MAX_CONNECTIONS_PER_HOST   = "http.maxConnectionsPerHost";
	private static final String KEY_HTTP_TLS                        = "http.TLS";
	private static final String KEY_HTTP_COOKIE_POLICY              = "http.cookiepolicy";

	// 2 possible messages
	private final HTTP  http = new HTTP();
	private final Iso8583  iso8583 = new Iso8583();

	/**
	 * Construct a new instance of the plugin
	 */
	public Ewp() {
		super("cmg.tools.ffs.plugins.ewp.Ewp");
	    mandatoryArguments.add(KEY_ISO8583_HOST);
	    mandatoryArguments.add(KEY_ISO8583_PORT);
		mandatoryArguments.add(KEY_ISO8583_PASSWORD);
		mandatoryArguments.add(KEY_ISO8583_KEYSTORE);
		mandatoryArguments.add(KEY_ISO8583_WK_ALIAS_PREFIX);
		mandatoryArguments.add(KEY_ISO8583_ZMK_ALIAS_PREFIX);
		mandatoryArguments.add(KEY_ISO8583_TLS);
		mandatoryArguments.add(KEY_ISO8583_CLIENT_AUTHENTICATION);
		mandatoryArguments.add(KEY_HTTP_HOST);
		mandatoryArguments.add(KEY_HTTP_PORT);
		mandatoryArguments.add(KEY_HTTP_MAX_TOTAL_CONNECTIONS);
		mandatoryArguments.add(KEY_HTTP_MAX_CONNECTIONS_PER_HOST);
		mandatoryArguments.add(KEY_HTTP_TLS);
		mandatoryArguments.add(KEY_HTTP_COOKIE_POLICY);
	}
  	
	/**
	 * Check the mandatory arguments and initialize the http and iso8583 services
	 */
	@Override
	public void init(boolean logData, final Map<String, Object> arguments) throws Exception {
		// Runs against the full key list before either service is set up.
		checkMapWithVector(this.mandatoryArguments, arguments);
		Map<String, Object>  args;

		// initialize http service
		args = new HashMap<String, Object>();
		// Each call copies one value under its unprefixed name, so "http.host" arrives in the HTTP
		// map as "host".
		renameAndAddArgument(KEY_HTTP_HOST,                    arguments, args);
		renameAndAddArgument(KEY_HTTP_PORT,                    arguments, args);
		renameAndAddArgument(KEY_HTTP_MAX_TOTAL_CONNECTIONS,   arguments, args);
		renameAndAddArgument(KEY_HTTP_MAX_CONNECTIONS_PER_HOST,arguments, args);
		renameAndAddArgument(KEY_HTTP_TLS,                     arguments, args);
		renameAndAddArgument(KEY_HTTP_COOKIE_POLICY,           arguments, args);
		this.http.init(logData, args);

		// initialize iso8583 service
		args = new HashMap<String, Object>();
		renameAndAddArgument(KEY_ISO8583_HOST,                 arguments, args);
		renameAndAddArgument(KEY_ISO8583_PORT,                 arguments, args);
		renameAndAddArgument(KEY_ISO8583_PASSWORD,             arguments, args);
		renameAndAddArgument(KEY_ISO8583_KEYSTORE,             arguments, args);
		renameAndAddArgument(KEY_ISO8583_WK_ALIAS_PREFIX,      arguments, args);
		renameAndAddArgument(KEY_ISO8583_ZMK_ALIAS_PREFIX,     arguments, args);
		renameAndAddArgument(KEY_ISO8583_TLS,                  arguments, args);
		renameAndAddArgument(KEY_ISO8583_CLIENT_AUTHENTICATION,arguments, args);
		this.iso8583.init(logData, args);
	}

	@Override
	public Result exec(Map<String, Object> data, Result result) {
		// Lowercasing lets values such as "HTTP" or "Iso8583" select a service.
		String plugin = this.getValueFromKey(PLUGIN, data).toLowerCase();
		// A missing plugin name marks the result as an exception instead of throwing, so the
		// caller still gets the result back.
		if (plugin.isEmpty()) {
			this.logWarning("Plugin not defined");
			result.markAsException("Plugin not defined", new Exception("Plugin not defined"));
		} else if (HTTP.equalsIgnoreCase(plugin)) {
			// execute http message
			this.http.exec(data, result);
		} else if (ISO8583.equalsIgnoreCase(plugin)) {
			// execute iso8583 message
			this.iso8583.exec(data, result);
		} else {
			// Any other name, for example "smtp", is reported in its lowercased form.
			this.logWarning("Invalid plugin defined: '" + plugin + "'");
			result.markAsException("Invalid plugin defined: '" + plugin + "'", new Exception("Invalid plugin defined: '" + plugin + "'"));
		}
		// The result passed in is returned, either filled by the chosen service or marked with the
		// error above.
		return result;
	}

	/**
	 * The ISO8583 service is stopped before the HTTP service; an exception from the first call
	 * would skip the second.
	 */
	public void terminate() {
		this.iso8583.terminate();
		this.http.terminate();
	}

	/**
	 * Put the value of 'argument' in possible different map.
	 * Remove possible prefix, so convert for example iso8583.host to host
	 */
	private void renameAndAddArgument(String argument, final Map<String, Object> originalArguments, Map<String, Object> renamedArguments) {
		String value = this.getValueFromKey(argument, originalArguments);
		// Keeps everything after the first '.': "iso8583.workingKeyAliasPrefix" becomes
		// "workingKeyAliasPrefix". A key without a dot gives indexOf -1, so substring(0) keeps the
		// whole key.
		String renamed = argument.substring(argument.indexOf('.') + 1);
		// The value is stored as the String returned by getValueFromKey, whatever type the
		// original map held.
		renamedArguments.put(renamed, value);
	}
}
