package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Signed fields that go along with an uploaded image file. fileLength is the byte count of the
 * "file" part; name, the original file name, is sent only when set.
 */
public class ImageUploadRequest implements ISaniiRequestBody {

	private String userId;

	protected long fileLength;

	private String name;

	public ImageUploadRequest(String userId) {
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("fileLength", fileLength + "");
		if (CheckUtil.isNotNull(name)) {
			map.put("name", name);
		}
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
