package cmg.tools.ffs.engine;

import cmg.tools.ffs.engine.result.Result;
import cmg.tools.ffs.plugins.ewp.Ewp;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Does the engine's part: args[0] holds the arguments, each further arg one data entry.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Ewp ewp = new Ewp();
		ewp.init(true, load(args[0]));
		for (int i = 1; i < args.length; i++) {
			System.out.println(args[i] + ": " + ewp.exec(load(args[i]), new Result()));
		}
		ewp.terminate();
	}

	public static Map<String, Object> load(String file) throws IOException {
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(file)) {
			properties.load(reader);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		properties.forEach((key, value) -> map.put((String) key, value));
		return map;
	}
}
