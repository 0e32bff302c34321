package cmg.tools.ffs.plugins.http;

import cmg.tools.ffs.AbstractFramework;
import cmg.tools.ffs.engine.result.Result;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

import java.util.Map;

/**
 * Stand-in for the engine's HTTP plugin: posts each entry's body to its path.
 */
public class HTTP extends AbstractFramework {
	private final MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
	private HttpClient client;

	public HTTP() {
		super("cmg.tools.ffs.plugins.http.HTTP");
	}

	@Override
	public void init(boolean logData, Map<String, Object> arguments) throws Exception {
		this.manager.getParams().setMaxTotalConnections(Integer.parseInt(this.getValueFromKey("maxTotalConnections", arguments)));
		this.manager.getParams().setDefaultMaxConnectionsPerHost(Integer.parseInt(this.getValueFromKey("maxConnectionsPerHost", arguments)));
		this.client = new HttpClient(this.manager);
		this.client.getParams().setCookiePolicy(this.getValueFromKey("cookiepolicy", arguments));
		this.client.getHostConfiguration().setHost(this.getValueFromKey("host", arguments), Integer.parseInt(this.getValueFromKey("port", arguments)),
				Boolean.parseBoolean(this.getValueFromKey("TLS", arguments)) ? "https" : "http");
	}

	@Override
	public Result exec(Map<String, Object> data, Result result) {
		PostMethod post = new PostMethod();
		try {
			post.setPath(this.getValueFromKey("path", data));
			post.setRequestEntity(new StringRequestEntity(this.getValueFromKey("body", data), "text/plain", "UTF-8"));
			result.put("status", this.client.executeMethod(post));
			result.put("body", post.getResponseBodyAsString());
		} catch (Exception e) {
			result.markAsException("HTTP request failed", e);
		} finally {
			post.releaseConnection();
		}
		return result;
	}

	public void terminate() {
		this.manager.shutdown();
	}
}
