package cmg.tools.ffs.engine.result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the engine's result of one data entry.
 */
public class Result {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		this.values.put(key, value);
	}

	public void markAsException(String message, Exception exception) {
		this.values.put("exception", message);
	}

	@Override
	public String toString() {
		return this.values.toString();
	}
}
