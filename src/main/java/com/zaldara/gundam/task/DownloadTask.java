/*
 * Downloads one image as a background task into a cache directory chosen by image key. A cached
 * file is reused when it decodes with a positive size. The arguments arrive under IMAGE_KEY and
 * IMAGE_LEVEL_KEY.
 */
package com.zaldara.gundam.task;

import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.BitmapUtil;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;
import com.telly.groundy.util.DownloadUtils;

import java.io.File;

public class DownloadTask extends GroundyTask {
	public static final String IMAGE_KEY = "com.9dii.image.key";
	public static final String IMAGE_LEVEL_KEY = "com.9dii.image.level";
	@Override
	protected TaskResult doInBackground() {
		try {
			String key = getStringArg(IMAGE_KEY);
			// level defaults to 10 when absent. It chooses the download URL, while the cache
			// directory is looked up with 10.
			int level = getIntArg(IMAGE_LEVEL_KEY, 10);
			String cacheDir = SaniiAPI.getCacheDirectoryByImageKey(key, 10);
			File file = new File(cacheDir);
			if(!file.exists()){
				file.mkdirs();
			}
			String imgName = SaniiAPI.getImageName(key);
			String cachePath=cacheDir+imgName;
			File cacheFile = new File(cachePath);
			// A cached file counts as valid only when BitmapUtil reports a size above zero.
			// Otherwise it is deleted and fetched again.
			if(cacheFile.exists()){
				int height=BitmapUtil.getMaxSizeOfBitMap(cachePath);
				if(height>0)
					return succeeded();
				else
					cacheFile.delete();
			}
			String url=SaniiAPI.getUrlByImageKey(key, level);
			DownloadUtils.downloadFile(getContext(), url, cacheFile,DownloadUtils.getDownloadListenerForTask(this));
			return succeeded();
		} catch (Exception e) {
			return failed();
		}
	}
}
