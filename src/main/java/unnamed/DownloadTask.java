/*
 * Downloads a URL into a named file under the app's download directory, moving a ProgressBar as
 * bytes are written, and reports the outcome through a Handler. doInBackground takes three
 * strings: the URL, the file name, and a fallback length for when the server sends none. Any
 * failure posts message 22 at once and sets failed, and handleResult later posts message 24 with
 * the list position and file name only when failed stayed false.
 */
package unnamed;

import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends BaseTask<String, Void, Void> {

	private static final String TAG = "atn";
	private int position;
	private Handler handler;
	private ProgressBar progressBar;
	private String fileName;
	/**下载文件的最终绝对路径**/
	private String filePath;
	/**
	 * Set by doInBackground and read by handleResult; it alone decides whether the completion
	 * message 24 is posted.
	 */
	private boolean failed;
	public DownloadTask(Handler handler, int position,
			ProgressBar progressBar) {
		this.handler = handler;
		this.position = position;
		this.progressBar = progressBar;
		failed = false;
	}
	@Override
	protected Void doInBackground(String... args) {
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		// At least three non-empty arguments are required, and fewer or an empty one fails before
		// any file or network work.
		if (args == null || args.length <= 2 || StringUtils.isEmpty(args[0])
				|| StringUtils.isEmpty(args[1]) || StringUtils.isEmpty(args[2])) {
			handler.obtainMessage(22)
					.sendToTarget();
			failed = true;
		} else {
			try {
				fileName = args[1];
				String filedir = AppPaths.basePath + "download" + File.separator;
				File file = new File(filedir);
				if (!file.exists()) {
					file.mkdirs();
				}
				filePath = filedir + fileName;
				final File targetFile = new File(filePath);
				// The resolved file must sit inside the download directory, so a name such as
				// "../x", which resolves outside it, ends the task with message 22.
				if (!isInsideDir(file, targetFile)) {
					handler.obtainMessage(22)
							.sendToTarget();
					failed = true;
					return null;
				}
				if (!targetFile.exists()) {
					targetFile.createNewFile();
				}
				URL url = new URL(args[0]);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// 获得服务端返回的长度
				is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length; args[2] is then
				// parsed as the length, and a value of -1 there too ends the task as a failure.
				int filesize =conn.getContentLength();
                if (filesize == -1) {
                    filesize = Integer.valueOf(args[2]);
                    if (filesize == -1) {
                        handler.obtainMessage(22)
                                .sendToTarget();
                        failed = true;
                        return null;
                    }
                }
                progressBar.setMax(filesize);
				byte[] buf = new byte[1024];
		        int len = 0;
				// Mode "rwd" writes content synchronously to the device, and setLength(0) drops
				// bytes left from an earlier download so the file length counts only this run.
				raf = new RandomAccessFile(targetFile,"rwd");
				raf.setLength(0);
				while ((len = is.read(buf, 0, 1024)) != -1) {
					Logger.debug(TAG, "~~~offset:" + len);
					// Because the file was truncated first, raf.length() after each write is the
					// total received so far: reads of 1024, 1024 and 500 bytes give progress 1024,
					// 2048, then 2548.
					raf.write(buf, 0, len);
					// 随着写入进度更新缓冲进度
					progressBar.setProgress((int) raf.length());
				}
			} catch (MalformedURLException urlEX) {
				urlEX.printStackTrace();
				handler.obtainMessage(22)
						.sendToTarget();
				failed = true;
			} catch (IOException ioex) {
				ioex.printStackTrace();
				handler.obtainMessage(22)
						.sendToTarget();
				failed = true;
			} finally {
				// Runs on every path, including the early returns inside the try, and closes
				// whichever of the stream, file and connection were opened.
				Logger.debug(TAG, "~~~finally");
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * Compares canonical paths, with a trailing separator added to the base so that a sibling such
	 * as "download2" is not taken as lying inside "download".
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	@Override
	protected void onPostExecute(Void result) {
		handleResult(result);
	}

	protected void handleResult(Void result) {
		super.onPostExecute(result);
		if (!failed) { //下载完成
			Object obj[] = { position, fileName };
			handler.obtainMessage(24, obj)
					.sendToTarget();
		}
	}
}
