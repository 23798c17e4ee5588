// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import java.util.Map;

/**
 * image/upload: stores the "file" part and answers its key, which SaniiAPI.getUrlByImageKey turns
 * into image/aa/bb/cc/level/name.ext; every level serves the stored bytes.
 */
class ImageCalls {

	static void register(Backend backend) {
		backend.on("image/upload", req -> backend.data.store(file(req)));
	}

	static byte[] file(Backend.Req req) throws Backend.Failure {
		byte[] file = req.files.get("file");
		if (file == null || file.length == 0) {
			throw new Backend.Failure(-10001, "缺少图片");
		}
		return file;
	}

	/** The stored image of an image/aa/bb/cc/level/name.ext path: its key without the ratio digits. */
	static byte[] image(Data data, String path) {
		String[] parts = path.split("/");
		if (parts.length == 6) {
			String name = parts[5].substring(0, parts[5].lastIndexOf('.'));
			String rest = parts[1] + parts[2] + parts[3] + name + Data.extensionCode(parts[5].substring(parts[5].lastIndexOf('.') + 1));
			for (Map.Entry<String, byte[]> entry : data.images.entrySet()) {
				if (entry.getKey().substring(2).equals(rest)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}
}
