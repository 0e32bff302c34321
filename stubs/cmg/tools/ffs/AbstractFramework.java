package cmg.tools.ffs;

import cmg.tools.ffs.engine.result.Result;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Stand-in for the engine's plugin base class.
 */
public abstract class AbstractFramework {
	private final Logger logger;

	protected AbstractFramework(String name) {
		this.logger = Logger.getLogger(name);
	}

	public abstract void init(boolean logData, Map<String, Object> arguments) throws Exception;

	public abstract Result exec(Map<String, Object> data, Result result);

	protected void checkMapWithVector(List<String> keys, Map<String, Object> map) throws Exception {
		for (String key : keys) {
			if (!map.containsKey(key)) {
				throw new Exception("Missing mandatory argument: " + key);
			}
		}
	}

	protected String getValueFromKey(String key, Map<String, Object> map) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	protected void logWarning(String message) {
		this.logger.warning(message);
	}
}
